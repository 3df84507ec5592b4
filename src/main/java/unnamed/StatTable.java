package unnamed;

/**
 * Table: a form whose items are rows (GridLayout), made on demand when a cell of the row is first
 * set. Rows are stacked in the form's order and scroll like any form items.
 */
public class StatTable extends Bridge
{
	/** Number of columns. */
	public int count;
	
	/** Column widths. */
	public int[] columnWidths;
	
	/** Column alignments: 0 left, 1 centre, 2 right. */
	public int[] alignments;
	
	/** Reads the form fields, then the column count and a width and alignment per column. */
	public void load(TextScanner scanner) throws Exception
	{
		super.load(scanner);
		
		this.count = scanner.nextInt();
		
		this.columnWidths = new int[this.count];
		this.alignments = new int[this.count];
		
		for (int i = 0; i < this.count; i++)
		{
			// Each column's width and alignment are read as a pair: width first, then alignment.
			this.columnWidths[i] = scanner.nextInt();
			this.alignments[i] = scanner.nextInt();
		}
	} // End method.
	
	/** Sets a cell with a background of the given colour; a null cell keeps only the background. */
	public final void setCellWrapped(int col, int row, int rgb, Banner cell) throws Exception
	{
		GridLayout line = this.getRow(row);
		// The height before the change is kept so placeRow can tell whether the row grew.
		int oldHeight = line.height;
		
		// The background is set even when cell is null, so a cell can be coloured without text.
		line.setCell(col, rgb, rgb);
		
		if (null != cell)
		{
			line.setCellContent(col, cell);
		}
		
		// This must come after the content is set, so that the new height is the one compared.
		this.placeRow(line, oldHeight);
	} // End method.
	
	/** Sets a cell's text, with no background. */
	public final void setCell(int col, int row, Banner cell) throws Exception
	{
		GridLayout line = this.getRow(row);
		int oldHeight = line.height;
		
		if (null != cell)
		{
			line.setCellContent(col, cell);
		}
		
		this.placeRow(line, oldHeight);
	} // End method.
	
	/** Returns the row with the given index, making it when it is missing. */
	private GridLayout getRow(int row)
	{
		GridLayout line = (GridLayout)this.findItem(row);
		
		if (null == line)
		{
			line = new GridLayout();
			// The row is not in items yet; placeRow adds it. findItem finds it again by this row
			// number.
			line.init(this.id, row, this.count);
			
			for (int i = 0; i < this.count; i++)
			{
				line.setColumn(i, this.columnWidths[i], this.alignments[i]);
			}
		}
		
		return (line);
	} // End method.
	
	/**
	 * Adds a new row to the table, or, when a row already in it grew taller, moves the rows after
	 * it down by the difference.
	 */
	private void placeRow(GridLayout line, int oldHeight) throws Exception
	{
		int index = this.items.indexOf(line);
		
		if (0 > index)
		{
			// New rows go to the end, so rows stack in the order they were first set, not by row
			// number.
			this.addItem(line);
		}
		else if (line.height > oldHeight && 0 == this.orientation)
		{
			// A row growing from 12 to 24 moves every later row down 12 and grows the extent by
			// 12.
			int delta = line.height - oldHeight;
			
			for (int i = index + 1; i < this.items.size(); i++)
			{
				((Widget)this.items.elementAt(i)).y += delta;
			}
			
			this.verticalExtent += delta;
		}
	} // End method.
} // End class.
