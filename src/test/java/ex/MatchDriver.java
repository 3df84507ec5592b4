package ex;

import static ex.GameDriver.*;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import unnamed.AppHost;
import unnamed.Banner;
import unnamed.Bridge;
import unnamed.FixedMath;
import unnamed.GameController;
import unnamed.GameState;
import unnamed.GridLayout;
import unnamed.Localizer;
import unnamed.Racer;
import unnamed.SelectItem;

/**
 * What the match tests see of a match (the controller -9999, the scoreboard and commentary texts,
 * the rows of a table page) and the few moves they make with the phone's keys.
 */
final class MatchDriver
{
	/** Main menu item that continues the saved match. */
	static final int CONTINUE = 103;

	static GameController game()
	{
		// Null once the match object is gone, as after the final buzzer; callers that read the
		// mode must check for it.
		return (GameController) find(-9999);
	}

	static GameState state()
	{
		return flow().schedule;
	}

	/** Waits until the controller is in the mode (28 intro, 27 face-off, 21 tip, 12 play, 22 restart). */
	static void waitMode(final int mode) throws Exception
	{
		// The null check keeps the wait polling while the match object does not exist yet, instead
		// of throwing.
		waitFor(() -> null != game() && mode == game().mode, "match mode " + mode);
	}

	/** Text of a text object (co.Text or co.FontText) on the screen. */
	static String text(int id)
	{
		return ((Banner) find(id)).text;
	}

	/** The last commentary line: the commentary writes it into its line template -9201. */
	static String commentary()
	{
		return text(-9201);
	}

	/** The phone language's text of a key. */
	static String local(String key)
	{
		return Localizer.getString(key);
	}

	/** Texts of a row of a table (fm.Table), left to right. */
	static String[] row(int tableId, int row) throws Exception
	{
		GridLayout line = (GridLayout) ((Bridge) find(tableId)).findItem(row);
		// cellContents is private to GridLayout, so it is read by reflection; renaming it there
		// makes getDeclaredField throw.
		Field cells = GridLayout.class.getDeclaredField("cellContents");
		cells.setAccessible(true);
		Banner[] contents = (Banner[]) cells.get(line);
		String[] texts = new String[contents.length];
		for (int i = 0; i < texts.length; i++)
		{
			// An empty cell gives null in the result rather than failing the whole row.
			texts[i] = null == contents[i] ? null : contents[i].text;
		}
		return texts;
	}

	static boolean enabled(int formId, int itemId)
	{
		return ((SelectItem) ((Bridge) find(formId)).findItem(itemId)).enabled;
	}

	/** Length of record 4, the saved quick game or exhibition match (1 = empty). */
	static int savedMatchSize() throws Exception
	{
		// false only opens the store and never creates it, so a missing store throws instead of
		// reading as empty.
		RecordStore store = RecordStore.openRecordStore("NBALive2006", false);
		try
		{
			return store.getRecordSize(4);
		}
		finally
		{
			// Closed even when the lookup throws, so the next test does not find the store left
			// open.
			store.closeRecordStore();
		}
	}

	/** From the main menu, starts a quick game, with the music off, and waits for its intro. */
	static void startQuickGame() throws Exception
	{
		// Music off keeps the headless phone quiet; the match plays the same.
		flow().settings.sound = 0;
		moveTo(100, 101);
		key(FIRE);
		waitMode(28);
		// Mode 28 alone does not mean the page is shown; the wait also needs posponer cleared
		// before keys are sent.
		waitFor(() -> !flow().posponer, "the match page");
	}

	/** Jumps for the tip with fire as the ball comes down, which wins it, and waits until play runs. */
	static void tipOff() throws Exception
	{
		waitMode(21);
		// The delay times fire to the ball coming down; changing it changes who wins the tip.
		Thread.sleep(700L);
		key(FIRE);
		waitMode(12);
	}

	/** Points of both teams. */
	static int points()
	{
		// Sum of both teams' points, so a basket by either side changes it and ends
		// playUntilScore.
		return state().bestTime + state().highScore;
	}

	/**
	 * Plays with the keys until a basket is scored. With the ball, the user's player (topSlots, lane
	 * 1) dunks with 0 when near the basket; otherwise * picks a teammate near the basket as the
	 * receiver and # passes to him, or, with none there, the player runs to the basket. On defence 0
	 * tries a steal.
	 */
	static void playUntilScore(long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		int before = points();
		boolean left = true;
		boolean stopped = false;
		while (points() == before)
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("no basket in " + millis + " ms");
			}
			GameController game = game();
			Racer carrier = game.board.leader;
			// Outside play, or with a loose ball, there is nothing to press; poll again shortly.
			if (12 != game.mode || null == carrier)
			{
				Thread.sleep(100L);
			}
			else if (1 == carrier.getLaneIndex() && carrier == game.selectedPiece)
			{
				Racer target = carrier.nextTeammate();
				// 15 units is the near-the-basket limit, the same one nearBasket uses.
				if (15 > distance(carrier))
				{
					key(48);
				}
				else if (target != carrier && 15 > distance(target))
				{
					// No second # while the carrier's state is 3.
					if (3 != carrier.state)
					{
						key(35);
					}
				}
				else if (nearBasket(carrier))
				{
					key(42);
				}
				else
				{
					// Left or right first, out of the middle where the defenders stand, then up (away
					// from the camera) to the basket; a player a defender stopped steps aside.
					int code = 8 > Math.abs(carrier.position.x >> 16) || stopped ? (left ? LEFT : RIGHT) : UP;
					// Position kept before the step, so a step that moved nothing can be told
					// afterwards.
					int x = carrier.position.x;
					int z = carrier.position.z;
					AppHost.screen.keyPressed(code);
					Thread.sleep(400L);
					AppHost.screen.keyReleased(code);
					// Same x and z after 400 ms means he did not move; the next step goes
					// sideways, to the other side each time.
					stopped = x == carrier.position.x && z == carrier.position.z;
					if (stopped)
					{
						left = !left;
					}
				}
			}
			else if (2 == carrier.getLaneIndex())
			{
				// The lane 2 team holds the ball: 0 tries a steal.
				key(48);
			}
			else
			{
				Thread.sleep(100L);
			}
		}
	}

	/** Distance of a player to the basket his team attacks, in whole units. */
	static int distance(Racer player)
	{
		// Positions are 16.16 fixed point; >> 16 drops the fraction, so 15.9 units (0x000FE666)
		// gives 15.
		return FixedMath.approxHypot(player.track.origin.x - player.position.x, player.track.origin.z - player.position.z) >> 16;
	}

	/** Whether a teammate of the player stands near the basket. */
	private static boolean nearBasket(Racer player)
	{
		// Walks the player's own team; he himself is skipped.
		for (int i = 0; i < player.track.playerCount; i++)
		{
			Racer mate = player.track.getPlayer(i);
			if (mate != player && 15 > distance(mate))
			{
				return true;
			}
		}
		return false;
	}

	private MatchDriver()
	{
	}
}
