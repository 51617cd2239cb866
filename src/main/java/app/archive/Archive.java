package app.archive;

/**
 * A named-file container of the cache.
 */
public class Archive {

    public static String decode(final String text) {
        return text;
    }
}
