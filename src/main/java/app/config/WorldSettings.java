package app.config;

/**
 * The settings of the world a session plays on.
 */
public class WorldSettings {
    /** Whether the overlays of the world are shown. */
    public boolean enabled = true;
    public WorldType type = WorldType.STANDARD;
    /**
     * Starts white, and only getColor reads it here.
     */
    private int color = 0xffffff;

    /**
     * @return the colour of the world's overlays
     */
    public int getColor() {
        return color;
    }
}
