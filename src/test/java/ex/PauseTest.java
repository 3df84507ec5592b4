package ex;

import static ex.GameDriver.*;
import static ex.MatchDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.AppHost;
import unnamed.GameFlow;
import unnamed.PlayerRecord;
import unnamed.Racer;
import unnamed.SpriteInfo;

public class PauseTest
{
	/**
	 * The soft key pauses the match (and saves it); the clock stands still; the pause menu shows
	 * the statistics and both rosters (fire swaps the team), switches vibration, and resumes the
	 * match where it stood. The phone hiding the game pauses it too, clear resumes, and quit leaves
	 * for the main menu, where the saved match can be continued.
	 */
	@Test
	public void thePauseMenuStopsTheMatchAndLeadsBackToIt() throws Exception
	{
		startToMainMenu();
		startQuickGame();
		final GameFlow flow = flow();
		key(FIRE);
		tipOff();
		// A size of 1 is the empty record.
		assertEquals("nothing saved before the first pause", 1, savedMatchSize());

		key(SOFT_RIGHT);
		waitPage("pause.txt");
		assertEquals(1, game().gameState);
		final int clock = state().timeLeft;
		final Racer holder = game().board.leader;
		// The clock must not tick in 1.5 s while paused.
		Thread.sleep(1500L);
		assertEquals("the clock stands still", clock, state().timeLeft);
		assertTrue("the match is saved", 1 < savedMatchSize());
		// The focus starts on the first item, 501.
		assertEquals(501, focus(500));
		assertEquals(local("OFF"), label(500, 505));
		assertEquals(local("ON"), label(500, 506));

		moveTo(500, 503);
		key(FIRE);
		waitPage("stats.txt");
		assertEquals(flow.teamOne.name, text(15));
		assertEquals(flow.teamTwo.name, text(16));
		assertArrayEquals(new String[] {"" + state().bestTime, local("ST_PTS"), "" + state().highScore}, row(600, 0));
		key(SOFT_RIGHT);
		waitPage("pause.txt");
		// Coming back from a sub-page keeps the focused item.
		assertEquals("back on the item", 503, focus(500));

		// The user plays team two (settings side 3), whose roster comes first.
		moveTo(500, 504);
		key(FIRE);
		waitPage("roster.txt");
		// Side 3 puts the user on team two, whose roster is shown first.
		SpriteInfo first = 3 == state().mode ? flow.teamTwo : flow.teamOne;
		SpriteInfo second = 3 == state().mode ? flow.teamOne : flow.teamTwo;
		assertEquals(first.label, text(11));
		assertTrue(find(700).visible && !find(701).visible);
		// Team two's players are in overlayTable, team one's in sessionTable.
		PlayerRecord guard = PlayerRecord.findPlayer((byte) 0, 3 == state().mode ? flow.overlayTable : flow.sessionTable);
		assertArrayEquals(new String[] {local("POS_PG"), guard.playerName, "" + guard.luck}, row(700, 0));
		key(FIRE);
		assertEquals(second.label, text(11));
		assertTrue(find(701).visible && !find(700).visible);
		key(SOFT_RIGHT);
		waitPage("pause.txt");

		moveTo(500, 506);
		key(LEFT);
		assertEquals(0, flow.settings.vibrate);
		key(RIGHT);
		assertEquals(1, flow.settings.vibrate);

		moveTo(500, 501);
		key(FIRE);
		waitFor(() -> "game.txt".equals(page()) && 2 == game().gameState, "the match to go on");
		// At most one second may pass between the resume and this read.
		assertTrue("the clock goes on from where it stood", 1 >= clock - state().timeLeft);
		// The same holder shows the match went on where it stood, not from a restart.
		assertSame(holder, game().board.leader);

		// The phone hides the game (a call): the match pauses; clear resumes it.
		AppHost.screen.hideNotify();
		// Hide and show back to back: the pause page must come up after the pair.
		AppHost.screen.showNotify();
		waitPage("pause.txt");
		assertEquals(1, game().gameState);
		key(CLEAR);
		waitFor(() -> "game.txt".equals(page()) && 2 == game().gameState, "the match to go on");

		// Soft left opens the pause menu as well as soft right.
		key(SOFT_LEFT);
		waitPage("pause.txt");
		moveTo(500, 508);
		key(FIRE);
		waitPage("quit.txt");
		// Soft right leaves the quit page for the pause menu; fire then opens quit again, the
		// focus still on 508.
		key(SOFT_RIGHT);
		waitPage("pause.txt");
		key(FIRE);
		waitPage("quit.txt");
		key(SOFT_LEFT);
		waitPage("main.txt");
		assertNull("the match is gone", game());
		// Quitting from the pause keeps the match saved, unlike the final buzzer.
		assertTrue("the match can be continued", enabled(100, CONTINUE));
	}
}
