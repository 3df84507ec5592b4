package unnamed;

public final class Buffer {
    public byte row;
    public byte column;
    public short cost;


    public Buffer() { }

    /** Copies specified buffer to this buffer */


    public final void copyFrom(Buffer r) {
        row = r.row;
        column = r.column;
        cost = r.cost;
    }
}
