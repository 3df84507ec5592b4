package ex;

import static ex.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Bridge;

public class MainMenuTest
{
	/** Up/down move the focus past the disabled continue item and wrap; every item opens its page. */
	@Test
	public void focusMovesAndEachItemOpensItsPage() throws Exception
	{
		startToMainMenu();
		// Item 108 appears only when the descriptor has a MoreGames_Impl line.
		assertNull("no more-games item without MoreGames_Impl", ((Bridge) find(100)).findItem(108));
		assertEquals(101, focus(100));
		keys(DOWN, DOWN);
		assertEquals("continue is skipped while nothing is saved", 104, focus(100));
		keys(UP, UP, UP);
		// Three ups from 104 go 102, 101, then wrap to 109.
		assertEquals("the focus wraps", 109, focus(100));
		int[] items = {105, 106, 107, 109};
		String[] pages = {"opts.txt", "help.txt", "topic.txt", "quitmain.txt"};
		// 53 is the digit 5.
		int[] open = {FIRE, 53, SOFT_LEFT, FIRE};
		int[] back = {SOFT_RIGHT, CLEAR, SOFT_RIGHT, CLEAR};
		for (int i = 0; i < items.length; i++)
		{
			moveTo(100, items[i]);
			key(open[i]);
			waitPage(pages[i]);
			key(back[i]);
			waitPage("main.txt");
			assertEquals("back returns to the item", items[i], focus(100));
		}
		// The pages of the season, the match and the exhibition belong to other jobs: the menu names them.
		items = new int[] {104, 101, 102};
		pages = new String[] {"seasel.txt", "game.txt", "exhsel.txt"};
		for (int i = 0; i < items.length; i++)
		{
			moveTo(100, items[i]);
			key(FIRE);
			final String name = pages[i];
			waitFor(() -> name.equals(page()), name);
			// These pages are left by closing and restarting, not by a back key.
			close();
			startToMainMenu();
		}
	}
}
