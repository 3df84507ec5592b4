package unnamed;

/** Two action sets whose buttons alternate when a selection key is pressed. */
public final class AlternatingKeyAction extends MatchActionSet
{
	/** Key id active while swapped. */
	private int firstKey;

	/** Key id active while not swapped. */
	private int secondKey;

	private boolean swapped;



	/** Passes control to super. */
	public final void load(final TextScanner scanner) throws Exception
	{
		super.load(scanner);
	}

	/** Disables both keys on -7 or -8; selection keys swap the visible buttons. */
	public final boolean onKey(final int key) throws Exception
	{
		// Both keys are hidden on -7 or -8 before super handles the key, so neither stays visible.
		if ( -7 == key || -8 == key )
		{
			SceneObject.setActive(-60, false);
			SceneObject.setActive(-61, false);
		}

		if ( super.onKey(key) )
		{
			// Only keys that super has not handled reach this point.
			if ( 8 == key || -6 == key || 53 == key )
			{
				this.swapped = !this.swapped;
				//  update the buttons
				this.update();

				// Returns false because the swap handled the key.
				return false;
			}
			else
				return true;
		}
		else return false;
	}

	/** Applies both action sets, ordered by side, and shows the first. */
	public final void start() throws Exception
	{
		// The side sets which team's set is shown first and which key id belongs to it.
		if ( 1 == match.state.mode )
		{
			this.applyActions(0, match.firstTexts, match.colors);
			firstLabel = match.first.label;
			this.applyActions(1, match.secondTexts, match.colors);
			secondLabel = match.second.label;
			this.firstKey = -60;
			this.secondKey = -61;
		}
		else
		{
			this.applyActions(0, match.secondTexts, match.colors);
			firstLabel = match.second.label;
			this.applyActions(1, match.firstTexts, match.colors);
			secondLabel = match.first.label;
			this.firstKey = -61;
			this.secondKey = -60;
		}
		// swapped=true means the first set is shown, so start always opens on the first one.
		this.swapped = true;
		this.update();
	}

	/** Switches between visible buttons. */
	private void update() throws Exception
	{
		int activeId;

		if ( this.swapped )
		{
			Banner.setTextById(11, this.firstLabel);
			SceneObject.setActive(this.actions[0].id, true);
			// Objects 16 and 17 are shown or hidden together with the first and second sets.
			SceneObject.setActive(16, true);
			SceneObject.setActive(this.actions[1].id, false);
			SceneObject.setActive(17, false);
			activeId = this.firstKey;
			// Only the other key is hidden here; the active key is shown only when the cursor is
			// on.
			SceneObject.setActive(this.secondKey, false);
		}
		else
		{
			Banner.setTextById(11, this.secondLabel);
			SceneObject.setActive(this.actions[0].id, false);
			SceneObject.setActive(16, false);
			SceneObject.setActive(this.actions[1].id, true);
			SceneObject.setActive(17, true);
			activeId = this.secondKey;
			SceneObject.setActive(this.firstKey, false);
		}
		//  move the active key to the cursor position
		if ( this.visible )
		{
			Sprite.setPosition(activeId, this.startX, this.startY);
			SceneObject.setActive(activeId, true);
		}
	}
}
