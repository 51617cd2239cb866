/*
 * Holds static width settings and picks them by mode or index. applySetting, setScreenMode and
 * selectMap write defaultWidth or activeWidth. The getters read the running game's screen state
 * first and fall back to the stored values only when no screen exists. setScreenMode and selectMap
 * store a width and also write their index into the screen state, so both lookups agree. The
 * save-file check first makes sure the base directory exists.
 */
package app.config;

import app.core.Game;
import app.config2.AppDirectory;

import java.io.File;

/**
 * Shared configuration values and runtime settings for the game.
 */
public class GameConfig {

    public static final int MODE_ONE = 1;

    public static final int MODE_TWO = 2;

    public static final int MODE_THREE = 3;

    public static final int MODE_FOUR = 4;


    /**
     * Indexed by the screen state's index in getScreenWidth and by mode in setScreenMode; with
     * four entries, valid indices are 0 to 3.
     */
    public static final int[] screenWidths = { 317, 562, 634, 717 };

    /**
     * Indexed by the screen state's mapIndex in getCurrentWidth and by the index given to
     * selectMap.
     */
    public static final int[] mapWidths = { 474, 508, 562, 718 };

    /**
     * Returned by getScreenWidth only while the game has no screen.
     */
    private static int defaultWidth = 562;

    /**
     * Returned by getCurrentWidth while no screen exists, and the only value isWide tests.
     */
    private static int activeWidth = 508;

    /** The sound's volume that the opened profile picks. */
    public static int volume = 2;

    public static boolean debugEnabled = false;

    public static int[] unlockFlags = { 1, 1, 1, 1, 1 };

    public static int[] speedLevels = { 317, 474, 562, 634 };

    public static int[] stageWidths = { 474, 508, 602 };
    /** Name of the save file checked by {@link #hasSaveFile()}. */
    public static final String saveFileName = "content.dat";

    public static void onInit() {
    }

    public static void onReset() {

    }

    /**
     * Applies a setting value: setting 1 sets the active width, setting 4 sets the default width.
     */
    public static void applySetting(int setting, int value) {
        // Only MODE_ONE and MODE_FOUR change anything; other settings, such as MODE_TWO, return
        // without effect.
        switch (setting) {
            case MODE_ONE:
                setActiveWidth(value);
                return;

            case MODE_FOUR:
                setDefaultWidth(value);
                return;

            default:

                return;
        }

    }

    /**
     * Sets the sound's volume; nothing in the client plays sound yet.
     */
    public static void applyVolume(int volume) {
        GameConfig.volume = volume;
    }

    /**
     * Sets the default game width.
     */
    public static void setDefaultWidth(int defaultWidth) {
        GameConfig.defaultWidth = defaultWidth;
    }

    public static int getScreenWidth() {
        // The screen's state index wins over defaultWidth; for example, index 2 gives 634.
        if (Game.getInstance().screen != null) {
            return screenWidths[Game.getInstance().screen.state.index];
        }
        return defaultWidth;
    }

    public static boolean isWide() {
        // Tests the stored activeWidth, not the screen's mapIndex, so the initial 508 is not wide
        // while 562 and 718 are.
        return activeWidth >= 562;
    }

    public static int getCurrentWidth() {
        if (Game.getInstance().screen != null) {
            return mapWidths[Game.getInstance().screen.state.mapIndex];
        }
        return activeWidth;
    }

    public static void setActiveWidth(int width) {
        if (activeWidth != width)
            activeWidth = width;
    }

    public static int getWidthForMode(int mode) {

        // Modes two and three give a fixed 602, and any unknown mode gives 562.
        switch (mode) {
            case MODE_ONE:
                return GameConfig.getCurrentWidth();
            case MODE_TWO:
                return 602;
            case MODE_THREE:
                return 602;
            case MODE_FOUR:
                return getScreenWidth();
            default:
                return 562;
        }
    }

    public static void setScreenMode(int mode) {
        // Any index of 4 or more becomes 0, so mode 7 selects 317.
        if (mode >= screenWidths.length)
            mode = 0;

        setDefaultWidth(screenWidths[mode]);

        // Each link is null-checked so this can run before the game or its screen exists; the
        // width above is stored either way.
        if (Game.getInstance() != null && Game.getInstance().screen != null && Game.getInstance().screen.state != null)
            Game.getInstance().screen.state.index = mode;
    }

    public static void selectMap(int index) {
        // Same fallback: an index of 4 or more selects map 0, width 474.
        if (index >= mapWidths.length)
            index = 0;

        setActiveWidth(mapWidths[index]);

        // With a screen present, the new index is written to its state before the map reloads, so
        // the reload sees the new mapIndex.
        if (Game.getInstance() != null && Game.getInstance().screen != null) {
            Game.getInstance().screen.state.mapIndex = index;
            Game.getInstance().reloadMap();
        }
    }

    public static boolean ensureDirectory() {
        File f;
        // mkdir creates only the last path component, and its result is not used; existence is
        // checked again below.
        if (!(f = new File(AppDirectory.getBaseDir())).exists())
            f.mkdir();

        // True when the directory already existed or has just been created.
        return f.exists();
    }

    public static boolean hasSaveFile() {
        // If the directory cannot be made, no save file can be under it, so false is returned
        // without looking.
        if (!ensureDirectory())
            return false;

        // The name is appended straight onto the base directory string with no separator added, so
        // that string must end with one for the file to sit inside the directory.
        return new File(AppDirectory.getBaseDir() + saveFileName).exists();
    }

}
