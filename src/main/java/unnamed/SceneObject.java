/*
 * Base for scene objects. Subclasses must implement load, and the other hooks default to doing
 * nothing or returning true. The static helpers look objects up on the current screen by id.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SceneObject
{
	public int id;
	public boolean ready;
	public int priority;
	public boolean visible;
	
	public int value;
	
	public abstract void load(TextScanner scanner) throws Exception;
	
	public void unload() throws Exception
	{
	} // End method.
	
	public void updateSlide() throws Exception
	{
	} // End method.
	
	public boolean onKey(int keyState) throws Exception
	{
		return (true);
	} // End method.
	
	public boolean handleKeyReleased(int keyState) throws Exception
	{
		return (true);
	} // End method.
	
	public boolean handleEvent(CoreEvent eventArgs) throws Exception
	{
		return (true);
	} // End method.
	
	public void paint(Graphics g) throws Exception
	{
	} // End method.
	
	/**
	 * An id not found on the screen is ignored, as in setValue, so callers need not check it
	 * first.
	 */
	public static final void setActive(int id, boolean active)
	{
		SceneObject sprite = AppHost.screen.find(id);
		
		if (null != sprite)
		{
			sprite.visible = active;
		}
	} // End method.
	
	public static final void setValue(int id, int value)
	{
		SceneObject object = AppHost.screen.find(id);
		
		if (null != object)
		{
			object.value = value;
		}
	} // End method.
	
	/**
	 * Player 0 gives 20, 1 gives 17, 2 gives 24, and any other value gives 0.
	 */
	public static final int getPriority(int player)
	{
		int priority = 0;
		
		switch (player)
		{
			case 0:
			{
				priority = 20;
			}
			break;
			
			case 1:
			{
				priority = 17;
			}
			break;
			
			case 2:
			{
				priority = 24;
			}
			break;
		}
		
		return (priority);
	} // End method.
} // End class.
