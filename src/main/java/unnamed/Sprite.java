package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite implementation of a drawable object.
 * 
 * @see FrameLoader
 */
public class Sprite extends SceneObject
{
    /**
     * The actual position to be drawn at.
     */
    public int posX;
    /**
     * The actual position to be drawn at.
     */
    public int posY;
    
    /**
     * The x anchor value. Negative values in both anchors select
     * per-frame anchors: <code>-1</code> reads them from the scanner,
     * <code>-2</code> centers each frame and <code>-3</code> anchors
     * each frame at its bottom center.
     */
    public int anchorX;
    /**
     * The y anchor value; see <code>anchorX</code>.
     */
    public int anchorY;
    
    /**
     * The frame of the Sprite to be drawn.
     */
    public int frameIndex;
    
    /**
     * The frame set id passed to the frame loader.
     */
    public int frameSetId;
    
    /**
     * The image sequence to use in drawing.
     */
    public Image[] frames;
    
    /**
     * Per-frame x anchors.
     */
    public short[] xCoor;
    
    /**
     * Per-frame y anchors.
     */
    public short[] yCoor;
    
    /**
     * Id of the sprite whose frames are shared, or <code>0</code>
     * if this sprite loads its own frames.
     */
    public int rootId;
    
    /**
     * Constructor.
     */
    public Sprite()
    {
        // nop
    }
    
    /**
     * Initializer.
     * @param scan The sprite scanner to scan the next sprite from.
     * @throws java.lang.Exception
     */
    public void load(TextScanner scan) throws Exception
    {
        ready = true;
        
        // data

        id = scan.nextInt();
        rootId = scan.nextInt();
        posX = scan.nextInt();
        posY = scan.nextInt();
        anchorX = scan.nextInt();
        anchorY = scan.nextInt();
        priority = scan.nextInt();
        // visible takes the result of hasNextInt.
        visible = scan.hasNextInt();

        // no frames set yet..

        frameIndex = 0;

        // A rootId of 0 loads its own frames; any other value shares the frames and anchors of the
        // sprite with that id, which must already be loaded.
        if(0 == rootId)
        {
            // frames if not a duplicate object by the id

            String ref;
            
            ref = scan.nextToken();
            
            if(ref.endsWith(".png"))
            {
                // set single frame
                
                frames = new Image[1];
                
                // The reference is passed through readText before the image is created.
                frames[0] = Image.createImage(AppHost.midlet.readText(ref));
            }
            else
            {
                // frame set id
                
                frameSetId = scan.nextInt();
                
                if(-1 == frameSetId)
                {
                    // A frame set id of -1 sends event type 2 with this sprite before loading.
                    AppHost.screen.post(new CoreEvent(2, 0, this));
                }
                
                // actual frames load
                
                frames = FrameLoader.loadFrames(AppHost.midlet.readText(ref), frameSetId);
            }
            
            if(null == frames)
            {
                throw new IOException("Failed loading sprite frames.");
            }
			
            // Only when both anchors are negative are per-frame anchors built; otherwise the fixed
            // anchors are used when drawing.
            if(0 > anchorX && 0 > anchorY) // negative anchors select per-frame anchors
            {
                xCoor = new short[frames.length];
                yCoor = new short[frames.length];

                // load frame anchors
                
                if(-1 == anchorX && -1 == anchorY)
                {
                    // With -1 anchors, the scanner must supply one x,y pair per frame, after the
                    // frame reference.
                    for(int i=0; i<frames.length; i++)
                    {
                        xCoor[i] = (short)(scan.nextInt());
                        yCoor[i] = (short)(scan.nextInt());
                    }
                }
                else
                {
                    if(-2 == anchorX && -2 == anchorY)
                    {
                        // center the x and y coordinates
                        
                        for(int i=0; i<frames.length; i++)
                        {
                            Image ref2 = frames[i];
                            xCoor[i] = (short)(ref2.getWidth()>>1);
                            // For example, a 30 by 21 frame gets anchor 15,10.
                            yCoor[i] = (short)(ref2.getHeight()>>1);
                        }
                    }
                    else
                    {
                        if(-3 == anchorX && -3 == anchorY)
                        {
                            // center the x coordinate and anchor
                            // the y coordinate at the bottom
                            
                            for(int i=0; i<frames.length; i++)
                            {
                                Image ref2 = frames[i];
                                xCoor[i] = (short)(ref2.getWidth()>>1);
                                yCoor[i] = (short)(ref2.getHeight());
                            }
                        }
                    }
                }
            }
        }
        else
        {
            Sprite sprite = (Sprite)AppHost.screen.find(rootId);
            if(null != sprite)
            {
                frames = sprite.frames;
                anchorX = sprite.anchorX;
                anchorY = sprite.anchorY;
                xCoor = sprite.xCoor;
                yCoor = sprite.yCoor;
            }
            else
            {
                throw new IOException("Failed locating root sprite: " + rootId);
            }
        }
    }
    
    /**
     * Draw this Sprite onto the specified <code>Graphics</code> object.
     * @param g The Graphics object to draw upon.
     * @see javax.microedition.lcdui.Graphics#drawImage(javax.microedition.lcdui.Image, int, int, int)
     */
    public void paint(Graphics g)
    {
        GameController c;
        
        // Sprite -5991 is drawn only while controller -9999 has flag 4, lacks flag 262144, and is
        // not in action state 0 or 3; the controller must exist or this throws.
        if(this.id == -5991 && 
            (!(c=(GameController)AppHost.screen.find(-9999)).
                board.hasFlag(4) || 
                    c.board.hasFlag(262144) || 
                        0 == c.actionState || 3 == c.actionState))
        {
            return;
        }
        
        if(visible)
        {
            try
            {
                Image i = frames[frameIndex];
				
                if(null != xCoor && null != yCoor)
                {
                    // Anchor 20 is the top-left corner, so subtracting the anchor puts that anchor
                    // point of the frame at posX,posY.
                    g.drawImage(i, 
                        posX-xCoor[frameIndex], 
                        posY-yCoor[frameIndex], 20);
                }
                else
                {
                    g.drawImage(i, posX-anchorX, 
                        posY-anchorY, 20);
                }
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                // A bad frame index skips this frame instead of stopping the paint loop.
                e.printStackTrace();
            }
        }
    }
    
    /** 
     * Find the number of animation frames supported by this sprite.
     * @return The number of animation frames in this sprite.
     */
    public final int getFrameCount()
    {
        return (null!=frames ? frames.length : 0);
    }
    
    /**
     * Determine the height of the display frame for this sprite.
     * @return The frame's height.
     */
    public final int getFrameHeight()
    {
        return frames[frameIndex].getHeight();
    }
    
    /**
     * Determine the width of the display frame for this sprite.
     * @return The frame's width.
     */
    public final int getFrameWidth()
    {
        return frames[frameIndex].getWidth();
    }
    
    /**
     * Set the frames for this sprite. If the current frame index
     * is past the new frames, it is moved to the last frame.
     * 
     * @param framesRef The frames reference resources.
     * @param setId The frame set id passed to the frame loader.
     * @throws java.io.IOException 
     */
    public final void setFrames(String framesRef, int setId) throws IOException
    {
        if(framesRef.endsWith(".png"))
        {
            // set single frame
                
            frames = new Image[1];
                
            frames[0] = Image.createImage(framesRef);
        }
        else
        {
            frames = FrameLoader.loadFrames(framesRef, setId);
        }
        
        if(null == frames)
        {
            throw new IOException("Failed loading sprite frames.");
        }
        
        // Keeps frameIndex valid when the new set has fewer frames; for example, index 5 with 3
        // frames becomes 2.
        if(frames.length <= frameIndex)
        {
            // last frame
            
            frameIndex = frames.length - 1;
        }
    }
    
    /**
     * Set the position of the specified Sprite.
     * 
     * @param spriteid The handle of the sprite whose position
     * should be set.
     * @param x The new x position.
     * @param y The new y position.
     */
    public static final void setPosition(int spriteid, int x, int y)
    {
        Sprite s = (Sprite)AppHost.screen.find(spriteid);
        
        if(null != s)
        {
            s.posX = x;
            s.posY = y;
        }
    }
    
    public boolean handleEvent(CoreEvent event) throws Exception
    {
        // show/hide messages
        
        if(5 == event.eventType)
        {
            switch(event.eventId)
            {
            case 4:
                visible = true;
                break;
            case 5:
                visible = false;
                break;
            }
        }
        // Always reports the event as handled, whatever its type.
        return true;
    }
}
