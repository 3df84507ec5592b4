package ex;

import java.io.File;
import java.io.FileWriter;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.AppHost;
import unnamed.Bridge;
import unnamed.GameCanvas;
import unnamed.GameFlow;
import unnamed.SceneObject;
import unnamed.SelectItem;

/**
 * Runs the MIDlet in MicroEmulator's headless mode, in this JVM, and drives it with the phone's
 * key codes (fire -5, soft keys -6/-7, clear -8, arrows up -1, down -2, left -3, right -4,
 * digits 48-57).
 */
public final class GameDriver
{
	public static final int FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/** Record stores are files under this folder, so a restarted game finds what it saved. */
	private static final File HOME = new File("target/phone-" + System.nanoTime());

	/** A condition the driver waits for. */
	public interface Condition
	{
		boolean holds() throws Exception;
	}

	/**
	 * Starts (or, after a quit, starts again) the game with the phone's locale and the given
	 * descriptor lines ("Key: value").
	 */
	public static void start(String locale, String... descriptor) throws Exception
	{
		HOME.mkdirs();
		// This is set before the emulator starts, because the file record stores are placed under
		// user.home.
		System.setProperty("user.home", HOME.getAbsolutePath());
		if (null == locale)
		{
			// With no locale, the phone reports none at all.
			System.clearProperty("microedition.locale");
		}
		else
		{
			System.setProperty("microedition.locale", locale);
		}
		File jad = new File(HOME, "game.jad");
		FileWriter out = new FileWriter(jad);
		// MIDlet-1 names the class the emulator starts; the extra descriptor lines follow it.
		out.write("MIDlet-Name: Court Game\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: Court Game Team\nMIDlet-1: Court Game, , ex.NBALiveSE710\n");
		for (String line : descriptor)
		{
			out.write(line + "\n");
		}
		out.close();
		// The system class loader makes the game's classes the test's own, so static state such as
		// AppHost.screen and GameFlow.current() can be read directly.
		final String[] args = {"--usesystemclassloader", "--rms", "file", "--propertiesjad", jad.getAbsolutePath(), "ex.NBALiveSE710"};
		Thread thread = new Thread(() -> Headless.main(args));
		// Daemon, so a game still running never keeps the JVM alive after the tests.
		thread.setDaemon(true);
		thread.start();
		// All three must be set before any page can be waited for.
		waitFor(() -> null != AppHost.screen && null != GameFlow.current() && null != GameFlow.current().page.name, "the game to start");
	}

	/** Starts with an English phone and the default descriptor, and waits for the main menu. */
	public static void startToMainMenu() throws Exception
	{
		start("en");
		waitPage("topic.txt");
		key(FIRE);
		waitPage("main.txt");
	}

	/** Waits until the game has ended (its loop stopped and the MIDlet was destroyed). */
	public static void waitEnded() throws Exception
	{
		// The screen is cleared only once the game has ended.
		waitFor(() -> null == AppHost.screen, "the game to end");
	}

	/** The phone closes the game, as when the user ends it from the phone's own menu. */
	public static void close() throws Exception
	{
		MIDletBridge.getMIDletAccess().destroyApp(true);
		waitEnded();
	}

	/** The text an item of a form shows. */
	public static String label(int formId, int itemId)
	{
		return ((SelectItem) ((Bridge) find(formId)).findItem(itemId)).target.text;
	}

	/** The id of the focused item of a form. */
	public static int focus(int formId)
	{
		return ((Bridge) find(formId)).getSelectedId();
	}

	/** Moves the focus of a vertical form down until the item has it. */
	public static void moveTo(int formId, int itemId) throws Exception
	{
		for (int i = 0; itemId != focus(formId); i++)
		{
			// Gives up after 21 downs, more than any form here has items.
			if (20 < i)
			{
				throw new AssertionError("item " + itemId + " never takes the focus");
			}
			key(DOWN);
		}
	}

	/** Quits from the main menu, confirms, and waits until the game has ended. */
	public static void quitFromMainMenu() throws Exception
	{
		moveTo(100, 109);
		key(FIRE);
		waitPage("quitmain.txt");
		key(FIRE);
		waitEnded();
	}

	/** Starts the game and a season with the first team of the list, and waits for its hub. */
	public static void startSeason() throws Exception
	{
		startToMainMenu();
		moveTo(100, 104);
		key(FIRE);
		waitPage("seasel.txt");
		key(FIRE);
		waitPage("seas.txt");
	}

	public static GameFlow flow()
	{
		return GameFlow.current();
	}

	public static String page()
	{
		// With no screen, no page is reported, even if an old flow is still current.
		GameFlow flow = null == AppHost.screen ? null : GameFlow.current();
		return null == flow || null == flow.page ? null : flow.page.name;
	}

	public static SceneObject find(int id)
	{
		return AppHost.screen.find(id);
	}

	/** Waits until the page is shown and built. */
	public static void waitPage(final String name) throws Exception
	{
		waitFor(() -> name.equals(page()) && !flow().posponer, "page " + name);
		// Lets the events the page posts as it opens (focus, values) play out, as a user's reaction time does.
		Thread.sleep(400L);
	}

	public static void waitFor(Condition condition, String what) throws Exception
	{
		// Waits up to 30 seconds, checking every 20 ms.
		long end = System.currentTimeMillis() + 30000L;
		while (!holds(condition))
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what + " (page " + page() + ")");
			}
			Thread.sleep(20L);
		}
	}

	/** The canvas's list can shrink under a look from this thread while the game's thread runs: that look counts as not yet. */
	private static boolean holds(Condition condition) throws Exception
	{
		try
		{
			return condition.holds();
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return false;
		}
	}

	/** Presses and releases a key, giving the game a few frames for each. */
	public static void key(int code) throws Exception
	{
		GameCanvas screen = AppHost.screen;
		screen.keyPressed(code);
		// Each half gets 150 ms so the game's loop sees both the press and the release.
		Thread.sleep(150L);
		screen.keyReleased(code);
		Thread.sleep(150L);
	}

	public static void keys(int... codes) throws Exception
	{
		for (int code : codes)
		{
			key(code);
		}
	}

	private GameDriver()
	{
	}
}
