/*
 * Drives the main menu under different descriptor settings for the more-games item (108 on form
 * 100) and checks what choosing it does. The first test launches twice, closing the static launch
 * before the wap one. The wap launch's platform request is caught by a message listener that
 * stores its text in the shared field, which the test polls after the game ends. The second test
 * loops over descriptor pairs and checks both the chosen mode and whether the item is in the menu.
 */
package ex;

import static ex.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.app.ui.Message;

import unnamed.Banner;
import unnamed.Bridge;

public class MoreGamesTest
{
	private static final String URI = "http://localhost:8080/";

	/**
	 * Set by the listener on whichever thread reports the message and polled by the test thread,
	 * hence volatile; it stays null until a message arrives.
	 */
	private static volatile String request;

	/** Static shows topic 8; wap asks through the quit page, then opens the URI and exits. */
	@Test
	public void staticShowsItsTopicAndWapOpensTheUriAndExits() throws Exception
	{
		start("en", "MoreGames_Impl: STATIC");
		toMainMenu();
		moveTo(100, 108);
		key(FIRE);
		waitPage("topic.txt");
		assertEquals("More games", ((Banner) find(11)).text);
		key(CLEAR);
		waitPage("main.txt");
		close();
		// Registered only after the static launch is closed, so only the wap launch can set the
		// request.
		Message.addListener((level, title, text, error) -> request = text);
		start("en", "MoreGames_Impl: wap", "MoreGames_WAP_URI: " + URI);
		toMainMenu();
		moveTo(100, 108);
		key(FIRE);
		waitPage("quitmain.txt");
		key(SOFT_RIGHT);
		waitPage("main.txt");
		// Declining on the quit page puts focus back on the more-games item, so fire opens the
		// same question again.
		assertEquals(108, focus(100));
		key(FIRE);
		waitPage("quitmain.txt");
		key(SOFT_LEFT);
		waitEnded();
		waitFor(() -> null != request && request.endsWith(URI), "the URI to be opened");
	}

	/** The descriptor decides: wap needs a URI, wapstatic picks by the URI, anything else is off. */
	@Test
	public void theDescriptorDecidesTheItem() throws Exception
	{
		// Each case pairs with the mode at the same index: wap with an empty URI is off, wapstatic
		// with a blank URI is static, an unknown value is off.
		String[][] cases = {{"wap", ""}, {"wapstatic", URI}, {"wapstatic", " "}, {"web", URI}};
		String[] modes = {"off", "wap", "static", "off"};
		for (int i = 0; i < cases.length; i++)
		{
			start("en", "MoreGames_Impl: " + cases[i][0], "MoreGames_WAP_URI: " + cases[i][1]);
			toMainMenu();
			assertEquals(cases[i][0], modes[i], unnamed.GameFlow.moreGamesMode);
			assertEquals(cases[i][0], "off".equals(modes[i]), null == ((Bridge) find(100)).findItem(108));
			close();
		}
	}

	private static void toMainMenu() throws Exception
	{
		waitPage("topic.txt");
		key(FIRE);
		waitPage("main.txt");
	}
}
