package ex;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import unnamed.TextScanner;

public class TextsTest
{
	/**
	 * "en" is included, so the first comparison is with itself.
	 */
	private static final String[] CODES = {"en", "de", "es", "fr", "it"};

	private static final String[] PAGES = {"load.txt", "lss.txt", "topic.txt", "main.txt", "opts.txt", "help.txt", "confirm.txt", "quitmain.txt", "Topics.txt"};

	/**
	 * The language files are read 20 keys at a time while the intro topic loads, so all five hold
	 * the same keys in the same order, and every key a menu page names is among them.
	 */
	@Test
	public void everyLanguageHoldsEveryKeyInTheSameOrder() throws Exception
	{
		List<String> keys = keys("en.lp");
		for (String code : CODES)
		{
			// The order must match too, because keys are read in blocks of 20 by position.
			assertEquals(code, keys, keys(code + ".lp"));
		}
		for (String page : PAGES)
		{
			for (String line : lines(page))
			{
				for (String token : line.split("\t"))
				{
					// Two or more capitals, digits or underscores count as a key, so single
					// letters are skipped.
					if (token.matches("[A-Z][A-Z0-9_]+"))
					{
						assertTrue(page + ": " + token, keys.contains(token));
					}
				}
			}
		}
	}

	/**
	 * An empty field reads as nothing and the next field still follows it; a comment that cuts the
	 * last entry's field ends the file instead of starting it over.
	 */
	@Test
	public void emptyFieldsAndCommentsEndTheirTokens() throws Exception
	{
		TextScanner scanner = new TextScanner();
		scanner.loadFile("/scan.txt");
		scanner.nextLine();
		assertEquals("a", scanner.nextToken());
		// An empty field gives null, not an empty string.
		assertNull(scanner.nextToken());
		assertEquals("b", scanner.nextToken());
		scanner.nextLine();
		assertEquals("c", scanner.nextToken());
		assertEquals(1, scanner.nextInt());
		// -1 from nextLine means there are no more entries.
		assertEquals("no entry after the last one", -1, scanner.nextLine());
	}

	static List<String> keys(String name) throws Exception
	{
		List<String> keys = new ArrayList<String>();
		for (String line : lines(name))
		{
			// "#" starts a comment line; the key is everything before the first '='.
			if (!line.startsWith("#") && line.contains("="))
			{
				keys.add(line.substring(0, line.indexOf('=')));
			}
		}
		return keys;
	}

	private static List<String> lines(String name) throws Exception
	{
		List<String> lines = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(TextsTest.class.getResourceAsStream("/" + name), "US-ASCII"));
		for (String line = in.readLine(); null != line; line = in.readLine())
		{
			// Lines are trimmed, so indented keys and tokens still match.
			lines.add(line.trim());
		}
		in.close();
		return lines;
	}
}
