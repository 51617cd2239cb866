package app.terrain.scene;

import app.core.Texture;

/**
 * An object of the scene that stands on one or more tiles: a placed object,
 * or an actor added for one frame.
 */
public class Occluder {
    /** Bits 29 and 30 hold the object's type. */
    public int uid;
    public byte kind;
    public int level;
    public int x;
    public int y;
    public int z;
    public Texture model;
    public int rotation;
    /**
     * The tiles it covers run from the min to the max on each axis.
     */
    public int minTileX;
    public int minTileY;
    public int maxTileX;
    public int maxTileY;
    public int tag;
    /** The scene's visibility stamp of the frame that drew it last. */
    public int stamp;
    /** How far its tiles reach from the camera's, to draw the farthest first. */
    public int sortKey;
}
