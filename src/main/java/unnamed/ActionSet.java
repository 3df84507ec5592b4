package unnamed;

/** Action tables, colors and buttons read from a text resource; rows of texts are applied to a table.
	@see  StatTable */
public abstract class ActionSet extends SceneObject
{
	/** Tables the text rows are applied to. */
	public StatTable[] actions;

	/** Template buttons copied for each text. */
	public Banner[] buttons;

	/** Color values read as hexadecimal. */
	public int[] flags;



	/** Reads id, action tables, colors and buttons from current parser tokens. */
	public void load(final TextScanner scanner) throws Exception
	{
		// The object is marked not ready while it is being reloaded.
		this.ready = false;
		this.id = scanner.nextInt();
		int index, size;
		// get stat cols
		this.actions = new StatTable[(size=scanner.nextInt())];
		for ( index = 0; index < size; index++ )
			this.actions[index] = (StatTable) AppHost.screen.find(scanner.nextInt());
		// get flags
		this.flags = new int[(size=scanner.nextInt())];
		for ( index = 0; index < size; index++ )
			this.flags[index] = scanner.nextHex();

		// get buttons
		this.buttons = new Banner[(size= scanner.nextInt())];
		for ( index = 0; index < size; index++ )
		{
			this.buttons[index] = (Banner) AppHost.screen.find(scanner.nextInt());
			// Template buttons are hidden; only their copies are shown.
			AppHost.screen.release(this.buttons[index], false);
		}
	}

	/** Sets each row of texts with its color into the table at the index and shows the table. */
	public final void applyActions(final int actionIndex, final Banner[][] texts, final int[] colors) throws Exception
	{
		if ( null != texts )
		{
			final StatTable table;
			if ( null != (table= this.actions[actionIndex]) )
			{
				Banner[] row;
				int i = 0;
				final int length = texts.length;
				while ( length> i )
				{
					row = texts[i];
					// scan cells
					int j = 0;
					// Each row must hold at least table.count cells, and colors must have one
					// entry per row.
					while ( table.count > j )
					{
						table.setCellWrapped(j, i, colors[i], row[j]);
						j++;
					}
					i++;
				}
				table.visible = true;
			}
		}
	}

	/** Returns a copy of the button at the index with the given text. */
	public final Banner getButton(final int index, final String text)
	{
		// A copy is made so the template keeps its text.
		final Banner copy= (Banner) this.buttons[index].copy();
		copy.setText(text);
		return copy;
	}

}
