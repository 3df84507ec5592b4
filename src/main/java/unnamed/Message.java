package unnamed;

/**
 * The match camera. It holds the eye position and angles of the current preset and projects a
 * world point (16.16 units, y up) to a screen x, y and a depth key for the draw order.
 * Angles are compass angles in 16.16: 256 << 16 is a full turn, yaw 0 looks along +z and yaw
 * 64 << 16 along +x; a positive pitch tilts the view down. On screen, +x runs to the right when
 * the camera looks along +z.
 */
public final class Message
{
	/** Eye position in world units (16.16). */
	public Point pos;

	/** Angles: x is the pitch, y the yaw, z (roll) is not used. */
	public Point angles;

	/** Pose the camera comes from; a preset change sets it equal to pos and angles. */
	public Point prevPos;
	public Point prevAngles;

	/** Zoom of the current preset, 8.8 fixed point (0x100 is 1.0). */
	public int zoom;

	/** Focal length in pixels at zoom 1.0. */
	private int focal;

	/** Screen y of the point straight ahead of the camera. */
	private int centerY;

	/** Rotation built by setRotation: yaw first, then pitch. */
	private Matrix3 rotation;
	private Matrix3 yawMatrix;
	private Matrix3 pitchMatrix;

	/** Work vector of the projection. */
	private Point local;

	/**
	 * @param focal focal length in pixels at zoom 1.0
	 * @param centerY screen y, in pixels, of the view centre
	 */
	public Message(short focal, short centerY)
	{
		this.focal = focal;
		this.centerY = centerY;
		this.zoom = 256;
		this.pos = new Point();
		this.angles = new Point();
		this.prevPos = new Point();
		this.prevAngles = new Point();
		this.rotation = new Matrix3();
		this.yawMatrix = new Matrix3();
		this.pitchMatrix = new Matrix3();
		this.local = new Point();
	}

	/** Builds the rotation for the given yaw and pitch (16.16 compass angles). */
	public final void setRotation(int yaw, int pitch)
	{
		// The angles are negated because the matrix turns world points into camera space.
		Matrix3.rotateY(this.yawMatrix, -yaw);
		Matrix3.rotateX(this.pitchMatrix, -pitch);
		Matrix3.multiply(this.rotation, this.yawMatrix, this.pitchMatrix);
	}

	/** The camera yaw as a compass byte (0 or -128 for the match presets). */
	public final byte nextValue()
	{
		// Example: yaw -128 << 16 gives -128, looking along -z.
		return (byte) (this.angles.y >> 16);
	}

	/**
	 * Projects r.point: r.screenX and r.screenY get the screen position, r.depth the distance in
	 * front of the camera in 1/16 units (larger is farther). A depth of 0 or less means the point
	 * is not in front of the camera.
	 */
	public final void project(PathResult r)
	{
		this.local.set(r.point.x - this.pos.x, r.point.y - this.pos.y, r.point.z - this.pos.z);
		Matrix3.transformVector(this.local, this.rotation, this.local);

		// local.z >> 12 is in 1/16 units, so one world unit (65536) gives depth 16; the clamp
		// keeps it within a short.
		r.depth = (short) FixedMath.clamp(this.local.z >> 12, -32768, 32767);

		// Points closer than 1/16 unit are projected as if they were that far.
		int z = this.local.z;
		if (4096 > z)
		{
			z = 4096;
		}
		// Zoom is 8.8, so 0x100 leaves the focal length as it is and 0x200 doubles it.
		long f = (long) this.focal * this.zoom >> 8;
		// local.x and z are both 16.16, so their ratio times f is in pixels.
		long x = (AppHost.screen.getWidth() >> 1) + this.local.x * f / z;
		long y = this.centerY - this.local.y * f / z;
		// Far off-screen results are clamped so that they keep their side when cast to short.
		r.screenX = (short) Math.max(-30000L, Math.min(30000L, x));
		r.screenY = (short) Math.max(-30000L, Math.min(30000L, y));
	}
}
