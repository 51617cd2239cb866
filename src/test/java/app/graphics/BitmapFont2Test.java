/*
 * Tests BitmapFont2, whose glyphs are a 256-slot sprite table indexed by character code: its line
 * height, its measured width and its drawing into a small frame bound through Rasterizer2, with
 * and without a shadow.
 */
package app.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BitmapFont2Test {

    /** A font whose 'a' is a 2 by 2 glyph with its top left pixel set, and 'b' a 1 by 3 bar. */
    private static BitmapFont2 font() {
        final Sprite[] glyphs = new Sprite[256];
        glyphs['a'] = new Sprite(2, 2);
        glyphs['a'].pixels[0] = 1;
        glyphs['b'] = new Sprite(1, 3);
        java.util.Arrays.fill(glyphs['b'].pixels, 1);
        return new BitmapFont2(glyphs);
    }

    @Test
    void measuresAndDrawsOnTheBaselineWithShadow() {
        final BitmapFont2 font = font();
        // The line height is the tallest glyph's height, 3 from 'b'.
        assertEquals(3, font.lineHeight);
        // Widths 2 + 1 + 2 give 5; the character beyond the table adds nothing.
        assertEquals(5, font.measureWidth("aba\u0100"));
        assertEquals(0, font.measureWidth(null));
        final int[] frame = new int[6 * 4];
        Rasterizer2.bindBuffers(6, 4, frame, new float[frame.length]);
        // The expected frame shows each shadow pixel, colour 7, one right and one below its glyph
        // pixel, with 'a' drawn from row 1 so that it ends on the baseline.
        font.drawString("ab", 0, 3, 0xffffff, 7);
        assertArrayEquals(new int[] {
                0, 0, 0xffffff, 0, 0, 0,
                0xffffff, 0, 0xffffff, 7, 0, 0,
                0, 7, 0xffffff, 7, 0, 0,
                0, 0, 0, 7, 0, 0 }, frame);
    }

    @Test
    void centresOnXWithoutShadow() {
        final int[] frame = new int[6 * 3];
        Rasterizer2.bindBuffers(6, 3, frame, new float[frame.length]);
        // The string is 3 wide, so it starts at x = 3 - 1 = 2; a shadow of -1 draws no shadow.
        font().drawCentered("ab", 3, 3, 5, -1);
        assertArrayEquals(new int[] {0, 0, 0, 0, 5, 0, 0, 0, 5, 0, 5, 0, 0, 0, 0, 0, 5, 0}, frame);
    }
}
