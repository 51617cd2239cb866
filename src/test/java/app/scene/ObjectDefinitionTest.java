/*
 * Loads spot effect definitions from a base archive and an edit archive, under either the primary
 * or the secondary game action, and checks the model id and recolour of effect 0. The shared load
 * helper stops at an expected exception, after the definitions that both tests read have been
 * stored.
 */
package app.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import static app.TestFiles.RED;
import static app.TestFiles.WHITE;
import static app.TestFiles.bytes;
import static app.TestFiles.triangle;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import app.action.GameAction;
import app.archive.Archive;
import app.archive.Archives;
import app.core.Game;
import app.core.Model;

class ObjectDefinitionTest {
    static void load(final GameAction mode) throws IOException {
        new Game().setAction(mode);
        Model.decode(triangle(WHITE, -1), 600);
        // a spot effect of model 600 recoloured from white to red; its second pair comes first
        final byte[] base = bytes(out -> {
            out.writeShort(1);
            // The bytes 2, 88 give the model id 2 × 256 + 88 = 600.
            out.write(new byte[] { 1, 0, 0, 2, 88, 40, 2, 0, 0, 0, 0, 0, WHITE });
            out.writeShort(RED);
            out.writeByte(0);
        });
        // The edit record's bytes 2, 89 give 601, which the secondary action reads in place of
        // 600.
        final byte[] edit = bytes(out -> out.write(new byte[] { 0, 1, 1, 2, 89, 0 }));
        // the loose file of the replaced effects is read with a hidden mode: loading stops there
        assertThrows(NullPointerException.class, () -> ObjectDefinition.loadAll(new Archive(Archives.build(false, false, "", base)), new Archive(Archives.build(false, false, "", edit))));
    }

    @Test
    void aSpotEffectIsDecodedAndBuildsItsModel() throws IOException {
        load(GameAction.PRIMARY);
        final ObjectDefinition effect = ObjectDefinition.getDefinition(0);
        assertEquals(600, effect.modelId);
        // Face 0 of the built model comes out red rather than white.
        assertEquals(RED, effect.toModel().faceColors[0]);
    }

    @Test
    void theAlternateDataSetOverlaysItsRecords() throws IOException {
        load(GameAction.SECONDARY);
        assertEquals(601, ObjectDefinition.getDefinition(0).modelId);
    }
}
