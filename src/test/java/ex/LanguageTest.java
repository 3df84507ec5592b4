/*
 * Starts the game with a phone locale it does not support, so the language page opens first;
 * switches languages there and again from options, and checks that menu texts and position names
 * follow each choice and that the last choice is kept when the game starts again.
 */
package ex;

import static ex.GameDriver.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import unnamed.Banner;
import unnamed.Localizer;

public class LanguageTest
{
	/** An unsupported phone language asks first; options can change it; the choice outlives a restart. */
	@Test
	public void choosingALanguageReloadsEveryText() throws Exception
	{
		start("pt");
		waitPage("lss.txt");
		assertEquals("NEXT", ((Banner) find(13)).text);
		// Moving the focus down already shows the next language's labels, before fire confirms it.
		key(DOWN);
		assertEquals("SUIVANT", ((Banner) find(13)).text);
		key(FIRE);
		waitPage("topic.txt");
		assertEquals("\u00c0 propos", ((Banner) find(11)).text);
		key(FIRE);
		waitPage("main.txt");
		assertEquals("Match rapide", label(100, 101));
		assertEquals("MEN", flow().positions[0].name);
		List<String> keys = TextsTest.keys("fr.lp");
		String last = keys.get(keys.size() - 1);
		assertNotEquals("the intro topic loads every key", last, Localizer.getString(last));
		moveTo(100, 105);
		key(FIRE);
		waitPage("opts.txt");
		moveTo(200, 206);
		assertTrue("the hint shows while the language item has the focus", find(22).visible);
		key(FIRE);
		waitPage("lss.txt");
		keys(DOWN, DOWN, FIRE);
		waitPage("topic.txt");
		keys(FIRE);
		waitPage("main.txt");
		assertEquals("Partita veloce", label(100, 101));
		assertEquals("PM", flow().positions[0].name);
		quitFromMainMenu();
		start("pt");
		waitPage("topic.txt");
		assertEquals("Info", ((Banner) find(11)).text);
	}
}
