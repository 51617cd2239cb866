/*
 * Holds client constants and flags, and works out directory paths from system properties and
 * environment variables. The static block sets every mutable flag to false and fills userHome,
 * tempDir and appDataDir from the two private helpers, so those paths are fixed once the class is
 * first loaded. getBaseDir is worked out again on each call and chooses between two path layouts
 * by testing a lowercased system property.
 */
package app.config2;

import app.codec.blocks.FrameHeader;
import app.config.DataLoader;

import java.util.Calendar;

/**
 * Client configuration constants and directory lookups.
 */
public class AppDirectory {
    public static boolean debugMode;
    public static final int revision = 43594;
    public static final boolean devMode = false;
    public static final int slotCount = 16;
    public static final boolean offlineMode = false;
    public static boolean connecting;
    public static final boolean testMode = false;
    public static final boolean profiling = false;
    public static final String cacheName = "example_v2";
    public static boolean reconnecting;
    public static String userHome;
    public static final String twitterUrl = "https://twitter.com/ExampleGame";
    public static final String appDataDir;
    public static final String facebookUrl = "https://www.facebook.com/pages/Example-Game/100000000000000";
    public static String tempDir;

    private static final String folderName = "example2";
    public static final boolean bootstrap = false;
    /**
     * Both userHome and tempDir are filled from this helper in the static block.
     */
    private static String getDefaultDir() {
        return DataLoader.xorDecode("");
    }

    private static String getDataDir() {
        // The month is read only once, when the static block runs, so appDataDir keeps the October
        // or non-October value for as long as the class stays loaded.
        if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.OCTOBER) {
            return FrameHeader.xorChars("");
        }
        return DataLoader.xorDecode("");
    }

    public static boolean autoUpdate;
    public static final String emptyString = "";
    public static boolean restarting;
    public static final String websiteUrl = "http://www.game.example";
    public static final String appName = "Example";

    public static final String getBaseDir() {
        // The first layout starts with an environment variable and the second uses only system
        // properties; each puts folderName third of four joined parts.
        if (System.getProperty(FrameHeader.xorChars("")).toLowerCase().contains(DataLoader.xorDecode("")))
            return (new StringBuilder()).append(System.getenv(FrameHeader.xorChars("")))
                    .append(System.getProperty(DataLoader.xorDecode("")))
                    .append(AppDirectory.folderName)
                    .append(System.getProperty(FrameHeader.xorChars(""))).toString();
        return (new StringBuilder()).append(System.getProperty(DataLoader.xorDecode("")))
                .append(System.getProperty(FrameHeader.xorChars("")))
                .append(AppDirectory.folderName)
                .append(System.getProperty(DataLoader.xorDecode(""))).toString();
    }

    static {
        debugMode = false;
        // debugMode was set to false just above, so this always takes getDefaultDir.
        userHome = !debugMode ? getDefaultDir() : "";
        tempDir = getDefaultDir();
        appDataDir = getDataDir();
        reconnecting = false;
        autoUpdate = false;
        connecting = false;
        restarting = false;
    }
}
