package ex;

import static ex.GameDriver.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ConfirmTest
{
	/**
	 * With a saved match in record 4, continue is offered and a new game asks first: back keeps
	 * the save, confirming clears it and goes on (to the exhibition page, another job's).
	 */
	@Test
	public void aNewGameAsksBeforeItOverwritesTheSavedMatch() throws Exception
	{
		startToMainMenu();
		// A three-byte save is written, then the main menu is opened again through the options
		// page.
		record(new byte[] {1, 2, 3});
		moveTo(100, 105);
		key(FIRE);
		waitPage("opts.txt");
		key(SOFT_RIGHT);
		waitPage("main.txt");
		moveTo(100, 101);
		keys(DOWN, DOWN);
		// With nothing saved, the same two downs land on 104, as MainMenuTest shows.
		assertEquals("continue takes the focus once a match is saved", 103, focus(100));
		moveTo(100, 101);
		key(FIRE);
		waitPage("confirm.txt");
		key(SOFT_RIGHT);
		waitPage("main.txt");
		// Still three bytes, so backing out of the confirm page left the save untouched.
		assertEquals(3, record(null).length);
		moveTo(100, 102);
		key(FIRE);
		waitPage("confirm.txt");
		key(FIRE);
		waitFor(() -> "exhsel.txt".equals(page()), "the exhibition page");
		assertEquals("the saved match is cleared", 1, record(null).length);
	}

	/** Reads record 4 (the saved match) or, given data, writes it. */
	private static byte[] record(byte[] data) throws Exception
	{
		// false: the store must already exist, as made by the game.
		RecordStore store = RecordStore.openRecordStore("NBALive2006", false);
		try
		{
			if (null != data)
			{
				// setRecord only replaces record 4, which must already exist.
				store.setRecord(4, data, 0, data.length);
			}
			return store.getRecord(4);
		}
		finally
		{
			store.closeRecordStore();
		}
	}
}
