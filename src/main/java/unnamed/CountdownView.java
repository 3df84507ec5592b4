/*
 * Draws a two-rectangle progress gauge whose inner rectangle is resized from counters carried by
 * type 5 events. load reads the layout, colours and target ids from the scanner. handleEvent
 * updates total, current and done, and recomputes the inner rectangle. On a current update it also
 * notifies every target through dispatchEvent. paint draws the outer rectangle and, once total is
 * positive, the inner one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Progress bar driven by events of type 5; forwards its state
 * changes to its target objects.
 */
public final class CountdownView extends SceneObject {

	public final void load(TextScanner scanner) throws Exception {
	    super.ready = true;
	    super.id = scanner.nextInt();
        this.ownerId = scanner.nextInt();
		int barX = scanner.nextInt();
		int barY = scanner.nextInt();
		int barWidth = scanner.nextInt();
		int barHeight = scanner.nextInt();
        this.active = scanner.hasNextInt();
        super.priority = scanner.nextInt();
        super.visible = scanner.hasNextInt();
		int leftHard = scanner.nextHex();
		int leftDelta = scanner.nextHex();
        this.total = 0;
        this.current = 0;
        this.done = 0;
        this.leftBar = new ImageItem();
        this.leftBar.visible = true;
        this.leftBar.x = barX;
        this.leftBar.y = barY;
        this.leftBar.width = barWidth;
        this.leftBar.height = barHeight;
        this.leftBar.filled = true;
        this.leftBar.borderColor = leftHard;
        this.leftBar.fillColor = leftDelta;
		int rightHard = scanner.nextHex();
		int rightDelta = scanner.nextHex();
        this.rightBar = new ImageItem();
        this.rightBar.visible = true;
        // The inner rectangle starts inset by one pixel on every side of the outer one.
        this.rightBar.x = barX + 1;
        this.rightBar.y = barY + 1;
        this.rightBar.width = barWidth - 2;
        this.rightBar.height = barHeight - 2;
        this.rightBar.filled = true;
        this.rightBar.borderColor = rightHard;
        this.rightBar.fillColor = rightDelta;
		int targetCount = scanner.nextInt();
		// With a count of 0 or less, targets stays null and dispatchEvent sends nothing.
		if (0 < targetCount) {
            this.targets = new int[targetCount];

			for(int index = 0; index < targetCount; ++index) {
                this.targets[index] = scanner.nextInt();
			}
		}

	}

	public final boolean handleEvent(CoreEvent event) throws Exception {
		if (5 == event.eventType && event.param1 == this.ownerId) {
			boolean changed = false;
			switch(event.eventId) {
			case 0:
                this.total = event.param2;
				changed = true;
				break;
			case 1:
                this.current = event.param2;
				// Reaching or passing total hides the view and sends event 5/5 to the targets;
				// anything below shows it and sends 5/4.
				if (this.total <= this.current) {
                    super.visible = false;
                    dispatchEvent(new CoreEvent(5, 5));
				} else {
                    super.visible = true;
                    dispatchEvent(new CoreEvent(5, 4));
				}

				changed = true;
				break;
			case 2:
                ++this.done;
				changed = true;
				break;
			case 3:
                --this.done;
				changed = true;
			}

			// Skipped while total is 0, which also keeps the divisions below from dividing by
			// zero. Example: outer height 102, total 10 and current 5 give 102*50/100-2 = 49. With
			// done 5 the sum equals total and y = top+52; otherwise, with done 2, y = top+20+1.
			if (changed && 0 < this.total && this.active) {
                this.rightBar.height = this.leftBar.height * (this.current * 100 / this.total) / 100 - 2;
				if (this.total == this.done + this.current) {
					this.rightBar.y = this.leftBar.y + (this.leftBar.height - this.rightBar.height - 1);
				} else {
                    this.rightBar.y = this.leftBar.y + this.done * this.leftBar.height / this.total + 1;
				}
			}
		}

		// Returns true whatever the event, including ones it ignored.
		return true;
	}

	public final void paint(Graphics graphics) {
		if (super.visible && this.active) {
            this.leftBar.paint(graphics);
			if (0 < this.total) {
                this.rightBar.paint(graphics);
			}
		}

	}

	public final void dispatchEvent(CoreEvent event) throws Exception {
		if (null != this.targets) {
			int count = this.targets.length;

			for(int index = 0; index < count; ++index) {
				// Targets are looked up by id on every dispatch, so ids with no object on the
				// screen are skipped.
				SceneObject target = AppHost.screen.find(this.targets[index]);
				if (null != target) {
					target.handleEvent(event);
				}
			}
		}

	}

	// The progress bar whose events this view follows
	private int ownerId;
	private int[] targets;
	private boolean active;
	private int total;
	private int current;
	private int done;

	private ImageItem leftBar;
	private ImageItem rightBar;

}
