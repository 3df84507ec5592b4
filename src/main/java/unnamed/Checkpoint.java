package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One playoff pairing: team x (the higher seed, at home) against team y, with both scores once
 * the game has been played. A y of 99 stands for no team.
 */
public final class Checkpoint
{
    /**
     * Team ids.
     */
    public byte x, y;
    /**
     * Points of team x.
     */
    public short hits;
    /**
     * Points of team y.
     */
    public short misses;
    /**
     * Whether the game has been played.
     */
    public boolean done;

    /**
     * A pairing not played yet.
     */
    public Checkpoint(byte x, byte y)
    {
        // hits, misses and done keep their defaults of 0, 0 and false until the game is played.
        this.x = x;
        this.y = y;
    }

    /**
     * Read a pairing written by save.
     */
    public Checkpoint(DataInputStream in) throws IOException
    {
        // Reads in the same order and widths as save writes, so changing either one breaks stored
        // seasons.
        x = in.readByte();
        y = in.readByte();
        hits = in.readShort();
        misses = in.readShort();
        done = in.readBoolean();
    }

    /**
     * Write the pairing: byte x, byte y, short hits, short misses, boolean done.
     */
    public final void save(DataOutputStream out) throws IOException
    {
        // This field order is the record format, and the reading constructor must stay in step
        // with it.
        out.writeByte(x);
        out.writeByte(y);
        out.writeShort(hits);
        out.writeShort(misses);
        out.writeBoolean(done);
    }
}
