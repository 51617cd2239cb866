package app.terrain.scene;

import app.core.Texture;

/**
 * A pile of ground items on a scene tile, raised by the height of the
 * tallest object standing there.
 */
public class Overlay {
    public Texture modelTop;
    public Texture modelFront;
    public Texture modelBack;
    public int x;
    public int y;
    public int z;
    public int uid;
    public int tag;
    /**
     * Taken from the tallest object on the tile; zero leaves the pile on the ground.
     */
    public int heightStep;
}
