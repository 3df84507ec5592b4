package unnamed;

import java.util.Vector;

/**
 * Two-line commentary box that hides after a set time and can stage one audio clip per update.
 */
public final class Commentary extends StatTable
{
	private GameController controller;
	
	private Banner commentTemplate;
	private Banner emptyLine;
	private Banner currentLine;
	
	private ImageItem panel;
	
	private MessageBuilder[] lines;
	private long lineDuration;
	private long lineDeadline;
	
	private Sprite scrollBar;
	
	private int pendingIndex;
	
	private int messageCount;
	private String[] messages;
	
	public final void load(TextScanner scanner) throws Exception
	{
		super.load(scanner);
		
		// The box sits at the bottom of the canvas, like the panel below.
		this.originY = AppHost.screen.getHeight() - this.viewHeight;
		
		this.commentTemplate = (Banner)AppHost.screen.find(
			scanner.nextInt()
		);
		this.commentTemplate.visible = false;
		
		this.emptyLine = (Banner)this.commentTemplate.copy();
		this.emptyLine.setStyle(-1004);
		this.emptyLine.setText("");
		
		this.lineDuration = scanner.nextInt();
		
		this.messageCount = scanner.nextInt();
		this.messages = new String[this.messageCount];
		
		for (int i = 0; i < this.messageCount; i++)
		{
			this.messages[i] = scanner.nextToken();
		}
		// end reading them.
		
		this.panel = (ImageItem)AppHost.screen.find(-1198);
		
		this.panel.y = AppHost.screen.getHeight() - this.panel.height;
		
		this.panel.width = AppHost.screen.getWidth();
		
		this.scrollBar = (Sprite)AppHost.screen.find(-9197);
		
		// Load the statements.
		TextScanner readComments = new TextScanner();
		readComments.loadFile(AppHost.midlet.readText("Comment.txt"));
		
		// The array is sized by the file's token count, which bounds every index the file can
		// name.
		this.lines = new MessageBuilder[readComments.countTokens()];
		
		// First line is a reference guide.
		readComments.nextLine(); // Skip reference.
		
		String value;
		
		int index = readComments.nextInt();
		
		value = Localizer.getString(readComments.nextToken());
		
		// Reading stops when localisation returns null for a token, so the entries must be
		// contiguous lines of an index followed by a key.
		while (null != value)
		{
			// Create a message...then store it by index.
			this.lines[index] = new MessageBuilder(value, 94);
			
			// Advance the line.
			readComments.nextLine();
			
			// Read the index.
			index = readComments.nextInt();
			value = Localizer.getString(readComments.nextToken());
		}
		// end if there's another line to read.
		
		this.pendingIndex = -1;
	} // End method.
	
	public final void unload() throws Exception
	{
		AppHost.screen.release(this.panel, true);
		
		AppHost.screen.release(this.scrollBar, true);
		AppHost.screen.release(commentTemplate, true);
		
		SceneObject scene;
		
		scene = AppHost.screen.find(-9197);
		
		AppHost.screen.release(scene, true);
	} // End method.
	
	public final void updateSlide() throws Exception
	{
		super.updateSlide();
		
		if (!"game.txt".equals(
			GameFlow.current().page.name))
		{
			this.hideCommentary();
		}
		
		// This also runs while no line is shown, because the deadline is 0 then, so the box stays
		// hidden until a new line arrives.
		if (this.lineDeadline < System.currentTimeMillis())
		{
			this.hideCommentary();
			
			this.lineDeadline = 0l;
		}
		
		if (-1 != this.pendingIndex)
		{	
			// Play the sound and reset the index:
			if (null == this.controller)
			{
				this.controller = (GameController)AppHost.screen.find(-9999);
			}
			
			// Clips play only while the controller's remaining count is above zero, except index
			// 4, which always plays.
			if (0 < this.controller.stats.timeLeft 
				|| 4 == this.pendingIndex)
			{
				GameFlow.playSound(
					this.messages[this.pendingIndex]
				);
			}
			
			// Reset it.
			this.pendingIndex = -1;
		}
		// end if there's a pending sound.
	} // End method.
	
	public final boolean handleEvent(CoreEvent event) throws Exception
	{
		if (1000 == event.eventType)
		{
			if(3 == event.eventId)
			{
				// Display this commentary.
				
				MessageBuilder text = this.lines[event.param1];
				
				if (null != text)
				{
					// The extra values are filled in order, so a later one is used only when every
					// earlier one is present.
					if (null != event.object1)
					{
						text.setExtra(0, (String)event.object1);
						
						if (null != event.object2)
						{
							text.setExtra(1, (String)event.object2);
							
							if (null != event.object3)
							{
								text.setExtra(2, (String)event.object3);
							}
						}
					}
					// end if the extra text is present.
					
					this.commentTemplate.setText(text.toString());
					
					this.currentLine = (Banner)this.commentTemplate.copy();
					
					Vector visibleLine = Banner.wrapText(
						this.currentLine, super.columnWidths[0]
					);
					
					int max = visibleLine.size();
					
					Banner current;
					
					for (int i = 0; 2 > i; i++)
					{
						if (max > i)
						{
							current = (Banner)visibleLine.elementAt(i);
							super.setCell(0, i, current);
						}
					}
					// end loop.
					
					if (1 == max)
					{
						super.setCell(0, 1, this.emptyLine);
					}

					this.visible = true;
					this.panel.visible = true;
					this.scrollBar.visible = true;
					
					// Update the time when this will hide
					// again.
					this.lineDeadline = System.currentTimeMillis() +
						this.lineDuration;
				}
			}
			else if (4 == event.eventId)
			{
				// Stage the audio clip by index.
				this.pendingIndex = event.param1;
				
				// Indexes past the message list are dropped. Negative indexes are not checked
				// here.
				if (this.pendingIndex >= this.messageCount)
				{
					this.pendingIndex = -1;
				}
			}
		}
		
		return (true);
	} // End method.
	
	public final void hideCommentary()
	{
		this.visible = false;
		this.panel.visible = false;
		this.scrollBar.visible = false;
	} // End method.
} // End class.
