package unnamed;

/**
 * Rotation and transform matrices in 16.16 fixed point, where 65536 stands for 1.0.
 */
public final class Matrix3
{
	/** Applies a rotation about the X axis to the specified matrix */
	public static final void rotateX(Matrix3 m, int angle)
	{
		int s = FixedMath.sinTable(angle);
		int c = FixedMath.cosTable(angle);

		m.m00 = 65536;
		m.m01 = 0;
		m.m02 = 0;

		m.m10 = 0;
		m.m11 = s;
		m.m12 = c;

		m.m20 = 0;
		m.m21 = -c;
		m.m22 = s;
	}

	/** Applies a rotation about the Y axis to the specified matrix */
	public static final void rotateY(Matrix3 m, int angle)
	{
		int s = FixedMath.sinTable(angle);
		int c = FixedMath.cosTable(angle);

		m.m00 = s;
		m.m01 = 0;
		m.m02 = -c;

		m.m10 = 0;
		m.m11 = 65536;
		m.m12 = 0;

		m.m20 = c;
		m.m21 = 0;
		m.m22 = s;
	}

	/** Applies a multiplication of the two specified matrices a and b and store the result in out. Order of the multiplication is important: A x B <> B x A */
	public static final void multiply(Matrix3 out, Matrix3 a, Matrix3 b)
	{
		// Each factor is shifted right by 8 before multiplying so the 8.8 by 8.8 product lands
		// back in 16.16 without overflowing int; e.g. 65536 becomes 256 and 256*256 = 65536. The
		// low 8 bits of every input are lost. out must not be a or b, since entries written early
		// are read again by later rows.
		out.m00 = (a.m00 >> 8) * (b.m00 >> 8) + (a.m01 >> 8) * (b.m10 >> 8) + (a.m02 >> 8) * (b.m20 >> 8);
		out.m01 = (a.m00 >> 8) * (b.m01 >> 8) + (a.m01 >> 8) * (b.m11 >> 8) + (a.m02 >> 8) * (b.m21 >> 8);
		out.m02 = (a.m00 >> 8) * (b.m02 >> 8) + (a.m01 >> 8) * (b.m12 >> 8) + (a.m02 >> 8) * (b.m22 >> 8);

		out.m10 = (a.m10 >> 8) * (b.m00 >> 8) + (a.m11 >> 8) * (b.m10 >> 8) + (a.m12 >> 8) * (b.m20 >> 8);
		out.m11 = (a.m10 >> 8) * (b.m01 >> 8) + (a.m11 >> 8) * (b.m11 >> 8) + (a.m12 >> 8) * (b.m21 >> 8);
		out.m12 = (a.m10 >> 8) * (b.m02 >> 8) + (a.m11 >> 8) * (b.m12 >> 8) + (a.m12 >> 8) * (b.m22 >> 8);

		out.m20 = (a.m20 >> 8) * (b.m00 >> 8) + (a.m21 >> 8) * (b.m10 >> 8) + (a.m22 >> 8) * (b.m20 >> 8);
		out.m21 = (a.m20 >> 8) * (b.m01 >> 8) + (a.m21 >> 8) * (b.m11 >> 8) + (a.m22 >> 8) * (b.m21 >> 8);
		out.m22 = (a.m20 >> 8) * (b.m02 >> 8) + (a.m21 >> 8) * (b.m12 >> 8) + (a.m22 >> 8) * (b.m22 >> 8);
	}

	/** Applies a transformation to the given vector using the specified matrix and store the result in the given vector */
	public static final void transformVector(Point out, Matrix3 m, Point in)
	{
		// Components are copied first so out may be the same Point as in.
		final int x = in.x;
		final int y = in.y;
		final int z = in.z;

		// Multiplies the row vector by m, so x is weighted by column 0 of m, with the same 8-bit
		// pre-shift as multiply.
		out.x = (x >> 8) * (m.m00 >> 8) + (y >> 8) * (m.m10 >> 8) + (z >> 8) * (m.m20 >> 8);
		out.y = (x >> 8) * (m.m01 >> 8) + (y >> 8) * (m.m11 >> 8) + (z >> 8) * (m.m21 >> 8);
		out.z = (x >> 8) * (m.m02 >> 8) + (y >> 8) * (m.m12 >> 8) + (z >> 8) * (m.m22 >> 8);
	}

	// fields
	public int m00, m01, m02;
	public int m10, m11, m12;
	public int m20, m21 = 0, m22;

	/**
	 * Starts as the identity, with 65536 on the diagonal.
	 */
	public Matrix3()
	{
		m20 = 0;
		m12 = 0;
		m10 = 0;
		m02 = 0;
		m01 = 0;
		m22 = 65536;
		m11 = 65536;
		m00 = 65536;
	}
};
