/*
 * Static fixed-point helpers plus two lookup tables read from resources. loadTables must run
 * before angle, sinTable or cosTable, which index the tables directly. releaseTables drops both
 * tables, so the next loadTables call reads them again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * Collected fixed-point helpers and the lookup tables they need.
 */
public final class FixedMath {

	public final static int clamp(int value, int min, int max) {
		if (value < min) return min;
		if (value > max) return max;
		return value;
	}

	// Fixed-point division; yields 0 when either scaled operand is 0.
	public final static int divide(int numerator, int denominator) {
		// With 16 fractional bits, divide(3<<16, 2<<16) = (3<<24)/(2<<8) = 98304, which is 1.5; a
		// denominator from 0 to 255 scales to 0 and yields 0.
		int scaledNumerator = numerator << 8;
		int scaledDenominator = denominator >> 8;
		return (0 == scaledNumerator || 0 == scaledDenominator)? 0 : scaledNumerator / scaledDenominator;
	}

	// Fixed-point square root, built bit by bit.
	public final static int sqrt(int value) {
		if (0 > value) return 0;

		int root = 0;
		int bit = 32768;
		int shift = 15;

		do {
			int currentShift = shift--;
			int trial;

			// Keeps each root bit, high to low, while (2*root+bit)*bit still fits the remainder;
			// the final shift returns 16.16, e.g. 4<<16 gives 512<<8 = 2<<16.
			if (value >= (trial = (root << 1) + bit << currentShift)) {
				root += bit;
				value -= trial;
			}

			bit >>= 1;
		} while (0 != bit);

		return root << 8;
	}

	public final static int approxHypot(int dx, int dy) {
		if (0 > dx) dx = -dx;
		if (0 > dy) dy = -dy;
		// Larger leg plus half the smaller: (3, 4) gives 4+1 = 5.
		return dx > dy? dx + (dy >> 1) : dy + (dx >> 1);
	}

	// Angle of the vector as a byte, looked up from the angle table.
	public final static byte angle(int x, int y) {
		boolean negativeX = 0 > x;
		int absX = 0 <= x >> 8? x >> 8 : -(x >> 8);

		boolean negativeY = 0 > y;
		int absY = 0 <= y >> 8? y >> 8 : -(y >> 8);

		int result;

		if (0 == absY) {
			result = 0;
		} else if (0 == absX) {
			result = 64;
		} else {
			// Halves both magnitudes, rounding up, until each fits the 32-by-32 table, stopping
			// early if one reaches 1 so the other may still exceed 32.
			while (32 < absX || 32 < absY) {
				absX = absX + 1 >> 1;
				absY = absY + 1 >> 1;
				if (1 == absX || 1 == absY) {
					break;
				}
			}

			if (32 < absX) {
				result = 1;
			} else if (32 < absY) {
				result = 63;
			} else {
				result = angleTable[(absX - 1 << 5) + (absY - 1)];
			}
		}

		if (negativeX) {
			result = -128 - result;
		}
		if (negativeY) {
			result = -result;
		}

		// One turn is 256 units: along the axes, +y maps to 0, +x to 64, -y to 128 and -x to 192.
		return (byte)(64 - result & 255);
	}

	public final static int cosTable(int angle) {
		// Each slot spans 2^15 units and adding 16384 rounds to the nearest; cosTable reads 128
		// slots, a quarter of the table, earlier.
		return sineTable[(angle - 4194304 + 16384 >> 15) & 511];
	}

	public final static int sinTable(int angle) {
		return sineTable[(angle + 16384 >> 15) & 511];
	}

	public final static void loadTables(String angleFile, String sineFile) throws IOException {
		if (null == angleTable) {
			angleTable = new byte[1024];

			InputStream input = angleFile.getClass().getResourceAsStream(angleFile);
			int read = 0;
			int offset = 0;

			while (-1 != read && offset < angleTable.length) {
				read = input.read(angleTable, offset, angleTable.length - offset);
				if (-1 != read) {
					offset += read;
				}
			}

			input.close();
		}

		if (null == sineTable) {
			sineTable = new int[512];

			DataInputStream data = new DataInputStream(sineFile.getClass().getResourceAsStream(sineFile));

			for(int index = 0; index < sineTable.length; ++index) {
				int value = data.readInt();
				sineTable[index] = value;
			}

			data.close();
		}

	}

	public final static void releaseTables() {
		angleTable = null;
		sineTable = null;
	}

	private FixedMath() {
	}

	private static byte[] angleTable = null;
	private static int[] sineTable = null;

}
