package app.hud.element.draw;

/**
 * The screen edge that a HUD element snaps to.
 */
public enum Anchor {
    /**
     * Each edge is listed next to the one opposite it: top with bottom, left with right.
     */
    TOP,
    BOTTOM,
    LEFT,
    RIGHT
}
