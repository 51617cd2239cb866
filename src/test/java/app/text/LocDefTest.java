package app.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import static app.TestFiles.BLUE;
import static app.TestFiles.RED;
import static app.TestFiles.WHITE;
import static app.TestFiles.bytes;
import static app.TestFiles.triangle;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import app.archive.Archive;
import app.archive.Archives;
import app.codec.FrameSource;
import app.core.Game;
import app.core.Model;
import app.sprite.EntityData;
import app.stream.Buffer;

class LocDefTest {
    /** The item that may carry custom colours, worn in slot 1. */
    private static final int CUSTOM = 21281;
    /**
     * The colour the custom item's own recolour puts in place of white.
     */
    private static final int OWN_COLOUR = 100;

    /**
     * The appearance block of a player wearing the custom item, with its four
     * colours as red, green and blue bytes, or none; the name is empty, since
     * TextUtil capitalises a name through a hidden format.
     */
    private static Buffer appearance(final int... colours) throws IOException {
        return new Buffer(bytes(out -> {
            out.write(new byte[] { 0, 0, 0, 0 });
            out.writeShort(CUSTOM);
            // The flag byte is 1 when custom colours follow, each as three bytes.
            out.writeByte(colours.length > 0 ? 1 : 0);
            for (int colour : colours) {
                out.write(new byte[] { (byte) (colour >> 16), (byte) (colour >> 8), (byte) colour });
            }
            if (colours.length > 0) {
                // An int -1 follows the colours only when there are colours.
                out.writeInt(-1);
            }
            out.write(new byte[10 + 5]);
            for (int i = 0; i < 7; i++) {
                out.writeShort(65535);
            }
            out.writeLong(0);
            out.write(new byte[] { 3, 0, 0, 0, 0, 0 });
        }));
    }

    /**
     * Item 0 is a shield worn by seed 0 as model 901; the custom item is worn
     * as model 900, its white turned to its own colour.
     */
    private static void loadItems() throws IOException {
        new Game();
        Model.decode(triangle(WHITE, -1), 900);
        Model.decode(triangle(BLUE, -1), 901);
        FrameSource.loadAll(new Archive(Archives.build(false, false, "items", bytes(out -> {
            // Item ids in the appearance are offset by 512, so the custom item is index 21281 -
            // 512 = 20769. The count is 20770.
            out.writeShort(CUSTOM - 512 + 1);
            out.write(new byte[] { 6, 1, 3, (byte) 133, 0 });
            // Each zero byte is an empty item that ends at once, filling indices 1 to 20768.
            out.write(new byte[CUSTOM - 512 - 1]);
            out.write(new byte[] { 6, 1, 3, (byte) 132, 40, 1, 0, WHITE, 0, OWN_COLOUR, 0 });
        }))));
    }

    @Test
    void aPlayerIsDecodedAndBuiltInItsCustomColoursAsThePreviewChanges() throws IOException {
        loadItems();
        final LocDef player = new LocDef();
        // With no subject, decoding leaves the preview panel alone.
        Game.previewPanel.subject = null;

        player.decodeFrom(appearance(0x0000ff, 0, 0, 0));
        assertEquals(CUSTOM, player.modelIds[1]);
        assertEquals(-1, player.animationId);
        assertEquals(BLUE, player.getModel().faceColors[0]);
        // new colours refresh the preview: the model is built again in them
        player.decodeFrom(appearance(0xff0000, 0, 0, 0));
        assertEquals(RED, player.getModel().faceColors[0]);

        // shown in the preview without custom colours, the item takes its own
        Game.previewPanel.subject = player;
        // A non-null array shows that decoding without colours clears it.
        Game.previewPanel.rgbColors = new int[4];
        player.decodeFrom(appearance());
        assertNull(Game.previewPanel.rgbColors);
        assertNull(Game.previewPanel.packedColors);
        assertEquals(OWN_COLOUR, player.getModel().faceColors[0]);
        // Without custom colours, the recolour indices stay zero.
        assertArrayEquals(new int[5], player.recolorIndices);
    }

    @Test
    void theActiveSequenceSwapsTheShieldOnlyWhileItPlays() throws IOException {
        loadItems();
        final EntityData block = new EntityData();
        block.entryKeys = new int[] { -1 };
        // 512 - 512 = item 0, the shield, as model 901.
        block.slotFiveOverride = 512;
        EntityData.instances = new EntityData[] { block };
        EntityData.entryTotal = 1;
        final LocDef player = new LocDef();
        Game.previewPanel.subject = null;
        player.decodeFrom(appearance(0xff0000, 0, 0, 0));

        // While sequence 0 plays, the shield's face is added to the custom item's face.
        player.animationId = 0;
        final Model blocking = player.getModel();
        assertEquals(2, blocking.faceCount);
        assertEquals(BLUE, blocking.faceColors[1]);
        // With no sequence, the model is built again without the shield.
        player.animationId = -1;
        assertEquals(1, player.getModel().faceCount);
    }
}
