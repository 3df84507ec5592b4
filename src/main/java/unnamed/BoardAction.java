package unnamed;

/** Fills a text board with one row per checkpoint of the current round. */
public final class BoardAction extends ActionSet
{
	/** Name shown for entries whose team index is 99. */
	private String label;



	/** Sizes data to number of rows (e.g. match categories). */
	public final void load(final TextScanner scanner) throws Exception
	{
		super.load(scanner);
		//  one list of checkpoints per round
		final GameContext context= (GameContext) GameFlow.current();
		// The round index selects the list of checkpoints, one per row.
		final byte index = context.settings.playoffRound;

		final Checkpoint[] list = ((Checkpoint[])context.league.rounds.elementAt(index));
		final int length = list.length;

		int[] values = new int[ length ];
		int half = 0;
		Banner[][] items = new Banner[ length ][];
		this.label = scanner.nextToken();

		for ( int i = 0; length > i; i++ )
		{
			Checkpoint entry = list[i];
			// Team index 99 stands for the label read from the file rather than a team in the
			// table.
			final String home = (99 == entry.y? this.label: context.teams[entry.y].name);
			final String guest= (context.teams[entry.x].name);
			//  number is - separated
			final String score = (entry.done? (Integer.toString(entry.misses)+'-'+Integer.toString(entry.hits)): "");

			items[i] = this.buildTexts(this.actions[0], home, guest, score);

			//  the pairing of the player's team uses the alternate colors
			values[i] = (entry.y != context.league.team.id && entry.x != context.league.team.id? this.flags[half]: this.flags[half+2]);
			// half alternates 0,1,0,... so rows stripe.
			half = (1 == half? 0: (half+1));
		}
		this.applyActions(0, items, values);
	}

	/** Provides the basic set of two buttons to display round info. */
	private Banner[] buildTexts(final StatTable set, final String home, final String guest, final String score)
	{
		// Only two cells are filled; any further cells in the row stay null.
		final Banner[] texts = new Banner[ set.count ];
		texts[0]= this.getButton(0, (home+ " @ "+ guest));
		texts[1]= this.getButton(1, score);
		return texts;
	}

}
