/*
 * Draws one line of text in a font supplied by the host and a color taken from a scene object, and
 * caches the text's pixel width so layout code can compare widths without measuring again. load
 * reads the banner's fields from a scanner in a fixed token order. setStyle and setText keep the
 * color and width caches in step with styleId and text, and paint draws at the baseline point with
 * the stored anchor. wrapText splits a too-wide banner into copies, one per line, that share its
 * font and color.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Banner
    extends SceneObject {

    public int originX; // X baseline
    public int originY; // Y baseline
    /**
     * Pixel width of text in font, or 0 when either is null; only setText and copy update it, so
     * assign text through setText to keep it current.
     */
    public int textWidth; // Measured width
    public int align; // Text alignment
    public int styleId; // Color object id
    public String text; // Text to display

    private Font font; // Loaded font
    /**
     * Scene object whose value2 is used as the draw color; setStyle looks it up from the style id.
     */
    private ValueScreen color; // Text color

    public void load(TextScanner scanner) // Spawn text banner
            throws Exception {
        // Internal font handle
        font = AppHost.midlet.getFont();
        ready = true;

        id = scanner.nextInt();
        setStyle(scanner.nextInt());

        // Get text
        String value;

        // The literal token LOADING is kept unlocalized here; paint swaps in its localized form
        // only while it draws.
        if (!(value = scanner.nextToken()).equals("LOADING")) {
            // Attempt a lookup
            value = Localizer.getString(value);
        }

        // font is assigned first so setText can cache the width; before that textWidth would stay
        // 0.
        setText(value);

        originX = scanner.nextInt();
        originY = scanner.nextInt();
        // The scanned value is passed through getPriority, and the result is later used as the
        // drawString anchor.
        align = SceneObject.getPriority(scanner.nextInt());

        // Set render layer
        priority = scanner.nextInt();
        // Initial visibility
        super.visible = scanner.hasNextInt();
    }

    public void paint(Graphics renderContext) {
        // Check visibility
        if (super.visible) {
            // Get color & render
            renderContext.setColor(color.value2);
            renderContext.setFont(font);
            boolean localized = false;

            // The LOADING marker is swapped for its localized string for the draw and put back
            // afterwards, so text still holds the marker for the next paint and for copies.
            if (text.equals("LOADING")) {
                localized = true;
                text = Localizer.getString(text);
            }

            renderContext.drawString(text,
                    originX, originY, align);

            if (localized) {
                text = "LOADING";
            }
        }
    }

    public int getFontHeight() {
        int height = 0;

        // A banner whose font was never loaded reports height 0.
        if (null != font) {
            height = font.getHeight();
        }

        return height;
    }

    public Object copy() {
        // Build new object
        Banner target = new Banner();

        target.ready = ready;
        // Copies get id 0 instead of the source's id, and they share the source's font and color
        // objects.
        target.id = 0;
        target.styleId = styleId;
        target.text = text;
        target.textWidth = textWidth;
        target.originX = originX;
        target.originY = originY;
        target.align = align;

        // Layer
        target.priority = priority;
        target.visible = super.visible;
        target.font = font;
        target.color = color;

        return target;
    }

    public void setStyle(int styleIndex) {
        // The color is resolved once here and reused by every paint, so assigning styleId directly
        // would not change the drawn color.
        styleId = styleIndex;
        // Retrieve color
        color = (ValueScreen)
            AppHost.screen.find(styleIndex);
    }

    /**
     * Returns the width of the first charCount characters. It returns 0 for null text, a null font
     * or a zero count, and the cached full width once charCount reaches the length. For text HELLO
     * and a count of 3 it measures HEL.
     */
    public int measurePrefix(int charCount) {
        if (null != text && null != font && 0 != charCount) {
            // Check length
            if (text.length() <= charCount) {
                return textWidth;
            } else {
                String prefix = text.substring(0, charCount);
                return font.stringWidth(prefix);
            }
        }

        return 0;
    }

    public void setText(String newText) {
        text = newText;

        // A null font or null text leaves textWidth at 0, so width checks treat the banner as
        // empty.
        if (null != font && null != newText) {
            // Cache width
            textWidth = font.stringWidth(newText);
            return;
        }

        textWidth = 0;
    }

    /**
     * An id that finds no banner is ignored.
     */
    public static final void setTextById(int id, String text) {
        // Retrieve banner
        Banner banner =
            (Banner) AppHost.screen.find(id);

        if (null != banner) {
            banner.setText(text);
        }
    }

    /**
     * Returns the source itself when it already fits, otherwise new copies with trimmed text.
     * Lines break at a newline, else at the last space before the width limit, else mid-word where
     * the line last fitted.
     */
    public static final Vector wrapText(Banner source, int maxWidth) {
        // Build pagination vector
        Vector result = new Vector();
        // Last line length that fit
        int lastFit = -1;

        // Check width
        if (source.textWidth <= maxWidth) {
            // Full line
            result.addElement(source);
        } else {
            // Current line
            Banner current = null;
            // Measure & wrap text
            String remaining = source.text;
            // Starts one character short of the full length; the grow step below extends end one
            // character at a time.
            int end = remaining.length() - 1;
            // The source's text is cleared, so copies start empty and, after a wrap, only the
            // returned lines hold the text.
            source.setText(null);
            boolean terminated;
            int lineBreak;

            while (0 < remaining.length()) {
                if (null == current) {
                    // Prepare for more
                    current = (Banner) source.copy();
                }

                terminated = false;
                current.setText(remaining.substring(0, end));

                // Halving quickly finds a prefix that fits; the grow branch then walks end back up
                // and records the last fitting length in lastFit.
                for (; current.textWidth > maxWidth;) {
                    // Halve the length until it fits
                    end = end >> 1;
                    current.setText(remaining.substring(0, end));
                }

                while (!terminated) {
                    // Check for newline characters
                    if (-1 < (lineBreak =
                        current.text.indexOf('\n'))) {
                        // Terminated
                        current.setText(
                            remaining.substring(0, lineBreak).trim());
                        result.addElement(current);
                        // Prepare for more
                        current = null;
                        // The text after the newline starts the next line, which is tried again
                        // from its full length.
                        remaining =
                            remaining.substring(lineBreak + 1, remaining.length());
                        end = remaining.length();
                        terminated = true;
                        continue;
                    }

                    // Check for message end; a last line that is too wide is broken below
                    if (end == remaining.length() && current.textWidth <= maxWidth) {
                        // End of string
                        current.setText(current.text.trim());
                        result.addElement(current);
                        // Prepare for more
                        current = null;
                        remaining = "";
                        end = remaining.length();
                        terminated = true;
                        continue;
                    }

                    // This branch is reached only after a grow step, so lastFit holds this line's
                    // last fitting length. Example with room for ten characters and the text "the
                    // quick brown fox": halving gives "the quick", and growing fits up to 10
                    // characters. At 11, "the quick b" is too wide, so the scan back from index 10
                    // stops at the space at 9. The line becomes "the quick" and the remaining text
                    // becomes "brown fox".
                    if (current.textWidth > maxWidth) {
                        // Locate last word boundary
                        int index = lastFit;

                        for (; ' ' != remaining.charAt(index) &&
                                0 < index; index--);

                        // A word with no space to break at is cut where the line last fitted and
                        // keeps all its characters.
                        int next = index + 1;
                        if (' ' != remaining.charAt(index) && 0 < lastFit) {
                            next = index = lastFit;
                        }

                        // Terminated
                        current.setText(
                            remaining.substring(0, index).trim());
                        result.addElement(current);
                        // Prepare for more
                        current = null;
                        remaining =
                            remaining.substring(next, remaining.length());
                        end = remaining.length();
                        terminated = true;
                    } else {
                        // Increase length
                        lastFit = end;
                        current.setText(remaining.substring(0, ++end));
                    }
                }
            }
        }

        return result;
    }
}
