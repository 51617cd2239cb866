package app.log;

import java.io.File;

import app.config2.AppDirectory;
import app.core.AppContext;

/**
 * Error reports and the data directory of the game.
 */
public final class Logger2 {

    /**
     * Goes to standard error with a line break and nothing else; no file is written.
     */
    public static void log(final String message) {
        System.err.println(message);
    }

    /**
     * @return the directory of the cache, with a trailing separator
     */
    public static String getCacheDirectory() {
        // For example, a home of /home/u and a cache name of c gives /home/u/c/, so callers can
        // append file names directly.
        return System.getProperty("user.home") + File.separator + AppDirectory.cacheName + File.separator;
    }

    /**
     * @return the text of the current loading step
     */
    public static String getLoadingText() {
        // Reads the shared AppContext on every call, so it reflects the step in progress right
        // now.
        return AppContext.getInstance().loadingText;
    }
}
