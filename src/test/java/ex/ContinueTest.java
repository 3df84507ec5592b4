package ex;

import static ex.GameDriver.*;
import static ex.MatchDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Sprite;

public class ContinueTest
{
	/**
	 * A paused match is saved; after the game is closed and started again, continue (enabled now)
	 * brings back its teams, score, quarter and clock, and it goes on with a restart, not a tip.
	 */
	@Test
	public void aSavedMatchIsContinuedAfterTheGameStartsAgain() throws Exception
	{
		startToMainMenu();
		assertFalse(enabled(100, CONTINUE));
		startQuickGame();
		key(FIRE);
		tipOff();
		// A match well under way: the third quarter, 7 to 12.
		state().stage = 3;
		state().bestTime = 7;
		state().highScore = 12;
		key(SOFT_RIGHT);
		waitPage("pause.txt");
		final String one = flow().teamOne.name;
		final String two = flow().teamTwo.name;
		final String tags = flow().teamOne.tag + " 7  " + flow().teamTwo.tag + " 12";
		final int side = state().mode;
		// The save keeps the clock of the moment the ball last changed hands.
		final int clock = state().savedTime;
		moveTo(500, 508);
		key(FIRE);
		waitPage("quit.txt");
		key(SOFT_LEFT);
		waitPage("main.txt");
		// The phone closes the game rather than the game quitting, so the save has to survive a
		// plain shutdown.
		close();

		startToMainMenu();
		assertTrue(enabled(100, CONTINUE));
		moveTo(100, CONTINUE);
		key(FIRE);
		// Mode 28 comes first, then the page must finish building.
		waitMode(28);
		waitFor(() -> !flow().posponer, "the match page");
		assertEquals(one, flow().teamOne.name);
		assertEquals(two, flow().teamTwo.name);
		assertEquals(side, state().mode);
		assertEquals(3, state().stage);
		// The restored clock is the saved one, not the one at pause.
		assertEquals(clock, state().timeLeft);
		assertEquals(one, text(-8021));
		key(FIRE);
		waitMode(22);
		// Frames count from 0, so the third quarter is frame 2.
		waitFor(() -> tags.equals(text(-9105)) && 2 == ((Sprite) find(-9104)).frameIndex, "the score and the third quarter on the scoreboard");
		// A clock of 125 reads "2:05"; the zero is added only under ten seconds.
		assertEquals(clock / 60 + ":" + (10 > clock % 60 ? "0" : "") + clock % 60, text(-9106));
	}
}
