package unnamed;

import java.util.Vector;

public final class ParsedList {

	public final void load(TextScanner scanner) {
        this.entries = new Vector(1);

		for(String token = scanner.nextToken(); null != token; token = scanner.nextToken()) {
			final String entryText = token;
            this.entries.addElement(new Object() {
				public byte first;
				public byte second;
				public byte third;

				{
					// Up to three comma separated values; missing ones become -128
					int comma = entryText.indexOf(',');
					if (-1 == comma) {
                        // Each part is cast to a byte, so values outside -128..127 wrap.
                        this.first = (byte)Integer.parseInt(entryText);
						// -128 marks a missing value, so a real -128 cannot be told apart.
						this.second = -128;
						this.third = -128;
					} else {
                        this.first = (byte)Integer.parseInt(entryText.substring(0, comma));
						int start = comma + 1;
						comma = entryText.indexOf(',', start);
						if (-1 == comma) {
							this.second = (byte)Integer.parseInt(entryText.substring(start, entryText.length()));
							this.third = -128;
						} else {
							this.second = (byte)Integer.parseInt(entryText.substring(start, comma));
							this.third = (byte)Integer.parseInt(entryText.substring(comma + 1, entryText.length()));
						}
					}

				}
			});
		}

		this.cursor = 0;
	}

	public final Object next() {
		Object entry = null;
		if (this.cursor < this.entries.size()) {
            entry = this.entries.elementAt(this.cursor);
            ++this.cursor;
		} else {
			// Past the end, returns null once and rewinds, so the next call starts over.
			this.cursor = 0;
		}

		return entry;
	}

	public final void setCursor(byte cursor) {
		// Out-of-range cursors are ignored.
		if (0 <= cursor && this.entries.size() > cursor) {
            this.cursor = cursor;
		}

	}

	public Vector entries;

	private byte cursor;

}
