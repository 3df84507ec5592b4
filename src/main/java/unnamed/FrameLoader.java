package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Cuts animation frames out of strip images. A frames resource is a text file with one entry per
 * frame set: <code>$setId image frameCount frameWidth frameHeight</code> (tab separated). The
 * frames are taken from the image left to right, row by row. A set id that is not listed uses the
 * first entry of the file.
 */
public final class FrameLoader
{
	/** Strip images already read, by resource name. */
	private static Hashtable images = new Hashtable();

	/**
	 * Returns the frames of the given set of the frames resource at path (already resolved).
	 */
	public static final Image[] loadFrames(String path, int setId) throws IOException
	{
		TextScanner scanner = new TextScanner();
		scanner.loadFile(path);

		String image = null;
		int count = 0;
		int width = 0;
		int height = 0;

		while (-1 != scanner.nextLine())
		{
			int entryId = scanner.nextInt();

			// The first entry is kept as a fallback until an entry with the asked set id appears.
			if (null == image || entryId == setId)
			{
				image = scanner.nextToken();
				count = scanner.nextInt();
				width = scanner.nextInt();
				height = scanner.nextInt();

				// Stop at the match so that no later entry replaces it.
				if (entryId == setId)
				{
					break;
				}
			}
		}

		// An empty file or a frame count of 0 or less gives null rather than an empty array.
		if (null == image || 0 >= count)
		{
			return (null);
		}

		// Strips are cached by name, so sets sharing one image read it only once until
		// clearImages.
		Image strip = (Image) images.get(image);

		if (null == strip)
		{
			strip = Image.createImage(AppHost.midlet.readText(image));
			images.put(image, strip);
		}

		// Example: a 96-pixel-wide strip with 32x32 frames has 3 columns, so frame 4 is cut at
		// (32, 32).
		int columns = strip.getWidth() / width;
		Image[] frames = new Image[count];

		for (int index = 0; index < count; index++)
		{
			frames[index] = Image.createImage(strip, (index % columns) * width, (index / columns) * height, width, height, 0);
		}

		return (frames);
	}

	/**
	 * Frees the strip images once a page has taken its frames.
	 */
	public static final void clearImages()
	{
		images.clear();
	}

	/**
	 * Clears all state at exit.
	 */
	public static final void reset()
	{
		images.clear();
	}
}
