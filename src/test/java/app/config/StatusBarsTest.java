/*
 * Checks the StatusBars HUD element: two bars drawn from the current and maximum values of stats 3
 * and 5, a head model beside them, a highlight while the mouse is over the element, and the cases
 * where nothing is drawn. setUp gives a new Game a session, one font and a few sprites, caches a
 * lit triangle as the head, and fills six EntityData entries with keys and ids of -1. It then sets
 * the stats to 50 of 100 and 10 of 100 and clears the raster. Each test reads pixels straight from
 * Rasterizer2.pixels.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static app.TestFiles.WHITE;
import static app.TestFiles.triangle;

import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.core.Game;
import app.core.Model;
import app.graphics.Assets;
import app.graphics.BitmapFont;
import app.graphics.Rasterizer2;
import app.graphics.Screen;
import app.graphics.Sprite;
import app.sprite.EntityData;
import app.text.LocDef;

class StatusBarsTest {
    private Game game;

    @BeforeEach
    void setUp() throws IOException {
        game = new Game();
        game.session = new Session();
        game.fonts = new BitmapFont[] { new BitmapFont(game, "SansSerif", 0, 11, true) };
        Assets.sprites = new Sprite[1000];
        Assets.sprites[916] = new Sprite(20, 20);
        Assets.sprites[917] = new Sprite(20, 20);
        Arrays.fill(Assets.sprites[917].pixels, 0x123456); // drawn at alpha 255: 0x113355
        Assets.sprites[808] = Assets.sprites[921] = new Sprite(1, 1);
        // the player's head: a lit triangle, cached under the key of a player of no look
        game.localPlayer = new LocDef();
        Model.decode(triangle(WHITE, -1), 950);
        final Model head = Model.load(950);
        head.light(0, 1024, 0, 0, -100, true, false);
        Screen.modelCache.put(head, 3 << 16);
        // Sized to hold index 9847, the highest entry filled below.
        EntityData.instances = new EntityData[9848];
        EntityData.entryTotal = EntityData.instances.length;
        for (int emote : new int[] { 9764, 9776, 9780, 9828, 9832, 9847 }) {
            EntityData.instances[emote] = new EntityData();
            EntityData.instances[emote].entryKeys = new int[] { -1, -1 };
            EntityData.instances[emote].extraIds = new int[] { -1, -1 };
        }
        game.maxStats[3] = game.maxStats[5] = 100;
        game.currentStats[3] = 50;
        game.currentStats[5] = 10;
        Rasterizer2.clear(0);
    }

    private int pixel(final int x, final int y) {
        // Reads one pixel of the raster, which is stored row by row at game.width per row.
        return Rasterizer2.pixels[y * game.width + x];
    }

    @Test
    void theBarsShowTheStatsAndTheHeadIsDrawnBesideThem() {
        final StatusBars bars = new StatusBars(game);
        bars.draw();
        // the first bar: filled green to half of its 190 pixels, red past that
        assertTrue((pixel(20 + 40, 29) >> 8 & 0xff) > 0);
        assertEquals(0, pixel(20 + 150, 29) >> 8 & 0xff);
        assertTrue((pixel(20 + 150, 29) >> 16) > 0);
        // the second: white to a tenth, grey past that
        assertTrue((pixel(20 + 10, 64) & 0xff) > (pixel(20 + 100, 64) & 0xff));
        assertNotEquals(0, pixel(6, 11));
        assertFalse(bars.isHighlighted());

        // The mouse at (10,10) is over the element, so the next draw is highlighted and puts
        // sprite 917's colour at (19,24).
        game.mouseMoved(new MouseEvent(game, MouseEvent.MOUSE_MOVED, 0, 0, 10, 10, 0, false));
        Rasterizer2.clear(0);
        bars.draw();
        assertTrue(bars.isHighlighted());
        assertEquals(0x113355, pixel(19, 24));
    }

    @Test
    void theFrameDrawsTheBarsOfTheSessionsLocalPlayer() {
        game.statusBars = new StatusBars(game);
        // With no session, drawFrame draws no bars, and with a session in place it draws them.
        game.session = null;
        game.drawFrame();
        assertEquals(0, pixel(20 + 40, 29));
        game.session = new Session();
        game.drawFrame();
        assertTrue((pixel(20 + 40, 29) >> 8 & 0xff) > 0);
    }

    @Test
    void nothingIsDrawnOnAnotherWorldNorWhileTheGameIsPaused() {
        // A LOCAL world alone stops the drawing, and on a STANDARD world a non-zero pauseTicks
        // stops it too.
        game.session.config.type = WorldType.LOCAL;
        new StatusBars(game).draw();
        game.session.config.type = WorldType.STANDARD;
        game.pauseTicks = 1;
        new StatusBars(game).draw();
        assertEquals(0, Arrays.stream(Rasterizer2.pixels).filter(p -> p != 0).count());
    }
}
