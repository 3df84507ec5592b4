package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The court backdrop (gm.Field). It is a sprite whose frame is the picture of the current camera
 * preset (setIndex; -1 shows none), and over it the floor and the court lines are drawn through
 * the camera that event 1000/2 brings, so they always match the players.
 * Layout: the sprite layout, then the floor colour and the line colour (hex).
 */
public final class Field extends Sprite
{
	/** Half width and half length of the court, in units; the ball is out beyond them. */
	private static final int HALF_WIDTH = 16;
	private static final int HALF_LENGTH = 30;

	/**
	 * Basket distance from the centre line, hoop height and radius (1/4 units). Shots, dunks and
	 * rebounds put the ball through the hoop 6 units above the team origin (y 8), at y 14.
	 */
	private static final int BASKET_Z = 24;
	private static final int RIM_Y = 14;
	private static final int RIM_RADIUS = 4;

	/** Free-throw line distance from the centre line, half width of the key. */
	private static final int FREE_THROW_Z = 16;
	private static final int KEY_HALF_WIDTH = 4;

	/** Centre circle radius. */
	private static final int CIRCLE_RADIUS = 4;

	/** Pieces each floor slice run and each line are cut into. */
	private static final int SLICES = 16;

	private int floorColor;
	private int lineColor;

	/** Picture of the current preset, -1 for none. */
	private int pictureIndex = -1;

	/** The camera, null until the first preset is applied. */
	private Message camera;

	private GameController game;

	private PathResult from;
	private PathResult to;

	public Field()
	{
		this.from = new PathResult();
		this.to = new PathResult();
	}

	public final void load(TextScanner scanner) throws Exception
	{
		super.load(scanner);
		this.floorColor = scanner.nextHex();
		this.lineColor = scanner.nextHex();
	}

	/** Selects the picture of a camera preset; -1 or an index past the frames shows none. */
	public final void setIndex(int index)
	{
		this.pictureIndex = (null != super.frames && index < super.frames.length) ? index : -1;
		if (0 <= this.pictureIndex)
		{
			super.frameIndex = this.pictureIndex;
		}
	}

	public final boolean handleEvent(CoreEvent event) throws Exception
	{
		if (1000 == event.eventType && 2 == event.eventId)
		{
			this.camera = (Message) event.object1;
		}
		return super.handleEvent(event);
	}

	public final void paint(Graphics g)
	{
		if (!super.visible)
		{
			return;
		}
		if (0 <= this.pictureIndex)
		{
			super.paint(g);
		}
		if (null == this.camera)
		{
			return;
		}

		// The floor is the court rectangle, filled in slices across the court, so that slices
		// behind the camera can be left out.
		g.setColor(this.floorColor);
		for (int i = 0; SLICES > i; i++)
		{
			int z0 = (-HALF_LENGTH << 16) + (HALF_LENGTH << 17) / SLICES * i;
			int z1 = (-HALF_LENGTH << 16) + (HALF_LENGTH << 17) / SLICES * (i + 1);
			this.project(this.from, -HALF_WIDTH << 16, 0, z0);
			this.project(this.to, HALF_WIDTH << 16, 0, z1);
			if (!this.inFront())
			{
				continue;
			}
			int ax = this.from.screenX, ay = this.from.screenY;
			int cx = this.to.screenX, cy = this.to.screenY;
			this.project(this.from, HALF_WIDTH << 16, 0, z0);
			this.project(this.to, -HALF_WIDTH << 16, 0, z1);
			if (!this.inFront())
			{
				continue;
			}
			g.fillTriangle(ax, ay, this.from.screenX, this.from.screenY, cx, cy);
			g.fillTriangle(ax, ay, this.to.screenX, this.to.screenY, cx, cy);
		}

		g.setColor(this.lineColor);
		// Outline and centre line.
		this.line(g, -HALF_WIDTH, -HALF_LENGTH, HALF_WIDTH, -HALF_LENGTH);
		this.line(g, HALF_WIDTH, -HALF_LENGTH, HALF_WIDTH, HALF_LENGTH);
		this.line(g, HALF_WIDTH, HALF_LENGTH, -HALF_WIDTH, HALF_LENGTH);
		this.line(g, -HALF_WIDTH, HALF_LENGTH, -HALF_WIDTH, -HALF_LENGTH);
		this.line(g, -HALF_WIDTH, 0, HALF_WIDTH, 0);
		this.circle(g, 0, 0, 0, CIRCLE_RADIUS << 16, 0, 256);

		for (int end = -1; 1 >= end; end += 2)
		{
			// The key and the free-throw line.
			this.line(g, -KEY_HALF_WIDTH, end * HALF_LENGTH, -KEY_HALF_WIDTH, end * FREE_THROW_Z);
			this.line(g, KEY_HALF_WIDTH, end * HALF_LENGTH, KEY_HALF_WIDTH, end * FREE_THROW_Z);
			this.line(g, -KEY_HALF_WIDTH, end * FREE_THROW_Z, KEY_HALF_WIDTH, end * FREE_THROW_Z);

			this.threePointLine(g, end);

			// Post, backboard, then the rim.
			int board = end * (BASKET_Z + 1) << 16;
			int post = end * (HALF_LENGTH + 2) << 16;
			this.edge(g, 0, 0, post, 0, RIM_Y - 2 << 16, post);
			this.edge(g, 0, RIM_Y - 2 << 16, post, 0, RIM_Y - 2 << 16, board);
			this.edge(g, -3 << 16, RIM_Y - 2 << 16, board, 3 << 16, RIM_Y - 2 << 16, board);
			this.edge(g, 3 << 16, RIM_Y - 2 << 16, board, 3 << 16, RIM_Y + 3 << 16, board);
			this.edge(g, 3 << 16, RIM_Y + 3 << 16, board, -3 << 16, RIM_Y + 3 << 16, board);
			this.edge(g, -3 << 16, RIM_Y + 3 << 16, board, -3 << 16, RIM_Y - 2 << 16, board);
			this.circle(g, 0, RIM_Y << 16, end * BASKET_Z << 16, RIM_RADIUS << 14, 0, 256);
		}
	}

	/**
	 * The three-point line of one end (end is -1 or 1), from the geometry the match reads from
	 * game.txt: the arc radius (16.16) around the arc centre (units from the centre line), and
	 * the corner lines at x = +-15 that end at 15 units from the centre line, as in
	 * TeamController.isOnSide.
	 */
	private void threePointLine(Graphics g, int end)
	{
		if (null == this.game)
		{
			this.game = (GameController) AppHost.screen.find(-9999);
			if (null == this.game)
			{
				return;
			}
		}
		int radius = this.game.bonusB;
		int centerZ = this.game.bonusC;
		if (0 >= radius)
		{
			return;
		}
		this.line(g, -15, end * HALF_LENGTH, -15, end * 15);
		this.line(g, 15, end * HALF_LENGTH, 15, end * 15);
		// Half the arc, as a compass angle from the centre line side to a corner line end.
		int half = FixedMath.angle(15 << 16, centerZ - 15 << 16);
		this.circle(g, 0, 0, end * centerZ << 16, radius, 0 < end ? 128 - half : -half, half << 1);
	}

	/** Draws a floor line between two points given in whole units, in SLICES pieces. */
	private void line(Graphics g, int x0, int z0, int x1, int z1)
	{
		int dx = (x1 - x0 << 16) / SLICES;
		int dz = (z1 - z0 << 16) / SLICES;
		for (int i = 0; SLICES > i; i++)
		{
			this.project(this.from, (x0 << 16) + dx * i, 0, (z0 << 16) + dz * i);
			this.project(this.to, (x0 << 16) + dx * (i + 1), 0, (z0 << 16) + dz * (i + 1));
			if (this.inFront())
			{
				g.drawLine(this.from.screenX, this.from.screenY, this.to.screenX, this.to.screenY);
			}
		}
	}

	/**
	 * Draws a horizontal circle arc around (x, y, z) (16.16) with the given radius (16.16), from
	 * the compass heading start over span compass steps (256 is a full turn), in 16 segments.
	 */
	private void circle(Graphics g, int x, int y, int z, int radius, int start, int span)
	{
		for (int i = 0; 16 > i; i++)
		{
			int a0 = start + span * i / 16 << 16;
			int a1 = start + span * (i + 1) / 16 << 16;
			this.project(this.from, x + (radius >> 8) * (FixedMath.cosTable(a0) >> 8), y,
				z + (radius >> 8) * (FixedMath.sinTable(a0) >> 8));
			this.project(this.to, x + (radius >> 8) * (FixedMath.cosTable(a1) >> 8), y,
				z + (radius >> 8) * (FixedMath.sinTable(a1) >> 8));
			if (this.inFront())
			{
				g.drawLine(this.from.screenX, this.from.screenY, this.to.screenX, this.to.screenY);
			}
		}
	}

	/** Draws a straight line between two points (16.16). */
	private void edge(Graphics g, int x0, int y0, int z0, int x1, int y1, int z1)
	{
		this.project(this.from, x0, y0, z0);
		this.project(this.to, x1, y1, z1);
		if (this.inFront())
		{
			g.drawLine(this.from.screenX, this.from.screenY, this.to.screenX, this.to.screenY);
		}
	}

	/**
	 * True when both projected points are at least one unit in front of the camera; nearer
	 * points are left out, as their screen positions run far off the screen.
	 */
	private boolean inFront()
	{
		return 16 <= this.from.depth && 16 <= this.to.depth;
	}

	private void project(PathResult r, int x, int y, int z)
	{
		r.point.set(x, y, z);
		this.camera.fillFrom(r);
	}
}
