package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * A seeding entry of five value pairs.
 */
public final class Seeding
{
    /**
     * The second value of each pair of the entry.
     */
    public byte[] secondValues;
    /**
     * The first value of each pair of the entry.
     */
    public byte[] firstValues;
    
    /**
     * Index of the seeding in the loaded <code>Vector</code>.
     */
    public byte index;

    /**
     * Read an entry of a seeding file.
     * 
     * @param scanner The seeding file scanner to read the entry from.
     */
    public final void readEntry(TextScanner scanner)
    {
        // Every entry holds exactly five value pairs.
        byte j=5;
        
        secondValues = new byte[j];
        firstValues = new byte[j];
        
        // skip the leading token
        
        scanner.skipToken();
        
        for(byte k=0; j>k; k++)
        {
            // Each pair on a line is read first value then second value, and values are cut down
            // to a byte.
            firstValues[k] = (byte)(scanner.nextInt());
            secondValues[k] = (byte)(scanner.nextInt());
        }
    }
    
    /**
     * Populate a <code>Vector</code> with <code>Seeding</code> entries
     * loaded from a seeding file.
     * 
     * @param ref The reference to the seeding file to parse.
     * 
     * @return The <code>Vector</code> of loaded <code>Seeding</code> entries.
     * @throws java.io.IOException using the <code>TextScanner</code>.
     */
    public static final Vector loadSeedings(final String ref)
        throws IOException
    {
        Seeding seeding;
        int i = 0;
        byte count = 0;
        
        Vector out = new Vector();
        
        TextScanner scan = new TextScanner();
        scan.loadFile(ref);
        
        i = scan.nextLine();
        
        while(-1 != i)
        {
            seeding = new Seeding();
            
            seeding.readEntry(scan);
            
            out.addElement(seeding);
            
            // Index counts from 0 in file order; a byte wraps after 127 entries.
            seeding.index = count;
            
            i = scan.nextLine();
            
            count++;
        }
        
        return out;
    }
}
