package unnamed;

/** Roster tables of both teams of the current match: table 0 and table 1 get the rows of the two teams.
	@see  AlternatingKeyAction */
public abstract class MatchActionSet extends SelectionBase
{
	/** Both teams' rosters of the match. */
	public Match match;

	/** Captions of the two tables, set by start. */
	public String firstLabel, secondLabel;



	/** Builds the rows of team one (flow.sessionTable) and team two (flow.overlayTable) and calls start. */
	public final void enter() throws Exception
	{
		final Match m = new Match();
		m.state = this.flow.schedule;
		m.first = this.flow.teamOne;
		m.second = this.flow.teamTwo;
		// Team one's rows come from the first action and sessionTable; team two's come from the
		// second action and overlayTable.
		m.firstTexts = this.buildRows(this.actions[0], this.flow.sessionTable, this.flow.positions);
		m.secondTexts = this.buildRows(this.actions[1], this.flow.overlayTable, this.flow.positions);
		// Both tables share one colour per position, so their rows stripe alike.
		m.colors = this.stripes(this.flow.positions.length);
		// match is set before start, which applies it.
		this.match = m;
		this.start();
	}

	/** Applies the rows to the tables once they are built. */
	public abstract void start() throws Exception;

	/** The two teams of a match with their roster rows. */
	public static final class Match
	{
		/** Match state; its mode is the user's side (1 team one, 3 team two). */
		public GameState state;

		/** Team one and team two. */
		public SpriteInfo first, second;

		/** Rows of team one and of team two. */
		public Banner[][] firstTexts, secondTexts;

		/** One color per row, for both tables. */
		public int[] colors;
	}

}
