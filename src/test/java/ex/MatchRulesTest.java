package ex;

import static ex.GameDriver.*;
import static ex.MatchDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Banner;
import unnamed.FixedMath;
import unnamed.GameFlow;
import unnamed.Racer;
import unnamed.Sprite;
import unnamed.TeamController;

public class MatchRulesTest
{
	/**
	 * With the rules on, the 24-second clock shows while a team holds the ball and, run out, gives
	 * the ball to the other team and counts a turnover, the zone defenders run back to their spots
	 * before they hold them and the inbound's receiver waits without moving and takes the pass; a
	 * tie after the fourth quarter goes to overtime (statistics in between, the fifth lamp), and
	 * overtime ends the match once the scores differ, with its own announcement.
	 */
	@Test
	public void theShotClockAndOvertime() throws Exception
	{
		startToMainMenu();
		startQuickGame();
		final GameFlow flow = flow();
		assertEquals("rules on", 1, flow.settings.rules);
		key(FIRE);
		tipOff();
		assertEquals("the user's team (team two) has the ball", 1, game().board.leader.getLaneIndex());
		// Below 24 shows the clock is counting, not only shown.
		waitFor(() -> find(-9107).visible && find(-9108).visible && 24 > Integer.parseInt(text(-9108)), "the shot clock to run");

		// A counter of 1 runs the clock out on the next tick.
		game().scoreboard.counter = 1;
		// The ^ in the localized template is replaced by team one's name; the commentary must
		// equal it exactly.
		waitFor(() -> local("CM_SHOTCLK").replace("^", flow.teamOne.name).equals(commentary()), "the shot clock violation");
		waitFor(() -> 22 == game().mode && null != game().board.leader && 2 == game().board.leader.getLaneIndex(), "the other team's restart");
		assertEquals("a turnover for team two", 1, flow.careerStats.v5);
		// This player is the inbound's receiver for the rest of the test.
		final Racer receiver = game().bottomSlots.getPlayer(4);
		waitFor(() -> {
			assertStill(receiver);
			int holding = 0;
			for (int i = 0; i < 5; i++)
			{
				Racer p = game().topSlots.getPlayer(i);
				TeamController.Entry step = p.pendingPass;
				if (null != step && 27 == step.kind)
				{
					holding++;
					// Spot coordinates are whole units, shifted into 16.16 to match the positions;
					// 7 << 16 is 7 units (458752).
					assertTrue("zone defender " + i + " holds his spot only once he is there", 7 << 16 >= FixedMath.approxHypot(p.position.x - (step.value << 16), p.position.z - (step.arg << 16)));
				}
			}
			// All five must hold their spots before the quarter is cut short.
			return 5 == holding;
		}, "team two's zone defenders at their spots");

		// A tie at the end of the fourth quarter, whose last second runs once the inbound is taken.
		state().highScore = state().bestTime = 0;
		state().stage = 4;
		state().timeLeft = 1;
		waitFor(() -> {
			assertStill(receiver);
			return receiver.equals(game().board.leader);
		}, "the inbound pass taken by its receiver");
		waitPage("stats.txt");
		assertEquals(local("CM_ENDQ").replace("^", "4"), commentary());
		assertEquals(5, state().stage);
		// Row 5 holds turnovers: 0 for team one, 1 for team two from the violation.
		assertArrayEquals(new String[] {"0", local("ST_TO"), "1"}, row(600, 5));
		key(SOFT_RIGHT);
		waitPage("game.txt");
		// Frame 4 counts from the first quarter's 0, so it is the fifth lamp; overtime starts at
		// 1:00.
		waitFor(() -> 4 == ((Sprite) find(-9104)).frameIndex && "1:00".equals(text(-9106)), "overtime on the scoreboard");

		// Overtime with a lead for team two.
		final Banner line = (Banner) find(-9201);
		// Team two leads 2 to 0, so the next buzzer ends overtime and the match.
		state().highScore = 2;
		state().bestTime = 0;
		state().timeLeft = 1;
		waitPage("results.txt");
		assertEquals("the last line before the match closed", local("CM_ENDOT"), line.text);
		assertArrayEquals(new String[] {"0", local("ST_PTS"), "2"}, row(600, 0));
	}

	/** A receiver who stands at his spot does not move: he waits there for the pass. */
	private static void assertStill(Racer receiver)
	{
		// x | z is non-zero when either component is; checked only in mode 22 while the state is
		// 0.
		assertFalse("the inbound's receiver stands still while he waits", 22 == game().mode && 0 == receiver.state && 0 != (receiver.velocity.x | receiver.velocity.z));
	}
}
