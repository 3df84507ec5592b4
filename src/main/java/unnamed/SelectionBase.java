package unnamed;

import java.util.Hashtable;

/** Roster tables: one row per position of a team, with the player holding it and the player's ratings.
	@see  SeasonRosterManHeavy */
public abstract class SelectionBase extends ActionSet
{
	/** The flow the teams and players are taken from. */
	public GameFlow flow;

	/** Position of the team marker. */
	public int startX, startY;

	/** Header text shown above the rows. */
	public String headerText;



	/** Reads the action set, then the marker flag (into visible) and the marker position, and calls enter. */
	public void load(final TextScanner scanner) throws Exception
	{
		super.load(scanner);
		this.visible = scanner.hasNextInt();
		this.startX = scanner.nextInt();
		this.startY = scanner.nextInt();
		// The flow is taken before enter runs, because enter fills the tables from its teams and
		// players.
		this.flow = GameFlow.current();
		this.enter();
	}

	/** Fills the tables once the layout has been read. */
	public abstract void enter() throws Exception;

	/** Applies the roster rows of the players to the table at the index; rows stripe with colors 0 and 1. */
	public final void setupSelection(final int tableIndex, final Hashtable players, final ItemInfo[] positions) throws Exception
	{
		// Both the rows and the colours have one entry per position, so row i always gets colour
		// i.
		this.applyActions(tableIndex, this.buildRows(this.actions[tableIndex], players, positions), this.stripes(positions.length));
	}

	/** One row per position: position name, player name, then luck, skill, speed, stamina and accuracy, as many as the table has columns.
		Column k uses template button k, or the last one when there are fewer buttons. */
	public final Banner[][] buildRows(final StatTable table, final Hashtable players, final ItemInfo[] positions)
	{
		final Banner[][] rows = new Banner[ positions.length ][];
		for ( int i = 0; positions.length > i; i++ )
		{
			// Each position id needs a player in the given table, because the player's fields are
			// read right after the lookup.
			final PlayerRecord player = PlayerRecord.findPlayer(positions[i].id, players);
			final String[] texts = { positions[i].name, player.playerName, Integer.toString(player.luck),
				Integer.toString(player.skill), Integer.toString(player.speed),
				Integer.toString(player.stamina), Integer.toString(player.accuracy) };
			// A row has the table's column count. With more than seven columns the extra cells
			// stay null; with fewer, the later ratings are dropped.
			final Banner[] row = new Banner[ table.count ];
			for ( int j = 0; row.length > j && texts.length > j; j++ )
				row[j] = this.getButton(Math.min(j, this.buttons.length - 1), texts[j]);
			rows[i] = row;
		}
		return rows;
	}

	/** @return  one color per row, alternating colors 0 and 1 */
	public final int[] stripes(final int count)
	{
		final int[] colors = new int[ count ];
		for ( int i = 0; count > i; i++ )
			colors[i] = this.flags[i & 1];
		return colors;
	}

}
