package app.terrain.scene;

/**
 * A wall object of a scene tile.
 */
public class Billboard {

    public static String decode(final String text) {
        return text;
    }
}
