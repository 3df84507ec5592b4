package unnamed;

/** Fills a text board with the season schedule of the player's team, one row per game, with the score of each game played. */
public final class RosterScreen extends ActionSet
{
	/** Text shown for a slot without a game (schedule value 99). */
	private String label;



	/** Reads the action set and the bye text, then lists the schedule of the current season. */
	public final void load(final TextScanner scanner) throws Exception
	{
		super.load(scanner);
		// The bye text is a localizer key and is looked up once.
		this.label = Localizer.getString(scanner.nextToken());
		final GameContext context= (GameContext) GameFlow.current();
		final LeagueState league = context.league;
		final byte[] schedule = league.team.data;
		final int length = schedule.length;

		int[] values = new int[ length ];
		// half picks flags 0-1 for normal rows and 2-3 for the next game, so flags needs four
		// entries.
		int half = 0;
		Banner[][] items = new Banner[ length ][];

		for ( int i = 0; length > i; i++ )
		{
			final int game = schedule[i];
			// A negative entry makes the player's team team one, the visitor, at team -game-1;
			// a positive one makes it team two, at home against team game-1.
			final String opponent = (99 == game? this.label: (0 > game? "@ "+ context.teams[-game-1].name: "vs "+ context.teams[game-1].name));
			// the player's score first; slots before league.slot have been played
			final String score = (i < league.slot && 99 != game? (Integer.toString(league.scoresA[i])+'-'+Integer.toString(league.scoresB[i])): "");

			items[i] = this.buildTexts(this.actions[0], opponent, score);

			//  the next game to play uses the alternate colors
			values[i] = (i != league.slot? this.flags[half]: this.flags[half+2]);
			// half alternates 0,1,0,... so rows stripe.
			half = (1 == half? 0: (half+1));
		}
		// Table 0 gets one row for every schedule slot, byes included.
		this.applyActions(0, items, values);
	}

	/** Provides the two texts of a row: opponent and score. */
	private Banner[] buildTexts(final StatTable set, final String opponent, final String score)
	{
		// Only two cells are filled; any further cells in the row stay null.
		final Banner[] texts = new Banner[ set.count ];
		texts[0]= this.getButton(0, opponent);
		texts[1]= this.getButton(1, score);
		return texts;
	}

}
