package ex;

import static ex.GameDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.Banner;
import unnamed.GridLayout;
import unnamed.StatTable;

public class HelpTest
{
	/** A help topic is wrapped into the table and scrolls; about shows the version; back keys return. */
	@Test
	public void topicsWrapScrollAndAboutShowsTheVersion() throws Exception
	{
		startToMainMenu();
		moveTo(100, 106);
		key(FIRE);
		waitPage("help.txt");
		moveTo(400, 403);
		key(FIRE);
		waitPage("topic.txt");
		assertEquals("Game modes", ((Banner) find(11)).text);
		StatTable table = (StatTable) find(40);
		GridLayout first = (GridLayout) table.items.firstElement(), last = (GridLayout) table.items.lastElement();
		for (int i = 0; i < table.items.size(); i++)
		{
			// A row may use its column's width less 2.
			assertTrue("a row fits the table", line(table, i).textWidth <= table.columnWidths[0] - 2);
		}
		// The text must be taller than the view, or the scroll checks below prove nothing.
		assertTrue("the text is longer than the view", last.y + last.height > table.viewHeight);
		// A last line one character too wide breaks at its space; a word wider than a row is cut
		// where it last fitted and keeps every character.
		assertEquals("AB|CD", wrap(line(table, 0), "AB CD", "AB C"));
		assertEquals("WWWWWWWWWW|WWWWWWWWWW|WWWWWWWWWW", wrap(line(table, 0), "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW", "WWWWWWWWWW"));
		assertTrue("the scroll bar shows", find(43).visible);
		keys(DOWN, DOWN, DOWN);
		// After three downs the first row has left the top and the last row fits inside the view.
		assertTrue(first.y < 0 && last.y + last.height <= table.viewHeight);
		keys(UP, UP, UP);
		assertEquals(0, first.y);
		key(SOFT_RIGHT);
		waitPage("help.txt");
		// Back from a topic returns the focus to the topic that was opened.
		assertEquals(403, focus(400));
		key(CLEAR);
		waitPage("main.txt");
		moveTo(100, 107);
		key(FIRE);
		waitPage("topic.txt");
		table = (StatTable) find(40);
		assertEquals("About", ((Banner) find(11)).text);
		assertEquals("Version 1.0.0", line(table, 1).text);
		assertFalse("short texts need no scroll bar", find(43).visible);
		assertTrue("back label shown, next hidden", find(14).visible && !find(15).visible);
		key(SOFT_RIGHT);
		waitPage("main.txt");
	}

	/** The rows of a text wrapped in the row's font to the width of the given text, split by '|'. */
	private static String wrap(Banner row, String text, String widest)
	{
		// A copy is probed so the row shown on screen is never changed.
		Banner probe = (Banner) row.copy();
		// The widest text sets the wrap width: "AB C" makes "AB CD" break at its space.
		probe.setText(widest);
		int width = probe.textWidth;
		probe.setText(text);
		StringBuilder rows = new StringBuilder();
		for (Object line : Banner.wrapText(probe, width))
		{
			rows.append('|').append(((Banner) line).text);
		}
		return rows.substring(1);
	}

	/** The text of a row of the table. */
	private static Banner line(StatTable table, int row) throws Exception
	{
		// cellContents is private, so reflection is needed; cell 0 is the text of the single
		// column.
		Field cells = GridLayout.class.getDeclaredField("cellContents");
		cells.setAccessible(true);
		return ((Banner[]) cells.get(table.items.elementAt(row)))[0];
	}
}
