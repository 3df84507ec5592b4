/*
 * Runs the app's screen flow: it keeps the current Page, a newest-first history of earlier pages,
 * and the settings and saved-game data, all kept in one record store. load must run first. It
 * assigns id -1, which every static helper uses to find this object, creates or repairs the store,
 * and settles the locale and the more-games mode. onKey and handleEvent turn key codes and menu
 * events into calls to navigate or goBack. These post a CoreEvent and either switch page at once
 * or park the target until pendingCount falls to zero. The posponer flag blocks further input and
 * navigation from the start of a page change until the type 0, id 6 event finishes setting up the
 * new page.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameFlow extends SceneObject
{
    /**
     * True when save slot 4 holds more than the one-byte placeholder. It is set while main.txt is
     * being set up, and menu items 101 and 102 read it to decide whether to ask for confirmation
     * first.
     */
    public static boolean hasSaved = false;
    /**
     * After load this holds only "off", "static" or "wap".
     */
    public static String moreGamesMode;
    public static String moreGamesUri = null;
    /**
     * Set by menu item 108 when the mode is "wap". If it is still set when quit is confirmed on
     * quitmain.txt, the URI is opened and the MIDlet is destroyed.
     */
    private boolean quitToWap = false;
    /**
     * One-byte record used to fill new slots and to mark a slot as empty; a real save is
     * recognised by being longer than one byte.
     */
    public static final byte[] placeholderRecord = {0};

    /**
     * Earlier pages, newest at index 0: showPage pushes to the front and showNextPage pops from
     * the front.
     */
    private Vector history = new Vector();
    public Page page = null;
    /**
     * Count of outstanding holds before a parked page may be shown. navigate and goBack reset it
     * to zero, bumpPending raises it, and type 1, id 1 events lower it.
     */
    private int pendingCount = 0;
    public boolean gameOver = false;
    public boolean running;
    /**
     * Two-step latch: the first matching event only sets it; the second clears it and acts.
     */
    public boolean tapArmed = false;
    /**
     * True while a page change is in progress. onKey, navigate and goBack do nothing until the
     * type 0, id 6 event clears it.
     */
    public boolean posponer = false;
    /**
     * While true on topic.txt, each type 0, id 5 event calls Localizer.reload until that call
     * returns true.
     */
    private boolean introPending = true;
    /**
     * Language code picked in menu group 900; it is applied only when the choice is confirmed.
     */
    private String language = "en";
    /**
     * Set when the device locale does not map to a valid locale index, or when the tap handler
     * sends the user to lss.txt.
     */
    public static boolean firstRun = false;

    public SpriteInfo[] teams = null;
    public ItemInfo[] positions = null;
    public SaveState seasonStats = null;
    public SaveState careerStats = null;
    public GameState schedule = null;
    public SpriteInfo teamOne = null;
    public SpriteInfo teamTwo = null;
    public SaveSettings settings;
    public Vector savedPages = null;
    /**
     * Both tables are set to null by resetOverlay when it releases the GameController.
     */
    public Hashtable overlayTable;
    public Hashtable sessionTable;
    public Vector scratchList = null;

    /**
     * Lets another object hold back a parked page: each call adds one, and each type 1, id 1 event
     * takes one off. When no object with id -1 is found, the call has no effect.
     */
    public static final void bumpPending()
    {
        GameFlow flow = (GameFlow) AppHost.screen.find(-1);
        if (null != flow) flow.pendingCount += 1;
    }

    /**
     * Finds the flow by id -1, the id load assigns. A null name or a missing flow plays nothing.
     */
    public static final void playSound(String string) throws Exception
    {
        if (null != string) {
            GameFlow flow = (GameFlow) AppHost.screen.find(-1);
            // The sound setting has to be 1 for the music to play; any other value keeps it
            // silent.
            if (null != flow && 1 == flow.settings.sound) AppHost.midlet.playMusic(AppHost.midlet.readText(string));
        }
    }

    /**
     * Passes 1000 to the MIDlet's vibrate only while the vibrate setting is 1. If that call
     * throws, the setting is switched to 0, so later calls skip the device.
     */
    public static final void vibrate()
    {
        GameFlow flow = (GameFlow) AppHost.screen.find(-1);
        if (null != flow && 1 == flow.settings.vibrate) {
            try {
                AppHost.midlet.vibrate(1000);
            } catch (Exception exception) {
                flow.settings.vibrate = 0;
            }
        }
    }

    /**
     * Returns whatever find(-1) gives, so callers must allow for null before load has run, as the
     * other helpers do.
     */
    public static final GameFlow current()
    {
        return (GameFlow) AppHost.screen.find(-1);
    }

    /**
     * The settings object is built from mode here; load then tries to fill it from the record
     * store.
     */
    public GameFlow(byte mode)
    {
        settings = new SaveSettings(mode);
    }

    public final void load(TextScanner scanner) throws Exception
    {
        ready = false;
        int locale;
        // Id -1 is the id that bumpPending, playSound, vibrate and current look up.
        id = -1;
        // The starting page has no name, so the first showPage does not push it onto history.
        page = new Page(null, null, true);
        RecordStore root = null;
        try {
            // Opened without create, so a missing store throws; that case is handled the same as a
            // store whose settings fail to load.
            root = RecordStore.openRecordStore("NBALive2006", false);
        } catch (RecordStoreException ex) {
            root = null;
        }
        // The store is rebuilt when it is absent or when settings.load reports failure; an
        // unreadable store is deleted first.
        if (null == root || false == settings.load(root)) {
            if (null != root) {
                root.closeRecordStore();
                RecordStore.deleteRecordStore("NBALive2006");
            }
            // A fresh store gets six one-byte placeholder records
            root = RecordStore.openRecordStore("NBALive2006", true);
            // Record IDs in a new store start at 1, so these become records 1 to 6. Slots 3 and 4
            // start as one byte, which every size check reads as no save.
            root.addRecord(placeholderRecord, 0, placeholderRecord.length);
            root.addRecord(placeholderRecord, 0, placeholderRecord.length);
            root.addRecord(placeholderRecord, 0, placeholderRecord.length);
            root.addRecord(placeholderRecord, 0, placeholderRecord.length);
            root.addRecord(placeholderRecord, 0, placeholderRecord.length);
            root.addRecord(placeholderRecord, 0, placeholderRecord.length);
            // Only on a rebuild is the locale index taken from the device before the default
            // settings are saved.
            Localizer.setLocaleIndex(Localizer.indexOfLocale(Localizer.getDeviceLocale()));
            settings.save(root);
        }
        root.closeRecordStore();
        String locale_name;
        // firstRun ends up false only when the device reports a locale and that locale maps to a
        // valid index; a null or unknown locale sets it true.
        if ((locale_name = Localizer.getDeviceLocale()) != null) {
            if (Localizer.isValidLocaleIndex(locale = Localizer.indexOfLocale(locale_name))) {
                Localizer.setLocaleIndex(locale);
                firstRun = false;
            } else {
                firstRun = true;
            }
        } else {
            firstRun = true;
        }
        if (Localizer.hasValidLocaleIndex()) {
            Localizer.applyCurrentLocale();
        }
        // "wapstatic" resolves to "wap" when a URI is configured, otherwise to "static"
        moreGamesMode = AppHost.midlet.getAppProperty("MoreGames_Impl");
        // Values are compared in lower case. A missing property, or any value other than static,
        // wap or wapstatic, gives "off".
        if (moreGamesMode == null) {
            moreGamesMode = "off";
        } else {
            moreGamesMode = moreGamesMode.toLowerCase();
            if (!moreGamesMode.equals("static") && !moreGamesMode.equals("wap") && !moreGamesMode.equals("wapstatic")) {
                moreGamesMode = "off";
            } else {
                moreGamesUri = AppHost.midlet.getAppProperty("MoreGames_WAP_URI");
                // For example, "wap" with the URI absent or only spaces becomes "off", because
                // trim leaves an empty string.
                if (moreGamesMode.equals("wap") && (moreGamesUri == null || moreGamesUri.trim().equals(""))) {
                    moreGamesMode = "off";
                }
                if (moreGamesMode.equals("wapstatic")) {
                    if (moreGamesUri != null && !moreGamesUri.trim().equals("")) {
                        moreGamesMode = "wap";
                    } else {
                        moreGamesMode = "static";
                    }
                }
            }
        }
        // updateSlide stops the screen as soon as this is cleared by confirming quit.
        running = true;
    }

    public final void onEnter() throws Exception
    {
    }

    /**
     * Polled by the screen; once running is false, the screen is stopped.
     */
    public final void updateSlide() throws Exception
    {
        if (!running) AppHost.screen.stop();
    }

    public boolean onKey(int keyCode) throws Exception
    {
        // The whole chain is skipped while posponer is set, so keys pressed during a page change
        // are dropped. The method always returns false.
        if (!posponer) if ("pause.txt".equals(page.name)) {
            if (-8 == keyCode || -7 == keyCode) {
                AppHost.midlet.stopMusic();
                GameController.releaseLoad();
                goBack();
            }
        } else if ("quit.txt".equals(page.name)) {
            // handleBackKey runs first, so a back key goes back. Keys 8, -6 and 53 (53 is
            // Canvas.KEY_NUM5) release the game controller, drop closing pages from history and
            // return.
            if (handleBackKey(keyCode) && (8 == keyCode || -6 == keyCode || 53 == keyCode)) {
                tapArmed = true;
                resetOverlay();
                trimHistory();
                AppHost.midlet.collectGarbage();
                goBack();
            }
        } else if (!"lss.txt".equals(page.name)) {
            if ("quitmain.txt".equals(page.name)) {
                if (handleBackKey(keyCode) && (8 == keyCode || -6 == keyCode || 53 == keyCode)) {
                    running = false;
                    if (quitToWap) {
                        AppHost.screen.openUrl(moreGamesUri);
                        AppHost.midlet.notifyDestroyed();
                    }
                }
                // Runs after every key on this page, confirming or not, so only a confirming first
                // key exits to the URI.
                quitToWap = false;
            } else if (settings.fromMenu && "topic.txt".equals(page.name)) {
                // Only when the topic page was opened from the tap handler (fromMenu) do these
                // keys jump to main.txt.
                if (-6 == keyCode || 8 == keyCode) showPage(new Page("main.txt", page, false), true);
            } else if (!"main.txt".equals(page.name)) if ("confirm.txt".equals(page.name)) {
                if (-7 == keyCode) {
                    navigate(new Page("main.txt", page, true), true);
                } else if (8 == keyCode || -6 == keyCode || 53 == keyCode) {
                    clearSavedGame();
                    // The saved slot is cleared before leaving. The page's mode decides the
                    // target: mode 1 opens game.txt, any other mode opens exhsel.txt.
                    if (page.mode == 1) navigate(new Page("game.txt", page, true), true); else navigate(new Page("exhsel.txt", page, true), true);
                }
            } else handleBackKey(keyCode);
        }
        return false;
    }

    /**
     * Dispatches on eventType, then on eventId or on param1 as a menu group. It always returns
     * false.
     */
    public boolean handleEvent(CoreEvent event) throws Exception
    {
        switch (event.eventType) {
            case 1:
                switch (event.eventId) {
                    case 1:
                        // Ignored while a page change is in progress with nothing pending. For
                        // example, after two bumpPending calls the first event leaves 1, and the
                        // second reaches 0 and shows the page.
                        if (!posponer || 0 < pendingCount) {
                            pendingCount -= 1;
                            if (0 >= pendingCount) {
                                // goBack leaves pendingPage null, so the flow goes back; navigate
                                // parks a target, so the flow goes forward.
                                if (null == page.pendingPage) showNextPage(); else showPage(page.pendingPage, page.pendingReplace);
                            }
                        }
                        break;
                    case 2:
                        // Shares the latch with the load.txt setup: whichever of the two arrives
                        // second clears tapArmed and leaves the page.
                        if (tapArmed) {
                            tapArmed = false;
                            if (!Localizer.isLoaded()) {
                                firstRun = true;
                                showPage(new Page("lss.txt", page, false), true);
                            } else {
                                // Topic 7 with fromMenu set lets the 8 and -6 keys on topic.txt
                                // jump to main.txt.
                                settings.topic = 7;
                                settings.fromMenu = true;
                                showPage(new Page("topic.txt", page, false), true);
                            }
                        } else tapArmed = true;
                        break;
                    default:
                }
                break;
            case 0:
                switch (event.eventId) {
                    case 0:
                        // Passes false, so closing pages stay in history.
                        showPage(new Page("load.txt", page, true), false);
                        break;
                    case 3:
                        saveSettings();
                        break;
                    case 1:
                        // Sound and vibration are stopped before the settings are written.
                        AppHost.midlet.stopMusic();
                        AppHost.midlet.stopVibration();
                        saveSettings();
                        break;
                    case 4:
                        // Gauge -7 takes its value from param1; each type 0, id 5 event then steps
                        // it.
                        GaugeSprite.setValue(-7, event.param1);
                        GaugeSprite.setMode(-7, 0);
                        break;
                    case 5:
                        GaugeSprite.step(-7);
                        // introPending stays true until a reload succeeds, so later id 5 events
                        // retry.
                        if ("topic.txt".equals(page.name) && introPending) introPending = !Localizer.reload();
                        break;
                    case 6:
                        GaugeSprite.setCount(-7, 0);
                        GaugeSprite.setValue(-7, 1);
                        GaugeSprite.setMode(-7, 1);
                        // The gauge is shown full and repainted, with a quarter-second pause,
                        // before the dialogs are hidden and input is let through again.
                        AppHost.screen.repaint();
                        try {
                            Thread.sleep(250L);
                        } catch (Exception exception) {
                        }
                        Thread.yield();
                        posponer = false;
                        hideDialogs();
                        if ("main.txt".equals(page.name)) {
                            // Returning to main.txt drops the loaded season, stats and schedule.
                            // It also resets the page mode to 0, which points the save helpers at
                            // slot 4.
                            seasonStats = null;
                            careerStats = null;
                            schedule = null;
                            gameOver = false;
                            page.mode = 0;
                            settings.modified = false;
                            RecordStore rstore = RecordStore.openRecordStore("NBALive2006", false);
                            hasSaved = false;
                            // Slot 4 counts as saved only when it holds more than the one-byte
                            // placeholder.
                            if (1 < rstore.getRecordSize(4)) {
                                hasSaved = true;
                                // Enables item 103, which opens game.txt with mode 0, so loadGame
                                // reads slot 4.
                                Bridge.enableItem(100, 103);
                            }
                            rstore.closeRecordStore();
                        } else if ("opts.txt".equals(page.name)) {
                            // Copies the current settings into option items 201 to 205, so the
                            // menu shows the stored values.
                            Bridge.setItemValue(200, 201, new Integer(settings.quarterLength));
                            Bridge.setItemValue(200, 202, new Integer(settings.level));
                            Bridge.setItemValue(200, 203, new Integer(settings.rules));
                            Bridge.setItemValue(200, 204, new Integer(settings.sound));
                            Bridge.setItemValue(200, 205, new Integer(settings.vibrate));
                        } else if ("pause.txt".equals(page.name)) {
                            Bridge bridge = (Bridge) AppHost.screen.find(500);
                            // When the group 500 menu is not on screen, the pause script is
                            // reloaded so the two setItemValue calls below have targets.
                            if (bridge == null) {
                                AppHost.screen.clear();
                                AppHost.screen.loadScript(page.getScriptPath());
                            }
                            Bridge.setItemValue(500, 505, new Integer(settings.sound));
                            Bridge.setItemValue(500, 506, new Integer(settings.vibrate));
                        } else if ("load.txt".equals(page.name)) {
                            // Shares tapArmed with the type 1, id 2 handler; the second of the two
                            // events moves on to lss.txt.
                            if (tapArmed) {
                                tapArmed = false;
                                showPage(new Page("lss.txt", page, false), true);
                            } else tapArmed = true;
                        } else if ("game.txt".equals(page.name)) {
                            FrameLoader.clearImages();
                        }
                        // Reselects the item remembered in page.group and page.event, if any.
                        notifyPage();
                        break;
                    default:
                }
                break;
            case 2:
                if (0 == event.eventId) {
                    Sprite sprite = (Sprite) event.object1;
                    // Picks each side's frame set from the schedule mode. For example, with
                    // teamOne.id 4 and teamTwo.id 9, mode 1 gives -6101 frame set 34 and -6201
                    // frame set 9; any other mode swaps them. schedule must be non-null here.
                    if (-6101 == sprite.id) {
                        if (1 == schedule.mode && null != teamOne) {
                            sprite.frameSetId = 30 + teamOne.id;
                        } else if (null != teamTwo) sprite.frameSetId = teamTwo.id;
                    } else if (-6201 == sprite.id) {
                        if (1 == schedule.mode && null != teamTwo) {
                            sprite.frameSetId = teamTwo.id;
                        } else if (null != teamOne) sprite.frameSetId = 30 + teamOne.id;
                    }
                }
                break;
            case 4:
                // param1 names the menu group. eventId 2 acts on a chosen item, 3 on a changed
                // value and 0 on a focus change.
                if (100 == event.param1) {
                    if (2 == event.eventId) {
                        // group and event are remembered so notifyPage can select the same item
                        // when this page is shown again.
                        page.group = event.param1;
                        page.event = event.param2;
                        switch (event.param2) {
                            case 101:
                                page.mode = 1;
                                // Without a save, the slot is cleared and the game starts; with a
                                // save, confirm.txt asks first. Mode 1 is what confirm.txt later
                                // checks.
                                if (!hasSaved) {
                                    clearSavedGame();
                                    navigate(new Page("game.txt", page, true), true);
                                } else {
                                    navigate(new Page("confirm.txt", page, true), true);
                                }
                                break;
                            case 102:
                                if (!hasSaved) {
                                    clearSavedGame();
                                    navigate(new Page("exhsel.txt", page, true), false);
                                } else {
                                    navigate(new Page("confirm.txt", page, true), false);
                                }
                                break;
                            case 103:
                                page.mode = 0;
                                navigate(new Page("game.txt", page, false), true);
                                break;
                            case 104:
                                // A seasonTeam of -1 means no team has been picked, so the
                                // selection page comes first.
                                if (-1 == settings.seasonTeam) {
                                    navigate(new Page("seasel.txt", page, true), false);
                                } else {
                                    navigate(new Page("seas.txt", page, false), true);
                                }
                                break;
                            case 105:
                                navigate(new Page("opts.txt", page, true), false);
                                break;
                            case 106:
                                navigate(new Page("help.txt", page, true), false);
                                break;
                            case 107:
                                settings.topic = 7;
                                settings.fromMenu = false;
                                navigate(new Page("topic.txt", page, true), false);
                                break;
                            case 108:
                                // In "wap" mode the item leads to the quit prompt that opens the
                                // URI; otherwise it shows topic 8.
                                if (moreGamesMode.equals("wap")) {
                                    quitToWap = true;
                                    navigate(new Page("quitmain.txt", page, true), false);
                                } else {
                                    settings.topic = 8;
                                    settings.fromMenu = false;
                                    navigate(new Page("topic.txt", page, true), false);
                                }
                                break;
                            case 109:
                                navigate(new Page("quitmain.txt", page, true), false);
                            default:
                                break;
                        }
                    }
                } else if (200 == event.param1) {
                    if (3 == event.eventId) {
                        page.group = event.param1;
                        // Any value change in group 200 records item 201 as the one to reselect.
                        page.event = 201;
                        switch (event.param2) {
                            case 201:
                                settings.quarterLength = (byte) event.param3;
                                break;
                            case 203:
                                settings.rules = (byte) event.param3;
                                break;
                            case 204:
                                byte previousSound = settings.sound;
                                settings.sound = (byte) event.param3;
                                // The intro plays only on a switch from 0 to 1; setting 0 stops
                                // the music.
                                if (1 == event.param3 && 0 == previousSound) {
                                    playSound("intro.mid");
                                } else if (0 == event.param3) {
                                    AppHost.midlet.stopMusic();
                                }
                                break;
                            case 205:
                                byte previousVibrate = settings.vibrate;
                                settings.vibrate = (byte) event.param3;
                                // vibrate() acts only when the new value is 1, so switching
                                // vibration on gives a buzz and switching it off is silent.
                                if (previousVibrate != settings.vibrate) {
                                    vibrate();
                                }
                            default:
                                break;
                            case 202:
                                settings.level = (byte) event.param3;
                                break;
                        }
                        break;
                    } else if (2 == event.eventId) {
                        page.group = event.param1;
                        page.event = event.param2;
                        if (event.param2 == 206) {
                            navigate(new Page("lss.txt", page, true), false);
                        }
                    } else if (0 == event.eventId) {
                        // Focus on item 206 activates object 22; focus on any other item
                        // deactivates it.
                        if (event.param2 == 206) {
                            SceneObject.setActive(22, true);
                        } else {
                            SceneObject.setActive(22, false);
                            break;
                        }
                    }
                } else if (400 == event.param1) {
                    if (2 == event.eventId) {
                        page.group = event.param1;
                        page.event = event.param2;
                        // Topics are numbered from 400, so item 403 selects topic 3.
                        settings.topic = (byte) (event.param2 - 400);
                        settings.fromMenu = false;
                        navigate(new Page("topic.txt", page, true), false);
                    }
                } else if (500 == event.param1) {
                    if (0 == event.eventId) {
                        // Object 15 must exist whenever this group is shown, since it is
                        // dereferenced. The text is hidden while focus is on the sound or vibrate
                        // item.
                        SceneObject text = (FontTextSprite) AppHost.screen.find(15);
                        if (event.param2 == 505 || event.param2 == 506) {
                            text.visible = false;
                        } else {
                            text.visible = true;
                        }
                    }
                    if (2 == event.eventId) {
                        page.group = event.param1;
                        page.event = event.param2;
                        switch (event.param2) {
                            // Item 501 does the same as a back key on pause.txt.
                            case 501:
                                AppHost.midlet.stopMusic();
                                GameController.releaseLoad();
                                goBack();
                                break;
                            case 503:
                                navigate(new Page("stats.txt", page, true), false);
                                break;
                            case 504:
                                navigate(new Page("roster.txt", page, true), false);
                                break;
                            case 507:
                                navigate(new Page("help.txt", page, true), false);
                                break;
                            case 508:
                                navigate(new Page("quit.txt", page, true), false);
                                break;
                            default:
                                break;
                        }
                    } else if (3 == event.eventId) {
                        page.group = event.param1;
                        page.event = event.param2;
                        // With eventId 3, item 507 sets the control scheme; with eventId 2, the
                        // same id opens help.
                        switch (event.param2) {
                            case 505:
                                byte previousSound = settings.sound;
                                settings.sound = (byte) event.param3;
                                if (1 == event.param3 && 0 == previousSound) {
                                    playSound("intro.mid");
                                } else if (0 == event.param3) {
                                    AppHost.midlet.stopMusic();
                                }
                                break;
                            case 506:
                                byte previousVibrate = settings.vibrate;
                                settings.vibrate = (byte) event.param3;
                                if (previousVibrate != settings.vibrate) {
                                    vibrate();
                                }
                            default:
                                break;
                            case 507:
                                settings.controlScheme = (byte) event.param3;
                                break;
                        }
                    }
                } else if (700 == event.param1) {
                    if (2 == event.eventId) {
                        page.group = event.param1;
                        page.event = event.param2;
                        // Season events begin at 701, so 701 maps to season 0. A value of -1 in
                        // settings.seasonTeam means none has been picked yet; case 104 checks for it.
                        settings.seasonTeam = (byte) (event.param2 - 701);
                        navigate (new Page("seas.txt", page, false), true);
                    }
                } else if (800 == event.param1) {
                    if (2 == event.eventId) {
                        page.group = event.param1;
                        page.event = event.param2;
                        // Division events begin at 801, so 801 maps to division 0.
                        settings.division = (byte) (event.param2 - 801);
                        navigate (new Page("seastd.txt", page, true), false);
                    }
                } else if (1100 == event.param1) {
                    if (1100 == event.param1) if (2 == event.eventId) {
                        page.group = event.param1;
                        page.event = event.param2;
                        // Round events begin at 1101, so 1101 maps to round 0.
                        settings.playoffRound = (byte) (event.param2 - 1101);
                        navigate (new Page("seapwk.txt", page, true), false);
                    }
                } else if (900 == event.param1) {
                    if (2 == event.eventId) {
                        AppHost.midlet.stopMusic();
                        // The picked code is applied, and the topic reload and position data are
                        // redone by reloading through load.txt.
                        Localizer.setLocaleIndex (Localizer.indexOfLocale(language));
                        Localizer.applyCurrentLocale();
                        introPending = true;
                        // The position names are read again (load.txt) in the new language.
                        positions = null;
                        navigate(new Page("load.txt", page, false), true);
                    } else if (0 == event.eventId) {
                        switch (event.param2) {
                            // Banner 13 shows the "next" label in the chosen language. Any other
                            // item falls back to English.
                            case 901:
                                language = "en";
                                ((Banner) AppHost.screen.find(13)).setText("NEXT");
                                break;
                            case 902:
                                language = "fr";
                                ((Banner) AppHost.screen.find(13)).setText("SUIVANT");
                                break;
                            case 903:
                                language = "it";
                                ((Banner) AppHost.screen.find(13)).setText("AVANTI");
                                break;
                            case 904:
                                language = "de";
                                ((Banner) AppHost.screen.find(13)).setText("WEITER");
                                break;
                            case 905:
                                language = "es";
                                ((Banner) AppHost.screen.find(13)).setText("SIGUIENTE");
                                break;
                            default:
                                language = "en";
                                ((Banner) AppHost.screen.find(13)).setText("NEXT");
                        }
                    }
                }
                break;
            case 1000:
                // At the end of a game the controller is released and the save slot cleared, so
                // the finished game cannot be resumed, before results are shown.
                if (0 == event.eventId) {
                    gameOver = true;
                    resetOverlay();
                    AppHost.midlet.collectGarbage();
                    clearSavedGame();
                    navigate(new Page("results.txt", page, true), true);
                }
                break;
            default:
        }
        return false;
    }

    /**
     * big picks sprite -61, otherwise -60. The frames come from readText of uri plus ".png", for
     * example "logo" becomes "logo.png". A missing sprite is skipped.
     */
    public final void showIcon(boolean big, String uri) throws IOException
    {
        int id = big ? -61 : -60;
        StringBuffer buffer;
        Sprite sprite = (Sprite) AppHost.screen.find(id);
        if (null != sprite) {
            (buffer = (new StringBuffer(uri))).append(".png");
            sprite.setFrames(AppHost.midlet.readText(buffer.toString()), 0);
        }
    }

    /**
     * Removes closing pages from the front only, stopping at the first page that is not closing.
     * For example, [A closing, B closing, C open, D closing] becomes [C, D].
     */
    public final void trimHistory()
    {
        boolean done = false;
        while ((0 < history.size()) && (done == false)) {
            Page f = (Page) history.elementAt(0);
            if (f.closing) history.removeElementAt(0);
            else done = true;
        }
    }

    /**
     * Ignored while another change is in progress. flag is handed to showPage, where true trims
     * closing pages from history.
     */
    public final void navigate(Page next, boolean flag) throws Exception
    {
        if (!posponer) {
            posponer = true;
            pendingCount = 0;
            // If pendingCount is still zero right after the post, nothing has asked to hold the
            // change, so the page is shown now. Otherwise the target is parked on the current
            // page.
            AppHost.screen.post(new CoreEvent(1, 0));
            if (0 >= pendingCount) {
                showPage(next, flag);
            } else {
                page.pendingPage = next;
                page.pendingReplace = flag;
            }
        }
    }

    public final void goBack() throws Exception
    {
        if (!posponer) {
            posponer = true;
            // Returns only when history has a page; pendingPage is cleared so the type 1, id 1
            // handler goes back rather than forward.
            if (0 < history.size()) {
                page.pendingPage = null;
                pendingCount = 0;
                AppHost.screen.post(new CoreEvent(1, 0));
                if (0 >= pendingCount) showNextPage();
            }
        }
    }

    /**
     * The store must already exist, and all five objects must be non-null. Settings are written
     * along with the game data.
     */
    public final void saveGame() throws RecordStoreException, IOException
    {
        RecordStore rstore = null;
        try {
            rstore = RecordStore.openRecordStore("NBALive2006", false);
            settings.save(rstore);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // This write order must match the read order in loadGame.
            schedule.write(out);
            seasonStats.write(out);
            careerStats.write(out);
            teamOne.write(out);
            teamTwo.write(out);
            byte[] data = bytes.toByteArray();
            // Slot choice: page mode 2 writes record 3, any other mode writes record 4. loadGame
            // and clearSavedGame use the same rule, so the three must stay in step.
            rstore.setRecord(2 == page.mode ? 3 : 4, data, 0, data.length);
            out.close();
        } finally {
            if (null != rstore) rstore.closeRecordStore();
        }
    }

    public final boolean loadGame() throws RecordStoreException, IOException
    {
        boolean loaded = false;
        RecordStore rstore = null;
        try {
            rstore = RecordStore.openRecordStore("NBALive2006", false);
            byte[] record;
            // A slot of one byte or less is the placeholder and loads nothing, returning false.
            if (null != (record = rstore.getRecord(2 == page.mode ? 3 : 4)) && 1 < record.length) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                (schedule = new GameState((byte) 0, (byte) 0)).read(in);
                (seasonStats = new SaveState()).read(in);
                (careerStats = new SaveState()).read(in);
                // The team array is passed in, so teams should be filled before loading.
                teamOne = SpriteInfo.read(in, teams);
                teamTwo = SpriteInfo.read(in, teams);
                in.close();
                loaded = true;
            }
        } catch (InvalidRecordIDException exception) {
            return false;
        } finally {
            if (null != rstore) rstore.closeRecordStore();
        }
        return loaded;
    }

    public final void saveSettings() throws RecordStoreException, IOException
    {
        RecordStore rstore = RecordStore.openRecordStore("NBALive2006", false);
        settings.save(rstore);
        rstore.closeRecordStore();
    }

    /**
     * The outgoing page is pushed only when it has a name. showDialogs sets posponer, which holds
     * input until the new page reports id 6.
     */
    private void showPage (Page other, boolean flag) throws Exception
    {
        AppHost.screen.clear();
        if (null != page.name) {
            history.insertElementAt(page, 0);
            page.pendingPage = null;
        }
        if (flag) trimHistory();
        page = other;
        showDialogs();
        AppHost.screen.loadScript(page.getScriptPath());
    }

    /**
     * While a GameController (id -9999) exists and no game.txt page is in history, the flow
     * returns to the controller's current page and leaves history as it is. Otherwise the newest
     * page is popped.
     */
    private synchronized void showNextPage() throws Exception
    {
        if (0 < history.size()) {
            Page scan = (Page) history.elementAt(0);
            boolean gameInHistory = false;
            for (int index = 0; index < history.size(); index++) {
                if ("game.txt".equals(((Page) history.elementAt(index)).name)) {
                    gameInHistory = true;
                    break;
                }
            }
            GameController interceptor = (GameController) AppHost.screen.find(-9999);
            if (gameInHistory == false && null != interceptor) {
                scan = interceptor.currentPage;
            } else history.removeElementAt(0);
            AppHost.screen.clear();
            page = scan;
            // game.txt is not loaded as a script. Instead, a CoreEvent(0, 6, ...) carrying
            // readText("game.txt") is dispatched.
            if ("game.txt".equals(page.name)) AppHost.screen.dispatch(new CoreEvent(0, 6, AppHost.midlet.readText("game.txt")));
            else {
                showDialogs();
                AppHost.screen.loadScript(page.getScriptPath());
            }
        }
    }

    /**
     * Deactivates objects -2 to -8, resetting gauge -7's mode before it is hidden; showDialogs is
     * the reverse.
     */
    public final void hideDialogs()
    {
        SceneObject.setActive(-2, false);
        SceneObject.setActive(-3, false);
        SceneObject.setActive(-4, false);
        SceneObject.setActive(-5, false);
        SceneObject.setActive(-6, false);
        GaugeSprite.setMode(-7, 0);
        SceneObject.setActive(-7, false);
        SceneObject.setActive(-8, false);
    }

    /**
     * Also sets posponer, so input waits for the type 0, id 6 event that calls hideDialogs.
     */
    private void showDialogs()
    {
        posponer = true;
        SceneObject.setActive(-2, true);
        SceneObject.setActive(-3, true);
        SceneObject.setActive(-4, true);
        SceneObject.setActive(-5, true);
        SceneObject.setActive(-6, true);
        SceneObject.setActive(-7, true);
        SceneObject.setActive(-8, true);
    }

    private void notifyPage() throws Exception
    {
        // Acts only when both group and event are zero or above.
        if (-1 < page.group && -1 < page.event) Bridge.selectItem(page.group, page.event);
    }

    /**
     * Returns false after going back on -8 or -7, and true for any other key so callers can test
     * their own keys.
     */
    public final boolean handleBackKey(int keyCode) throws Exception
    {
        if (-8 == keyCode || -7 == keyCode) {
            goBack();
            return false;
        }
        return true;
    }

    /**
     * tapArmed is cleared even when no controller exists.
     */
    private void resetOverlay() throws Exception
    {
        GameController controller = (GameController) AppHost.screen.find(-9999);
        if (null != controller) {
            overlayTable = null;
            sessionTable = null;
            AppHost.screen.release(controller, true);
        }
        tapArmed = false;
    }

    /**
     * Overwrites the slot picked by page mode (2 for slot 3, any other for slot 4) with the
     * one-byte placeholder, so the size checks see no save.
     */
    public final void clearSavedGame() throws RecordStoreException
    {
        RecordStore rstore = RecordStore.openRecordStore("NBALive2006", false);
        rstore.setRecord(2 == page.mode ? 3 : 4, placeholderRecord, 0, 1);
        rstore.closeRecordStore();
    }
}
