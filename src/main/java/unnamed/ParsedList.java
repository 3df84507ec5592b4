/*
 * Parses every token of a scanner into a TeamController.Entry and hands the entries out in order
 * through a cursor that wraps.
 */
package unnamed;

import java.util.Vector;

public final class ParsedList {

	public final void load(TextScanner scanner) {
        this.entries = new Vector(1);

		for(String token = scanner.nextToken(); null != token; token = scanner.nextToken()) {
			final String entryText = token;
            this.entries.addElement(new TeamController.Entry() {

				{
					// Up to three comma separated values; missing ones become -128
					int comma = entryText.indexOf(',');
					if (-1 == comma) {
                        // For example, "3,5" gives kind 3, arg 5 and value -128; each part is cast
                        // to byte, so numbers outside -128..127 wrap.
                        this.kind = (byte)Integer.parseInt(entryText);
						this.arg = -128;
						this.value = -128;
					} else {
                        this.kind = (byte)Integer.parseInt(entryText.substring(0, comma));
						int start = comma + 1;
						comma = entryText.indexOf(',', start);
						if (-1 == comma) {
							this.arg = (byte)Integer.parseInt(entryText.substring(start, entryText.length()));
							this.value = -128;
						} else {
							this.arg = (byte)Integer.parseInt(entryText.substring(start, comma));
							this.value = (byte)Integer.parseInt(entryText.substring(comma + 1, entryText.length()));
						}
					}

				}
			});
		}

		this.cursor = 0;
	}

	public final TeamController.Entry nextAction() {
		TeamController.Entry entry = null;
		// Past the last entry it returns null once and rewinds, so the following call starts again
		// at the first; an empty list always gives null.
		if (this.cursor < this.entries.size()) {
            entry = (TeamController.Entry)this.entries.elementAt(this.cursor);
            ++this.cursor;
		} else {
			this.cursor = 0;
		}

		return entry;
	}

	public final void setCursor(byte cursor) {
		// Out-of-range positions are ignored and keep the current cursor.
		if (0 <= cursor && this.entries.size() > cursor) {
            this.cursor = cursor;
		}

	}

	public Vector entries;

	private int cursor;

}
