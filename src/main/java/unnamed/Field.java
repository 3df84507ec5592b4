package unnamed;

/**
 * The court backdrop (gm.Field): a sprite whose frame is the picture of the current camera
 * preset. Layout: the sprite layout.
 */
public final class Field extends Sprite
{
	/** Selects the picture of a camera preset; -1 or an index past the frames shows none. */
	public final void setIndex(int index)
	{
		// A hidden sprite keeps its frameIndex, so an out-of-range index is never stored.
		visible = 0 <= index && index < getFrameCount();
		if (visible)
		{
			frameIndex = index;
		}
	}
}
