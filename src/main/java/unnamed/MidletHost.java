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
    void setScreen(int pageId) throws Exception;
    void pause();
    void showMessage(String message);
    void resume();
    /**
     * Returns the text of a bundled file by path.
     */
    String readText(String path);
    /**
     * Reads a property from the application descriptor.
     */
    String getAppProperty(String key);
    void notifyDestroyed();
    void exit();
	
}
