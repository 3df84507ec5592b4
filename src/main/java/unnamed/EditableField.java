package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text entry item. The text is shown through a banner taken off the canvas. A character just
 * typed stays pending before the caret, so that further presses of the same key can replace it,
 * until it is confirmed by moveRight: by another key, or by tick once confirmTime has passed.
 */
public abstract class EditableField extends Widget
{
	/** Time a pending character waits before it is confirmed, in milliseconds. */
	private static final long CONFIRM_DELAY = 1000L;
	
	/** Key of the pending character, Integer.MIN_VALUE when there is none. */
	public int highlight = Integer.MIN_VALUE;
	
	private StringBuffer text = new StringBuffer();
	private int caret;
	private int maxLength;
	private long lastInputTime;
	
	private Banner label;
	private boolean focused;
	
	/** Reads the widget fields, then the banner id (0 = none) and the maximum length. */
	public void load(TextScanner scanner) throws Exception
	{
		super.load(scanner);
		
		int labelId = scanner.nextInt();
		
		if (0 != labelId)
		{
			// The banner is taken off the canvas so that only this field paints it, at the field's
			// own position.
			this.label = (Banner)AppHost.screen.find(labelId);
			AppHost.screen.release(this.label, false);
			this.label.visible = true;
		}
		
		this.maxLength = scanner.nextInt();
		
		// Reloading clears any text, caret and pending character left from before.
		this.text = new StringBuffer();
		this.caret = 0;
		this.highlight = Integer.MIN_VALUE;
		this.showText();
	} // End method.
	
	/** Confirms the pending character, and moves the caret one place right when it can. */
	public final void moveRight()
	{
		if (this.caret < this.text.length())
		{
			this.caret++;
		}
		
		// The pending character is confirmed even when the caret is already at the end.
		this.highlight = Integer.MIN_VALUE;
	} // End method.
	
	/** Deletes the character at the caret; at the end of the text, the last one. */
	public final void deleteChar()
	{
		// At the end of the text there is no character at the caret, so the one before it goes
		// instead.
		if (this.caret < this.text.length())
		{
			this.text.deleteCharAt(this.caret);
		}
		else
		{
			this.backspace();
		}
		
		this.showText();
	} // End method.
	
	/** Deletes the character before the caret. */
	public final void backspace()
	{
		if (0 < this.caret)
		{
			this.caret--;
			this.text.deleteCharAt(this.caret);
		}
		
		this.showText();
	} // End method.
	
	/** Inserts a pending character at the caret, which moves past it; false when the text is full. */
	public final boolean tryInsertChar(char c)
	{
		// When the text is full nothing is inserted, the pending state is left as it was, and the
		// caller gets false.
		if (this.text.length() >= this.maxLength)
		{
			return (false);
		}
		
		this.text.insert(this.caret, c);
		this.caret++;
		this.lastInputTime = System.currentTimeMillis();
		this.showText();
		
		return (true);
	} // End method.
	
	/** Replaces the pending character, the one before the caret. */
	public final void replaceChar(char c)
	{
		if (0 < this.caret)
		{
			// caret - 1 is the pending character, which tryInsertChar placed just before the
			// caret.
			this.text.setCharAt(this.caret - 1, c);
			this.lastInputTime = System.currentTimeMillis();
			this.showText();
		}
	} // End method.
	
	/** Time at which the pending character is confirmed. */
	public long confirmTime()
	{
		return (this.lastInputTime + EditableField.CONFIRM_DELAY);
	} // End method.
	
	private void showText()
	{
		if (null != this.label)
		{
			this.label.setText(this.text.toString());
		}
	} // End method.
	
	public boolean press()
	{
		if (this.enabled)
		{
			this.focused = true;
			Widget.postEvent(this.ownerId, this.id);
		}
		
		return (this.focused);
	} // End method.
	
	public void release()
	{
		if (this.enabled)
		{
			this.focused = false;
			// The owner receives the finished text together with the release event.
			Widget.postEventData(this.ownerId, this.id, this.text.toString());
		}
	} // End method.
	
	public void tick()
	{
		// Only a pending character is confirmed, so lastInputTime is ignored when there is none.
		if (Integer.MIN_VALUE != this.highlight
			&& System.currentTimeMillis() >= this.confirmTime())
		{
			this.moveRight();
		}
	} // End method.
	
	/** Draws the text and, while focused, a caret line before the character at the caret. */
	public void paint(Graphics g, int originX, int originY) throws Exception
	{
		if (null != this.label)
		{
			// The banner's own origin is saved and restored, so the field's offset never adds up
			// across paints.
			int tempX = this.label.originX;
			int tempY = this.label.originY;
			
			this.label.originX = tempX + this.x + originX;
			this.label.originY = tempY + this.y + originY;
			this.label.paint(g);
			
			if (this.focused)
			{
				// measurePrefix(caret) is the width of the text before the caret; caret 0 draws at
				// the banner's left edge.
				int caretX = this.label.originX + this.label.measurePrefix(this.caret);
				
				g.drawLine(caretX, this.label.originY, caretX, this.label.originY + this.label.getFontHeight());
			}
			
			this.label.originX = tempX;
			this.label.originY = tempY;
		}
	} // End method.
	
	public void enable()
	{
		this.enabled = true;
	} // End method.
	
	public void disable()
	{
		this.enabled = false;
	} // End method.
	
	/** Replaces the text with the given String; the caret goes to its end. */
	public void setText(Object value)
	{
		// value must be a String; any other object fails the cast.
		this.text = new StringBuffer((String)value);
		this.caret = this.text.length();
		this.highlight = Integer.MIN_VALUE;
		this.showText();
	} // End method.
} // End class.
