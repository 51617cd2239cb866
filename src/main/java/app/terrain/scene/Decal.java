package app.terrain.scene;

import app.core.Texture;

/**
 * A decoration on a wall of a scene tile; flags 0x100 and 0x200 draw it on
 * the faces of a diagonal wall.
 */
public class Decal {
    /**
     * Built as the type in bits 29 and 30 over the object's id, as the map loader builds it.
     */
    public int uid;
    public byte kind;
    public int x;
    public int y;
    public int z;
    public Texture texture;
    public int flags;
    public int orientation;
    public int tag;
}
