/*
 * Holds a byte direction, byte fraction and short distance; copyFrom overwrites all three from
 * another buffer.
 */
package unnamed;

public final class Buffer {
    public byte direction;
    public byte fraction;
    public short distance;


    public Buffer() { }

    /** Copies specified buffer to this buffer */


    public final void copyFrom(Buffer r) {
        direction = r.direction;
        fraction = r.fraction;
        distance = r.distance;
    }
}
