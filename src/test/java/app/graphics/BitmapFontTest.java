/*
 * Tests BitmapFont, which makes its glyphs by rendering a system font through an AWT Canvas: a
 * font saved with toBytes loads back with the same widths and draws the same pixels, each glyph's
 * bitmap is cut to its ink, and a font file that does not exist raises IOException.
 */
package app.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BitmapFontTest {

    private static int[] draw(BitmapFont font) {
        final int[] frame = new int[40 * 20];
        Rasterizer2.bindBuffers(40, 20, frame, new float[frame.length]);
        font.drawString("Ag", 2, 15, 0xffffff, true);
        return frame;
    }

    @Test
    void savedFontLoadsBackAndDrawsTheSame() throws Exception {
        final BitmapFont font = new BitmapFont(new Canvas(), new Font(Font.SANS_SERIF, Font.PLAIN, 12), true);
        final int[] drawn = draw(font);
        // A frame with some non-zero pixel shows that the text was drawn, so the equal frames
        // below cannot both be blank.
        assertNotEquals(0, Arrays.stream(drawn).max().getAsInt());
        final BitmapFont loaded = new BitmapFont(font.toBytes());
        assertEquals(font.getStringWidth("Ag"), loaded.getStringWidth("Ag"));
        assertArrayEquals(drawn, draw(loaded));
    }

    @Test
    void aGlyphIsCutToItsInk() {
        final BitmapFont font = new BitmapFont(new Canvas(), new Font(Font.SANS_SERIF, Font.PLAIN, 12), false);
        // without smoothing each row of the bar holds one pixel, its leftmost and rightmost
        final Glyph bar = font.getGlyph('|');
        // The trimmed bitmap must keep some ink and be no wider than the distance the pen moves
        // on.
        assertTrue(bar.width > 0 && bar.width <= bar.advance, "width " + bar.width + ", advance " + bar.advance);
        boolean inkAtRight = false;
        for (int row = 0; row < bar.height; row++) {
            // Reads the last column of each row; ink there shows that no empty column is left at
            // the bitmap's right.
            inkAtRight |= bar.bitmap[row * bar.width + bar.width - 1] != 0;
        }
        assertTrue(inkAtRight);
    }

    @Test
    void aFontFileThatIsNotThereIsAnError(@TempDir File dir) {
        // The temporary directory starts empty, so the file named here does not exist.
        assertThrows(IOException.class, () -> new BitmapFont(new File(dir, "font")));
    }
}
