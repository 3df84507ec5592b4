/*
 * Checks that the game starts up to its main menu, where element 100 is a Bridge.
 */
package ex;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Bridge;

public class StartTest
{
	@Test
	public void startsThroughTheIntroTopicToTheMainMenu() throws Exception
	{
		GameDriver.startToMainMenu();
		assertTrue(GameDriver.find(100) instanceof Bridge);
	}
}
