/*
 * From the main menu, up moves focus to the quit item 109; declining the question returns there,
 * confirming ends the game, and a fresh start focuses item 101.
 */
package ex;

import static ex.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class QuitTest
{
	@Test
	public void quitAsksFirstThenEndsTheGameWhichStartsAgain() throws Exception
	{
		startToMainMenu();
		key(UP);
		assertEquals(109, focus(100));
		key(FIRE);
		waitPage("quitmain.txt");
		key(SOFT_RIGHT);
		waitPage("main.txt");
		assertEquals(109, focus(100));
		key(FIRE);
		waitPage("quitmain.txt");
		key(FIRE);
		waitEnded();
		startToMainMenu();
		assertEquals(101, focus(100));
	}
}
