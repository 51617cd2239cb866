/*
 * Registers labelled screens in Screen.cache and checks SearchResults in two ways. Search labels
 * are rewritten so that those holding the text come first and the rest are hidden. The bank
 * container's slots are filtered by item name and restored when the filter is empty.
 */
package app.search;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static app.TestFiles.bytes;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import app.archive.Archive;
import app.archive.Archives;
import app.codec.FrameSource;
import app.core.Game;
import app.graphics.Screen;

class SearchResultsTest {

    private static Screen screen(final int id, final String label) {
        final Screen screen = new Screen();
        screen.id = id;
        screen.defaultText = label;
        Screen.cache[id] = screen;
        return screen;
    }

    static {
        // the search list: SearchResults sizes its tables by the children of 43200
        screen(43200, null).children = new int[] { 43201, 43202, 43203 };
        screen(43201, "Ambrel");
        screen(43202, "Tovish");
        screen(43203, "Corvane");
    }

    @Test
    void theLabelsThatHoldTheTextAreShownFirstAndTheOthersHidden() {
        // Only Tovish holds ovi, ignoring case, so it moves to the first label, 43201, and
        // labelIdOf maps that label back to 43202, where the text came from.
        SearchResults.buildLabels("OVI");
        assertEquals("Tovish", Screen.cache[43201].text);
        assertTrue(Screen.cache[43201].visible);
        assertFalse(Screen.cache[43202].visible);
        assertEquals(43202, SearchResults.labelIdOf(43201));
    }

    @Test
    void theBankShowsTheItemsWhoseNamesHoldTheFilterAndAllAgainWithoutOne() throws IOException {
        new Game();
        FrameSource.loadAll(new Archive(Archives.build(false, false, "items", bytes(out -> {
            out.writeShort(2);
            out.write(2);
            out.writeBytes("Vell sword\n");
            out.write(0);
            out.write(2);
            out.writeBytes("Bread\n");
            out.write(0);
        }))));
        final Screen bank = screen(5382, null);
        bank.items = new long[] { 1, 2, 0 };
        bank.itemAmounts = new long[] { 10, 20, 0 };
        // The slots start as the very arrays of the items.
        bank.slots = bank.items;
        bank.slotAmounts = bank.itemAmounts;
        screen(5385, null).scroll = 7;

        SearchResults.applyFilter("BREAD");
        // Only Bread holds BREAD. Its slot, value 2 with amount 20, moves to the front, the slots
        // after it are emptied, and the scroll of 5385 is reset.
        assertEquals(2, bank.slots[0]);
        assertEquals(20, bank.slotAmounts[0]);
        assertEquals(0, bank.slots[1]);
        assertEquals(0, Screen.cache[5385].scroll);

        SearchResults.applyFilter("");
        assertArrayEquals(new long[] { 1, 2, 0 }, bank.slots);
    }
}
