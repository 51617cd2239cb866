/*
 * Checks NPC definitions: decoding from archive entries, the models they build and render, a
 * second data set chosen by the game's action mode, a child chosen by a varbit, and recolours
 * taken over by a sized copy. Each test starts with load, which makes a new Game with the given
 * action, decodes white triangles as models 400 and 401, and hands initArchives two archives made
 * by npc. One archive holds Tamsel recoloured red, the other Tamsel elder recoloured blue with a
 * description. Which archive getDefinition(0) reads from depends on the mode passed to load.
 */
package app.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static app.TestFiles.BLUE;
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
import app.graphics.Rasterizer2;
import app.graphics.Rasterizer;
import app.scene.Header;
import app.stream.Buffer;

public class NpcDefinitionTest {
    /**
     * An archive whose one entry is both the index of one NPC and its data,
     * as the program reads them under names that are all the same.
     */
    static Archive npc(final String name, final int colour, final int... more) throws IOException {
        return new Archive(Archives.build(false, false, "", bytes(out -> {
            out.writeShort(1);
            out.write(new byte[] { 1, 1, 1, (byte) 144, 60, 1, 1, (byte) 145, 12, 1, 2 });
            out.writeBytes(name + "\n");
            out.write(new byte[] { 40, 1 });
            // The pair WHITE then colour is what turns the white faces of the built model into the
            // given colour, as the tests check.
            out.writeShort(WHITE);
            out.writeShort(colour);
            // Extra bytes go between the colour pair and the closing 0; passing 3, 'O', 'k', '\n'
            // is how the second archive gets the description Ok.
            for (int b : more) {
                out.writeByte(b);
            }
            out.writeByte(0);
        })));
    }

    /**
     * Public so other test classes, ConnectionTest among them, can get a game that has NPC 0
     * loaded.
     */
    public static Game load(final GameAction mode) throws IOException {
        final Game game = new Game();
        game.setAction(mode);
        Model.decode(triangle(WHITE, -1), 400);
        Model.decode(triangle(WHITE, -1), 401);
        // the loose files of the loaders are read with a hidden mode: loading stops there
        assertThrows(NullPointerException.class,
                () -> NpcDefinition.initArchives(npc("Tamsel", RED), npc("Tamsel elder", BLUE, 3, 'O', 'k', '\n')));
        return game;
    }

    @Test
    void anNpcIsDecodedAndBuildsItsModels() throws IOException {
        load(GameAction.PRIMARY);
        final NpcDefinition guard = NpcDefinition.getDefinition(0);
        assertEquals("Tamsel", guard.label);
        assertEquals(RED, guard.getModel().faceColors[0]);

        // With every animation argument at -1 the result is the shared Model.shared instance, not
        // a model of its own.
        final Model body = guard.getAnimatedModel(-1, -1, -1, -1, -1, -1, -1, -1, null);
        assertSame(Model.shared, body);
        assertTrue(body.fitsOnSingleTile);
        final int[] frame = new int[64 * 64];
        // A 64x64 frame centred at (32,32) is bound so render draws into it, and pixel (20,20) is
        // expected to lie inside the drawn triangle.
        Rasterizer2.bindBuffers(64, 64, frame, new float[frame.length]);
        Rasterizer.centerX = Rasterizer.centerY = 32;
        body.render(0, 0, 65536, 0, 65536, 0, 0, 512, 0, 0);
        assertEquals(RED & ~0x7f, body.colorA[0] & ~0x7f);
        assertEquals(Rasterizer.textureLookup[body.colorA[0]], frame[20 * 64 + 20]);
    }

    @Test
    void theAlternateDataSetHasItsOwnRecords() throws IOException {
        load(GameAction.SECONDARY);
        final NpcDefinition captain = NpcDefinition.getDefinition(0);
        assertEquals("Tamsel elder", captain.label);
        assertEquals("Ok", captain.description);
        assertEquals(BLUE, captain.getModel().faceColors[0]);
    }

    @Test
    void theChildIsPickedByTheVarbit() throws IOException {
        final Game game = load(GameAction.PRIMARY);
        // The static client points at this game so the varbit is read from this game's varps.
        NpcDefinition.client = game;
        // varbit 0: bits 2 and 3 of variable 3
        Header.headers = null;
        Header.load(new Archive(Archives.build(false, false, "", bytes(out -> {
            out.writeInt(1);
            out.writeInt(3);
            out.write(new byte[] { 2, 3 });
        }))));
        final NpcDefinition parent = NpcDefinition.getDefinition(0);
        parent.decode(new Buffer(new byte[] { 106, 0, 0, (byte) 255, (byte) 255, 1, (byte) 255, (byte) 255, 0, 0, 0 }));
        assertNull(parent.getVarbitChild());
        // 0b0111 has bits 2 and 3 equal to 1 and 0, so the varbit reads 1 and picks definition 0,
        // the parent itself, whereas with variable 3 at 0 the varbit is 0 and no child is picked.
        game.varps[3] = 0b0111;
        assertSame(parent, parent.getVarbitChild());
    }

    @Test
    void aSizedCopyTakesTheRecoloursOfItsBase() throws IOException {
        load(GameAction.PRIMARY);
        final NpcDefinition base = NpcDefinition.getDefinition(0);
        // The second load gives a fresh definition 0 for the copy, while base keeps the red
        // recolour from the first load.
        load(GameAction.PRIMARY);
        final NpcDefinition pet = NpcDefinition.getDefinition(0);
        // The copy's own recolour arrays are cleared, so the red seen afterwards can only come
        // from what copyAsSized takes from base.
        pet.values = pet.counts = null;
        pet.copyAsSized(base, (byte) 1, 64, 64);
        assertEquals(RED, pet.getModel().faceColors[0]);
    }
}
