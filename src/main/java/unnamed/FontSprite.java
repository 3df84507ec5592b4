/*
 * Loads a bitmap font whose glyphs are image frames and maps each character to a frame by its
 * position in charMap, so the character at position i is drawn with glyphs[i]. load reads the id,
 * the image name, a frame count and the map in that order, and throws an IOException when no
 * frames load.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class FontSprite
    extends SceneObject {

    public String charMap; // Character map string
    public String imageName; // Image filename base

    public Image[] glyphs; // Glyph characters
    public int[] glyphWidths; // Glyph widths

    public final void load(TextScanner scanner) // Load font sprite
            throws Exception {
        ready = false;

        // Glyph information
        id = scanner.nextInt();
        imageName = scanner.nextToken();
        // Load and split sprites
        glyphs = FrameLoader.loadFrames(AppHost.midlet.readText(imageName),
                    scanner.nextInt());

        if (null == glyphs) {
            throw new IOException("Failed loading font frames.");
        }

        // Glyph widths are cached once so layout code need not query each image.
        glyphWidths = new int[glyphs.length];

        for (int index = 0; index < glyphs.length; index++) {
            // Measure each glyph
            glyphWidths[index] = glyphs[index].getWidth();
        }

        charMap = scanner.nextToken();
    }


    public final void unload()
            throws Exception {
        charMap = null;
        imageName = null;

        if (null != glyphs) {
            for (int index = 0; index < glyphs.length; index++) {
                glyphs[index] = null;
            }

            glyphs = null;
        }
    }

    public final Image glyphFor(char symbol) {
        // Get prepared glyph image
        int index = charMap.indexOf(symbol);

        // A character missing from charMap gives null, so callers must skip it.
        if (-1 < index) {
            return glyphs[index];
        }

        return null;
    }

    public final int indexOfChar(char symbol) {
        // Return frame index
        return charMap.indexOf(symbol);
    }

    public final int getGlyphHeight() {
        // The first glyph's height serves as the font height.
        if (0 != glyphs.length) {
            return glyphs[0].getHeight();
        }

        return 0;
    }
}
