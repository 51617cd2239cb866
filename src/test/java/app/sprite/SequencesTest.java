/*
 * Builds a sequence table archive byte by byte, loads it through EntityData.loadAll, and checks
 * the decoded fields left in the static EntityData.instances array. A second test loads an overlay
 * archive in SECONDARY mode on top of the same base table. Each entry is a run of opcodes ended by
 * a zero byte, so an id with nothing to set is a single zero. setUp clears the static array and
 * tearDown restores PRIMARY, so neither the loaded table nor the action passes from one test to
 * the next.
 */
package app.sprite;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.action.GameAction;
import app.archive.Archive;
import app.archive.Archives;
import app.core.Game;

/**
 * The sequence table is the archive's entry of the empty name (its name is
 * hidden). Loading stops at the loose files, which are read with a hidden
 * mode, after the archives are done.
 */
class SequencesTest {

    /** The sequences whose frame keys the loader fills in, with the number of keys each needs. */
    private static final int[][] FILLED = { { 64, 18 }, { 67, 31 }, { 1342, 16 }, { 6752, 83 }, { 6753, 83 },
            { 6754, 83 }, { 6755, 83 }, { 6756, 83 }, { 6757, 83 }, { 6942, 16 }, { 6943, 13 }, { 6944, 21 },
            { 6945, 18 }, { 6946, 27 }, { 6947, 32 }, { 11980, 25 }, { 11989, 30 } };

    private Game game;

    @BeforeEach
    void setUp() {
        game = new Game();
        // The loader writes this static array, so clearing it keeps one test from reading
        // another's table.
        EntityData.instances = null;
    }

    @AfterEach
    void tearDown() {
        // The overlay test switches the action to SECONDARY, so each test ends back at PRIMARY.
        game.setAction(GameAction.PRIMARY);
    }

    private static Archive baseTable() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The entry count comes first as a two-byte value; 12000 covers every id in FILLED, the
        // highest being 11989.
        Archives.put(out, 12000, 2);
        for (int id = 0; id < 12000; id++) {
            int keys = 0;
            // Ids not in FILLED keep keys at 0 and get no opcode 1.
            for (final int[] filled : FILLED) {
                if (filled[0] == id) {
                    keys = filled[1];
                }
            }
            if (id == 1) {
                // Opcode 1 is a two-byte count, then that many four-byte keys, then one byte per
                // frame, matching the asserted keys and lengths {5, 6}. The bytes 3, 1, 8 come
                // back as the mask {8, 9999999}, 4 as looping, and 11, 9 as priority 9.
                out.write(1);
                Archives.put(out, 2, 2);
                Archives.put(out, (7 << 16) + 3, 4);
                Archives.put(out, (7 << 16) + 4, 4);
                out.write(5);
                out.write(6);
                out.write(3);
                out.write(1);
                out.write(8);
                out.write(4);
                out.write(11);
                out.write(9);
            } else if (keys > 0) {
                out.write(1);
                Archives.put(out, keys, 2);
                // Five zero bytes per key: four for the key and one for its frame length, the same
                // layout as id 1's ten bytes for two keys.
                for (int i = 0; i < keys * 5; i++) {
                    out.write(0);
                }
            }
            // This zero byte ends the entry's opcodes.
            out.write(0);
        }
        return new Archive(Archives.build(false, false, "", out.toByteArray()));
    }

    @Test
    void loadsTheSequenceTable() {
        // The load is expected to throw once the archive has been read. The checks below read what
        // it has already left in instances.
        assertThrows(NullPointerException.class, () -> EntityData.loadAll(baseTable(), null));

        final EntityData first = EntityData.instances[1];
        assertArrayEquals(new int[] { (7 << 16) + 3, (7 << 16) + 4 }, first.entryKeys);
        assertArrayEquals(new int[] { 5, 6 }, first.frameLengths);
        assertArrayEquals(new int[] { 8, 9999999 }, first.labelMask);
        assertTrue(first.looping);
        assertEquals(9, first.priority);
        assertEquals(2, first.typeCode);
        assertEquals(5, first.frameLength(0));
        // An entry made of only the zero byte decodes to the defaults: keys {-1} and typeCode 0.
        assertArrayEquals(new int[] { -1 }, EntityData.instances[2].entryKeys);
        assertEquals(0, EntityData.instances[2].typeCode);
        // Every key written for a FILLED id is zero, so this nonzero first key of 6942 comes from
        // the loader's own fill.
        assertEquals(79167891, EntityData.instances[6942].entryKeys[0]);
    }

    @Test
    void theSecondaryDataSetOverlaysAllButItsExcludedSequences() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Archives.put(out, 22, 2);
        for (int id = 0; id < 22; id++) {
            if (id == 1 || id == 21) {
                out.write(2);
                // Opcode 2 carries a two-byte group id, 71 for id 1. Opcode 1 then gives one frame
                // as three two-byte values, 12, 3 and 8, which load as length 12 and key (8 << 16)
                // + 3.
                Archives.put(out, 70 + id, 2);
                out.write(1);
                Archives.put(out, 1, 2);
                Archives.put(out, 12, 2);
                Archives.put(out, 3, 2);
                Archives.put(out, 8, 2);
            }
            out.write(0);
        }
        // The action is set before loading, so loadAll runs in SECONDARY mode.
        game.setAction(GameAction.SECONDARY);

        assertThrows(NullPointerException.class,
                () -> EntityData.loadAll(baseTable(), new Archive(Archives.build(false, true, "", out.toByteArray()))));

        assertEquals(71, EntityData.instances[1].groupId);
        assertArrayEquals(new int[] { (8 << 16) + 3 }, EntityData.instances[1].entryKeys);
        assertArrayEquals(new int[] { 12 }, EntityData.instances[1].frameLengths);
        // Id 21 carries the same opcodes as id 1 but keeps group -1, so the overlay is not applied
        // to it.
        assertEquals(-1, EntityData.instances[21].groupId);
    }
}
