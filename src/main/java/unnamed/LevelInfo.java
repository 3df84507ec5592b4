package unnamed;

import java.io.IOException;
import java.util.Vector;

/** Stores a level entry with its five stages as read from a text resource. */
public final class LevelInfo
{
	/** Type read at the start of the entry. */
	public byte kind;

	/** These stages each have their own (5) levels. */
	public ParsedList[] stages;



	/** Reads the entry and its stages. */
	public final void load(final TextScanner scanner)
	{
		// The first column is skipped; the type is read from the second.
		scanner.skipToken();
		this.kind = (byte) scanner.nextInt();

		this.loadStages(scanner);
	}

	/** Reads five stages, one per line. */
	private void loadStages(final TextScanner scanner)
	{
		// Moves to the first stage line; each stage then ends by moving to the next line.
		scanner.nextLine();
		this.stages = new ParsedList[ 5 ];

		for ( int i = 0; 5 > i; i++ )
		{
			this.stages[i] = new ParsedList();
			this.stages[i].load(scanner);
			//  prepare for next line
			scanner.nextLine();
		}
	}

	/** Reads all level entries of the resource in file order. */
	public static final Vector loadAll(final String name) throws IOException
	{
		final Vector units = new Vector(10);
		final TextScanner scanner;

		(scanner = new TextScanner()).loadFile(name);
		int index = scanner.nextLine();

		//  indicate EOF
		while ( -1 != index )
		{
			final LevelInfo level = new LevelInfo();

			// With '\n' as the delimiter, each line is one stage; the delimiter is restored before
			// the next entry is searched for.
			scanner.setDelimiter('\n');
			level.load(scanner);
			scanner.setDelimiter('$');

			units.addElement(level);

			//  next level
			index= scanner.nextLine();
		}
		return units;
	}

}
