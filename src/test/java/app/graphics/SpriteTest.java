/*
 * Draws 2 by 2 sprites into a 4 by 3 frame that Rasterizer2 is bound to before each test, then
 * checks which cells change. It covers opaque and zero pixels, alpha blending, clipping at the
 * frame's edges and at a set clip, nearest-pixel resizing, and decoding a PNG with or without its
 * transparency.
 */
package app.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SpriteTest {
    private final int[] frame = new int[4 * 3];

    @BeforeEach
    void bind() {
        Rasterizer2.bindBuffers(4, 3, frame, new float[frame.length]);
    }

    private static Sprite sprite(int... pixels) {
        final Sprite sprite = new Sprite(2, 2);
        sprite.pixels = pixels;
        return sprite;
    }

    @Test
    void drawsOpaqueAndLeavesTransparentPixels() {
        java.util.Arrays.fill(frame, 0x111111);
        // The sprite covers cells 5, 6, 9 and 10; its zero pixel leaves cell 6 as it was.
        sprite(0xff0000, 0, 0x00ff00, 0x0000ff).draw(1, 1);
        assertArrayEquals(new int[] {
                0x111111, 0x111111, 0x111111, 0x111111,
                0x111111, 0xff0000, 0x111111, 0x111111,
                0x111111, 0x00ff00, 0x0000ff, 0x111111 }, frame);
    }

    @Test
    void blendsWithAlpha() {
        java.util.Arrays.fill(frame, 0x0000ff);
        sprite(0xff0000, 0xff0000, 0xff0000, 0xff0000).draw(0, 0, 64);
        // Red at alpha 64 over blue gives red 255 × 64 / 256 = 63 (0x3f) and blue 255 × 192 / 256
        // = 191 (0xbf); cell 2 lies outside the sprite.
        assertEquals(0x3f00bf, frame[0]);
        assertEquals(0x0000ff, frame[2]);
    }

    @Test
    void clipsAtTheEdgesAndTheClip() {
        // Column 0 falls at x = -1 and row 1 at y = 3, both outside the frame, so only pixel 2
        // lands, at cell 2 × 4 + 0 = 8.
        sprite(1, 2, 3, 4).draw(-1, 2);
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0}, frame);
        Rasterizer2.setClip(0, 0, 3, 1);
        // With the clip ending before column 3 and row 1, pixel 1 lands on cell 2, while cells 3
        // and 6 stay empty.
        sprite(1, 2, 3, 4).draw(2, 0);
        assertEquals(1, frame[2]);
        assertEquals(0, frame[3]);
        assertEquals(0, frame[6]);
    }

    @Test
    void resizesByNearestPixel() {
        final Sprite big = sprite(1, 2, 3, 4).resize(4, 2);
        assertArrayEquals(new int[] {1, 1, 2, 2, 3, 3, 4, 4}, big.pixels);
        assertEquals(1, sprite(1, 2, 3, 4).scaled(0.5f).pixels.length);
    }

    @Test
    void decodesAnImageWithItsTransparency() throws Exception {
        final java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(2, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xff123456);
        image.setRGB(1, 0, 0x00ffffff);
        final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        assertArrayEquals(new int[] {0x123456, 0}, new Sprite(out.toByteArray(), true).pixels);
        assertArrayEquals(new int[] {0x123456, 0xffffff}, new Sprite(out.toByteArray(), false).pixels);
    }
}
