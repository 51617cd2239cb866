/*
 * Checks that GameConfig keeps the widths chosen while Game.screen is null, and that once a
 * GameScreen built from an empty markericons archive is in place, the widths follow the map picked
 * after that. A screen mode past the last width wraps to the first.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import static app.TestFiles.bytes;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import app.archive.Archive;
import app.archive.Archives;
import app.core.Game;
import app.core.GameScreen;

class GameConfigTest {

    @Test
    void theWidthsPickedAreKeptAndTheScreenKeepsThemOnceItIsThere() throws IOException {
        new Game();
        Game.screen = null;
        GameConfig.setScreenMode(3);
        GameConfig.selectMap(2);
        assertEquals(717, GameConfig.getWidthForMode(GameConfig.MODE_FOUR));
        assertEquals(562, GameConfig.getWidthForMode(GameConfig.MODE_ONE));

        Game.screen = new GameScreen(new Archive(Archives.build(false, false, "markericons", bytes(out -> {
        }))));
        GameConfig.selectMap(3);
        // With the screen present, selecting map 3 changes MODE_ONE's width from 562 to 718.
        assertEquals(718, GameConfig.getWidthForMode(GameConfig.MODE_ONE));
        // past the last width: the first
        GameConfig.setScreenMode(4);
        assertEquals(317, GameConfig.getWidthForMode(GameConfig.MODE_FOUR));
    }
}
