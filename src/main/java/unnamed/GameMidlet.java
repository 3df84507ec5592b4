package unnamed;

import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Base class for a game midlet.
 */
public abstract class GameMidlet extends MIDlet implements MidletHost
{
    /**
     * The display upon which the game is drawn.
     */
    public Display display;
    /**
     * Number of drawing layers.
     */
    public int layerCount;
    /**
     * Frames per second.
     */
    public int frameRate;
    /**
     * Flag reported by <code>usesBackBuffer()</code>.
     */
    public boolean useBackBuffer;
    
    /**
     * Value reported by <code>getKeyRepeatDelay()</code>.
     */
    public int keyRepeatDelay;
    
    /**
     * Value reported by <code>getKeyRepeatInterval()</code>.
     */
    public int keyRepeatInterval;
    
    /**
     * Thread for the canvas game loop.
     */
    public Thread gameThread;
    
    /**
     * Constructor.
     */
    public GameMidlet()
    {
        display = null;
        
        // The static host is set during construction, so readText is available before startApp
        // runs.
        AppHost.midlet = this;
    }
    
    /**
     * Show an error alert with the given text.
     * 
     * @param msg The text to display.
     */
    public final void showError(final String msg)
    {
        if(null != display)
        {
            final Alert alert=new Alert("Error", msg, null, AlertType.ERROR);
            
            alert.setTimeout(Alert.FOREVER);
        
            display.setCurrent(alert);
        }
    }
    
    /**
     * Application start hook.
     * 
     * @throws javax.microedition.midlet.MIDletStateChangeException  
     */
    public final void startApp() throws MIDletStateChangeException
    {
        try
        {
            // On the first start the canvas and display are created; on a resume after pauseApp
            // only a new game thread is started.
            if(null == display)
            {
                // create canvas
                
                AppHost.screen = createCanvas();
                
                gameThread = AppHost.screen.startThread();
                
                display = Display.getDisplay(this);
                display.setCurrent(AppHost.screen);
            }
            else
            {
                gameThread = AppHost.screen.startThread();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();

            // Any startup failure is reported to the platform as a failed state change.
            throw new MIDletStateChangeException("Failed application startup.");
        }
    }
    
    /**
     * Application pause hook.
     */
    public void pauseApp()
    {
        AppHost.screen.pause();
    }
    
    /**
     * Application destroy hook.
     * 
     * @param unconditional Whether the midlet must be destroyed.
     * 
     * @throws javax.microedition.midlet.MIDletStateChangeException  
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        if(null != AppHost.screen)
        {
            AppHost.screen.stop();

            try
            {
                // Waits for the loop to finish after shutdown so that nothing is still drawing
                // once the display is released.
                gameThread.join();
            }
            catch(InterruptedException e)
            {
                //nop
            }
        }
        
        // Clearing display makes a later startApp build the canvas again.
        gameThread = null;
        
        display = null;
    }
    
    /**
     * Memory clean-up hook supplied by the concrete midlet.
     */
    public abstract void collectGarbage();
    
    public final int getLayerCount()
    {
        return layerCount;
    }
    
    public final int getFrameRate()
    {
        return frameRate;
    }
    
    /**
     * Read a text resource.
     * 
     * @param ref The reference to the resource.
     * 
     * @return A string with the contents of the resource.
     */
    public abstract String readText(String ref);
   
    public final boolean usesBackBuffer()
    {
        return useBackBuffer;
    }
    
    public final int getKeyRepeatDelay()
    {
        return keyRepeatDelay;
    }
    
    public final int getKeyRepeatInterval()
    {
        return keyRepeatInterval;
    }
    
    public abstract void stopMusic();
    
    public abstract void playMusic(final String str);
    
    public abstract void stopVibration();
    
    public abstract void vibrate(int length) throws Exception;
    
    public abstract SceneObject createObject(String s) throws Exception;

    public abstract Font getFont();
    
    public abstract int getKeyState(int p0);
    
    public abstract void setCanvas(FullCn c);
    
    public abstract GameCanvas createCanvas() throws Exception;
    
    public abstract SceneObject getPlayer() throws Exception;
}
