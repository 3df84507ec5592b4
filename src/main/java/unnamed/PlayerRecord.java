package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Locally managed individual player records.
 */
public final class PlayerRecord
{
    /**
     * Player name strings.
     */
    public String playerName;

    /**
     * Player ID.
     */
    public byte playerId;
    
    /**
     * Current position of the player.
     */
    public byte position;
    
    /** 
     * Individual player attributes.
     */
    public short skill, speed, stamina, accuracy, luck;
    
    /**
     * Read the record from a record buffer.
     * 
     * @param scan The record scanner to use and read against.
     */
    public final void readPlayer(TextScanner scan)
    {
        // skip team

        scan.nextInt();

        // ID

        playerId = (byte)(scan.nextInt());

        // name

        playerName = scan.nextToken();

        // append space

        playerName = playerName + ' ';

        // last name

        playerName = playerName + scan.nextToken();
        
        // read attributes
        
        skill = (short)(scan.nextInt());
        speed = (short)(scan.nextInt());
        stamina = (short)(scan.nextInt());
        accuracy = (short)(scan.nextInt());
        luck = (short)(scan.nextInt());
        
        // position
        
        position = (byte)scan.nextInt();
    }
    
    /**
     * Load the specified team's players from the given player data.
     * The player hashtable is populated with records that have
     * <code>Byte</code> keys.
     * 
     * @param teamId The team whose players to pick up.
     * @param buff The player data to scan.
     * 
     * @return a hashtable with the loaded players; empty if nothing
     * was loaded.
     */
    public static final Hashtable loadPlayers(byte teamId, final String buff)
        throws IOException
    {
        PlayerRecord p;
        
        int id;

        Hashtable table = new Hashtable(32);
        
        TextScanner scan = new TextScanner();
        
        // At most 15000 characters of the player data are scanned.
        scan.loadFileWithLimit(buff, 15000);
        
        scan.setDelimiter('\n');
        
        id = scan.nextLine();
        
        // At most 32 players are loaded per team; when one id appears again, it replaces the
        // earlier entry under the same key.
        while(-1 != id && 32 > table.size())
        {
            if((id=scan.nextInt()) == teamId)
            {
                // The team id has already been read for the test, so the line is read again from
                // its start, where readPlayer skips the team field itself.
                scan.resetPosition();
            
                // read the record
                
                p = new PlayerRecord();
                
                p.readPlayer(scan);
                
                // add to hashtable
                
                table.put(new Byte(p.playerId), p);
            }
            
            // read ahead
            
            id = scan.nextLine();
        }
        
        // done
        
        return table;
    }

    public static final void loadSplitPlayers(byte ctr, 
        Hashtable ctrPlayers, 
        byte tm, 
        Hashtable tmPlayers, 
        String buff)
            throws IOException
    {
        PlayerRecord p;
        
        int id=-1;
        
        TextScanner scan = new TextScanner();
        
        scan.loadFileWithLimit(buff, 15000);
        
        scan.setDelimiter('\n');
        
        id = scan.nextLine();
        
        // Scanning goes on until both tables hold 32 players, so the team that filled first can
        // still get more entries.
        while(-1 != id && (32 > ctrPlayers.size() || 
            32 > tmPlayers.size()))
        {
            // If ctr and tm are the same id, the record goes into both tables.
            if((ctr == (id=scan.nextInt()) || tm == id))
            {
                scan.resetPosition();
            
                // read the record

                p = new PlayerRecord();

                p.readPlayer(scan);

                // add to correct hashtable

                if(ctr == id)
                {
                    // to counter

                    ctrPlayers.put(new Byte(p.playerId), p);
                }

                if(tm == id)
                {
                    // to team

                    tmPlayers.put(new Byte(p.playerId), p);
                }
            }

            // read ahead

            id = scan.nextLine();
        }
    }
    
    public static final PlayerRecord findPlayer(byte playerId, 
        Hashtable playersTable)
    {
        // Returns null when the id is not in the table.
        return (PlayerRecord)playersTable.get(new Byte(playerId));
    }
}
