package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Progress bar (co.Gauge), e.g. the page-loading gauge. Its range is set with
 * SceneObject.setValue and taken by setMode; show steps it, setFlag sets the step count.
 * Layout: id x y width height layer visible border(hex) fill(hex).
 */
public final class GaugeSprite extends SceneObject
{
	public int x;
	public int y;
	public int width;
	public int height;
	public int borderColor;
	public int fillColor;

	/** Steps counted so far. */
	public int count;

	/** Number of steps that fill the bar. */
	public int max;

	/** 0 draws count of max, 1 draws the bar full. */
	public int mode;

	public final void load(TextScanner scanner) throws Exception
	{
		ready = true;
		id = scanner.nextInt();
		x = scanner.nextInt();
		y = scanner.nextInt();
		width = scanner.nextInt();
		height = scanner.nextInt();
		priority = scanner.nextInt();
		visible = scanner.hasNextInt();
		borderColor = scanner.nextHex();
		fillColor = scanner.nextHex();
	}

	public final void paint(Graphics g)
	{
		if (visible)
		{
			// Example: width 100, count 3, max 4 fills 75; a count past max is capped at the
			// width, and max 0 fills nothing.
			int fill = 1 == mode ? width : (0 < max ? Math.min(width, width * count / max) : 0);

			g.setColor(fillColor);
			g.fillRect(x, y, fill, height);
			g.setColor(borderColor);
			// drawRect spans width + 1 pixels, so the border encloses the fill.
			g.drawRect(x, y, width, height);
		}
	}

	/** Adds one step. */
	public static final void step(int id)
	{
		GaugeSprite gauge = (GaugeSprite) AppHost.screen.find(id);

		if (null != gauge)
		{
			gauge.count++;
		}
	}

	/** Sets the step count. */
	public static final void setCount(int id, int count)
	{
		GaugeSprite gauge = (GaugeSprite) AppHost.screen.find(id);

		if (null != gauge)
		{
			gauge.count = count;
		}
	}

	/** Sets the drawing mode and takes the range from the value last set. */
	public static final void setMode(int id, int mode)
	{
		GaugeSprite gauge = (GaugeSprite) AppHost.screen.find(id);

		if (null != gauge)
		{
			gauge.mode = mode;
			// max comes from value, so setValue must be called before setMode.
			gauge.max = gauge.value;
			// The value is also the depth key of the layer, so it goes back to 0.
			gauge.value = 0;
		}
	}
}
