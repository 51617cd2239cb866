/*
 * Checks that selectAll on a Selection of four items marks each of them, counts four, and leaves
 * the game's selectedIndex on the last index, 3.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.core.Game;

class SelectionTest {

    @Test
    void selectAllWithNeitherModeSelectsEveryItem() {
        final Game game = new Game();
        final Selection selection = new Selection(4, 4);

        selection.selectAll();

        for (int i = 0; i < 4; i++) {
            assertTrue(selection.isSelected(i));
        }
        assertEquals(4, selection.selectedCount);
        assertEquals(3, game.selectedIndex);
    }
}
