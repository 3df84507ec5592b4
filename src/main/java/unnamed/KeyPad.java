package unnamed;

/** Text entry where each number key represents several characters or its number. */
public final class KeyPad extends EditableField
{
	/** 1 for number-only mode. */
	private int mode;

	/** When same key is pressed multiple times, next in constant array to fill in. */
	private int index;

	/** If the (shift) modifier is currently activated. */
	private static boolean shifted = false;

	/**
	 * Keys 1 and 0 have a digit only, so repeated presses keep inserting the same digit.
	 */
	private static final char[] KEY_1 = { '1' };

	/** a, b, c */
	private static final char[] KEY_2 = { 'a', 'b', 'c', '2' };

	/** d, e, f */
	private static final char[] KEY_3 = { 'd', 'e', 'f', '3' };

	/** g, h, i */
	private static final char[] KEY_4 = { 'g', 'h', 'i', '4' };

	/** j, k, l */
	private static final char[] KEY_5 = { 'j', 'k', 'l', '5' };

	/** m, n, o */
	private static final char[] KEY_6 = { 'm', 'n', 'o', '6' };

	/** p, q, r, s */
	private static final char[] KEY_7 = { 'p', 'q', 'r', 's', '7' };

	/** t, u, v */
	private static final char[] KEY_8 = { 't', 'u', 'v', '8' };

	/** w, x, y, z */
	private static final char[] KEY_9 = { 'w', 'x', 'y', 'z', '9' };

	private static final char[] KEY_0 = { '0' };

	private static final char[] KEY_SPACE = { ' ' };



	/** Loads the field and its mode. */
	public final void load(final TextScanner scanner) throws Exception
	{
		super.load(scanner);
		this.mode = scanner.nextInt();
		this.index = 0;
	}

	/** Number keys insert or cycle characters, star toggles shift.
		@return  false if the key was handled */
	public final boolean handleKey(final int key)
	{
		// This is returned as true only for keys this field does not handle.
		boolean canRepeat = true;

		if ( this.enabled )
		{
			//  key is different; confirm the previous letter first
			if ( this.highlight != key )
			{
				// Key 42 toggles shift and must not confirm the pending letter, so the cycle can
				// go on in the other case.
				if ( Integer.MIN_VALUE != this.highlight && 42 != key )
					this.moveRight();
				this.highlight = key;
				this.index = 0;
			}
			switch ( this.highlight )
			{
				// Codes 2 and 5 are checked before the digit codes from 48 to 57, so key codes 2
				// and 5 act as editing keys here.
				case -8:
				{
					this.deleteChar();
					canRepeat = false;
					break;
				}
				case 2:
				{
					this.backspace();
					canRepeat = false;
					break;
				}
				case 5:
				{
					this.moveRight();
					canRepeat = false;
					break;
				}
				case 35:
				{
					this.pressKeys(KeyPad.KEY_SPACE);
					canRepeat = false;
					break;
				}
				case 42:
				{
					// The shift state is static and shared by every pad.
					this.shifted = !this.shifted;
					// Resetting the highlight makes the next key count as new, but since it is
					// MIN_VALUE no letter is confirmed again.
					this.highlight = Integer.MIN_VALUE;
					canRepeat = false;
					break;
				}
				case 48:
				{
					this.pressKeys(KeyPad.KEY_0);
					canRepeat = false;
					break;
				}
				case 49:
				{
					this.pressKeys(KeyPad.KEY_1);
					canRepeat = false;
					break;
				}
				case 50:
				{
					this.pressKeys(KeyPad.KEY_2);
					canRepeat = false;
					break;
				}
				case 51:
				{
					this.pressKeys(KeyPad.KEY_3);
					canRepeat = false;
					break;
				}
				case 52:
				{
					this.pressKeys(KeyPad.KEY_4);
					canRepeat = false;
					break;
				}
				case 53:
				{
					this.pressKeys(KeyPad.KEY_5);
					canRepeat = false;
					break;
				}
				case 54:
				{
					this.pressKeys(KeyPad.KEY_6);
					canRepeat = false;
					break;
				}
				case 55:
				{
					this.pressKeys(KeyPad.KEY_7);
					canRepeat = false;
					break;
				}
				case 56:
				{
					this.pressKeys(KeyPad.KEY_8);
					canRepeat = false;
					break;
				}
				case 57:
				{
					this.pressKeys(KeyPad.KEY_9);
					canRepeat = false;
					break;
				}
				default:
					break;
			}
		}
		return canRepeat;
	}

	/** Inserts the first character of the range, or replaces it with the successive one on repeated keypresses. */
	public final void pressKeys(final char[] range)
	{
		if ( 0 == this.index )
		{
			// In number mode the last entry of each range is its digit.
			if ( 1 == this.mode )
				//  number mode inserts the digit only
				this.tryInsertChar(range[range.length-1]);
			else if ( this.tryInsertChar( (this.shifted? Character.toUpperCase(range[0]): range[0]) ) )
				this.index++;
		}
		else
		{
			// Wraps after the digit: '2' pressed five times gives a, b, c, 2, a.
			if ( this.index >= range.length )
				this.index = 0;
			// Replaces the character in place rather than inserting a new one.
			this.replaceChar( (this.shifted? Character.toUpperCase(range[this.index]): range[this.index]) );
			this.index++;
		}
	}

	/** The current time is returned in number mode. */
	public final long confirmTime()
	{
		// Returns the current time in number mode, so the repeat wait counts from now.
		if ( 1 == this.mode )
			return System.currentTimeMillis();
		return super.confirmTime();
	}

}
