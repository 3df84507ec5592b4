package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays one sound resource at a time through the phone's media player.
 */
public final class MusicPlayer
{
	private Player player;

	/**
	 * Closes the track before and prepares the resource at path ("/name.ext").
	 */
	public final void load(String path) throws Exception
	{
		if (null != player)
		{
			// Only one player is held; the previous one is released before the next resource
			// opens.
			player.close();
			player = null;
		}

		// Any name without a listed extension is played as MIDI.
		String type = "audio/midi";

		if (path.endsWith(".wav"))
		{
			type = "audio/x-wav";
		}
		else if (path.endsWith(".amr"))
		{
			type = "audio/amr";
		}
		else if (path.endsWith(".mp3"))
		{
			type = "audio/mpeg";
		}

		player = Manager.createPlayer(getClass().getResourceAsStream(path), type);
		// Realizing and prefetching here lets start begin playback without loading first.
		player.realize();
		player.prefetch();
	}

	public final void start() throws MediaException
	{
		if (null != player)
		{
			player.start();
		}
	}

	public final void stop() throws MediaException
	{
		if (null != player)
		{
			player.stop();
		}
	}
}
