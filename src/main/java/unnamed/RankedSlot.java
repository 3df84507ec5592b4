package unnamed;

/** A team in a ranking, with the rank value it is sorted by. */
public class RankedSlot
{
	/** Team id. */
	public byte id;

	/** Rank value; higher ranks first. */
	public int rank;

}
