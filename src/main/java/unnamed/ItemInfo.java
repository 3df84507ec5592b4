package unnamed;

import java.io.IOException;

/** Identifies an item by a plain integer with its localized name. */
public final class ItemInfo
{
	/** Assumed to always match table index. */
	public byte id;

	/** Localized name. */
	public String name;



	/**	Parses local fields from current token stream. */
	public final void load(final TextScanner scanner)
	{
		// Ids index the array, so they must be below the entry count and not repeat.
		this.id = (byte) scanner.nextInt();
		this.name = Localizer.getString(scanner.nextToken());

		//  remaining column is ignored
		scanner.skipToken();
	}

	/** Reads all items of the resource, indexed by their ids. */
	public static final ItemInfo[] loadAll(final String resource) throws IOException
	{
		final ItemInfo[] items;
		TextScanner scanner;
		(scanner= new TextScanner()).loadFile(resource);
		// Each line is one item, so countTokens below counts lines.
		scanner.setDelimiter('\n');
		int line = scanner.nextLine();
		// Counted after the first nextLine, so the line just reached is not counted; one more id
		// than this would be out of bounds.
		items = new ItemInfo[ scanner.countTokens() ];

		while ( -1 != line )
		{
			ItemInfo item = new ItemInfo();
			item.load(scanner);
			items[ item.id ] = item;

			//  advance
			line = scanner.nextLine();
		}
		return items;
	}

}
