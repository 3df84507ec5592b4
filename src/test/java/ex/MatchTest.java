package ex;

import static ex.GameDriver.*;
import static ex.MatchDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Bridge;
import unnamed.GameFlow;
import unnamed.Racer;
import unnamed.Sprite;
import unnamed.TeamController;
import unnamed.Widget;

public class MatchTest
{
	/**
	 * A quick game: the intro shows both teams, fire skips it, the jump ball is announced and won
	 * with fire, the clock runs, a dunk counts on the scoreboard and in the commentary (whose box
	 * takes the down key), the first quarter ends at the buzzer with the statistics, the last one
	 * ends the match and the box score leads back to the main menu with no match left to continue.
	 */
	@Test
	public void aQuickGameIsPlayedToTheFinalBuzzer() throws Exception
	{
		startToMainMenu();
		startQuickGame();
		final GameFlow flow = flow();
		assertEquals(flow.teamOne.label, text(-8020));
		assertEquals(flow.teamOne.name, text(-8021));
		assertEquals(flow.teamTwo.label, text(-8025));
		assertEquals(flow.teamTwo.name, text(-8026));
		assertTrue("team icons", find(-60).visible && find(-61).visible);
		key(FIRE);
		// The intro's text is gone right after fire, with no wait.
		assertNull("fire ends the intro", find(-8020));
		waitFor(() -> local("CM_JUMP").equals(commentary()) && find(-9200).visible, "the jump ball in the commentary");
		tipOff();
		assertEquals("the user's team won the tip", 1, game().board.leader.getLaneIndex());
		// A loose ball goes to the player nearest to it, measured in units.
		for (int i = 0; i < 5; i++)
		{
			Racer p = game().topSlots.getPlayer(i);
			// Exact distance in units against distanceToPoint, with 0.5 units allowed; 3 << 16
			// apart gives 3.0.
			double units = Math.hypot(p.position.x - game().board.position.x, p.position.z - game().board.position.z) / 65536;
			assertEquals("player " + i, units, TeamController.distanceToPoint(p, game().board) / 65536.0, 0.5);
		}
		// Below 60 shows the clock moved on from 1:00.
		waitFor(() -> 60 > state().timeLeft && clock(state().timeLeft).equals(text(-9106)), "the clock to run");
		// Frame 0 is the first quarter's lamp; later quarters count up from it.
		assertEquals("first quarter lamp", 0, ((Sprite) find(-9104)).frameIndex);

		playUntilScore(20000L);
		// Tag, space, points, two spaces, tag, space, points: "A 2  B 0".
		waitFor(() -> (flow.teamOne.tag + " " + state().bestTime + "  " + flow.teamTwo.tag + " " + state().highScore).equals(text(-9105)), "the score on the scoreboard");
		// bestTime is team one's points, highScore team two's; whichever is above 0 scored.
		final String scorer = 0 < state().bestTime ? flow.teamOne.name : flow.teamTwo.name;
		final String dunk = local("CM_DUNK").replace("^", game().board.lastRival.appearance.playerName);
		// A basket line starts with the scoring team's name; a dunk uses CM_DUNK with the player's
		// name.
		waitFor(() -> commentary().startsWith(scorer) || commentary().equals(dunk), "the basket in the commentary");

		// Down while a comment shows scrolls the commentary box, whose two rows stay inside it.
		Thread.sleep(1000L);
		// The second's wait lets the basket's comment show before down is pressed.
		key(DOWN);
		Bridge box = (Bridge) find(-9200);
		for (Object row : box.items)
		{
			// Each row's bottom edge must stay within viewHeight.
			assertTrue("commentary row inside the box", ((Widget) row).y + ((Widget) row).height <= box.viewHeight);
		}

		// The first quarter, cut to a second, ends at the buzzer with the statistics.
		state().timeLeft = 1;
		waitPage("stats.txt");
		assertEquals(local("CM_ENDQ").replace("^", "1"), commentary());
		// The stage moves to 2 once the first quarter ends.
		assertEquals(2, state().stage);
		assertEquals(flow.teamOne.name, text(15));
		assertEquals(flow.teamTwo.name, text(16));
		assertArrayEquals(new String[] {"" + state().bestTime, local("ST_PTS"), "" + state().highScore}, row(600, 0));
		key(SOFT_RIGHT);
		waitPage("game.txt");
		waitFor(() -> 1 == ((Sprite) find(-9104)).frameIndex && "1:00".equals(text(-9106)), "the second quarter on the scoreboard");

		// The last quarter, cut to a second and not tied: the buzzer ends the match.
		state().highScore = (short) (state().bestTime + 1);
		state().stage = 4;
		state().timeLeft = 1;
		waitPage("results.txt");
		// The controller is removed when the match ends.
		assertNull("the match is gone", game());
		assertTrue(4 == state().stage && state().bestTime != state().highScore);
		assertEquals(flow.teamOne.name, text(15));
		assertEquals(flow.teamTwo.name, text(16));
		assertArrayEquals(new String[] {"" + state().bestTime, local("ST_PTS"), "" + state().highScore}, row(600, 0));
		assertEquals(local("ST_TO"), row(600, 5)[1]);
		// A size of 1 is the empty record 4: the finished match was not saved.
		assertEquals("the finished match is not kept", 1, savedMatchSize());
		key(FIRE);
		waitPage("main.txt");
		assertFalse("nothing to continue", enabled(100, CONTINUE));
	}

	private static String clock(int seconds)
	{
		// 65 gives "1:05", 9 gives "0:09".
		return seconds / 60 + ":" + (10 > seconds % 60 ? "0" : "") + seconds % 60;
	}
}
