/*
 * Draws one HudElement from the game's state; ElementManager.updateAll calls it for each element
 * every frame.
 */
package app.hud.element.draw;

import app.core.Game;
import app.hud.element.HudElement;

public interface Renderer {
    void render(Game game, HudElement element);
}
