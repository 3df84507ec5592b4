package ex;

import static ex.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AppHost;
import unnamed.Checkpoint;
import unnamed.LeagueState;
import unnamed.SaveState;
import unnamed.SpriteInfo;

/** The league rules the season pages rest on, run on the game's own data in the running phone. */
public class SeasonRulesTest
{
	private static final SaveState NONE = new SaveState();

	@BeforeClass
	public static void phone() throws Exception
	{
		startToMainMenu();
	}

	/** A bye adds no game for the user; the other games of the week are played once each, never drawn. */
	@Test
	public void aByeWeekPlaysTheOtherGamesOnce() throws Exception
	{
		SpriteInfo[] teams = teams();
		// 99 in the first slot makes week one a bye for team 0.
		teams[0].data[0] = 99;
		LeagueState league = new LeagueState((byte) 0, teams);
		league.recordMatch(NONE, (short) 0, (byte) 0, NONE, (short) 0, teams);
		assertEquals(1, league.slot);
		assertEquals(0, league.played);
		// The user's opponent is team 29, which also stays at 0-0.
		assertArrayEquals(new byte[] {0, 0}, league.headToHead[0]);
		assertArrayEquals("the user's opponent idles too", new byte[] {0, 0}, league.headToHead[29]);
		// The other 28 teams play 14 games, and equal wins and losses mean none is drawn.
		assertEquals("14 games", 14, total(league, 0));
		assertEquals(14, total(league, 1));
		league.recordMatch(NONE, (short) 77, (byte) 2, NONE, (short) 70, teams);
		assertArrayEquals(new byte[] {1, 0}, league.headToHead[0]);
		// In week two all 30 teams play, so 15 more.
		assertEquals("15 more games", 29, total(league, 0));
		assertEquals(29, total(league, 1));
	}

	/**
	 * Division winners take seeds 1-3 even below a better other team; the user's team wins a tie
	 * for a place; pairings are 1v8, 4v5, 2v7, 3v6; the winners meet in the next round; once the
	 * user is out the rest is simulated up to a champion, the finalist with more wins at home.
	 */
	@Test
	public void theBracketSeedsWinnersFirstAndRunsToAChampion() throws Exception
	{
		SpriteInfo[] teams = teams();
		for (SpriteInfo team : teams)
		{
			// A season of one week that nobody plays, so the standings below stay as they are.
			team.data = new byte[] {99};
		}
		// The user's team is team 4.
		LeagueState league = new LeagueState((byte) 4, teams);
		// Conference A (divisions 0-2: teams 0-4, 5-9, 10-14), wins of five games.
		int[] wins = {3, 5, 4, 2, 4, 4, 4, 1, 0, 2, 3, 2, 1, 3, 0};
		for (int id = 0; id < 30; id++)
		{
			// Conference B teams get 2-3, below every seeded team.
			league.headToHead[id][0] = (byte) (id < 15 ? wins[id] : 2);
			league.headToHead[id][1] = (byte) (id < 15 ? 5 - wins[id] : 3);
		}
		// The bye ends the one-week season and builds the bracket.
		league.recordMatch(NONE, (short) 0, (byte) 0, NONE, (short) 0, teams);
		Checkpoint[] first = (Checkpoint[]) league.rounds.elementAt(0);
		assertEquals(8, first.length);
		// Slots 0-3 hold 1v8, 4v5, 2v7 and 3v6, with x the higher seed.
		assertEquals("seed 1: the 5-0 winner", 1, first[0].x);
		assertEquals("seed 2: the 4-1 winner, first of its tie", 5, first[2].x);
		assertEquals("seed 3: the 3-2 winner, below the 4-1 others", 10, first[3].x);
		assertEquals("seed 4: the user, winning a three-way tie", 4, first[1].x);
		assertTrue("seed 5", 2 == first[1].y || 6 == first[1].y);
		assertTrue("seed 6", 2 == first[3].y || 6 == first[3].y);
		assertTrue("seed 7", 0 == first[2].y || 13 == first[2].y);
		assertTrue("seed 8", 0 == first[0].y || 13 == first[0].y);
		assertSame("the user's game waits", first[1], league.findCurrentPairing());
		assertFalse(first[0].done);

		// The user's 90-80 win finishes round one; the other pairings are simulated with it.
		league.recordMatch(NONE, (short) 90, (byte) 6, NONE, (short) 80, teams);
		assertEquals(1, league.roundIndex);
		assertTrue(first[1].done && 90 == first[1].hits && 80 == first[1].misses);
		Checkpoint[] second = (Checkpoint[]) league.rounds.elementAt(1);
		assertEquals(4, second.length);
		for (int i = 0; i < 4; i++)
		{
			assertTrue(first[i].done && first[i + 4].done);
			// Round two pairs the winners of slots 2i and 2i+1. The first is at home only if it
			// was its pairing's higher seed.
			assertEquals("the higher seed's winner at home", winner(first[2 * i]) == first[2 * i].x ? first[2 * i].x : winner(first[2 * i + 1]), second[i].x);
			// Comparing sums allows either order of the two winners.
			assertEquals(winner(first[2 * i]) + winner(first[2 * i + 1]), second[i].x + second[i].y);
		}

		Checkpoint mine = league.findCurrentPairing();
		// The user loses 60-75 to the other side of its pairing.
		league.recordMatch(NONE, (short) 60, (byte) (4 == mine.x ? mine.y : mine.x), NONE, (short) 75, teams);
		assertEquals("the rounds after the user's loss are simulated", 4, league.roundIndex);
		assertEquals(5, league.rounds.size());
		// A fifth, empty round marks the end.
		assertEquals(0, ((Checkpoint[]) league.rounds.elementAt(4)).length);
		assertTrue(league.isFinished());
		Checkpoint[] semis = (Checkpoint[]) league.rounds.elementAt(2);
		Checkpoint last = ((Checkpoint[]) league.rounds.elementAt(3))[0];
		assertTrue(last.done && last.hits != last.misses);
		assertEquals(winner(semis[0]) + winner(semis[1]), last.x + last.y);
		// The finalist at home has at least as many regular-season wins.
		assertTrue(league.headToHead[last.x][0] >= league.headToHead[last.y][0]);
	}

	private static SpriteInfo[] teams() throws Exception
	{
		return SpriteInfo.loadAll(AppHost.midlet.readText("Teams.txt"));
	}

	private static int winner(Checkpoint c)
	{
		// A drawn score would count as a y win.
		return c.hits > c.misses ? c.x : c.y;
	}

	/** All teams' wins (0) or losses (1). */
	private static int total(LeagueState league, int column)
	{
		int sum = 0;
		for (byte[] team : league.headToHead)
		{
			sum += team[column];
		}
		return sum;
	}
}
