package app.core.cache;

/**
 * A size-bounded cache of decoded data.
 */
public class Headers {

    public static String decode(final String text) {
        return text;
    }
}
