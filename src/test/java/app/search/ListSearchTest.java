/*
 * Runs the stake panel's item search on the game that StakePanelTest builds. Drawing the list with
 * pending text fills the results, and a click on a row stakes its item and sends a packet. Keys
 * typed while the panel is open narrow the search, and closing the panel resets it.
 */
package app.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.KeyEvent;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import app.core.Game;
import app.graphics.Rasterizer2;
import app.graphics.Screen;
import app.stream.RandomGenerator;

class ListSearchTest {

    @Test
    void aSearchListsTheItemsThatMayBeStakedAndAClickOnARowStakesIt() throws IOException {
        final Game game = StakePanelTest.game();
        ListSearch.searchText = "VELL";
        ListSearch.searchPending = true;
        // a row picked in a longer list before: the selection comes back to the last row
        ListSearch.selectedIndex = 1;
        Rasterizer2.clear(0);
        ListSearch.drawList(game.font, 0xffffff, false, game.smallFont, 0xff0000, false, 0);
        // Four items are named Vell, but only the sword with id 0 is listed.
        assertEquals(1, ListSearch.resultCount);
        assertEquals("Vell sword", ListSearch.names[0]);
        // the first row's text, red under the selection's shade, and the scrollbar's thumb
        assertEquals(0xe10000, Rasterizer2.pixels[15 * Rasterizer2.width + 65]);
        assertEquals(0x7a6a50, Rasterizer2.pixels[60 * Rasterizer2.width + 505]);

        ListSearch.searchPending = false;
        Stream.open = true;
        game.mouseX = 70;
        // The mouse is placed over the list's one row, which is measured from chatTop.
        game.mouseY = game.chatTop + 17;
        game.mouseState = 0;
        ListSearch.drawList(game.font, 0xffffff, false, game.smallFont, 0xff0000, false, 0);
        assertEquals(0, StakePanel.lastSelectedId);
        assertEquals("A sword.", app.graphics.Screen.cache[51808].text);
        assertEquals(0, ListSearch.resultCount);
        assertEquals(5, game.outBuffer.position);
        // The first byte is opcode 0x95 plus the first value of a generator seeded like the
        // buffer's cipher.
        assertEquals((byte) (0x95 + new RandomGenerator(new int[] { 7 }).nextInt()), game.outBuffer.data[0]);
        // Stream.open is static, so it is reset for the other tests.
        Stream.open = false;
    }

    /** Types the keys and runs the game's tick and frame. */
    private static void type(final Game game, final char... keys) {
        for (char key : keys) {
            game.keyPressed(new KeyEvent(game, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UNDEFINED, key));
        }
        game.takeClick();
        game.processInterfaceInput();
        game.drawFrame();
    }

    @Test
    void theStakePanelOpenShowsTheSearchThatTypedKeysNarrowAndClosingItResetsIt() throws IOException {
        final Game game = StakePanelTest.game();
        Screen.cache[51000] = new Screen();
        game.switchInterface(51000);
        type(game, 'e', 'x', '\b');
        // Backspace removes the x, so the search runs on e, and then on el once l is typed.
        assertEquals("e", ListSearch.searchText);
        assertEquals(2, ListSearch.resultCount);
        type(game, 'l');
        assertEquals(1, ListSearch.resultCount);

        game.switchInterface(-1);
        assertFalse(Stream.open);
        assertEquals("", ListSearch.searchText);
    }
}
