/*
 * Declares what the game takes from its host MIDlet: layer, frame-rate and key-repeat settings,
 * key state, and canvas and object creation. It also covers the font, vibration, music, resource
 * paths, application properties, garbage collection and shutdown. GameLoader, for one, reads its
 * text files through readText.
 */
package unnamed;

import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Font;

public interface MidletHost {

    /**
     * Number of drawing layers.
     */
    int getLayerCount();
    int getFrameRate();
    boolean usesBackBuffer();
    int getKeyRepeatDelay();
    int getKeyRepeatInterval();
    void showError(String message);
    int getKeyState(int flag);
    SceneObject getPlayer() throws Exception;
    GameCanvas createCanvas() throws Exception;
    void setCanvas(FullCn canvas);
    Font getFont();
    SceneObject createObject(String name) throws Exception;
    void vibrate(int length) throws Exception;
    void stopVibration();
    void playMusic(String fileName);
    void stopMusic();
    /**
     * Returns the resource path of a bundled file, "/" + name.
     */
    String readText(String path);
    String getAppProperty(String key);
    void notifyDestroyed();
    void collectGarbage();
	
}
