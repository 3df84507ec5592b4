package ex;

import static ex.GameDriver.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.Banner;
import unnamed.GameContext;
import unnamed.LeagueState;

public class SeasonStartTest
{
	/**
	 * The season item lists the 30 teams (the list scrolls); the chosen team's league is stored
	 * and the hub opens; after a restart the season item goes straight to that hub; a new season
	 * drops the league and asks for a team again.
	 */
	@Test
	public void aChosenTeamKeepsItsSeasonUntilANewOne() throws Exception
	{
		startToMainMenu();
		moveTo(100, 104);
		key(FIRE);
		waitPage("seasel.txt");
		assertEquals("Riverside Comets", label(700, 701));
		key(UP);
		// UP from the first team wraps to item 730.
		assertEquals("the list wraps to the 30th team", 730, focus(700));
		assertEquals("Shadow Lake Ravens", label(700, 730));
		key(FIRE);
		waitPage("seas.txt");
		// Item 730 is team 29, so item numbers are 701 plus the id.
		assertEquals(29, ((GameContext) flow()).league.team.id);
		assertEquals("Shadow Lake Ravens  0-0", text(11));
		assertEquals("its first game is away", "Next: @ COMETS", text(12));
		assertEquals(29, stored().team.id);
		key(SOFT_RIGHT);
		waitPage("main.txt");
		quitFromMainMenu();

		startToMainMenu();
		moveTo(100, 104);
		key(FIRE);
		waitPage("seas.txt");
		assertEquals("Shadow Lake Ravens  0-0", text(11));
		moveTo(300, 308);
		key(FIRE);
		waitPage("seasel.txt");
		assertNull("the league is dropped", stored());
		// -1 means no season team is chosen.
		assertEquals(-1, flow().settings.seasonTeam);
		key(SOFT_RIGHT);
		waitPage("main.txt");
		moveTo(100, 104);
		key(FIRE);
		waitPage("seasel.txt");
		keys(DOWN, FIRE);
		waitPage("seas.txt");
		assertEquals("Lakeport Otters  0-0", text(11));
		key(SOFT_RIGHT);
		waitPage("main.txt");
	}

	static String text(int id)
	{
		return ((Banner) find(id)).text;
	}

	/** The league in record 2, or null. */
	static LeagueState stored() throws Exception
	{
		// With false, a missing store throws instead of being created.
		RecordStore rs = RecordStore.openRecordStore("NBALive2006", false);
		try
		{
			return LeagueState.load(rs, flow().teams);
		}
		finally
		{
			// Closing in finally keeps each open matched even when load throws.
			rs.closeRecordStore();
		}
	}
}
