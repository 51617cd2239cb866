package app.form;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.core.Game;
import app.graphics.Rasterizer2;
import app.graphics.Sprite;

/**
 * The login form as the game's frame loop drives it: a click and the keys
 * typed are taken for the tick, then the form reads them. Its panel is
 * 300x200 in the middle of the screen, so its corner is at (232, 151).
 */
class TextEntryInputTest {
    private Game game;

    @BeforeEach
    void setUp() {
        game = new Game();
        game.panels = new Sprite[] { new Sprite(300, 200) };
        // Filled so the panel can be told apart in the frame.
        Arrays.fill(game.panels[0].pixels, 0x123456);
        game.inputBox = new Sprite(200, 30);
        // State 1 is the one the form is shown and driven in.
        game.gameState = 1;
    }

    private void click(final int x, final int y) {
        game.mousePressed(new MouseEvent(game, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
        game.takeClick();
        game.loginForm.processInput();
        // Taken again with no press pending, so the next processInput does not act on the same
        // click.
        game.takeClick();
    }

    private void type(final int... keys) {
        for (final int key : keys) {
            // The key code is left undefined; the form reads the character.
            game.keyPressed(new KeyEvent(game, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UNDEFINED, (char) key));
        }
        game.loginForm.processInput();
    }

    @Test
    void theFormIsShownAndTypedIntoFieldByField() {
        game.drawFrame();
        // 10 pixels inside the panel's corner.
        assertEquals(0x123456, Rasterizer2.pixels[(151 + 10) * game.width + 232 + 10]);

        final TextEntryInput form = game.loginForm;
        form.input = "abcdefghijklmnop";
        form.secondInput = "secret";
        // A key reaches the field that has the focus; the name is cut at 12 characters.
        type('x');
        assertEquals("abcdefghijkl", form.input);
        // Enter moves on to the second field, where backspace deletes.
        type('\n', 8);
        assertEquals(1, form.getFieldIndex());
        assertEquals("secre", form.secondInput);
        // Tab from the last field goes back to the first.
        type('\t');
        assertEquals(0, form.getFieldIndex());
        // A click in the second input box focuses it.
        click(232 + 29 + 5, 151 + 115 + 5);
        assertEquals(1, form.getFieldIndex());

        // The submit button sends nothing while the fields are not valid.
        click(232 + 100, 151 + 10);
        assertNull(game.accountRequest);
        assertFalse(form.submitted);
    }

    @Test
    void submitSendsTheNameAndTheSecondField() {
        // The check of the fields matches hidden patterns; the form's own check is taken as passed.
        final TextEntryInput form = new TextEntryInput(game) {
            @Override
            public boolean canSubmit() {
                return true;
            }
        };
        form.input = "player";
        form.secondInput = "secret";
        // A status left from before, cleared by the submit.
        game.requestStatus = 5;
        game.mousePressed(new MouseEvent(game, MouseEvent.MOUSE_PRESSED, 0, 0, 232 + 100, 151 + 10, 1, false, MouseEvent.BUTTON1));
        game.takeClick();
        form.processInput();

        assertTrue(form.submitted);
        assertTrue(game.busy);
        assertEquals(0, game.requestStatus);
        // The name is sent with its first letter in capitals, the second field as typed.
        assertArrayEquals(new String[] { "Player", "secret" }, game.accountRequest);
    }

    @Test
    void theBackButtonLeavesTheFormAndIsHighlightedUnderTheMouse() {
        game.mouseMoved(new MouseEvent(game, MouseEvent.MOUSE_MOVED, 0, 0, 232 + 30, 151 + 20, 0, false));
        game.loginForm.processInput();
        assertEquals(4, game.hoverButton);
        assertEquals(1, game.gameState);

        click(232 + 30, 151 + 20);
        assertEquals(0, game.gameState);
        // 95 pixels in is off the back button, so nothing is highlighted.
        game.mouseMoved(new MouseEvent(game, MouseEvent.MOUSE_MOVED, 0, 0, 232 + 95, 151 + 20, 0, false));
        game.loginForm.processInput();
        assertEquals(-1, game.hoverButton);
    }
}
