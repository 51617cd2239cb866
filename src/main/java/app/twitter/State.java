package app.twitter;

import app.graphics.Assets;
import app.graphics.Sprite;

/**
 * The looks of the tweet panel: the colour of its heading and its tab's
 * sprites, plain and hovered.
 */
public enum State {
    DEFAULT(0x1da1f2, 819, 820),
    DARK(0x14171a, 821, 822);

    public final int color;
    public final Sprite[] sprites;

    State(final int color, final int sprite, final int hoveredSprite) {
        this.color = color;
        // Index 0 is the plain tab, 1 the hovered one. Assets.sprites is read when the enum first
        // loads, so it must be filled by then.
        this.sprites = new Sprite[] { Assets.sprites[sprite], Assets.sprites[hoveredSprite] };
    }
}
