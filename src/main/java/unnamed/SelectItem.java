/*
 * Implements a focusable menu entry built from a text banner and up to three sprites found by id
 * during load. The primary sprite animates toward its last frame while focused and back to frame 0
 * otherwise, and the prefix and suffix icons show only while focused. tick runs each step: it
 * picks the banner color from the focused, idle or disabled id and steps the primary animation.
 * While that animation moves, tick sets skipDraw so paint draws only the primary sprite. press,
 * release and handleKey report activity to the owner through Widget's static post methods.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SelectItem
    extends Widget {

    public Banner target; // Text banner
    private Sprite primaryChild; // Artwork
    private Sprite prefixChild; // Prefix artwork
    private Sprite suffixChild; // Suffix artwork

    /**
     * This id and the two below are scene object ids passed to Banner.setStyle, not colors
     * themselves.
     */
    private int focusedValue; // Active text color identifier
    private int unfocusedValue; // Idle text color identifier
    private int disabledValue; // Disabled text color identifier

    private boolean focused; // Text focused
    /**
     * Set by tick on any step that moved the primary frame, and cleared at the start of the next
     * tick.
     */
    private boolean skipDraw; // Skip sprite drawing

    public void load(TextScanner scanner) // Load page element
            throws Exception {
        // Load base widget data
        super.load(scanner);

        // Load colors for each state
        unfocusedValue = scanner.nextInt();
        focusedValue = scanner.nextInt();
        disabledValue = scanner.nextInt();

        // Label banner
        int targetId = scanner.nextInt();

        // Target text ID specified?
        if (0 != targetId) {
            // Cache a reference and switch on
            target = (Banner)
                AppHost.screen.find(targetId);

            // Each child found is passed to screen.release with false and then made visible, since
            // Banner.paint draws nothing while invisible.
            AppHost.screen.release(target, false);
            ((SceneObject) target).visible = true;
        }

        int prefixId = scanner.nextInt();

        // Prefix sprite ID specified?
        if (0 != prefixId) {
            // Cache a reference
            prefixChild = (Sprite)
                AppHost.screen.find(prefixId);
            AppHost.screen.release(prefixChild, false);
            ((SceneObject) prefixChild).visible = true;
        }

        int suffixId = scanner.nextInt();

        // Suffix sprite ID specified?
        if (0 != suffixId) {
            // Cache a reference
            suffixChild = (Sprite)
                AppHost.screen.find(suffixId);
            AppHost.screen.release(suffixChild, false);
            ((SceneObject) suffixChild).visible = true;
        }

        int primaryId = scanner.nextInt();

        // Primary sprite ID specified?
        if (0 != primaryId) {
            // Cache a reference
            primaryChild = (Sprite)
                AppHost.screen.find(primaryId);
            AppHost.screen.release(primaryChild, false);
            ((SceneObject) primaryChild).visible = true;
        }
    }

    /**
     * When disabled, focus is left alone, nothing is posted and the current focus is returned.
     */
    public final boolean press() {
        if (super.enabled) {
            focused = true;
            // Activated
            Widget.postEvent(ownerId, id);
        }

        return focused;
    }

    /**
     * Clearing focus makes tick rewind the primary sprite and switch the banner to the idle color.
     */
    public final void release() {
        if (super.enabled) {
            focused = false;
            // Released
            Widget.postEventData(ownerId, id, null);
        }
    }

    /**
     * Each child's stored position is relative to the widget. It is shifted by the widget position
     * plus the caller's origin for the draw and then restored.
     */
    public void paint(Graphics renderContext, int originX, int originY) {
        if (null != primaryChild) {
            // Draw child
            int tempX =
                ((Sprite) primaryChild).posX;
            int tempY =
                ((Sprite) primaryChild).posY;
            ((Sprite) primaryChild).posX =
                tempX + this.x + originX;
            ((Sprite) primaryChild).posY =
                tempY + super.y + originY;
            primaryChild.paint(renderContext);
            ((Sprite) primaryChild).posX = tempX;
            ((Sprite) primaryChild).posY = tempY;
        }

        // Skip?
        if (!skipDraw) {
            int prefixWidth = 0;

            // The banner moves right by the prefix's x offset plus its frame width; with offset 4
            // and width 12 it shifts 16 pixels. When unfocused the shift stays 0.
            if (null != prefixChild && focused) {
                // Draw prefix icon
                int tempX =
                    ((Sprite) prefixChild).posX;
                int tempY =
                    ((Sprite) prefixChild).posY;
                ((Sprite) prefixChild).posX =
                    tempX + this.x + originX;
                ((Sprite) prefixChild).posY =
                    tempY + super.y + originY;
                prefixChild.paint(renderContext);
                ((Sprite) prefixChild).posX = tempX;
                ((Sprite) prefixChild).posY = tempY;
                // Offset banner by prefix offset and width
                prefixWidth = tempX +
                    prefixChild.getFrameWidth();
            }

            if (null != target) {
                // Draw banner
                int tempX =
                    target.originX;
                int tempY =
                    target.originY;
                target.originX =
                    tempX + this.x + originX + prefixWidth;
                target.originY =
                    tempY + super.y + originY;
                target.paint(renderContext);
                target.originX = tempX;
                target.originY = tempY;
            }

            // The suffix's posX is an inset from the widget's right edge. With x 10, width 120,
            // origin 0, inset 4 and frame width 8, it is drawn at 118.
            if (null != suffixChild && focused) {
                // Draw suffix icon
                int tempX =
                    ((Sprite) suffixChild).posX;
                int tempY =
                    ((Sprite) suffixChild).posY;
                ((Sprite) suffixChild).posX =
                    (originX + this.x + super.width) -
                            tempX - suffixChild.getFrameWidth();
                ((Sprite) suffixChild).posY =
                    tempY + super.y + originY;
                suffixChild.paint(renderContext);
                ((Sprite) suffixChild).posX = tempX;
                ((Sprite) suffixChild).posY = tempY;
            }
        }
    }

    /**
     * The banner color is set again through setStyle on every tick, so a change in focus or
     * enabled state shows by the next paint.
     */
    public final void tick() {
        // Allow drawing
        skipDraw = false;

        if (super.enabled) {
            if (focused) {
                if (null != target) {
                    // Activate focused color
                    target.setStyle(focusedValue);
                }

                // The focused animation stops at the last frame; from then on skipDraw stays false
                // and the whole entry draws.
                if (null != primaryChild &&
                    primaryChild.getFrameCount() - 1 >
                    ((Sprite) primaryChild).frameIndex) {
                    // Advance sprite
                    ((Sprite) primaryChild).frameIndex++;
                    // Don't draw sprite
                    skipDraw = true;
                    return;
                }
            } else {
                if (null != target) {
                    // Activate idle color
                    target.setStyle(unfocusedValue);
                }

                // When unfocused, and likewise when disabled, the sprite rewinds one frame per
                // tick until it reaches frame 0.
                if (null != primaryChild && 0 <
                    ((Sprite) primaryChild).frameIndex) {
                    // Rewind sprite
                    ((Sprite) primaryChild).frameIndex--;
                    // Don't draw sprite
                    skipDraw = true;
                    return;
                }
            }
        } else {
            if (null != target) {
                // Activate disabled color
                target.setStyle(disabledValue);
            }

            if (null != primaryChild && 0 < ((Sprite) primaryChild).frameIndex) {
                // Rewind & don't draw sprite
                ((Sprite) primaryChild).frameIndex--;
                skipDraw = true;
            }
        }
    }

    public final void disable() {
        super.enabled = false;
    }

    public final void enable() {
        super.enabled = true;
    }

    public void setText(Object text) {
        target.setText((String) text);
    }

    /**
     * Returns false when the key was consumed. The three accepted codes post an action only while
     * enabled; any other key, or any key on a disabled entry, gives true.
     */
    public boolean handleKey(int scanCode) {
        boolean unhandled = true;

        if (super.enabled &&
            (8 == scanCode || -6 == scanCode || 53 == scanCode)) {
            Widget.postAction(ownerId, id);
            unhandled = false;
        }

        return unhandled;
    }
}
