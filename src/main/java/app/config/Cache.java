package app.config;

/**
 * Holder of a string hider: the game's text is kept hidden at its call sites,
 * and this hands its argument back unchanged.
 */
public class Cache {

    /**
     * Hands back the same string, so null gives null.
     */
    public static String decryptString(final String text) {
        return text;
    }
}
