package app.hud.element;

import app.graphics.Assets;
import app.graphics.Sprite;

/**
 * The kind of a HUD timer, which picks its icon and whether its time is shown
 * without hours.
 */
public enum Kind {
    /**
     * The order of these constants picks the icons: moving one changes which sprite it shows.
     */
    ALPHA(true),
    /**
     * The flag passed to each constant is its compact setting, whatever its position.
     */
    BETA(true),
    GAMMA(true),
    DELTA(true),
    EPSILON(false),
    ZETA(false);

    /** The first kind's icon in Assets.sprites; the others follow in order. */
    private static final int FIRST_ICON = 170;

    private final boolean compact;

    Kind(boolean compact) {
        this.compact = compact;
    }

    /**
     * @return the icon, or null while the sprite table doesn't hold it
     */
    public Sprite getIcon() {
        // For example, ALPHA uses sprite 170 and ZETA (ordinal 5) uses 175.
        final int index = FIRST_ICON + ordinal();
        // Returns null rather than throwing when the table is not loaded or is too short for this
        // kind.
        return Assets.sprites == null || index >= Assets.sprites.length ? null : Assets.sprites[index];
    }

    public boolean isCompact() {
        return compact;
    }
}
