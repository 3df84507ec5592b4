package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

/** Sprite entry read from a table; instances are referenced to read data. */
public final class SpriteInfo
{
	/** Set to the index found in the main sprite table. */
	public byte id;

	/** Used by editor and resource lookup. */
	public String name;

	/** Second text column. */
	public String label;

	/** Third text column. */
	public String tag;

	/** Team rating column. */
	public short flags;

	/** Hexadecimal value column. */
	public int value;

	/** Schedule column: comma-separated opponents, one per slot. */
	public byte[] data;



	/** Parses the sprite statistics line and the sequence of numeric frame IDs. */
	public final void load(final TextScanner scanner)
	{
		//  parse stats
		this.id = (byte) scanner.nextInt();
		this.name = scanner.nextToken();
		this.label = scanner.nextToken();
		this.tag = scanner.nextToken();
		// Two columns after the flags are ignored.
		this.flags = (short) scanner.nextInt();
		scanner.skipToken();
		scanner.skipToken();
		this.value = scanner.nextHex();
		// The count column comes first, then exactly that many values split by commas.
		final int length = scanner.nextInt();
		this.data = new byte[ length ];
		// One value is read ahead each time, so the loop reads count+1 tokens; the last read runs
		// past the list.
		int index = scanner.nextIntUntil(',');
		for ( int i = 0; length > i; i++ )
		{
			this.data[i] = (byte) index;
			index = scanner.nextIntUntil(',');
		}
	}

	/** Writes the id. */
	public final void write(final DataOutputStream stream) throws IOException
	{
		stream.writeByte(this.id);
	}

	/** Reads all sprites of the text resource, indexed by their ids.
		@see  TextScanner */
	public static final SpriteInfo[] loadAll(final String resource) throws IOException
	{
		final TextScanner scanner= new TextScanner();
		scanner.loadFile(resource);
		scanner.setDelimiter('\n');
		int line = scanner.nextLine();

		//  size by the number of entries
		final SpriteInfo[] sprites = new SpriteInfo[ scanner.countTokens() ];
		SpriteInfo list;

		while ( -1 != line )
		{
			(list= new SpriteInfo()).load(scanner);
			// Ids index the array, so they must be below the number of lines counted.
			sprites[list.id] = list;
			line= scanner.nextLine();
		}
		return sprites;
	}

	/** @return  table entry for the id read from the stream */
	public static final SpriteInfo read(final DataInputStream stream, final SpriteInfo[] table) throws IOException, RecordStoreException
	{
		// The byte is signed, so values of 128 or more read as negative and fail the lookup.
		return table[ stream.readByte() ];
	}

}
