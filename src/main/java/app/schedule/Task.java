package app.schedule;

/**
 * Holder of a string hider: the game's text is kept hidden at its call sites,
 * and this hands its argument back unchanged.
 */
public class Task {

    /**
     * Returns the same reference it is given, so null in gives null out.
     */
    public static String decode(final String text) {
        return text;
    }
}
