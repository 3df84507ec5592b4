package ex;

import static ex.GameDriver.*;
import static ex.SeasonMatchTest.finish;
import static ex.SeasonPagesTest.cells;
import static ex.SeasonPagesTest.marked;
import static ex.SeasonStartTest.text;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Bridge;
import unnamed.Checkpoint;
import unnamed.GameContext;
import unnamed.LeagueState;
import unnamed.SaveState;

public class SeasonPlayoffTest
{
	/**
	 * After the last regular week the bracket is built; the user's playoff games are played
	 * from the hub like season games (the higher seed at home), the others simulated, up to a
	 * champion; each round can be looked at.
	 */
	@Test
	public void theUnbeatenTeamPlaysThroughThePlayoffs() throws Exception
	{
		startSeason();
		GameContext flow = (GameContext) flow();
		LeagueState league = flow.league;
		// The round view stays disabled until a bracket exists.
		assertFalse(((Bridge) find(300)).findItem(307).enabled);
		// The regular season, won game by game through the results screen's own call.
		for (int slot = 0; slot < 6; slot++)
		{
			int next = league.team.data[slot];
			// A slot of 99 is a bye, recorded 0-0; any other slot records a 100-80 user win over
			// team abs(next)-1.
			league.recordMatch(new SaveState(), (short) (99 == next ? 0 : 100), (byte) (Math.abs(next) - 1), new SaveState(), (short) (99 == next ? 0 : 80), flow.teams);
		}
		assertEquals("the bracket is built", 1, league.rounds.size());
		key(SOFT_RIGHT);
		waitPage("main.txt");
		moveTo(100, 104);
		key(FIRE);
		waitPage("seas.txt");
		assertTrue("the first round can be looked at", ((Bridge) find(300)).findItem(307).enabled);

		// The first round has eight pairings, so 8, 4, 2, 1 makes four rounds.
		for (int round = 0; round < 4; round++)
		{
			Checkpoint pairing = ((GameContext) flow()).league.findCurrentPairing();
			moveTo(300, 301);
			key(FIRE);
			waitPage("setrst.txt");
			key(SOFT_LEFT);
			waitPage("game.txt");
			assertTrue("a playoff game", flow().schedule.finished);
			assertEquals(pairing.y, flow().teamOne.id);
			assertEquals("the higher seed is at home", pairing.x, flow().teamTwo.id);
			// The scores swap with the seat so the user's team wins every round.
			boolean home = 0 == pairing.x;
			finish(home ? 70 : 88, home ? 88 : 70);
			key(FIRE);
			waitPage("seas.txt");
		}
		assertEquals("Champion: COMETS", text(12));
		assertFalse("nothing left to play", ((Bridge) find(300)).findItem(301).enabled);
		moveTo(300, 307);
		key(FIRE);
		for (int item = 1101; item <= 1104; item++)
		{
			assertTrue(((Bridge) find(1100)).findItem(item).enabled);
		}
		// After the final, item 1105 is absent.
		assertNull("round 4 is the empty one after the final", ((Bridge) find(1100)).findItem(1105));
		key(FIRE);
		waitPage("seapwk.txt");
		String[][] rows = cells(40);
		// All eight first-round pairings show a score, and exactly one row is marked as the
		// user's.
		assertEquals(8, rows.length);
		int mine = 0;
		for (int i = 0; i < rows.length; i++)
		{
			assertTrue(rows[i][0], rows[i][1].matches("\\d+-\\d+"));
			mine += marked(40, i) ? 1 : 0;
		}
		assertEquals(1, mine);
	}
}
