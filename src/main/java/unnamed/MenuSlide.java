/*
 * Moves a column of menu sprites horizontally between startX and endX and, when they arrive, turns
 * a set of linked objects on or off. An event of type 0, id 6 makes it visible and starts the move
 * toward endX. When every item has reached endX, the positions are restacked and the linked
 * objects shown. An event of type 1, id 0 hides them and flips the velocity. When the items get
 * back to startX, an event of type 1, id 1 carrying this object's id is dispatched.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuSlide extends SceneObject
{
	private Sprite[] items;
	private int startX;
	private int startY;
	private int endX;
	
	private int[] positions;
	
	private int spacing;
	private int velocity;
	/**
	 * True while items head for endX; reverseSlide sets it false for the trip back toward startX.
	 */
	private boolean reversing;
	
	private int[] activateIds;
	
	public final void load(TextScanner scanner) throws Exception
	{
		this.ready = true;
		
		this.id = scanner.nextInt();
		
		this.startX = scanner.nextInt();
		this.startY = scanner.nextInt();
		this.endX = scanner.nextInt();
		
		this.spacing = scanner.nextInt();
		this.velocity = scanner.nextInt();
		
		int length = scanner.nextInt();
		
		this.positions = new int[length];
		this.items = new Sprite[length];
		
		int menuId;
		
		for (int i = 0; i < length; i++)
		{
			menuId = scanner.nextInt();
			
			this.items[i] = (Sprite)AppHost.screen.find(menuId);
			
			if (0 == i)
			{
				// The first sprite's frame width is taken off startX once, before any position is
				// derived. For example, startX 100, width 20 and spacing 10 give positions 80, 90
				// and 100.
				this.startX -= this.items[0].getFrameWidth();
			}
			
			this.positions[i] = this.startX + (this.spacing * i);
		}
		// end length.
		
		for (int i = 0; i < length; i++)
		{		
			AppHost.screen.release(this.items[i], false);
			this.items[i].visible = true;
		}
		
		int totalIds = scanner.nextInt();
		
		this.activateIds = new int[totalIds];
		
		for (int i = 0; i < totalIds; i++)
		{
			this.activateIds[i] = scanner.nextInt();
		}
		// end activate Ids.
		
		this.visible = false;
		this.reversing = true;
	} // End method.
	
	/**
	 * Runs only while visible. Each step adds velocity to every position and clamps it at endX, or
	 * at startX on the way back. The move ends only when every item was clamped on this step.
	 */
	public final void updateSlide() throws Exception
	{
		if (this.visible)
		{
			boolean finished = true;
			
			int length = this.positions.length;
			
			for (int i = 0; i < length; i++)
			{
				this.positions[i] += this.velocity;
				
				if (this.reversing && this.positions[i] > this.endX)
				{
					this.positions[i] = this.endX;
				}
				else if (!this.reversing && this.positions[i] < this.startX)
				{
					this.positions[i] = this.startX;
				}
				else
				{
					finished = false;
				}
				// end if there's no more motion.
			}
			
			// Hiding stops further steps until an event makes it visible again.
			if (finished)
			{
				// Stop.
				this.visible = false;
				
				// Reset.
				if (this.reversing)
				{
					// Restacks the items leftward from endX by spacing, so endX 120 and spacing 10
					// give 120, 110 and 100; the return trip starts from these positions.
					for(int i = 0; i < length; i++)
					{
						this.positions[i] = this.endX 
							- (this.spacing * i);
					}
					
					int totalIds = this.activateIds.length;
					
					for (int i = 0; i < totalIds; i++)
					{
						SceneObject.setActive(this.activateIds[i], true);
					}
				}
				else
				{
					// Send a message:
					AppHost.screen.dispatch(new CoreEvent(
						1, 1, this.id
					));
				}
				// end reversing?
			}
			// end if we are finished.
		}
		// end if we're active.
	} // End method.
	
	/**
	 * Every path reports the event as handled.
	 */
	public final boolean handleEvent(CoreEvent event) throws Exception
	{
		if (0 == event.eventType)
		{
			if (6 == event.eventId)
			{
				this.visible = true;
			}
		}
		else if (1 == event.eventType && 0 == event.eventId)
		{
			this.reverseSlide();
			
			GameFlow.bumpPending();
		}
		return (true);
	} // End method.
	
	/**
	 * Items are stacked down from startY by each sprite's frame height. On the trip back, x is
	 * capped at endX so no item is drawn past it.
	 */
	public final void paint(Graphics g)
	{
		if (this.visible)
		{
			int length;
			
			length = this.positions.length;
			
			int heightLevel;
			
			Sprite icon;
			
			int y;
			
			for (int i = 0; i < length; i++)
			{
				icon = this.items[i];
				
				heightLevel = icon.getFrameHeight();
				
				if (this.reversing)
				{
					y = this.startY + (heightLevel * i);
					
					icon.posX = this.positions[i];
					icon.posY = y;
					
					icon.paint(g);
				}
				else
				{
					y = this.startY + (heightLevel * i);
					
					icon.posX = this.endX < this.positions[i] ? 
						this.endX : this.positions[i];
					
					icon.posY = y;
					
					icon.paint(g);
				}
				// end if we're in and out.
			}
			// end length.
		}
		// end if we're active.
	} // End method.
	
	/**
	 * Velocity is negated in place, so each call flips its sign while reversing stays false.
	 */
	private void reverseSlide()
	{
		// Hide the linked objects.
		for (int i = 0, cap = this.activateIds.length; i < cap; i++)
		{
			SceneObject.setActive(this.activateIds[i], false);
		}
		
		this.visible = true;
		// Begin reversal.
		this.velocity *= -1;
		
		// Mark it.
		this.reversing = false;
	} // End method.
} // End class.
