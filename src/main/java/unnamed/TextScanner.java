package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;

/** Parses tokens from text files stored in resources. Content is read and scanned in game memory. */
public final class TextScanner
{
	/** Contents of last file loaded. */
	private char[] buffer;

	/** Characters in buffer. */
	private int length;

	/** Cleared whenever a file is loaded. */
	public String source = null;

	/** Marks the start of each entry; line scanning continues past it. */
	private char commentMarker = '$';

	/** Character sequences marking comments inside of file. */
	private static final char[]	lineCommentMarker  = { '/', '/' },
								blockCommentMarker = { '?', '?' };

	/** Stores the most recently read token. */
	private StringBuffer token = new StringBuffer(128);

	/** Lowercase digits used by hexadecimal values. */
	private static final char[] hexDigits = { 'a', 'b', 'c', 'd', 'e', 'f' };

	/** Current parsing position in buffer. */
	private int position;

	/** Start index of last token read. */
	private int tokenStart;

	/** Index of the next line comment, or -1. */
	private int nextBreak;

	/** Index of the next entry marker, or -1. */
	private int nextMark;

	/** Set for the option and main files so that block markers become spaces or line breaks. */
	private boolean mainMode;


	/** Loads a text resource with the default buffer size. */
	public final void loadFile(String name) throws IOException
	{
		// The 10240-character buffer is reused by later loads and only grows, so a file longer
		// than this is cut off at the limit.
		loadFileWithLimit(name, 10240);
	}

	/** Reads the content of a text file from a resource in the .JAR, up to the given number of characters. */
	public final void loadFileWithLimit(String name, int limit) throws IOException
	{
		// The buffer is allocated and filled next, so memory is collected first.
		System.gc();
		// Main mode is reset on every load, so only a matching name in the current call enables
		// it.
		this.mainMode = false;

		if ( null != name )
		{
			//  option and main files treat block markers differently
			if ( name.equals("/opts.txt") && GameFlow.firstRun )
				this.mainMode = true;
			else if ( name.equals("/main.txt") && !GameFlow.moreGamesMode.equals("off") )
				this.mainMode = true;
		}

		// The reader is closed inside readContent; a missing resource fails here before any state
		// changes.
		this.readContent(new InputStreamReader(getClass().getResourceAsStream(name)), limit);
	}


	/** Skips past the tab delimiter bordering the substring to extract. Will trim whitespace. */
	public final String nextToken()
	{
		return nextTokenUntil((char) '\t');
	}

	/** Character must the token boundary (e.g. '\n' or '\t'). Will trim whitespace. */
	public final String nextTokenUntil(final char boundary)
	{
		// An empty token leaves the StringBuffer empty, which is reported as null rather than "".
		this.scanToken(boundary);
		if ( 0 < this.token.length() )
			return this.token.toString().trim();
		//  naked tab, etc.
		return null;
	}

	/** @return  parsed base 10 int token, using a tab delimiter */
	public final int nextInt() throws NumberFormatException
	{
		return this.parseNumber(10, '\t');
	}

	/** @param   boundary  character ending the token
	 *	@return  parsed base 10 int of next token
	 */
	public final int nextIntUntil(final char boundary) throws NumberFormatException
	{
		return this.parseNumber(10, boundary);
	}

	/** @return  parsed base 16 int token, using a tab delimiter */
	public final int nextHex() throws NumberFormatException
	{
		return this.parseNumber(16, '\t');
	}

	/** Convenience method for the over-common case of reading an integer just to check if it's nonzero.
		@see  #parseNumber(int, char) */
	public final boolean hasNextInt() throws NumberFormatException
	{
		// A token without digits parses as Integer.MIN_VALUE, which is nonzero and so counts as
		// true.
		return (0 != this.nextInt());
	}

	/** Consumes character as delimiter and discards next string from buffer. */
	public final void skipToken()
	{
		scanToken((char) '\t');
	}

	/** Advances past the next entry marker in the file, if there is one.
		@return  index of the marker or -1 when file is done */
	public final int nextLine()
	{
		// Any later entry marker counts, even one inside a token, so the position jumps past
		// unread text on the line.
		int index = indexOfChar(this.commentMarker, this.position);
		if ( -1 != index )
			this.position = (index+1);
		return index;
	}

	/** Moves back to the start of the last token read. */
	public final void resetPosition()
	{
		this.position = this.tokenStart;
	}

	/** Counts and returns the number of entry markers remaining to parse. */
	public final int countTokens()
	{
		int index = indexOfChar(this.commentMarker, this.position);
		int count = 0;
		while ( -1 < index )
		{
			count++;
			// Stops when the marker is the last character, because no search can start past the
			// end.
			if ( 0 < (this.length-(index+1)) )
				index = indexOfChar(this.commentMarker, (index+1));
			else index = -1;
		}
		return count;
	}

	/** Switches between ending token or line. */
	public final void setDelimiter(final char c)
	{
		this.commentMarker = c;
		// The cached marker index must follow the delimiter, or scanToken would cut tokens at the
		// old character.
		this.nextMark = indexOfChar(this.commentMarker, this.position);
	}


	/** Reads and interprets digits for a function, moving the character position beyond the delimiter.
		@param   radix  10 for decimal notation,
                        16 for hexadecimal
		@return  parsed number, or Integer.MIN_VALUE if the token has no digits
		@see  #nextInt() and related */
	private int parseNumber(final int radix, final char boundary) throws NumberFormatException
	{
		// Stays MIN_VALUE when no digit is seen, so callers can tell an empty token from zero.
		int number = Integer.MIN_VALUE;
		this.scanToken(boundary);

		char c;
		// Digits are read right to left so each one takes the next power of the radix: "2f" in
		// base 16 gives 15*1 + 2*16 = 47.
		int multiplier = 1, i = (this.token.length()-1);
		//  process and read the string from the end to compute accumulators
		while ( 0 <= i )
		{
			c = this.token.charAt(i);
			if ( isDigitForRadix(c, radix) )
			{
				if ( Integer.MIN_VALUE == number )
					number = 0;
				// Overflow is not checked; too many digits wrap silently.
				number += (Character.digit(c, radix)* multiplier);
				i--;
				multiplier *= radix;
			}
			//  other characters are skipped, a minus sign negates
			else
			{
				// A minus sign anywhere flips the sign, so two minus signs cancel; before any
				// digit it leaves MIN_VALUE unchanged.
				if ( '-' == c )
					number *= (-1);
				i--;
			}
		}
		return number;
	}

	/** Finds the index of the next line comment sequence, or -1. */
	private int findNextBreak(final int positionCurrent)
	{
		boolean found = false;
		int positionBreak = indexOfChar(this.lineCommentMarker[0], positionCurrent);

		while ( !found && -1 != positionBreak )
		{
			found = true;
			// A lone '/' at the very end of the buffer still counts as a break, because the second
			// character cannot be checked there.
			if ( positionBreak+1 < this.length && this.buffer[positionBreak+1] != this.lineCommentMarker[1] )
				found = false;
			if ( !found )
				positionBreak = indexOfChar(this.lineCommentMarker[0], positionBreak+1);
		}
		return positionBreak;
	}

	/** Overwrites block comment sequences in the buffer: in main mode with spaces (before a tab) or a line break and
		entry marker, otherwise with a line comment sequence. */
	private void stripComments()
	{
		int positionBreak, i = 0;
		boolean found = false;
		positionBreak = this.indexOfChar(blockCommentMarker[0], i);
		while ( !found && -1 != positionBreak )
		{
			found = true;
			// A marker within the last two characters is left as is and ends the search, since
			// position+2 is needed below.
			if ( positionBreak+2 < this.length )
			{
				found = false;
				if ( this.mainMode )
				{
					// In main mode, a marker followed by a tab becomes two spaces that trim away,
					// so the column survives; otherwise it starts a new entry line.
					if ( '\t' == this.buffer[positionBreak+2] )
					{
						this.buffer[positionBreak] = ' ';
						this.buffer[positionBreak+1] = ' ';
					}
					else
					{
						this.buffer[positionBreak] = '\n';
						// This is a literal '$', not commentMarker, so it only splits entries
						// while the default delimiter is set.
						this.buffer[positionBreak+1] = '$';
					}
				}
				else
				{
					// The first character of any pair is rewritten, including a single '?' not
					// followed by a second one.
					this.buffer[positionBreak] = this.lineCommentMarker[0];
					this.buffer[positionBreak+1] = this.lineCommentMarker[1];
				}
			}
			if ( !found )
				positionBreak = indexOfChar(this.blockCommentMarker[0], positionBreak+1);
		}
	}

	/** @return  index of the first occurrence of the character at or after the start index, or -1 */
	private int indexOfChar(final char c, final int startIndex)
	{
		int index = -1;
		if ( null != this.buffer )
		if ( startIndex < this.length )
		{
			int i = startIndex;
			//  -1 starts from the beginning
			if ( -1 == i )
				i = 0;

			while ( -1 == index && i < this.length )
			{
				if ( this.buffer[i] == c )
					index = i;
				i++;
			}
		}
		return index;
	}

	/** Finds the next delimiter in buffer and stores the text before it as token. The token also ends at the next line
		comment or before the next entry marker; the position moves past the delimiter, or to the next entry marker after
		a comment. */
	private void scanToken(final char boundary)
	{
		boolean lineWrapped = false;
		if ( 0 < this.token.length() )
			this.token.delete(0, this.token.length());

		// The delimiter search covers the whole rest of the buffer; the cached break and marker
		// below then shorten it.
		int positionBreak = indexOfChar(boundary, this.position);
		//  update if gone past last potential point to break
		if ( -1 != this.nextBreak && this.position >= this.nextBreak )
			this.nextBreak = findNextBreak(this.position);
		//  same for next entry marker
		if ( -1 != this.nextMark && this.position >= this.nextMark )
			this.nextMark = indexOfChar(this.commentMarker, this.position);

		if ( -1 < this.nextBreak && this.nextBreak < positionBreak )
		{
			// A line comment cuts the token, and the rest of that line is skipped by jumping to
			// the next entry marker.
			positionBreak = this.nextBreak;
			lineWrapped = true;
		}

		// The token stops one character before the marker, so the character in front of it (often
		// '\n') is dropped rather than read.
		if ( -1 < this.nextMark && this.nextMark < positionBreak )
			positionBreak = this.nextMark-1;

		// With no delimiter left, the token runs to the end of the buffer.
		if ( -1 == positionBreak )
			positionBreak = this.length;

		//  an empty field ends at once, so the position still moves past its delimiter
		if ( positionBreak >= this.position )
		{
			this.token.append(this.buffer, this.position, (positionBreak-this.position));
			this.tokenStart = this.position;
			// If no marker follows a comment, the rest of the file is skipped.
			this.position = (lineWrapped? (-1 == this.nextMark? this.length: this.nextMark): (positionBreak+1));
		}
	}

	/** @return  <CODE>true</CODE> if the supplied character is a digit, or for radix hexadecimal (16) one of 'a' to 'f'. */
	private boolean isDigitForRadix(final char c, final int radix)
	{
		if ( Character.isDigit(c) )
			return true;
		//  now confirm extra letter digits as affirmative for hex
		if ( 16 == radix )
		{
			// Uppercase hex letters are accepted by lowering them first; Character.digit also
			// reads both cases.
			final char value = Character.toLowerCase(c);
			boolean found = false;
			int i = (this.hexDigits.length-1);
			while ( 0 <= i && !found )
			{
				if ( this.hexDigits[i] == value )
					found = true;
				i--;
			}
			return found;
		}
		return false;
	}

	/** Reads the text into the buffer, strips comments and caches the first comment and entry marker positions.
		@param   reader  stream to read the text from */
	private void readContent(final InputStreamReader reader, final int limit) throws IOException
	{
		// The buffer grows only when the limit is larger; a smaller limit still reads into the
		// larger buffer.
		if ( null == this.buffer )
			this.buffer = new char[ limit ];
		else if ( this.buffer.length < limit )
			this.buffer = new char[ limit ];

		// Reads until the stream ends or the buffer is full, since one read may return only part of
		// the file; -1 for empty input makes every search find nothing.
		this.length = reader.read(this.buffer);
		for ( int count; 0 < this.length && this.buffer.length > this.length && -1 != (count = reader.read(this.buffer, this.length, this.buffer.length-this.length)); )
			this.length += count;
		this.source = null;
		reader.close();
		this.position = 0;
		this.tokenStart = 0;

		// Comments are rewritten before the break and marker caches are built, because stripping
		// adds new breaks and markers.
		this.stripComments();
		//  cache the first occurrences of each comment type to find them quicker
		this.nextBreak = this.findNextBreak(this.position);
		this.nextMark = indexOfChar(this.commentMarker, this.position);
	}
}
