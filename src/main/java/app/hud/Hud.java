package app.hud;

/**
 * The game's heads-up display, drawn over the scene.
 */
public final class Hud {
    public final HudOverlay overlay = new HudOverlay();
}
