/*
 * Checks the options page, with its five value rows 201 to 205 on form 200, and its effects on
 * music and vibration. Vibration is counted by replacing the emulator's current device with a
 * dynamic proxy that counts calls named vibrate. Music state is read by reflection from the
 * MIDlet's music field and that object's player. A quit and restart then shows which values were
 * stored.
 */
package ex;

import static ex.GameDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import unnamed.AppHost;
import unnamed.MusicPlayer;

public class OptionsTest
{
	/**
	 * Incremented by the proxy handler on every vibrate call made after the proxy is installed; it
	 * must still be 0 before vibration is switched on.
	 */
	private static int vibrations;

	/** Options show the stored values, left/right change them, music and vibration react, record 1 keeps them. */
	@Test
	public void valuesChangeAndAreKeptAfterARestart() throws Exception
	{
		startToOptions();
		final Device device = DeviceFactory.getDevice();
		// Every call is forwarded to the original device with its arguments, so the device behaves
		// as before apart from the count.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class}, (proxy, method, args) -> {
			vibrations += "vibrate".equals(method.getName()) ? 1 : 0;
			return method.invoke(device, args);
		}));
		assertArrayEquals(new String[] {"2 min", "Normal", "On", "On", "On"}, values());
		for (int id = 51; id <= 55; id++)
		{
			assertNull("value text " + id + " is drawn in its row only, not by the canvas too", find(id));
		}
		// Lowers the time row to 1 min, raises the difficulty to Hard, and turns rows 203 and 204
		// off; row 204 is the music, as the next assertion shows.
		keys(LEFT, DOWN, RIGHT, DOWN, LEFT, DOWN, LEFT);
		assertNotEquals("music off stops it", Player.STARTED, musicState());
		key(RIGHT);
		assertEquals("music on plays intro.mid", Player.STARTED, musicState());
		keys(DOWN, LEFT);
		assertEquals(0, vibrations);
		key(RIGHT);
		assertEquals("vibration on vibrates once", 1, vibrations);
		// Vibration is turned off again before leaving, which is why the last stored value after
		// the restart is Off.
		keys(LEFT, SOFT_RIGHT);
		waitPage("main.txt");
		quitFromMainMenu();
		startToOptions();
		assertArrayEquals(new String[] {"1 min", "Hard", "Off", "On", "Off"}, values());
	}

	private static void startToOptions() throws Exception
	{
		startToMainMenu();
		keys(DOWN, DOWN, DOWN, FIRE);
		waitPage("opts.txt");
	}

	private static String[] values()
	{
		return new String[] {label(200, 201), label(200, 202), label(200, 203), label(200, 204), label(200, 205)};
	}

	/** State of the player the MIDlet plays music with. */
	private static int musicState() throws Exception
	{
		// getDeclaredField on the MIDlet's runtime class finds only a field declared in that class
		// itself, not one it inherits.
		Field music = AppHost.midlet.getClass().getDeclaredField("music");
		Field player = MusicPlayer.class.getDeclaredField("player");
		music.setAccessible(true);
		player.setAccessible(true);
		return ((Player) player.get(music.get(AppHost.midlet))).getState();
	}
}
