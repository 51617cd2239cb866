/*
 * Fills a 20-slot container with amounts and checks the height that RowCounter gives for it.
 */
package app.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.graphics.Screen;

class RowCounterTest {

    private static Screen container(final long... amounts) {
        final Screen screen = new Screen();
        screen.slots = new long[20];
        screen.slotAmounts = new long[20];
        System.arraycopy(amounts, 0, screen.slotAmounts, 0, amounts.length);
        return screen;
    }

    @Test
    void aGridIsFortyPixelsARowOfTenUpToTheFirstEmptySlot() {
        Screen.cache[5382] = container(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 5, 0, 7);
        // Eleven filled slots before the first empty one make two rows of ten; the 7 after the gap
        // is not counted.
        assertEquals(40 * 2 + 25, RowCounter.countRows());
        Screen.cache[700] = container();
        assertEquals(0, RowCounter.countRowsFor(700));
    }
}
