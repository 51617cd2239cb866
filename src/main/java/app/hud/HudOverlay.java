package app.hud;

import app.hud.element.ElementManager;

/**
 * The HUD's layer of draggable timers, and the colour they are drawn in.
 */
public final class HudOverlay {
    /** The timers drawn each frame. */
    public ElementManager elementManager = new ElementManager();
    /**
     * A 24-bit RGB value with no alpha byte.
     */
    private final int themeColor = 0xffaa00;

    /**
     * Always returns the same constant; the colour cannot be changed at run time.
     */
    public int getThemeColor() {
        return themeColor;
    }
}
