/*
 * Shows a banner over a framed box as a widget that takes no input. load looks up both children by
 * id, where 0 means none. paint draws them shifted by the widget's position plus the caller's
 * origin, then restores their stored coordinates so they stay relative to the widget.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelItem
    extends Widget {

    private Banner label;
    private ImageItem frame;

    public final void load(TextScanner scanner) // Load group item
            throws Exception {
        // Basics & map
        super.load(scanner);

        int labelId = scanner.nextInt();

        if (0 != labelId) {
            // Cache a reference to wrapped banner
            label = (Banner)
                AppHost.screen.find(labelId);
            AppHost.screen.release(label, false);
            ((SceneObject) label).visible = true;
        }

        int frameId = scanner.nextInt();

        if (0 != frameId) {
            // Cache a reference to wrapped image box
            frame = (ImageItem)
                AppHost.screen.find(frameId);
            AppHost.screen.release(frame, false);
            ((SceneObject) frame).visible = true;
        }
    }

    /**
     * A press never takes focus, and handleKey returns true, which is the value SelectItem uses
     * for a key it did not handle.
     */
    public final boolean press() {
        return false;
    }

    public final void release() {
    }

    public final boolean handleKey(int scanCode) {
        /* Don't allow interaction */
        return true;
    }

    public final void tick() {
    }

    public final void paint(Graphics renderContext, int originX, int originY)
            throws Exception {
        if (null != frame) {
            // Draw image box
            int tempX =
                frame.x;
            int tempY =
                frame.y;
            // The shift is undone after painting, so a later paint does not add the offset twice.
            frame.x = tempX + this.x + originX;
            frame.y = tempY + this.y + originY;
            frame.paint(renderContext);
            frame.x = tempX;
            frame.y = tempY;
        }

        if (null != label) {
            // Draw banner
            int tempX =
                label.originX;
            int tempY =
                label.originY;
            label.originX = tempX + this.x + originX;
            label.originY = tempY + this.y + originY;
            String text;

            // The banner's own x offset is treated as a margin on both sides, and overrunning text
            // loses characters from its end until the prefix fits. With width 100 and offset 10
            // the limit is 80, and at least the last character is always dropped. Clamping to 0
            // lets the loop stop at index 0, where measurePrefix returns 0.
            if ((tempX << 1) + label.textWidth > this.width) {
                int maxWidth = this.width - (tempX << 1);

                if (0 > maxWidth) {
                    maxWidth = 0;
                }

                int index = label.text.length() - 1;
                // Reduce length
                for (; maxWidth < label.measurePrefix(index); index--);

                // Draw fragment
                text = label.text;
                label.setText(text.substring(0, index));
                label.paint(renderContext);
                // Restoring the full text also restores the cached width.
                label.setText(text);
            } else {
                // Measure & draw text
                label.paint(renderContext);
            }

            label.originX = tempX;
            label.originY = tempY;
        }
    }

    public final void disable() {
    }

    public final void enable() {
    }

    public final void setText(Object text) {
        label.setText((String) text);
    }
}
