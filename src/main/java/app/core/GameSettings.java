package app.core;

/**
 * The player's options that the drawing of the game reads.
 */
public final class GameSettings {
    /**
     * Each group is made once with its owner; options change in its fields, never by replacing the
     * group.
     */
    public final Display display = new Display();
    public final Graphics graphics = new Graphics();
    public final Combat combat = new Combat();
    public final Social social = new Social();

    public static final class Display {
        /** Plainer lighting of actors, for slow machines. */
        public boolean lowDetail;
        public boolean enhancedLighting;
    }

    public static final class Graphics {
        /** Objects lit brighter. */
        public boolean brightObjects;
    }

    public static final class Combat {
        /** Hits shown as dealt, not divided by ten. */
        public boolean exactDamage;
    }

    public static final class Social {
        /** The game's latest tweet shown in a panel. */
        public boolean enabled = true;
    }
}
