package app.core;

/**
 * Holder of a string hider: the game's text is kept hidden at its call sites,
 * and this hands its argument back unchanged.
 */
public class StringDecoder {

    public static String deobfuscateString(final String text) {
        // The same reference comes back; null stays null.
        return text;
    }
}
