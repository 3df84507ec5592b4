/*
 * Fills a width-by-height area from posX, posY by repeating the sprite's current frame; a negative
 * size read by load stands for the full screen size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledImage extends Sprite {

	// 绘制区域宽度和高度
	public int width;
	public int height;

	public final void load(TextScanner scanner) throws Exception {
		super.load(scanner);
		this.width = scanner.nextInt();
		this.height = scanner.nextInt();
		if (0 > this.width) {
			this.width = AppHost.screen.getWidth();
		}

		if (0 > this.height) {
			this.height = AppHost.screen.getHeight();
		}

	}

	public final void paint(Graphics graphics) {
		if (this.visible) {
            Image image = super.frames[super.frameIndex];
            int drawX = this.posX;
            int drawY = this.posY;
			int tileWidth = image.getWidth();
			int tileHeight = image.getHeight();
			int columns = this.width / tileWidth;
			int rows = this.height / tileHeight;
			// Columns and rows round up, so the last ones may draw past the area.
			if (0 < this.width % tileWidth) {
                // For a width of 100 and 30-pixel tiles: 3 full columns plus 1.
                ++columns;
			}

			if (0 < this.height % tileHeight) {
                ++rows;
			}

			for(int row = 0; row < rows; ++row) {
				for(int column = 0; column < columns; ++column) {
					// Anchor 20 is TOP | LEFT, so each tile hangs from its top-left corner.
					graphics.drawImage(image, drawX, drawY, 20);
					drawX += tileWidth;
				}

				drawX = this.posX;
				drawY += tileHeight;
			}
		}
	}

}
