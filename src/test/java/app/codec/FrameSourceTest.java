/*
 * Checks item definitions loaded from an archive entry named items: their decoded fields, the
 * models they build with and without a recolour, the model chosen by stack size, and a sprite
 * rendered from a model. Triangle models are decoded under ids 300 to 302 first, so the
 * definitions loaded afterwards can find models by those ids. The sprite part binds a small frame
 * of its own and then checks that getFrame leaves that frame, its clip and the rasterizer's centre
 * as they were.
 */
package app.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static app.TestFiles.BLUE;
import static app.TestFiles.RED;
import static app.TestFiles.WHITE;
import static app.TestFiles.bytes;
import static app.TestFiles.triangle;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import app.archive.Archive;
import app.archive.Archives;
import app.core.Game;
import app.core.Model;
import app.graphics.Rasterizer2;
import app.graphics.Rasterizer;
import app.graphics.Sprite;

class FrameSourceTest {
    @Test
    void itemsAreLoadedAndBuildTheirModelsAndSprites() throws IOException {
        new Game();
        Model.decode(triangle(WHITE, -1), 300);
        Model.decode(triangle(WHITE, -1), 301);
        Model.decode(triangle(BLUE, -1), 302);
        FrameSource.loadAll(new Archive(Archives.build(false, false, "items", bytes(out -> {
            out.writeShort(2);
            // a cape: red in the inventory, worn by seed 0, a head model not here, stacks of 5 show item 1
            out.write(new byte[] { 1, 1, 44, 2 });
            out.writeBytes("Cape\n");
            out.write(new byte[] { 3, 2, 0, 6, 1, 1, 45, 9, 1, 3, (byte) 231, 10, 1, 0, 1, 0, 5, 11, 3, 40, 1 });
            out.writeShort(WHITE);
            out.writeShort(RED);
            out.write(new byte[] { 0, 1, 1, 46, 0 });
        }))));
        // Two definitions were written, so id 2 is past the end and looks up as null.
        assertEquals(2, FrameSource.frameCount);
        final FrameSource cape = FrameSource.lookup(0);
        assertEquals("Cape", cape.label);
        assertEquals(3, cape.groupId);
        assertNull(FrameSource.lookup(2));

        assertTrue(cape.isReady(0));
        // With no recolour array the model keeps the red from the record, and an array passed to
        // build replaces it, here with blue.
        assertEquals(RED, cape.build(1, null, 0).faceColors[0]);
        assertEquals(BLUE, cape.build(1, new int[] { BLUE }, 0).faceColors[0]);
        // A last argument of 1 instead of 0 gives no model, and isLoaded(1) also reports false,
        // while isReady(0) is true.
        assertNull(cape.build(1, null, 1));
        assertFalse(cape.isLoaded(1));

        final Model one = cape.loadModel(1, null);
        // A stack of 4 is below the 5 that switches to another item, so it gets back the very
        // model built for a stack of 1, and a stack of 5 gives the blue model.
        assertSame(one, cape.loadModel(4, null));
        assertEquals(BLUE, cape.loadModel(5, null).faceColors[0]);

        final int[] frame = new int[4];
        // A 2x2 frame is bound here so the test can check afterwards that getFrame restored it
        // instead of leaving its own sprite buffer bound.
        Rasterizer2.bindBuffers(2, 2, frame, new float[4]);
        Rasterizer.centerX = 1;
        final Sprite sprite = FrameSource.getFrame(0, 1, 0, null);
        // The sprite is 32 pixels wide, so index 10 * 32 + 10 is pixel (10,10), which carries the
        // shaded colour of the model's first face, and the corner pixel (31,31) stays 0.
        assertEquals(Rasterizer.textureLookup[one.colorA[0]], sprite.pixels[10 * 32 + 10]);
        // Lighting may change only the low seven bits of the face colour, so masking them off must
        // give red back.
        assertEquals(RED & ~0x7f, one.colorA[0] & ~0x7f);
        assertEquals(0, sprite.pixels[31 * 32 + 31]);
        assertSame(frame, Rasterizer2.pixels);
        assertEquals(2, Rasterizer2.clipRight);
        assertEquals(1, Rasterizer.centerX);
    }
}
