/*
 * Drives the running game from the main menu through the team pick and roster pages to the match
 * page, then checks that the chosen teams, the user's side and the starting five reached the game
 * flow; the text helper is shared with ExhibitionRulesTest.
 */
package ex;

import static ex.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Banner;
import unnamed.GameFlow;
import unnamed.PlayerRecord;

public class ExhibitionTest
{
	/**
	 * The user picks both teams and plays team one, puts the backup point guard in the starting
	 * five, and the match page is opened with exactly those choices.
	 */
	@Test
	public void theChosenTeamsSideAndStartingFiveGoToTheMatch() throws Exception
	{
		startToMainMenu();
		moveTo(100, 102);
		key(FIRE);
		waitPage("exhsel.txt");
		assertEquals("the stored teams are offered", "WES", label(600, 601));
		assertEquals("RED", label(600, 603));
		// Down, right, up and key 0 (48) give the state checked next: team one becomes COR, team
		// two STO, and the user's side switches to team one.
		keys(DOWN, RIGHT, UP, 48);
		assertEquals("COR", label(600, 601));
		assertEquals("STO", label(600, 603));
		assertEquals("team two's rating", "68", text(36));
		assertTrue("the user now plays team one", find(2101).visible && find(2202).visible);
		key(FIRE);
		waitPage("setrst.txt");
		assertEquals("Coral Bay Dolphins", text(16));
		PlayerRecord backup = PlayerRecord.findPlayer((byte) 5, flow().sessionTable);
		assertTrue(label(1200, 1201).startsWith("PG "));
		key(RIGHT);
		assertEquals("PG " + backup.playerName, label(1200, 1201));
		assertEquals("his rating is shown", Integer.toString(backup.luck), text(30));
		key(SOFT_LEFT);
		waitFor(() -> "game.txt".equals(page()), "the match page");
		GameFlow flow = flow();
		assertEquals(15, flow.teamOne.id);
		assertEquals(4, flow.teamTwo.id);
		assertEquals(1, flow.schedule.mode);
		// Team one's five now has player 5 in slot 0, as the right key chose, while team two's
		// five stays 0 to 4.
		assertArrayEquals(new byte[] {5, 1, 2, 3, 4}, flow.schedule.levelScores);
		assertArrayEquals(new byte[] {0, 1, 2, 3, 4}, flow.schedule.levelTimes);
	}

	static String text(int id)
	{
		return ((Banner) find(id)).text;
	}
}
