/*
 * Fills a new season's league directly through its recordMatch call, then opens each page from the
 * hub's form 300 and reads the page's tables. Table rows are read by reflection on the grid rows'
 * private cell arrays and fill colours. The results table lists scores and marks the next game;
 * the stats page shows averages; the roster has ten rows. The standings rank the division by the
 * first head-to-head count and mark only the user's team. Each page is left with the soft right
 * key, which returns to the hub.
 */
package ex;

import static ex.GameDriver.*;
import static ex.SeasonStartTest.text;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

import unnamed.Banner;
import unnamed.Bridge;
import unnamed.GameContext;
import unnamed.GridLayout;
import unnamed.ImageItem;
import unnamed.LeagueState;
import unnamed.PlayerRecord;
import unnamed.SaveState;

public class SeasonPagesTest
{
	/**
	 * After two games and the bye, the hub's pages show the league: the schedule with scores,
	 * per-game averages against the opponents, the roster, and the team's division by rank.
	 */
	@Test
	public void resultsStatsRosterAndStandingsShowTheLeague() throws Exception
	{
		startSeason();
		GameContext flow = (GameContext) flow();
		LeagueState league = flow.league;
		// The results screen's own call, as after two matches; then the bye.
		league.recordMatch(stats(40, 15), (short) 100, (byte) 29, stats(31, 14), (short) 90, flow.teams);
		league.recordMatch(stats(20, 10), (short) 81, (byte) 2, stats(30, 11), (short) 91, flow.teams);
		// A bye: empty stats and zero scores, which the results table shows as a row with an empty
		// score.
		league.recordMatch(new SaveState(), (short) 0, (byte) 0, new SaveState(), (short) 0, flow.teams);

		open(303, "seares.txt");
		String[][] rows = cells(40);
		assertArrayEquals(new String[] {"vs RAVENS", "100-90"}, rows[0]);
		assertArrayEquals(new String[] {"vs RANGERS", "81-91"}, rows[1]);
		assertArrayEquals(new String[] {"Bye week", ""}, rows[2]);
		assertArrayEquals(new String[] {"@ MASONS", ""}, rows[3]);
		assertTrue("the next game is marked", marked(40, 3) && !marked(40, 2));
		back();

		open(304, "seasta.txt");
		assertEquals("COMETS", text(15));
		rows = cells(600);
		// Averages over the two games played with the half dropped: points (100+81)/2 and
		// (90+91)/2 both give 90, turnovers (15+10)/2 and (14+11)/2 both give 12.
		assertArrayEquals(new String[] {"90", "Points", "90"}, rows[0]);
		assertArrayEquals(new String[] {"30", "Rebounds", "30"}, rows[1]);
		assertArrayEquals(new String[] {"12", "Turnovers", "12"}, rows[5]);
		back();

		open(305, "searos.txt");
		assertEquals("Riverside Comets", text(11));
		rows = cells(700);
		assertEquals(10, rows.length);
		PlayerRecord guard = PlayerRecord.findPlayer((byte) 0, league.players);
		assertArrayEquals(new String[] {"PG", guard.playerName, Integer.toString(guard.luck)}, rows[0]);
		back();

		open(306, "seas.txt");
		assertTrue(find(800).visible);
		assertEquals("Lakes", label(800, 801));
		key(FIRE);
		waitPage("seastd.txt");
		assertEquals("Lakes", text(30));
		rows = cells(40);
		assertEquals(5, rows.length);
		for (int i = 0; i < rows.length; i++)
		{
			// Maps the row's team name to its index among the first five teams; with no match the
			// index stays -1 and the head-to-head lookup below fails.
			int id = flow.teams[0].name.equals(rows[i][0]) ? 0 : -1;
			for (int t = 1; t < 5; t++)
			{
				id = flow.teams[t].name.equals(rows[i][0]) ? t : id;
			}
			assertArrayEquals(rows[i][0], new String[] {Integer.toString(league.headToHead[id][0]), Integer.toString(league.headToHead[id][1])}, new String[] {rows[i][1], rows[i][2]});
			assertEquals("only the user's row is marked", 0 == id, marked(40, i));
			// Each row's first count is no larger than the row above it, so the table is sorted by
			// rank.
			assertTrue("by rank", 0 == i || Integer.parseInt(rows[i - 1][1]) >= Integer.parseInt(rows[i][1]));
		}
		back();
		assertTrue("back on the division list", find(800).visible);
		// Soft right from the division list returns straight to the hub, with focus still on the
		// standings item 306.
		key(SOFT_RIGHT);
		assertTrue(find(300).visible);
		assertEquals(306, focus(300));
	}

	/** A team's match stats: rebounds (v0) and turnovers (v5). */
	private static SaveState stats(int rebounds, int turnovers)
	{
		SaveState s = new SaveState();
		s.v0 = rebounds;
		s.v5 = turnovers;
		return s;
	}

	private static void open(int item, String page) throws Exception
	{
		moveTo(300, item);
		key(FIRE);
		waitPage(page);
	}

	private static void back() throws Exception
	{
		key(SOFT_RIGHT);
		waitPage("seas.txt");
	}

	/** The texts of a table, row by row. */
	static String[][] cells(int tableId) throws Exception
	{
		// One string array per row item of the table, in the table's order; a null cell gives a
		// null text.
		Vector<?> items = ((Bridge) find(tableId)).items;
		Field contents = GridLayout.class.getDeclaredField("cellContents");
		contents.setAccessible(true);
		String[][] rows = new String[items.size()][];
		for (int i = 0; i < rows.length; i++)
		{
			Banner[] row = (Banner[]) contents.get(items.elementAt(i));
			rows[i] = new String[row.length];
			for (int j = 0; j < row.length; j++)
			{
				rows[i][j] = null == row[j] ? null : row[j].text;
			}
		}
		return rows;
	}

	/** Whether a table row has one of the pages' two marking colours. */
	static boolean marked(int tableId, int row) throws Exception
	{
		Field cells = GridLayout.class.getDeclaredField("cells");
		cells.setAccessible(true);
		// The fill colour of the row's first cell, with the top byte masked off so that only the
		// RGB part is compared with the two marking colours.
		int rgb = ((ImageItem[]) cells.get(((Bridge) find(tableId)).items.elementAt(row)))[0].fillColor & 0xffffff;
		return 0x806020 == rgb || 0x907030 == rgb;
	}
}
