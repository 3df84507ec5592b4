package unnamed;

/** Builds a message from static string parts with phrases inserted at the delimiter positions. */
public final class MessageBuilder
{
	/** Next instance, if this part of a chain. */
	private MessageBuilder next = null;

	/** Static string parts between the delimiters. */
	private String[] parts = null;

	/** Injected phrases placed after the parts. */
	private String[] extras = null;

	/** Prebuilt buffer. */
	private static StringBuffer buffer;

	/** Phrase index of each part, from the digits after its delimiter, -1 if none. */
	private int[] phraseIndexes = null;

	/** Set for short two-part strings containing "PALLA ". */
	private boolean hasPallaPrefix = false;

	/** Set for short two- or three-part strings containing "PER ". */
	private boolean hasPerPrefix = false;


	/** Tokens are the substrings between this character. */
	public MessageBuilder(String stored, int boundary)
	{
		// The shared buffer means toString is not reentrant across instances.
		if ( null == MessageBuilder.buffer )
			MessageBuilder.buffer = new StringBuffer(64);

		if ( null != stored )
		{
			//  single static segment
			if ( -1 == stored.indexOf(boundary) )
			{
				this.parts = new String[1];
				this.parts[0]= stored;
			}
			//  array length refers to characters dividing strings
			else
			{
				// Counts parts, not delimiters: "a|b|c" gives 3; a delimiter at the end adds no
				// trailing part.
				int count = 0;
				int positionBreak = stored.indexOf(boundary);
				while ( -1 < positionBreak )
				{
					count++;
					positionBreak++;
					if ( stored.length() > positionBreak )
					{
						positionBreak = stored.indexOf(boundary, positionBreak);
						//  last delimiter found, count the trailing part
						if ( -1 == positionBreak )
							count++;
					}
					else positionBreak = -1;
				}

				this.parts = new String[count];
				// One phrase index for each part, -1 until digits after its delimiter set it.
				this.phraseIndexes = new int[count];
				for ( int i = 0; count > i; i++ )
					this.phraseIndexes[i] = -1;

				int numbers = 0, index = 0, a = 0, b = stored.indexOf(boundary);

				// For "PALLA |x" indexOf gives 0, so b must be 6; a string without "PALLA " is not
				// matched.
				if ( 2 == count && stored.length() < 30 && -1 < stored.indexOf("PALLA ") && b == stored.indexOf("PALLA ")+6 )
					this.hasPallaPrefix = true;

				//  as above, two- and three- part strings can have similar formats
				if ( (2 == count || 3 == count) && stored.length() < 30 && -1 < stored.indexOf("PER ") && stored.indexOf(boundary, 1) == stored.indexOf("PER ")+4 )
					this.hasPerPrefix = true;

				System.gc();
				//  tokenize string
				while ( -1 != b )
				{
					this.parts[index] = stored.substring(a, b);
					numbers++;
					index++;
					a = b+1;
					//  gather the digits following the delimiter
					String num = "";
					char piece;
					// Digits right after a delimiter pick the phrase slot, so "x|1y" puts phrase 1
					// after "x".
					while ( stored.length() > a && Character.isDigit(piece= stored.charAt(a)) )
					{
						num = (num+ piece);
						a++;
					}
					//  no digits give -1
					try
					{
						this.phraseIndexes[numbers - 1] = Integer.parseInt(num);
					}
					catch ( Exception e )
					{
						this.phraseIndexes[numbers - 1] = -1;
					}
					if ( stored.length() > a )
						b = stored.indexOf(boundary, a);
					else b = -1;
				}
				//  catch remainder
				if ( stored.length() > a )
					this.parts[index] = stored.substring(a, stored.length());
				// One phrase slot for each delimiter.
				this.extras = new String[numbers];
			}
		}
	}

	/** Stores a phrase at the index, prefixed with localized add-ons for PALLA and PER strings. */
	public final void setExtra(final int index, String extra)
	{
		//  ignore indices out of range
		if ( null != this.extras && this.extras.length > index )
		{
			if ( this.hasPallaPrefix )
			{
				// extra must be non-empty here; an empty phrase throws on charAt(0).
				if ( 'H' == extra.charAt(0) )
					extra = (Localizer.getString("IT_ADDON2")+" "+extra);
				else extra = (Localizer.getString("IT_ADDON1")+" "+extra);
			}
			if ( this.hasPerPrefix )
			if ( 1 == this.extras.length || 1 != index )
			{
				if ( 'H' == extra.charAt(0) )
					extra = (Localizer.getString("IT_ADDON4")+" "+extra);
				else extra = (Localizer.getString("IT_ADDON3")+" "+extra);
			}
			this.extras[index] = extra;
		}
	}

	/** Returns built string chain. */
	public final String toString()
	{
		// Clearing the shared buffer first lets one buffer serve every call.
		MessageBuilder.buffer.delete(0, MessageBuilder.buffer.length());
		this.appendTo();
		return MessageBuilder.buffer.toString();
	}

	/** Appends the parts with their phrases, then the chained instance. */
	private void appendTo()
	{
		if ( null != this.parts )
		{
			//  dump first entry quickly in case there are no filters
			if ( null == this.extras )
				MessageBuilder.buffer.append(this.parts[0]);
			else for ( int i = 0; this.parts.length > i; i++ )
			{
				if ( null != this.parts[i] )
					MessageBuilder.buffer.append(this.parts[i]);
				//  use the parsed phrase index if there was one
				int numIndex;
				// A parsed index past the phrase slots adds no phrase.
				if ( this.phraseIndexes[i] != -1 )
					numIndex = phraseIndexes[i];
				else numIndex = i;
				//  each phrase is used once
				if ( numIndex < this.extras.length && null != this.extras[numIndex] )
				{
					MessageBuilder.buffer.append(this.extras[numIndex]);
					// Phrases are cleared once appended, so a second toString shows the parts
					// without them.
					this.extras[numIndex] = null;
				}
			}
		}
		if ( null != this.next )
		{
			MessageBuilder.buffer.append(' ');
			this.next.appendTo();
			// The chain is cut once it is written, so the next builder appears in a single output
			// only.
			this.next = null;
		}
	}
}
