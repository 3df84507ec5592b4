package ex;

import static ex.GameDriver.*;
import static ex.MatchDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.AppHost;
import unnamed.Ball;
import unnamed.Racer;
import unnamed.TeamController;

public class MatchPassTest
{
	/**
	 * In a quick game the user's player passes with # to a teammate who runs to his spot, and the
	 * pass is taken by the teammate it is made to: after the tip, and after each inbound of the
	 * user's team against the other team's zone, whose defenders then mark man to man and move
	 * none of the attackers.
	 */
	@Test
	public void theUsersPassesReachTheirReceivers() throws Exception
	{
		startToMainMenu();
		startQuickGame();
		key(FIRE);
		tipOff();
		final Ball ball = game().board;
		for (int i = 0; i < 4; i++)
		{
			// The receiver is chosen before #, so the assertion can tell the pass went to him and
			// to no other player.
			final Racer receiver = runningReceiver(ball);
			key(35);
			waitFor(() -> null != ball.leader, "pass " + i + " to be taken");
			assertSame("pass " + i + " is taken by its receiver", receiver, ball.leader);

			// Each team's shot clock runs out once: the other team inbounds, then the user's team.
			game().scoreboard.counter = 1;
			waitFor(() -> {
				// Checked on every poll, so two attackers on one spot are caught while the zone
				// sets up, not only at the end.
				assertApart();
				return 12 == game().mode && null != ball.leader && 2 == ball.leader.getLaneIndex();
			}, "the other team's inbound taken");
			game().scoreboard.counter = 1;
			waitFor(() -> {
				assertApart();
				return 22 == game().mode;
			}, "the user's team's restart");
		}
	}

	/**
	 * Waits until the user's player holds the ball and a teammate runs at his top speed in the half
	 * the team attacks, and picks him as the receiver with *.
	 */
	private static Racer runningReceiver(Ball ball) throws Exception
	{
		long end = System.currentTimeMillis() + 30000L;
		while (true)
		{
			assertApart();
			// Fails after 30 seconds instead of hanging the test.
			assertTrue("a receiver who runs", System.currentTimeMillis() < end);
			Racer carrier = ball.leader;
			if (12 == game().mode && null != carrier && 1 == carrier.getLaneIndex() && carrier == game().selectedPiece && 3 != carrier.state)
			{
				Racer next = carrier.nextTeammate();
				if (runs(next))
				{
					return next;
				}
				for (int i = 0; i < carrier.track.playerCount; i++)
				{
					Racer mate = carrier.track.getPlayer(i);
					if (mate != carrier && runs(mate) && 0 >= mate.position.z)
					{
						// * changes the chosen receiver; the next round checks whether
						// nextTeammate is now a runner.
						AppHost.screen.keyPressed(42);
						AppHost.screen.keyReleased(42);
						Thread.sleep(100L);
						break;
					}
				}
			}
			Thread.sleep(20L);
		}
	}

	/** No player stands on the very spot of a teammate: a defender moves nobody. */
	private static void assertApart()
	{
		for (TeamController team : new TeamController[] {game().topSlots, game().bottomSlots})
		{
			for (int i = 0; i < team.playerCount; i++)
			{
				// j < i visits each pair once.
				for (int j = 0; j < i; j++)
				{
					Racer a = team.getPlayer(i);
					Racer b = team.getPlayer(j);
					assertFalse("players " + j + " and " + i + " of lane " + a.getLaneIndex() + " on one spot", a.position.x == b.position.x && a.position.z == b.position.z);
				}
			}
		}
	}

	private static boolean runs(Racer player)
	{
		// One unit under top speed still counts as running: top speed 10, speed 9 gives 10 <= 10.
		return 1 == player.state && 0 < player.speed && player.topSpeedScalar <= player.speed + 1;
	}
}
