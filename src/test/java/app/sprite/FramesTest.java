/*
 * Builds frame groups byte by byte, loads them with BitUtil.loadFrames or the game's on-demand
 * loader, and checks the decoded transforms in BitUtil's static frame table, which each test
 * starts empty. The tests cover the plain format, where values are scaled down by type; the packed
 * format read under the secondary game action; frames that carry their own wide base; and which
 * game action a request is served from.
 */
package app.sprite;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.action.GameAction;
import app.archive.Archives;
import app.config.DataLoader;
import app.core.Game;

class FramesTest {

    private Game game;

    @BeforeEach
    void setUp() {
        game = new Game();
        BitUtil.frames = new Hashtable<Integer, BitUtil>();
    }

    @AfterEach
    void tearDown() {
        // The game action is shared state that two tests switch to SECONDARY, so it is put back
        // after each test.
        game.setAction(GameAction.PRIMARY);
    }

    /** A base of three transforms of types 0, 1 and 2, without labels. */
    private static void base(final ByteArrayOutputStream out, final boolean wide) {
        // The count takes one byte, or two when wide, followed by one type byte per transform and
        // a zero label count for each.
        Archives.put(out, 3, wide ? 2 : 1);
        out.write(0);
        out.write(1);
        out.write(2);
        for (int i = 0; i < 3; i++) {
            Archives.put(out, 0, wide ? 2 : 1);
        }
    }

    /** Face 1 moves by 40 along x; face 2 rotates by -32 and 1000. */
    private static void faces(final ByteArrayOutputStream out) {
        out.write(3);
        out.write(0);
        out.write(1);
        // Flag 0 moves nothing, 1 gives x, and 3 gives x and y. A small value is one byte holding
        // the value plus 64; 1000 takes two bytes holding the value plus 49152.
        out.write(40 + 64);
        out.write(3);
        out.write(-32 + 64);
        Archives.put(out, 1000 + 49152, 2);
    }

    private static byte[] plainGroup() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        base(out, false);
        Archives.put(out, 1, 2);
        Archives.put(out, 5, 2);
        faces(out);
        return out.toByteArray();
    }

    private static void assertFrame(final BitUtil frame, final int[] a, final int[] b) {
        assertEquals(a.length, frame.transformCount);
        assertArrayEquals(new int[] { 0, 1, 2 }, frame.transformIndices);
        assertArrayEquals(a, frame.transformX);
        assertArrayEquals(b, frame.transformY);
        assertArrayEquals(new int[3], frame.transformZ);
    }

    @Test
    void decodesAFrameGroup() {
        BitUtil.loadFrames(plainGroup(), 4);

        // The key is the group shifted left 16 bits plus the frame id 5 written after the base.
        final BitUtil frame = BitUtil.frames.get((4 << 16) + 5);
        // a type-0 transform goes before the type-1 one; type 1 is scaled by 1/4, type 2 by 1/16
        assertFrame(frame, new int[] { 0, 10, -2 }, new int[] { 0, 0, 62 });
        assertArrayEquals(new int[] { 0, 1, 2 }, frame.header.flags);
        assertSame(frame, BitUtil.findFrame((4 << 16) + 5));
    }

    @Test
    void theOnDemandLoaderHandsAFrameGroupToItsUser() {
        final byte[] group = plainGroup();
        game.archives[DataLoader.FRAMES].load(group.length, group, 9);

        // The first lookup returns null and the second returns the frame; group 10 was never
        // handed over.
        assertNull(BitUtil.getFrame((9 << 16) + 5));
        assertNotNull(BitUtil.getFrame((9 << 16) + 5));
        assertNull(BitUtil.getFrame((10 << 16) + 5));
    }

    @Test
    void aRequestIsTakenFromTheDataSetThatTheGroupIsReadIn() {
        game.setAction(GameAction.SECONDARY);
        final int primary = GameAction.PRIMARY.ordinal();
        final int secondary = GameAction.SECONDARY.ordinal();
        assertEquals(secondary, game.resourceLoader.request(DataLoader.FRAMES, 1845).currentMode);
        // the groups that BitUtil leaves out of the packed set, and those past it
        assertEquals(primary, game.resourceLoader.request(DataLoader.FRAMES, 1124).currentMode);
        assertEquals(primary, game.resourceLoader.request(DataLoader.FRAMES, 1846).currentMode);
        // Index 0 is split at 29000: that file comes from the secondary set and 29001 from the
        // primary set.
        assertEquals(secondary, game.resourceLoader.request(0, 29000).currentMode);
        assertEquals(primary, game.resourceLoader.request(0, 29001).currentMode);
    }

    @Test
    void theSecondaryDataSetReadsPackedGroups() {
        final ByteArrayOutputStream frames = new ByteArrayOutputStream();
        Archives.put(frames, 1, 4);
        Archives.put(frames, 5, 4);
        frames.write(3);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(frames.toByteArray(), 0, frames.size());
        out.write(0);
        out.write(1);
        out.write(3);
        out.write(40);
        // These two-byte values are stored with 0x8000 added and come back as 200 and 300.
        Archives.put(out, 0x8000 + 200, 2);
        Archives.put(out, 0x8000 + 300, 2);
        base(out, false);
        Archives.put(out, frames.size() - 4, 4);
        Archives.put(out, 3, 4);
        Archives.put(out, 5, 4);
        game.setAction(GameAction.SECONDARY);

        BitUtil.loadFrames(out.toByteArray(), 3);

        // Unlike in plainGroup, the packed values 40, 200 and 300 stay unscaled.
        assertFrame(BitUtil.frames.get((3 << 16) + 5), new int[] { 0, 40, 200 }, new int[] { 0, 0, 300 });
    }

    @Test
    void framesWithTheirOwnWideBaseAreKeyedByPosition() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Archives.put(out, 2, 2);
        for (int i = 0; i < 2; i++) {
            base(out, true);
            faces(out);
        }
        // loadFormatB is static, so it is switched on only around this load.
        BitUtil.loadFormatB[6] = true;

        BitUtil.loadFrames(out.toByteArray(), 6);

        BitUtil.loadFormatB[6] = false;
        // Key 1 is the second frame's position; its faces keep 40, -32 and 1000 unscaled.
        assertFrame(BitUtil.frames.get((6 << 16) + 1), new int[] { 0, 40, -32 }, new int[] { 0, 0, 1000 });
    }
}
