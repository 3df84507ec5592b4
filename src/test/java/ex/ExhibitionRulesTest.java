package ex;

import static ex.ExhibitionTest.text;
import static ex.GameDriver.*;
import static org.junit.Assert.*;

import java.io.InputStreamReader;
import java.util.Hashtable;

import org.junit.Test;

import unnamed.PlayerRecord;

public class ExhibitionRulesTest
{
	/**
	 * A team taken by the other side is stepped over in the direction of travel; key 0 swaps the
	 * side and the roster page then edits the user's team; starter and bench swap and back; back
	 * keys return page by page and keep every choice.
	 */
	@Test
	public void teamsDifferSideTogglesBenchSwapsAndBackKeepsTheChoices() throws Exception
	{
		startToMainMenu();
		moveTo(100, 102);
		key(FIRE);
		waitPage("exhsel.txt");
		key(RIGHT);
		// 56 is the digit 8.
		keys(56, 56, 56, 56, 56, 56, 56, 56, DOWN);
		assertEquals("team two passes over team one's WES", "COR", label(600, 603));
		key(UP);
		assertEquals("and back over it", "IRO", label(600, 603));
		assertEquals(13, flow().teamTwo.id);
		// 48 is the digit 0; two presses bring the side back to where it was.
		keys(48, 48);
		assertTrue("two presses of 0: the user still plays team two", find(2201).visible && !find(2101).visible);
		key(FIRE);
		waitPage("setrst.txt");
		assertEquals("Ironwood Forge", text(16));
		keys(RIGHT, DOWN, LEFT);
		// levelTimes holds the edited team's five; levelScores, the other team's, stays in order.
		assertArrayEquals("team two's five", new byte[] {5, 6, 2, 3, 4}, flow().schedule.levelTimes);
		assertArrayEquals(new byte[] {0, 1, 2, 3, 4}, flow().schedule.levelScores);
		assertEquals(Integer.toString(PlayerRecord.findPlayer((byte) 6, flow().overlayTable).luck), text(31));
		// 52 is the digit 4.
		keys(UP, 52);
		assertEquals("4 swaps the starter back", 0, flow().schedule.levelTimes[0]);
		key(SOFT_RIGHT);
		waitPage("exhsel.txt");
		assertEquals("IRO", label(600, 603));
		key(CLEAR);
		waitPage("main.txt");
		// The menu kept its focus on exhibition, so FIRE opens that page again.
		key(FIRE);
		waitPage("exhsel.txt");
		assertEquals("WES", label(600, 601));
		assertEquals("IRO", label(600, 603));
		assertTrue(find(2201).visible);
	}

	/** Every team has the players of the ten roster slots, all within the 15000 characters read. */
	@Test
	public void everyTeamHasPlayersForTheTenSlots() throws Exception
	{
		char[] all = new char[20000];
		// A single read into a 20000-character buffer must return fewer than 15000 characters.
		assertTrue(new InputStreamReader(getClass().getResourceAsStream("/Players.txt")).read(all) < 15000);
		// Teams 0 to 29, each needing players for slot ids 0 to 9.
		for (int team = 0; team < 30; team++)
		{
			Hashtable players = PlayerRecord.loadPlayers((byte) team, "/Players.txt");
			for (int id = 0; id < 10; id++)
			{
				assertNotNull(team + "/" + id, PlayerRecord.findPlayer((byte) id, players));
			}
		}
	}
}
