package app.core;

import app.archive.Archive;
import app.graphics.Assets;
import app.graphics.Sprite;

/**
 * What the game screen draws with besides the fonts: the graphics archive,
 * the icons of the hit marks, and the sizes picked.
 */
public final class GameScreen {
    public final Archive graphics;
    public final Sprite[] markerIcons;
    public final State state = new State();

    public static final class State {
        /** The index of the screen's width in GameConfig.screenWidths, and of the map's in mapWidths: GameConfig's first widths. */
        public int index = 1;
        public int mapIndex = 1;
    }

    public GameScreen(final Archive graphics) {
        this.graphics = graphics;
        // Read once here from the archive given, so the icons stay those of that archive.
        markerIcons = Assets.load(graphics, "markericons");
    }

    /**
     * @return the first image of the graphics archive's entry that the parts name, joined
     */
    public Sprite createLabelSprite(final String[] parts) {
        // The parts are joined with no separator, so {"a", "b"} names "ab".
        return new Sprite(graphics, String.join("", parts), 0);
    }
}
