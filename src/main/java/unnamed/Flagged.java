/*
 * Holds a count together with an on/off flag, both set at construction.
 */
package unnamed;

public final class Flagged {

	public Flagged(int count, boolean active) {
		this.count = count;
		this.active = active;
	}

    public int count;
    public boolean active;

}
