/*
 * Tests the game shell: that one new Game is the instance both static accessors return and that it
 * draws into the shared pixel buffer. They also cover how mouse and key events become the fields
 * and polls read each tick, how the message bar is laid out, and how a timer packet adds and
 * removes a HUD element. Each test builds its own Game, so these tests depend on the constructor
 * rebinding the static Rasterizer2 buffer to the game's width times height.
 */
package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import app.graphics.Assets;
import app.graphics.BitmapFont2;
import app.graphics.Rasterizer2;
import app.graphics.Sprite;
import app.stream.Buffer;

class GameTest {

    @Test
    void theGameIsTheShellAndDrawsIntoTheBoundPixels() {
        final Game game = new Game();
        assertSame(game, Game.getInstance());
        assertSame(game, AppContext.getInstance());
        assertEquals(game.width * game.height, Rasterizer2.pixels.length);

        game.log("step", 50);
        final int barY = game.height / 2;
        // At 50, the bar's pixel 100 left of the centre column is filled with the bar colour,
        // while the pixel 100 right of centre stays black.
        assertEquals(0x8c1111, Rasterizer2.pixels[barY * game.width + game.width / 2 - 100]);
        assertEquals(0, Rasterizer2.pixels[barY * game.width + game.width / 2 + 100]);
        assertEquals("step", game.loadingText);

        // A full frame redraws over the loading bar, so the pixel the bar had filled reads 0
        // again.
        game.drawFrame();
        assertEquals(0, Rasterizer2.pixels[barY * game.width + game.width / 2 - 100]);
    }

    @Test
    void mouseAndKeysReachTheFieldsThatThePartsRead() {
        final Game game = new Game();
        game.mousePressed(new MouseEvent(game, MouseEvent.MOUSE_PRESSED, 0, 0, 40, 60, 1, false, MouseEvent.BUTTON3));
        // The press alone is not yet visible: clickType stays 0 until takeClick latches it for the
        // tick.
        assertEquals(0, game.clickType);
        game.takeClick();
        assertEquals(3, game.clickType);
        assertEquals(0, game.mouseState);
        // The click was at (40, 60), so both 40 and 60 sit on the rectangle's edges and still
        // count; moving the left edge to 41 excludes it, so both bounds are inclusive.
        assertTrue(game.clickedIn(40, 50, 55, 60));
        assertFalse(game.clickedIn(41, 50, 55, 60));
        game.mouseMoved(new MouseEvent(game, MouseEvent.MOUSE_MOVED, 0, 0, 100, 70, 0, false));
        // The pointer is at (100, 70): the range 90 to 100 holds it on its upper edge, while 90 to
        // 99 does not.
        assertTrue(game.hitTest(90, 100, 70, 80));
        assertFalse(game.hitTest(90, 99, 70, 80));
        // A click counts for one tick only
        game.takeClick();
        assertEquals(0, game.clickType);
        assertFalse(game.clickedIn(40, 50, 55, 60));
        assertEquals(2, game.mouseState);
        // The drag and the release give different points, (70, 90) and (75, 95), so the asserts
        // can tell which event set dragX and which set releaseY.
        game.mouseDragged(new MouseEvent(game, MouseEvent.MOUSE_DRAGGED, 0, 0, 70, 90, 0, false));
        game.mouseReleased(new MouseEvent(game, MouseEvent.MOUSE_RELEASED, 0, 0, 75, 95, 1, false, MouseEvent.BUTTON3));
        assertEquals(70, game.dragX);
        assertEquals(95, game.releaseY);
        game.takeClick();
        assertEquals(3, game.mouseState);
        game.takeClick();
        assertEquals(1, game.mouseState);

        game.keyPressed(new KeyEvent(game, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
        game.keyPressed(new KeyEvent(game, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        // Keys come back in the order they were pressed, and -1 marks an empty queue.
        assertEquals('a', game.pollKey());
        assertEquals('\n', game.pollKey());
        assertEquals(-1, game.pollKey());
    }

    @Test
    void theMessagesAreDrawnInTheBottomBarTheNewestAtItsFoot() {
        final Game game = new Game();
        // Each glyph is 2 by 10 with a single lit pixel, 'a' in column 0 and 'b' in column 1 of
        // its top row, so every lit pixel on screen can be traced to one letter.
        final Sprite[] glyphs = new Sprite[128];
        glyphs['a'] = new Sprite(2, 10);
        glyphs['a'].pixels = new int[20];
        glyphs['a'].pixels[0] = 1;
        glyphs['b'] = new Sprite(2, 10);
        glyphs['b'].pixels = new int[20];
        glyphs['b'].pixels[1] = 1;
        game.font = new BitmapFont2(glyphs);
        game.showMessage("a");
        game.showMessage("b");
        game.drawFrame();
        final int foot = game.height - 4;
        // The newest line, "b", starts 10 above the foot. Its lit column 1 lands at x 5, so the
        // text begins at x 4. The older "a" sits one glyph height, 10 rows, above it, at x 4.
        assertEquals(0xffffff, Rasterizer2.pixels[5 + (foot - 10) * game.width]);
        assertEquals(0xffffff, Rasterizer2.pixels[4 + (foot - 20) * game.width]);
        assertEquals(0, Rasterizer2.pixels[4 + (foot - 10) * game.width]);
    }

    @Test
    void aTimerPacketPlacesTheHudTimerThatIsDrawnAndMinusOneRemovesIt() {
        final Game game = new Game();
        // Sprite 170 is the only one set, a solid 10 by 10 green square, and it is the one the
        // timer draw is expected to use.
        Assets.sprites = new Sprite[171];
        Assets.sprites[170] = new Sprite(10, 10);
        Arrays.fill(Assets.sprites[170].pixels, 0x00ff00);
        game.font = new BitmapFont2(new Sprite[128]);
        game.handlePacket(182, new Buffer(new byte[] { 0, 0, 0, 0, 65 }));
        assertEquals(65, game.hud.overlay.elementManager.getElements().iterator().next().getTime());
        game.drawFrame();
        // The pixel at x 466, row 10 is expected to hold 0x00e000 rather than the sprite's pure
        // 0x00ff00.
        assertEquals(0x00e000, Rasterizer2.pixels[466 + 10 * game.width]);

        // The all -1 value in place of 65 removes the element, and the next frame leaves that
        // pixel black.
        game.handlePacket(182, new Buffer(new byte[] { 0, -1, -1, -1, -1 }));
        assertTrue(game.hud.overlay.elementManager.getElements().isEmpty());
        game.drawFrame();
        assertEquals(0, Rasterizer2.pixels[466 + 10 * game.width]);
    }
}
