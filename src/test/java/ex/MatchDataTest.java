package ex;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

import unnamed.FixedMath;
import unnamed.LevelInfo;
import unnamed.Localizer;
import unnamed.MessageBuilder;
import unnamed.ParsedList;
import unnamed.Seeding;
import unnamed.TeamController;

/** The match data read through the game's own loaders: the rules the match rests on. */
public class MatchDataTest
{
	private static final String[] PAGES = {"game.txt", "pause.txt", "stats.txt", "roster.txt", "results.txt", "quit.txt"};

	/**
	 * Every commentary line (ids 0 to 21) puts each inserted name or number in its place, in every
	 * language: a '^' the game's MessageBuilder would drop or prefix shows here.
	 */
	@Test
	public void commentaryLinesTakeTheirNamesInEveryLanguage() throws Exception
	{
		List<String> lines = new ArrayList<String>();
		for (String line : lines("Comment.txt"))
		{
			// Lines starting with "$" are "$id<TAB>text"; ids must run 0, 1, 2 without gaps.
			if (line.startsWith("$"))
			{
				String[] entry = line.substring(1).split("\t");
				assertEquals("ids in order", lines.size(), Integer.parseInt(entry[0]));
				lines.add(entry[1]);
			}
		}
		assertEquals(22, lines.size());
		for (String code : Localizer.LOCALES)
		{
			Localizer.init(code);
			// reload returns false until every text is loaded.
			while (!Localizer.reload())
			{
			}
			for (String key : lines)
			{
				String text = Localizer.getString(key);
				// Three names cover the most marks a line may hold.
				String[] names = {"Ann Adler", "42", "Bo Bell"};
				MessageBuilder message = new MessageBuilder(text, '^');
				String expected = text;
				for (int i = 0; expected.contains("^"); i++)
				{
					message.setExtra(i, names[i]);
					// replaceFirst takes a pattern, so the mark is escaped; the names hold no "$"
					// or "\".
					expected = expected.replaceFirst("\\^", names[i]);
				}
				assertEquals(code + " " + key, expected, message.toString());
			}
		}
	}

	/**
	 * A message keeps every part and puts each name in its place: one character after the last
	 * mark, a mark at the end, two marks side by side, three marks and four.
	 */
	@Test
	public void messagesKeepEveryPartAndName() throws Exception
	{
		// The fourth mark gets no name and becomes empty, hence the double space in "and  lose".
		String[][] messages = {{"Quarter ^.", "Quarter A."}, {"Dunk by ^", "Dunk by A"}, {"^^ both", "AB both"}, {"^ to ^ to ^ wins", "A to B to C wins"}, {"^, ^, ^ and ^ lose", "A, B, C and  lose"}};
		for (String[] text : messages)
		{
			MessageBuilder message = new MessageBuilder(text[0], '^');
			message.setExtra(0, "A");
			message.setExtra(1, "B");
			message.setExtra(2, "C");
			assertEquals(text[0], text[1], message.toString());
		}
	}

	/**
	 * The match pages name only resources that exist and keys that the languages hold; a bitmap font
	 * has a glyph for each character of its map, a space among them.
	 */
	@Test
	public void matchPagesNameWhatExists() throws Exception
	{
		List<String> keys = TextsTest.keys("en.lp");
		List<String> names = new ArrayList<String>(Arrays.asList(PAGES));
		for (int n = 0; n < names.size(); n++)
		{
			for (String line : lines(names.get(n)))
			{
				String[] tokens = line.split("\t");
				for (String token : tokens)
				{
					// Tokens of two or more capitals, digits or underscores are text keys.
					if (token.matches("[A-Z][A-Z0-9_]+"))
					{
						assertTrue(names.get(n) + ": " + token, keys.contains(token));
					}
					else if (token.matches("\\w+\\.(png|txt|mid|bin)"))
					{
						assertNotNull(names.get(n) + ": " + token, MatchDataTest.class.getResource("/" + token));
						// Text files that are named get checked as well; contains keeps a file
						// from being added twice.
						if (token.endsWith(".txt") && !names.contains(token))
						{
							names.add(token);
						}
					}
				}
				if ("$co.Font".equals(tokens[0]))
				{
					// In a font line, token 2 names the frame file and token 4 holds the character
					// map; the third field of the frame file's first line is the glyph count.
					String map = tokens[4];
					assertTrue("a space in the font", map.contains(" "));
					String frames = lines(tokens[2]).get(0);
					assertEquals(map.length(), Integer.parseInt(frames.split("\t")[2]));
				}
			}
		}
	}

	/**
	 * The playbook holds the 18 plays the teams run, five players' steps each, every step one the
	 * teams know, and in the offence each player holds one spot; the formbook holds the 8
	 * formations of five spots; the angle and cosine tables send a player along the direction he
	 * was turned to.
	 */
	@Test
	public void playsFormationsAndTables() throws Exception
	{
		Vector plays = LevelInfo.loadAll("/playbook.txt");
		assertEquals(18, plays.size());
		List<Integer> known = Arrays.asList(0, 3, 8, 9, 11, 12, 13, 14, 15, 16, 20, 21, 25, 26, 27, 30);
		for (int i = 0; i < plays.size(); i++)
		{
			LevelInfo play = (LevelInfo) plays.elementAt(i);
			assertEquals(5, play.stages.length);
			for (int j = 0; j < 5; j++)
			{
				assertFalse("play " + i + " player " + j, play.stages[j].entries.isEmpty());
				for (Object step : play.stages[j].entries)
				{
					assertTrue("play " + i + " player " + j, known.contains((int) ((TeamController.Entry) step).kind));
				}
			}
		}
		assertEquals("the offence restarts when the holder changes", 42, ((LevelInfo) plays.elementAt(5)).kind);
		// The holder, once at his spot, passes to teammates who stand at theirs: each runs to one
		// spot of the offence and holds it.
		for (ParsedList player : ((LevelInfo) plays.elementAt(5)).stages)
		{
			Set<Integer> spots = new HashSet<Integer>();
			for (Object step : player.entries)
			{
				// Kind 25 steps carry a spot in arg.
				if (25 == ((TeamController.Entry) step).kind) spots.add((int) ((TeamController.Entry) step).arg);
			}
			assertEquals("the offence's spots of one player", 1, spots.size());
		}

		Vector formations = Seeding.loadSeedings("/formbook.txt");
		assertEquals(8, formations.size());
		assertEquals("the free throw shooter", -16, ((Seeding) formations.elementAt(4)).firstValues[0]);

		FixedMath.loadTables("/atan.bin", "/sine.bin");
		for (int degrees = 0; degrees < 360; degrees += 15)
		{
			double dx = Math.sin(Math.toRadians(degrees)) * 20;
			double dz = Math.cos(Math.toRadians(degrees)) * 20;
			// 16.16 fixed point: 20 becomes 20 × 65536, and the angle is shifted up 16 into the
			// form the tables take.
			int heading = FixedMath.angle((int) (dx * 65536), (int) (dz * 65536)) << 16;
			double vx = FixedMath.cosTable(heading) / 65536.0;
			double vz = FixedMath.sinTable(heading) / 65536.0;
			// The dot product divided by 20 is the cosine of the error; 0.97 allows about 14
			// degrees.
			assertTrue("direction " + degrees, 0.97 < (vx * dx + vz * dz) / 20);
		}
		FixedMath.releaseTables();
	}

	private static List<String> lines(String name) throws Exception
	{
		List<String> lines = new ArrayList<String>();
		// The files are read as US-ASCII.
		BufferedReader in = new BufferedReader(new InputStreamReader(MatchDataTest.class.getResourceAsStream("/" + name), "US-ASCII"));
		for (String line = in.readLine(); null != line; line = in.readLine())
		{
			lines.add(line);
		}
		in.close();
		return lines;
	}
}
