package unnamed;

import java.io.IOException;

/** A group of team ids that can be ranked by their head to head results. */
public final class RankedEntry
{
	/** Group identifier. */
	public byte id;

	/** Localized group label. */
	public String label;

	/** Team ids of the group in file order. */
	public byte[] ids;



	/** Reads id, label and the comma-separated team ids. */
	public final void load(final TextScanner scanner)
	{
		this.id = (byte) scanner.nextInt();
		this.label = Localizer.getString(scanner.nextToken());

		final int count;
		// Same read-ahead as in the sprite loader: count+1 comma tokens are taken.
		this.ids = new byte[ (count= scanner.nextInt()) ];
		int slot = scanner.nextIntUntil(',');
		for ( int i = 0; count > i; i++ )
		{
			this.ids[i] = (byte) slot;
			slot = scanner.nextIntUntil(',');
		}
	}

	/** Compute standings.
		@return  standings of the group's teams, sorted by descending weight */
	public final RankedEntry.Standing[] build(final LeagueState reference)
	{
		final RankedEntry.Standing[] elements = new RankedEntry.Standing[ this.ids.length ];
		byte mapping;

		for ( int i = 0; elements.length>i; i++ )
		{
			final RankedEntry.Standing e = new RankedEntry.Standing();
			mapping = this.ids[i];
			// headToHead entries hold wins then losses for the team.
			final byte[] points = reference.headToHead[mapping];
			e.id = mapping;
			e.rank = RankedEntry.percent(points[0], points[1]);
			elements[i] = e;
		}
		this.sort(elements);
		return elements;
	}

	/** Bubble sorts the standings by descending weight. */
	private void sort(final RankedEntry.Standing[] elements)
	{
		final int length = elements.length;
		// start and end track the unsorted range so each pass can skip the part already in order.
		int start = 0;
		int end = length - 1;
		while ( start < end )
		{
			final int stop = end;
			final int from = start;
			// Setting start to length means a pass with no swap ends the loop.
			start = length;
			for ( int j = from; j < stop; j++ )
			{
				final RankedEntry.Standing current = elements[j];
				final RankedEntry.Standing following = elements[j+1];
				if ( current.rank < following.rank )
				{
					elements[j] = following;
					elements[j+1] = current;
					if ( j < start )
					{
						start = j-1;
						if ( 0 > start )
							start = 0;
					}
					else if ( j > end )
						end = j+1;
				}
			}
		}
	}

	/** @return  a number resembling (though not exactly) the teams' win % */
	private static int percent(final int victories, final int defeats)
	{
		final int total= (victories + defeats);
		if ( 0 < total )
			return (victories+ (victories* 100/ total));
		return 0;
	}

	/** Reads all groups of the text resource, indexed by their ids.
		@see  TextScanner */
	public static final RankedEntry[] loadAll(final String resource) throws IOException
	{
		final TextScanner scanner= new TextScanner();
		scanner.loadFile(resource);
		scanner.setDelimiter('\n');
		int line = scanner.nextLine();

		//  size by the number of entries
		final RankedEntry[] groups = new RankedEntry[ scanner.countTokens() ];

		RankedEntry group;
		while ( -1 != line )
		{
			(group= new RankedEntry()).load(scanner);
			groups[ group.id ] = group;
			line= scanner.nextLine();
		}
		return groups;
	}

	/** Team entry with its weight. */
	public static final class Standing extends RankedSlot
	{
	}

}
