package app.hud;

import app.hud.element.ElementManager;

/**
 * The game's heads-up display, drawn over the scene.
 */
public final class Hud {
    /**
     * Public and final, so the overlay object is fixed for the Hud's life; only its element
     * manager is swapped.
     */
    public final HudOverlay overlay = new HudOverlay();

    /**
     * Drops the timers drawn, and the one held, for a new profile.
     */
    public void reset() {
        // The old manager is replaced, not cleared, so references to it taken earlier keep seeing
        // the old timers.
        overlay.elementManager = new ElementManager();
    }
}
