package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the form items. An item reads its common fields, then joins the form named by its owner
 * id; the form places it, paints it, ticks it and passes keys to it while it has the focus. Items
 * are not drawn by the canvas themselves.
 */
public abstract class Widget extends SceneObject
{
	/** Id of the form (Bridge) the item belongs to. */
	public int ownerId;
	
	/** Position inside the form, set by the form and moved when it scrolls. */
	public int x;
	/**
	 * For table rows, y is also moved by StatTable when a row above grows.
	 */
	public int y;
	
	/** The item's own offset, added to the place the form gives it. */
	public int offsetX;
	public int offsetY;
	
	public int width;
	public int height;
	
	/** Disabled items refuse the focus and ignore keys. */
	public boolean enabled;
	
	/** The form's orientation: 0 vertical, 1 horizontal. */
	public int orientation;
	
	/**
	 * Reads id, form id, x and y offsets, width, height and the enabled flag, then adds the item
	 * to its form, which must be loaded before it. The fields the form uses are read first,
	 * because adding may already give the item the focus.
	 */
	public void load(TextScanner scanner) throws Exception
	{
		// The item is marked not ready until it has been fully loaded.
		this.ready = false;
		
		this.id = scanner.nextInt();
		this.ownerId = scanner.nextInt();
		
		this.offsetX = scanner.nextInt();
		this.offsetY = scanner.nextInt();
		
		this.width = scanner.nextInt();
		this.height = scanner.nextInt();
		
		this.enabled = scanner.hasNextInt();
		
		// An item whose form is not found joins no form, so it is never placed, painted or ticked.
		Bridge owner = (Bridge)AppHost.screen.find(this.ownerId);
		
		if (null != owner)
		{
			// This comes last, because adding can give the focus at once and the form then reads
			// the fields above.
			owner.addItem(this);
		}
	} // End method.
	
	public final void setX(int x)
	{
		// The form's place comes in and the item's own offset is added: offset 4 at place 10 gives
		// x 14.
		this.x = this.offsetX + x;
	} // End method.
	
	public final void setY(int y)
	{
		this.y = this.offsetY + y;
	} // End method.
	
	/** Takes the focus; false refuses it. */
	public abstract boolean press();
	
	/** Loses the focus. */
	public abstract void release();
	
	/** Called by the form every frame. */
	public abstract void tick();
	
	/** Paints the item at its position shifted by the form's origin. */
	public abstract void paint(Graphics g, int originX, int originY) throws Exception;
	
	public abstract void enable();
	
	public abstract void disable();
	
	public abstract void setText(Object value);
	
	/** Key for the focused item; false means the item used it. */
	public abstract boolean handleKey(int keyCode);
	
	/** Posts event 4/0: the item got the focus. */
	public static final void postEvent(int ownerId, int id)
	{
		AppHost.screen.dispatch(new CoreEvent(4, 0, ownerId, id));
	} // End method.
	
	/** Posts event 4/1: the item lost the focus; data goes in object1. */
	public static final void postEventData(int ownerId, int id, Object data)
	{
		AppHost.screen.dispatch(new CoreEvent(4, 1, ownerId, id, data));
	} // End method.
	
	/** Posts event 4/2: the item was activated. */
	public static final void postAction(int ownerId, int id)
	{
		AppHost.screen.dispatch(new CoreEvent(4, 2, ownerId, id));
	} // End method.
} // End class.
