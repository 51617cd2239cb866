package app.terrain.scene;

import app.core.Texture;

/**
 * A decoration lying on the ground of a scene tile.
 */
public class Placement {
    public Texture model;
    public int x;
    public int z;
    public int height;
    public int uid;
    public int tag;
    /**
     * The object type it was placed as; the map loader places type 22 here.
     */
    public byte kind;
}
