/*
 * Adapts the shared midlet host to this game. The constructor sets frame, layer and key-repeat
 * values, createObject turns type tags into scene objects, and getKeyState folds raw key codes
 * into the game's key values. Music and vibration calls go through this class, and playMusic stops
 * any current clip before starting another on a single lazily built MusicPlayer. readText turns a
 * bare file name into the resource path the loaders read from. pauseApp calls resetState, which
 * clears the pending list and re-enables music.
 */
package ex;

import com.hellomoto.fullscreen.FullCn;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AlternatingKeyAction;
import unnamed.Banner;
import unnamed.BgColorSprite;
import unnamed.BoardAction;
import unnamed.Bridge;
import unnamed.Countdown;
import unnamed.CountdownView;
import unnamed.DataLoader;
import unnamed.DebugOverlay;
import unnamed.DivisionScreen;
import unnamed.ExhibitionMan;
import unnamed.FontSprite;
import unnamed.FontTextSprite;
import unnamed.Field;
import unnamed.Ball;
import unnamed.Commentary;
import unnamed.AppHost;
import unnamed.GameCanvas;
import unnamed.GameController;
import unnamed.GameLoader;
import unnamed.GameMidlet;
import unnamed.GameContext;
import unnamed.GaugeSprite;
import unnamed.ImageItem;
import unnamed.KeyPad;
import unnamed.LabelItem;
import unnamed.MatchResultScreen;
import unnamed.MenuSlide;
import unnamed.MusicPlayer;
import unnamed.QuickStartLoader;
import unnamed.Racer;
import unnamed.RosterScreen;
import unnamed.Scoreboard;
import unnamed.SeasonLoader;
import unnamed.SeasonRosterManHeavy;
import unnamed.SeasonStatManHeavy;
import unnamed.SelectItem;
import unnamed.SetRosterMan;
import unnamed.SceneObject;
import unnamed.SplashMan;
import unnamed.Sprite;
import unnamed.StatMan;
import unnamed.StateItem;
import unnamed.StatTable;
import unnamed.TeamController;
import unnamed.TextScanner;
import unnamed.TiledImage;
import unnamed.TopicsLoader;
import unnamed.ValueScreen;

public class NBALiveSE710 extends GameMidlet
{
	/**
	 * When false, playMusic returns at once; resetState sets it back to true.
	 */
	private boolean canPlayMusic;
	/**
	 * Emptied on pause by resetState and set to null in destroyApp.
	 */
	private Vector pendingItems;
    
    private Font font;
    
    private MusicPlayer music;
    
	/**
	 * Sets the GameMidlet frame, layer, back-buffer and key-repeat values; the font is fetched
	 * once here so getFont returns the same instance each time.
	 */
	public NBALiveSE710()
	{
		layerCount = 12;
        frameRate = 15;
        useBackBuffer = true;
        keyRepeatDelay = 500;
        keyRepeatInterval = 100;
        
        this.font = Font.getFont(
            Font.FACE_PROPORTIONAL,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL
        );
        
        this.pendingItems = new Vector();
        
    	this.canPlayMusic = true;
	}
        
    /**
     * Returns -1 while no screen exists. Codes -6 and -7, and any code above 12, are kept as they
     * are; other codes are passed through the screen's getGameAction. If the result is 0 or above
     * 12, the switch below remaps the raw code, so 20 becomes 8 and 22 becomes -6. Codes -6 and -7
     * never reach the switch because neither is 0 or above 12.
     */
    public final int getKeyState(int keyState) 
    {
        int compare = -1;
        if (null != AppHost.screen)
        {
            if ((keyState == -6)
                || (keyState == -7))
            {
                compare = keyState;
            }
            else
            {
                if (12 < keyState)
                {
                    compare = keyState;
                }
                else
                {
                    compare = AppHost.screen.getGameAction(keyState);
                }
            }

            if (0 == compare
                || 12 < compare)
            {
                // 23 and -8 give -8, and 21 and 22 give -7 and -6. Any code not listed keeps its
                // own value, so a key with no game action still reports its raw code.
                switch (keyState)
                {
                    case -8:
                    case 23:
                    {
                        compare = -8;
                    }
                    break;
                    case -7:
                    case 22:
                    {
                        compare = -6;
                    }
                    break;
                    case -6:
                    case 21:
                    {
                        compare = -7;
                    }
                    break;
                    case 20:
                    {
                        compare = 8;
                    }
                    break;
                    default:
                    {
                        compare = keyState;
                    }
                    break;
                }
            }
        }
        return (compare);
    } // End method.
	
    /**
     * Builds the game context with the byte argument 0 and loads it with a null scanner instead of
     * script text.
     */
    public final SceneObject getPlayer() throws Exception
    {
    	GameContext flow;
      	
		flow = new GameContext((byte) 0);
		flow.load((TextScanner) null);
		return (flow);
    } // End method.
    
    public final GameCanvas createCanvas() throws Exception
    {
    	GameCanvas settings;
    	
    	settings = new GameCanvas(this);
    	return (settings);
    } // End method.
    
    /**
     * Puts the given canvas into full-screen mode so it covers the whole display.
     */
    public final void setCanvas(FullCn saved)
    {
        saved.setFullScreenMode(true);
    } // End method.
    
    public final Font getFont()
    {
    	return (this.font);
    } // End method.
	
	/**
	 * Each tag maps to a fresh instance, and the tag need not match the class name: "co.Color"
	 * gives a ValueScreen and "mn.RosterMan" an AlternatingKeyAction. Look a tag up here rather
	 * than guess from it. Matching is exact and case-sensitive, and a null tag matches nothing and
	 * reaches the exception below.
	 */
	public final SceneObject createObject(String type) throws Exception
	{
		SceneObject object;
		
		if ("co.BgColor".equals(type))
		{
			object = new BgColorSprite(); 
		}
		else if ("co.Color".equals(type))
		{
			object = new ValueScreen();
		}
		else if ("co.Font".equals(type))
		{
			object = new FontSprite();
		}
		else if ("co.FontText".equals(type))
		{
			object = new FontTextSprite();
		}
		else if ("co.FrameRate".equals(type))
		{
			object = new DebugOverlay(); 
		}
		else if ("co.Gauge".equals(type))
		{
			object = new GaugeSprite(); 
		}
		else if ("co.Rect".equals(type))
		{
			object = new ImageItem();
		}
		else if ("co.Sprite".equals(type))
		{
			object = new Sprite();
		}
		else if ("co.Text".equals(type))
		{
			object = new Banner(); 
		}
		else if ("co.TileSprite".equals(type))
		{
			object = new TiledImage(); 
		}
		else if ("co.Timer".equals(type))
		{
			object = new Countdown(); 
		}
		else if ("fm.Form".equals(type))
		{
			object = new Bridge();
		}
		else if ("fm.LabelItem".equals(type))
		{
			object = new LabelItem();
		}
		else if ("fm.Table".equals(type))
		{
			object = new StatTable();
		}
		else if ("fm.SelectItem".equals(type))
		{
			object = new SelectItem();
		}
		else if ("fm.StateItem".equals(type))
		{
			object = new StateItem(); 
		}
		else if ("fm.ScrollBar".equals(type))
		{
			object = new CountdownView();
		}
		else if ("ex.DataLoader".equals(type))
		{
			object = new DataLoader();
		}
		else if ("ex.Input7400".equals(type))
		{
			object = new KeyPad();
		}
		else if ("ex.GameLoaderHeavy".equals(type))
		{
			object = new GameLoader();
		}
		else if ("ex.MenuSlide".equals(type))
		{
			object = new MenuSlide();
		}
		else if ("ex.QuickStartLoader".equals(type))
		{
			object = new QuickStartLoader();
		}
		else if ("ex.SeasonLoader".equals(type))
		{
			object = new SeasonLoader();
		}
		else if ("gm.Ball".equals(type))
		{
			object = new Ball();
		}
		else if ("gm.Field".equals(type))
		{
			object = new Field();
		}
		else if ("gm.Game".equals(type))
		{
			object = new GameController();
		}
		else if ("gm.Player".equals(type))
		{
			object = new Racer();
		}
		else if ("gm.Team".equals(type))
		{
			object = new TeamController();
		}
		else if ("gm.Commentary".equals(type))
		{
			object = new Commentary(); 
		}
		else if ("gm.Scoreboard".equals(type))
		{
			object = new Scoreboard();
		}
		else if ("mn.ExhibitionMan".equals(type))
		{
			object = new ExhibitionMan();
		}
		else if ("mn.ResultManHeavy".equals(type))
		{
			object = new MatchResultScreen(); 
		}
		else if ("mn.RosterMan".equals(type))
		{
			object = new AlternatingKeyAction();
		}
		else if ("mn.SeasonPlayoffMan".equals(type))
		{
			object = new BoardAction();
		}
		else if ("mn.SeasonResultMan".equals(type))
		{
			object = new RosterScreen();
		}
		else if ("mn.SeasonRosterManHeavy".equals(type))
		{
			object = new SeasonRosterManHeavy();
		}
		else if ("mn.SeasonStandingMan".equals(type))
		{
			object = new DivisionScreen();
		}
		else if ("mn.SeasonStatManHeavy".equals(type))
		{
			object = new SeasonStatManHeavy();
		}
		else if ("mn.SetRosterMan".equals(type))
		{
			object = new SetRosterMan();
		}
		else if ("mn.SplashMan".equals(type))
		{
			object = new SplashMan();
		}
		else if ("mn.StatMan".equals(type))
		{
			object = new StatMan();
		}
		else if ("mn.TopicMan".equals(type))
		{
			object = new TopicsLoader();
		}
		else
		{
			// An unknown tag throws ClassNotFoundException naming the tag, so a misspelled type
			// stops the caller's load instead of yielding null.
			throw (new ClassNotFoundException(
				"Unable to make object: " + type
			));
		}
		
		return (object);
	} // End method.
	
	/**
	 * Vibrates the display for the given length. A length of 0, as in stopVibration, stops any vibration
	 * in progress.
	 */
	public final synchronized void vibrate(int length)
	{
        super.display.vibrate(length);
	} // End method.
	
	public final synchronized void stopVibration()
	{
        super.display.vibrate(0);
	} // End method.
	
	/**
	 * Does nothing while music is disabled. Otherwise it stops the current clip, creates the
	 * player on first use and reuses it afterward, then loads and starts the named file.
	 */
	public final synchronized void playMusic(String fileName)
	{
		if (!this.canPlayMusic)
		{
			 return;
		}
				
		stopMusic();
        
        if (null == this.music)
        {
            this.music = new MusicPlayer();
        }
        
        // A failure in either load or start is swallowed after stopping, so a bad or missing clip
        // leaves the game silent rather than ending it.
        try
        {
            this.music.load(fileName);
            this.music.start();
        }
        catch (Exception exception)
        {
			// Stop whatever may have started.
			stopMusic();
        }
	} // End method.
	
	/**
	 * Does nothing before the player exists. A MediaException from stop is ignored, so callers
	 * never see one.
	 */
	public final void stopMusic()
	{
        if (null != this.music)
        {
            try
            {
                this.music.stop();
            }
            catch (MediaException exception)
            {
                // Nothing else to do.
            }
        }
        
	} // End method.
    
    /**
     * Only builds the path and reads nothing: "Teams.txt" becomes "/Teams.txt", a name at the root
     * of the application's resources.
     */
    public final String readText(String name)
    {
        return ("/" + name);
    }
      
	/**
	 * Asks the VM to collect garbage; QuickStartLoader calls this after loading match data.
	 */
	public final void collectGarbage() 
	{
        System.gc();
	} // End method.
	
    /**
     * Drops the pending list, tells the platform the midlet is destroyed, then runs the base
     * destroyApp.
     */
    public final void destroyApp(boolean flag)throws MIDletStateChangeException
    {
        this.pendingItems = null;
		((MIDlet)this).notifyDestroyed();
        super.destroyApp(flag);
    }

    /**
     * Resets local state before the base class handles the pause.
     */
    public final void pauseApp()
    {
    	resetState();
    	super.pauseApp();
    } // End method.

	/**
	 * Empties the pending list and turns music back on, so playMusic works again after a resume.
	 */
	private void resetState()
	{
        this.pendingItems.removeAllElements();
    	this.canPlayMusic = true;
	}
}
