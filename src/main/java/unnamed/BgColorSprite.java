package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fills the whole canvas with one colour (co.BgColor). Layout: id layer visible rgb(hex).
 */
public final class BgColorSprite extends SceneObject
{
	public int color;

	public final void load(TextScanner scanner) throws Exception
	{
		ready = true;
		id = scanner.nextInt();
		priority = scanner.nextInt();
		visible = scanner.hasNextInt();
		color = scanner.nextHex();
	}

	public final void paint(Graphics g)
	{
		if (visible)
		{
			g.setColor(color);
			// The canvas size is read at every paint, so the fill always covers the whole screen.
			g.fillRect(0, 0, AppHost.screen.getWidth(), AppHost.screen.getHeight());
		}
	}
}
