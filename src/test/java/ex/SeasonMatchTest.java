package ex;

import static ex.GameDriver.*;
import static ex.SeasonStartTest.stored;
import static ex.SeasonStartTest.text;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Bridge;
import unnamed.GameState;
import unnamed.LeagueState;

public class SeasonMatchTest
{
	/**
	 * The hub plays the next game of the schedule (opponent and side from it), through the
	 * starting five, as a season match (page mode 2): a match left from the pause menu is saved
	 * (record 3) and continued from the hub; after the final buzzer the result goes into the
	 * league once and the hub shows the next game; a bye week is recorded without a match.
	 */
	@Test
	public void theScheduleIsPlayedGameByGame() throws Exception
	{
		startSeason();
		assertEquals("Next: vs RAVENS", text(12));
		assertFalse("nothing to continue", ((Bridge) find(300)).findItem(302).enabled);
		key(FIRE);
		waitPage("setrst.txt");
		// Page mode 2 is a season match.
		assertEquals(2, flow().page.mode);
		assertEquals("the user's team", "Riverside Comets", text(16));
		key(SOFT_LEFT);
		waitPage("game.txt");
		assertEquals("RAVENS", flow().teamOne.name);
		// At home the user's team is team two, which is schedule mode 3.
		assertEquals("the season team is at home: team two", "COMETS", flow().teamTwo.name);
		assertEquals(3, flow().schedule.mode);
		key(SOFT_RIGHT);
		waitPage("pause.txt");
		moveTo(500, 508);
		key(FIRE);
		waitPage("quit.txt");
		key(FIRE);
		waitPage("seas.txt");
		assertTrue("the saved match can be continued", ((Bridge) find(300)).findItem(302).enabled);

		moveTo(300, 302);
		key(FIRE);
		waitPage("game.txt");
		assertEquals("RAVENS", flow().teamOne.name);
		assertEquals("COMETS", flow().teamTwo.name);
		// Team one 90, team two 95: the user's team wins.
		finish(90, 95);
		LeagueState league = stored();
		assertEquals(1, league.slot);
		// scoresA holds the user's points, scoresB the opponent's.
		assertEquals(95, league.scoresA[0]);
		assertEquals(90, league.scoresB[0]);
		// Row 0, the user's team, gains a win; row 29, the opponent, a loss.
		assertArrayEquals(new byte[] {1, 0}, league.headToHead[0]);
		assertArrayEquals(new byte[] {0, 1}, league.headToHead[29]);
		key(FIRE);
		waitPage("seas.txt");
		assertEquals("Riverside Comets  1-0", text(11));
		assertEquals("Next: vs RANGERS", text(12));
		assertFalse("the finished match is no longer saved", ((Bridge) find(300)).findItem(302).enabled);
		// Read again from the store: the hub did not record the result a second time.
		assertEquals("recorded once", 1, stored().slot);

		key(FIRE);
		waitPage("setrst.txt");
		key(SOFT_LEFT);
		waitPage("game.txt");
		finish(101, 80);
		key(FIRE);
		waitPage("seas.txt");
		assertEquals("Riverside Comets  1-1", text(11));
		assertEquals("Next: Bye week", text(12));
		key(FIRE);
		// Fire on the bye week records it without a match, and the hub moves on.
		waitFor(() -> "Next: @ MASONS".equals(text(12)), "the week after the bye");
		assertEquals("seas.txt", page());
		league = stored();
		assertEquals(3, league.slot);
		// slot counts weeks and played counts games: 3 against 2 after the bye.
		assertEquals("no game is added for the bye", 2, league.played);
		assertArrayEquals(new byte[] {1, 1}, league.headToHead[0]);
	}

	/** Lets the match start, then ends it with team one's and team two's points. */
	static void finish(int one, int two) throws Exception
	{
		// Scores are changed only after -8023 is gone.
		waitFor(() -> null == find(-8023), "the match to start");
		GameState state = flow().schedule;
		state.bestTime = (short) one;
		state.highScore = (short) two;
		state.stage = 4;
		// Below zero ends the last quarter at once; unequal scores end the match instead of going
		// to overtime.
		state.timeLeft = -9;
		waitPage("results.txt");
	}
}
