/*
 * Holds the fixed cache settings: the download base URL, the four expected version numbers, the
 * version file name, and the progress views with the index of the active one.
 */
package app.cache;

import app.cache.view.CacheView;
import app.cache.view.CircleOverlay;
import app.cache.view.ProgressScreen;

public final class CacheSettings {

    public final static String baseUrl = "http://cache.example/";

    public final static int versionOne = 14;
    public final static int versionThree = 18;
    public final static int versionTwo = 22;
    public final static int versionFour = 5;

    public final static String versionFileName = "cache_version";

    public final static boolean debugMode = false;

    public static int strategyIndex = 0;
    /**
     * current() indexes this array with strategyIndex, so the index must stay below its length,
     * which is two here.
     */
    public static final CacheView[] strategies = { new ProgressScreen(), new CircleOverlay() };

    public static CacheView current() {
        return strategies[strategyIndex];
    }

}
