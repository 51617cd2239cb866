/*
 * Tests Rasterizer's shaded triangles on a 16 by 8 frame that is bound before each test, drawn
 * once without a clip and once cut to a clip rectangle.
 */
package app.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RasterizerTest {
    private final int[] frame = new int[16 * 8];

    @BeforeEach
    void bind() {
        Rasterizer2.bindBuffers(16, 8, frame, new float[frame.length]);
        // The flag is static and the clip test sets it, so it is reset before each test.
        Rasterizer.clipped = false;
    }

    @Test
    void shadesFromCornerToCorner() {
        // black at the left corners, white at the right one
        Rasterizer.drawTriangle(0, 8, 4, 0, 0, 16, 0, 0, 127);
        assertEquals(0x000000, frame[4 * 16]);
        assertEquals(0x808080, frame[4 * 16 + 8]);
        assertEquals(0xefefef, frame[4 * 16 + 15]);
        assertEquals(0, frame[15]);
    }

    @Test
    void cutsAtTheClip() {
        Rasterizer2.setClip(2, 1, 16, 6);
        Rasterizer.clipped = true;
        Rasterizer.drawTriangle(-8, 24, 24, -8, -8, 40, 127, 127, 127);
        // Column 1 and rows 0 and 6 stay empty while column 2 is filled, so the clip keeps x from
        // 2 and y from 1 up to 6.
        assertEquals(0, frame[2 * 16 + 1]);
        assertEquals(0xffffff, frame[2 * 16 + 2]);
        assertEquals(0, frame[6 * 16 + 4]);
        assertEquals(0, frame[4]);
    }
}
