package ex;

import static ex.GameDriver.*;
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

import unnamed.GameFlow;
import unnamed.PlayerRecord;

public class QuickGameTest
{
	/**
	 * The teams and side of the last exhibition are kept in the settings; after a restart, quick
	 * game opens the match at once with them and their players.
	 */
	@Test
	public void quickGameStartsAtOnceWithTheStoredTeamsAndSide() throws Exception
	{
		startToMainMenu();
		moveTo(100, 102);
		key(FIRE);
		waitPage("exhsel.txt");
		// These keys set the teams and side that are stored; ids 13 and 7 below follow from them.
		keys(UP, RIGHT, 56, 56, 48);
		key(CLEAR);
		waitPage("main.txt");
		// Restarted so only the stored settings carry the choice.
		close();
		startToMainMenu();
		// Fire on the first item, which has the focus after a start, opens quick game.
		key(FIRE);
		waitPage("game.txt");
		GameFlow flow = flow();
		assertEquals("quick game", 1, flow.page.mode);
		assertEquals(13, flow.teamOne.id);
		assertEquals(7, flow.teamTwo.id);
		assertEquals("the user plays team one", 1, flow.schedule.mode);
		assertEquals(firstName(PlayerRecord.loadPlayers((byte) 13, "/Players.txt")), firstName(flow.sessionTable));
		assertEquals(firstName(PlayerRecord.loadPlayers((byte) 7, "/Players.txt")), firstName(flow.overlayTable));
		assertNotNull("the match runs", find(-9999));
	}

	private static String firstName(Hashtable players)
	{
		return PlayerRecord.findPlayer((byte) 0, players).playerName;
	}
}
