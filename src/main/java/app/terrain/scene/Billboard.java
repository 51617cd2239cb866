package app.terrain.scene;

import app.core.Texture;

/**
 * A wall object of a scene tile: one model, or two where the wall turns a
 * corner, each facing the sides its orientation marks.
 */
public class Billboard {
    public int uid;
    public byte kind;
    public int x;
    public int y;
    public int z;
    public Texture model;
    /**
     * The second model of a wall that turns a corner; walls of one model have none.
     */
    public Texture side;
    public int orientation;
    public int sideOrientation;
    public int tag;

    public static String decode(final String text) {
        return text;
    }
}
