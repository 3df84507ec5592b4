/*
 * Lays out one row of cells, each column with a width, an alignment, an optional filled ImageItem
 * background and an optional Banner. init must run first because it allocates the per-column
 * arrays. setColumn and setCellContent then fix the width and height, and paintCells draws the
 * columns left to right at a running x offset. press succeeds only if tick has run since the last
 * paint, because paint clears enabled and tick sets it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GridLayout extends Widget
{
	private ImageItem[] cells;
	private Banner[] cellContents;
	private int[] columnWidths;
	private int[] alignments;
	
	public final void load(TextScanner scanner) throws Exception
	{
	} // End method.
	
	/**
	 * Sets the id and the column count. All per-column arrays share this
	 * length, which bounds every index check below.
	 */
	public final void init(int parentId, int itemId, int columnCount)
	{
		this.cells = new ImageItem[columnCount];
		this.cellContents = new Banner[columnCount];
		this.columnWidths = new int[columnCount];
		this.alignments = new int[columnCount];
		
		this.id = itemId;
		
		this.ownerId = parentId;
		
		this.offsetX = 0;
		this.offsetY = 0;
		
		this.width = 0;
		this.height = 0;
		
		this.enabled = true;
	} // End method.
	
	/**
	 * An index outside the arrays is ignored. Setting a column empties its background and content,
	 * and the row width is summed again over all columns, so widths 30, 50 and 20 give 100.
	 */
	public final void setColumn(int column, int columnWidth, int alignment)
	{
		if (0 <= column && this.columnWidths.length > column)
		{
			this.columnWidths[column] = columnWidth;
			this.alignments[column] = alignment;
			
			this.cellContents[column] = null;
			this.cells[column] = null;
			
			// Recalculate the total width.
			this.width = 0;
			
			for (int i = 0; i < this.columnWidths.length; i++)
			{
				this.width += this.columnWidths[i];
			}
		}
	} // End method.
	
	/**
	 * Reuses the column's existing background when there is one. Its position is reset to 0,0 so
	 * that paintCells, which adds the row and column offsets, places it inside its column.
	 */
	public final void setCell(int column, int borderColor, int fillColor)
	{
		ImageItem cell;
			
		if (0 <= column && this.columnWidths.length > column)
		{
			cell = null;
			
			if (null == this.cells[column])
			{
				cell = new ImageItem();
			}
			else
			{
				cell = this.cells[column];
			}
			
			// Set the attributes.
			cell.fillColor = fillColor;
			cell.borderColor = borderColor;
			
			cell.filled = true;
			
			// Reset it.
			cell.x = 0;
			cell.y = 0;
			
			cell.visible = true;
			
			// Now add it.
			this.cells[column] = cell;
		}
		// end if.
	} // End method.
	
	/**
	 * Row height only grows. The height is the font height plus a margin of twice the text's
	 * originY minus one, so a 12-pixel font at originY 2 gives 12 + 3 = 15. Content at originY 0
	 * or below adds no margin.
	 */
	public final void setCellContent(int column, Banner content)
	{
		if (0 <= column && this.columnWidths.length > column)
		{
			this.cellContents[column] = content;
			content.visible = true;
			
			int newHeight;
			
			int margin = 0;
			
			if (0 < content.originY)
			{
				margin = content.originY << 1;
				margin--;
			}
			
			newHeight = content.getFontHeight() + margin;
			
			// Biggest one wins.
			if (newHeight > this.height)
			{
				this.height = newHeight;
			}
		}
	} // End method.
	
	public final boolean press()
	{
		return (this.enabled);
	} // End method;
	
	public final void release()
	{
	} // End method.
	
	public final void paint(Graphics g, int offsetX, int offsetY) 
		throws Exception 
	{
		// Clearing enabled here makes press fail until the next tick.
		this.enabled = false;
		this.paintCells(g, offsetX, offsetY);
	} // End method.
	
	/**
	 * Background and text positions are moved to screen coordinates only for the draw and restored
	 * afterward, so their stored values stay relative to the cell. Each background is stretched to
	 * its column width and the row height.
	 */
	public final void paintCells(Graphics g, int offsetX, int offsetY)
	{	
		int nextX = 0;
		
		ImageItem notebook;
		Banner text;
		
		int realX;
		int realY;
		
		for(int i = 0; i < this.columnWidths.length; i++)
		{
			notebook = this.cells[i];
			
			if (null != notebook)
			{
				realX = notebook.x;
				realY = notebook.y;
				
				notebook.x = realX + this.x	+ offsetX + nextX;
				notebook.y = realY + this.y	+ offsetY;
				
				notebook.width = this.columnWidths[i];
				notebook.height = this.height;
				
				notebook.paint(g);
				
				notebook.x = realX;
				notebook.y = realY;
			}
			
			text = this.cellContents[i];
			
			if (null != text)
			{
				int alignOffset = this.alignCell(text, i);
				
				realX = text.originX;
				realY = text.originY;
				
				text.originX = realX + this.x	+ offsetX + nextX + alignOffset;
				text.originY = realY + this.y	+ offsetY;
				
				text.paint(g);
				
				text.originX = realX;
				text.originY = realY;
			}
			// end if 
			
			nextX += this.columnWidths[i];
		}
	} // End method.
	
	/**
	 * Returns the x offset within the cell: 1 centers, 2 right-aligns and any other value keeps
	 * the text at the left. For a 40-wide cell and 30-wide text, centering gives 5 and right
	 * alignment 10. Text wider than the cell gives a negative offset.
	 */
	private int alignCell(Banner text, int column)
	{
		int offset = 0;
		
		int alignment = this.alignments[column];
		
		int cellWidth = this.columnWidths[column];
		int textWidth = text.textWidth;
		
		switch (alignment)
		{
			case 1:
			{
				offset = (cellWidth - textWidth) >> 1;
			}
			break;
			
			case 2:
			{
				offset = (cellWidth - textWidth);
			}
			break;
			
			default:
			{
			}
			break;
		}
	
		return (offset);
	} // End method.
	
	public final void setText(Object value)
	{
	} // End method.
	
	public final void disable()
	{
	} // End method.
	
	public final void enable()
	{
	} // End method.
	
	public final void tick()
	{
		this.enabled = true;
	} // End method.
	
	public final boolean handleKey(int keyState)
	{
		return (true);
	} // End method.
} // End class.
