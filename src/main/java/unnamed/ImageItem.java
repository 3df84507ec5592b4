/*
 * Draws an axis-aligned rectangle, optionally filled, with an outline color. load reads its id,
 * bounds, fill flag, layer, visibility and two hex colors in that order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ImageItem
    extends SceneObject {

    public int x; // Left
    public int y; // Top
    public int width; // Width
    public int height; // Height
    public boolean filled; // Filled
    public int borderColor; // Frame color
    public int fillColor; // Fill color

    public final void load(TextScanner scanner) // Load widget
            throws Exception {
        ready = true;

        // Read structure
        id = scanner.nextInt();
        x = scanner.nextInt();
        y = scanner.nextInt();
        width = scanner.nextInt();
        height = scanner.nextInt();
        filled = scanner.hasNextInt();
        priority = scanner.nextInt();
        // Show on invocation?
        super.visible = scanner.hasNextInt();
        borderColor = scanner.nextHex();
        fillColor = scanner.nextHex();
    }

    public final void paint(Graphics renderContext) {
        if (super.visible) {
            // Check
            if (filled) {
                // Paint fill
                renderContext.setColor(fillColor);
                renderContext.fillRect(x, y, width, height);
            }

            // The outline is skipped when it would match the fill. MIDP drawRect covers width + 1
            // by height + 1 pixels, so a drawn outline reaches one pixel past the fill at the
            // right and bottom.
            if (!filled || borderColor != fillColor) {
                // Draw outline
                renderContext.setColor(borderColor);
                renderContext.drawRect(x, y, width, height);
            }
        }
    }
}
