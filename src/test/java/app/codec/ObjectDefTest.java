/*
 * Checks object definitions: decoding a record and building its model, the legacy record format,
 * the loader whose result each record decides on its own, and a child chosen by a variable. load
 * writes one entry made of a leading short 1 and the given record bytes, decodes a white triangle
 * as model 500, and passes the archive to ObjectDef.loadArchives. The loader test reaches the
 * private static field loader by reflection and gives it a buffer and an offset table of its own.
 */
package app.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static app.TestFiles.RED;
import static app.TestFiles.WHITE;
import static app.TestFiles.bytes;
import static app.TestFiles.triangle;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import app.archive.Archive;
import app.archive.Archives;
import app.core.Game;
import app.core.Model;
import app.stream.Buffer;

public class ObjectDefTest {
    /**
     * Loads an archive whose one entry is the index of one object and its
     * record in both formats, as the program reads them under names that are
     * all the same.
     */
    public static void load(final int... record) throws IOException {
        new Game();
        Model.decode(triangle(WHITE, -1), 500);
        final byte[] entry = bytes(out -> {
            out.writeShort(1);
            for (int b : record) {
                out.writeByte(b);
            }
        });
        // the loose files of the loader are read with a hidden mode: loading stops there
        assertThrows(NullPointerException.class, () -> ObjectDef.loadArchives(new Archive(Archives.build(false, false, "", entry))));
    }

    @Test
    void anObjectIsDecodedAndBuildsItsModel() throws IOException {
        load(1, 1, 1, (byte) 244, 10, 40, 1, 0, WHITE, RED >> 8, RED & 0xff, 0);
        final ObjectDef tree = ObjectDef.findDefinition(0);
        // The first argument picks the model slot: this record gives a model in slot 10, and slot
        // 22 builds nothing.
        final Model model = tree.getModel(10, 0, 0, 0, 0, 0, -1, 0, 0, 0);
        assertEquals(RED, model.faceColors[0]);
        assertEquals(RED & ~0x7f, model.colorA[0] & ~0x7f);
        assertNull(tree.getModel(22, 0, 0, 0, 0, 0, -1, 0, 0, 0));

        // built models are kept, the mirrored ones apart
        assertSame(model, tree.getModel(10, 0, 0, 0, 0, 0, -1, 0, 0, 0));
        final Model mirrored = tree.getModel(10, 4, 0, 0, 0, 0, -1, 0, 0, 0);
        assertNotSame(model, mirrored);
        // Mirroring reverses the winding of the faces: the third vertex of face 0 becomes the
        // second vertex of the mirrored copy.
        assertEquals(model.faceC[0], mirrored.faceB[0]);
        // The recolour goes to the built model only, because the decoded model 500 in the store
        // stays white.
        assertEquals(WHITE, Model.load(500).faceColors[0]);
    }

    @Test
    void theLegacyFormatSkipsTheModelsItHasAndReadsNonFlatShading() throws IOException {
        load(1, 1, 1, (byte) 244, 10, 5, 1, 1, 1, 22, 0);
        final ObjectDef rock = ObjectDef.getDefinition(0);
        // The legacy record lists model 500 in slot 10 and asks for non-flat shading.
        assertArrayEquals(new int[] { 500 }, rock.modelIds);
        assertArrayEquals(new int[] { 10 }, rock.modelSlots);
        assertTrue(rock.nonFlatShading);
    }

    @Test
    void theSecondaryLoaderDecidesActionsAndClickabilityByEachRecordAlone() throws Exception {
        load(0, 0);
        // The loader is a private static field, so the test reads it by reflection to swap in its
        // own records.
        final Field field = ObjectDef.class.getDeclaredField("loader");
        field.setAccessible(true);
        final StepBaseT loader = (StepBaseT) field.get(null);
        // record 0 is a sign of kind 0, record 5 a named model, record 15 a hollow named model
        loader.target = new Buffer(new byte[] { 19, 0, 0, 0, 0, 5, 1, 1, (byte) 244, 2, 'a', '\n', 0, 0, 0,
                5, 1, 1, (byte) 244, 2, 'a', '\n', 74, 0 });
        // Offsets give where each id's record starts: id 0 at byte 0, ids 1 to 50 all at byte 5,
        // and id 51 at byte 15.
        loader.offsets = new int[52];
        Arrays.fill(loader.offsets, 1, 51, 5);
        loader.offsets[51] = 15;
        assertFalse(ObjectDef.loadDefinitionFrom(loader, 0).hasActions);
        // the 50th object after the sign takes the sign's cache slot
        for (int id = 1; id < 50; id++) {
            assertTrue(ObjectDef.loadDefinitionFrom(loader, id).hasActions);
        }
        // Id 50 falls in the sign's cache slot, yet it decodes its own record and has actions, so
        // none of the sign's state carries over.
        assertTrue(ObjectDef.loadDefinitionFrom(loader, 50).hasActions);

        final ObjectDef hollow = ObjectDef.loadDefinitionFrom(loader, 51);
        // The hollow record clears both solid and blocksProjectiles and leaves drawPriority at 0.
        assertFalse(hollow.solid);
        assertFalse(hollow.blocksProjectiles);
        assertEquals(0, hollow.drawPriority);
    }

    @Test
    void theChildIsPickedByTheVariable() throws IOException {
        load(77, 255, 255, 0, 5, 0, 0, 0, 0);
        // The static client is set so the variable is read from this game's varps.
        ObjectDef.client = Game.getInstance();
        final ObjectDef parent = ObjectDef.findDefinition(0);
        // With varp 5 at 0 the child is the definition itself, and setting varp 5 to 1 picks a
        // child that resolves to null.
        assertSame(parent, parent.getVarbitDefinition());
        Game.getInstance().varps[5] = 1;
        assertNull(parent.getVarbitDefinition());
    }
}
