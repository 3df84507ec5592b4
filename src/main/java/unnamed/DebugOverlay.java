/*
 * Shows a label of the form frames:freeMemory at the bottom centre of the screen, refreshed once a
 * second by updateSlide and drawn by paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * Shows the frames counted per second and the free memory.
 */
public final class DebugOverlay extends SceneObject {

	// Counts the frames drawn in each second and the free memory
    public final void load(TextScanner textScanner) throws Exception {
        ready = true;
        id = textScanner.nextInt();
        centerX = AppHost.screen.getWidth() >> 1;
        // The top of the text sits one default-font line above the bottom edge, since paint
        // anchors it at TOP.
        bottomY = AppHost.screen.getHeight() - Font.getDefaultFont().getHeight();
        priority = textScanner.nextInt();
        visible = textScanner.hasNextInt();
        value = 0;
        label = "0:0";
        nextTickMillis = System.currentTimeMillis() + 1000L;
    }

	public final void updateSlide() throws Exception {
		long now = System.currentTimeMillis();
		if (nextTickMillis > now) {
			this.frameCount++;
		} else {
			// The label, free memory included, is rebuilt only when this second's count differs
			// from the previous one.
			if (this.lastFrameCount != this.frameCount) {
				StringBuffer text = new StringBuffer(Integer.toString(this.frameCount));
				text.append(':').append(Runtime.getRuntime().freeMemory());
				this.label = text.toString();
				this.lastFrameCount = this.frameCount;
			}

			this.frameCount = 1;
			// Advances by exactly one second rather than from now, so after a stall each later
			// call closes one lagging second until the deadline is ahead again.
			nextTickMillis += 1000L;
		}
	}

	public final void paint(Graphics graphics) {
		if (this.visible) {
			graphics.setColor(16777215);
			graphics.drawString(this.label, this.centerX, this.bottomY, Graphics.TOP | Graphics.HCENTER);
		}

	}

	public int centerX;
	public int bottomY;
	private int frameCount;
	private int lastFrameCount;
	private String label;
	private long nextTickMillis;

}
