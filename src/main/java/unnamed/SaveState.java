/*
 * Holds six ints and saves or restores them through data streams; read consumes them in the same
 * order write produces them, 24 bytes in all.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveState
{
	public final void write(DataOutputStream output) throws IOException
	{
		output.writeInt(v0);
		output.writeInt(v1);
		output.writeInt(v2);
		output.writeInt(v3);
		output.writeInt(v4);
		output.writeInt(v5);
	}

	public final void read(DataInputStream input) throws IOException
	{
		v0 = input.readInt();
		v1 = input.readInt();
		v2 = input.readInt();
		v3 = input.readInt();
		v4 = input.readInt();
		v5 = input.readInt();
	}

	// fields
	public int v0;
	public int v1;
	public int v2;
	public int v3;
	public int v4;
	public int v5;
};
