/*
 * Checks three colour models decoded from a Buffer: an indexed model with a palette, a direct
 * model of three bytes per pixel, and a packed model of alpha followed by RGB. Each test checks
 * what colorAt gives for each pixel and the opaque flag, and for the packed model the translucent
 * flag as well.
 */
package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.stream.Buffer;

class ColorModelsTest {

    /**
     * Takes ints so byte values above 127, such as 0xff, can be written as they are; the cast
     * keeps the low eight bits.
     */
    private static Buffer buffer(int... bytes) {
        final byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        return new Buffer(data);
    }

    @Test
    void indexedReadsItsPaletteFromSlotOne() {
        final IndexedColorModel model = new IndexedColorModel(3, 1, buffer(2, 0x12, 0x34, 0x56, 0, 0, 0, 1, 0, 2), false);
        assertEquals(0xff123456, model.colorAt(0));
        assertEquals(0, model.colorAt(1));
        // A palette entry of 0 reads as 0 and leaves the model not opaque, while black from the
        // palette keeps alpha 0xff.
        assertEquals(0xff000000, model.colorAt(2));
        assertFalse(model.opaque);
        final IndexedColorModel alpha = new IndexedColorModel(1, 1, buffer(1, 0x12, 0x34, 0x56, 1), true);
        // With the last argument true, the colour comes back without an alpha byte and the model
        // counts as opaque.
        assertEquals(0x123456, alpha.colorAt(0));
        assertTrue(alpha.opaque);
    }

    @Test
    void directMakesAllButZeroOpaque() {
        final DirectColorModel2 model = new DirectColorModel2(2, 1, buffer(0x12, 0x34, 0x56, 0, 0, 0));
        // The bytes 0x12, 0x34, 0x56 read as 0xff123456, and an all-zero pixel reads as 0, which
        // leaves the model not opaque.
        assertEquals(0xff123456, model.colorAt(0));
        assertEquals(0, model.colorAt(1));
        assertFalse(model.opaque);
    }

    @Test
    void packedKeepsAlphaAndClearsTransparentPixels() {
        final PackedColorModel model = new PackedColorModel(3, 1,
                buffer(0xff, 1, 2, 3, 0x80, 4, 5, 6, 0, 7, 8, 9));
        // Each pixel is alpha then RGB: 0xff, 1, 2, 3 reads as 0xff010203, 0x80 keeps its alpha,
        // and alpha 0 reads as 0 whatever the RGB bytes hold.
        assertEquals(0xff010203, model.colorAt(0));
        assertEquals(0x80040506, model.colorAt(1));
        assertEquals(0, model.colorAt(2));
        assertFalse(model.opaque);
        assertTrue(model.translucent);
        // A single pixel of alpha 0xff makes an opaque model, and a single pixel of alpha 0 is not
        // translucent.
        assertTrue(new PackedColorModel(1, 1, buffer(0xff, 0, 0, 0)).opaque);
        assertFalse(new PackedColorModel(1, 1, buffer(0, 1, 1, 1)).translucent);
    }
}
