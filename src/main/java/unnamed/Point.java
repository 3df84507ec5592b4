package unnamed;

/**
 * Mutable 3-vector in 16.16 fixed point (65536 is one unit): positions, velocities and
 * accelerations of the match objects. y is the height, x and z lie on the court.
 */
public final class Point
{
	public int x;
	public int y;
	public int z;

	/** Starts at (0, 0, 0). */
	public Point()
	{
	}

	public final void set(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Copies the components of p; later changes to p do not reach this point. */
	public final void set(Point p)
	{
		this.x = p.x;
		this.y = p.y;
		this.z = p.z;
	}

	/** Adds p component by component, e.g. a velocity to a position. */
	public final void add(Point p)
	{
		this.x += p.x;
		this.y += p.y;
		this.z += p.z;
	}

	/**
	 * out = in times k, a 16.16 factor, with the 8-bit pre-shift of Matrix3.multiply; out may be
	 * in.
	 */
	public static final void scale(Point in, int k, Point out)
	{
		// Each operand loses 8 bits before the multiply so the 32-bit product stays in range.
		// Example: 2.0 times 1.5 is 512 * 384 = 196608, which is 3.0.
		out.x = (in.x >> 8) * (k >> 8);
		out.y = (in.y >> 8) * (k >> 8);
		out.z = (in.z >> 8) * (k >> 8);
	}

	/** out = a + b; out may be a or b. */
	public static final void sum(Point a, Point b, Point out)
	{
		// No shift is needed here, since the sum of two 16.16 values is still 16.16.
		out.x = a.x + b.x;
		out.y = a.y + b.y;
		out.z = a.z + b.z;
	}
}
