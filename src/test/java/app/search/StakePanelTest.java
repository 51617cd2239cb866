/*
 * Builds a game with fonts, sprites, panel screens and six item records, then tests the stake
 * panel. The tests cover refusing items that can't be picked, showing the amount, the count and
 * their product, drawing a goal's progress bar, closing the panel when its goal has no item, and
 * drawing a slot that a goal hides. ListSearchTest builds its game with the same static method.
 */
package app.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import static app.TestFiles.bytes;

import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import app.archive.Archive;
import app.archive.Archives;
import app.core.Game;
import app.graphics.Assets;
import app.graphics.BitmapFont2;
import app.graphics.Rasterizer2;
import app.graphics.Screen;
import app.graphics.Sprite;
import app.stream.RandomGenerator;

public class StakePanelTest {

    /**
     * A game with 4x8 glyphs for every font, the panel's components, a
     * cipher on the outgoing buffer and six items: 0 a sword with a
     * description, 1 a blocked axe, 2 a sword drawn on a template, 3 a bar
     * drawn on the second template, 4 bread, 5 a cape the search excludes.
     */
    public static Game game() throws IOException {
        final Game game = new Game();
        final Sprite glyph = new Sprite(4, 8);
        Arrays.fill(glyph.pixels, 1);
        final Sprite[] glyphs = new Sprite[128];
        // Indices 32 to 127, from the space on, share one glyph; lower indices stay null.
        Arrays.fill(glyphs, ' ', 128, glyph);
        game.font = game.smallFont = game.titleFont = new BitmapFont2(glyphs);
        Assets.sprites = new Sprite[221];
        // All 221 sprites are the same 1 by 1 sprite.
        Arrays.fill(Assets.sprites, new Sprite(1, 1));
        for (final int id : new int[] { 43200, 51507, 51805, 51806, 51807, 51808, 51829, 51855, 51856, 51857, 51890 }) {
            Screen.cache[id] = new Screen();
            Screen.cache[id].font = game.font;
        }
        Screen.cache[43200].children = new int[3];
        Screen.cache[51808].defaultText = "Pick an item";
        game.outBuffer.cipher = new RandomGenerator(new int[] { 7 });
        // The item records are a count of six, then for each item opcode 2 with a newline-ended
        // name, opcode 12 with a description, other opcodes with their bytes, and 0 to end the
        // item.
        app.codec.FrameSource.loadAll(new Archive(Archives.build(false, false, "items", bytes(out -> {
            out.writeShort(6);
            out.write(2);
            out.writeBytes("Vell sword\n");
            out.write(12);
            out.writeBytes("A sword.\n");
            out.write(0);
            out.write(2);
            out.writeBytes("Vell axe\n");
            out.write(new byte[] { 15, 0, 2 });
            out.writeBytes("Vell sword\n");
            out.write(new byte[] { 13, 0, 7, 0, 0, 0, 2 });
            out.writeBytes("Vell bar\n");
            out.write(new byte[] { 14, 0, 7, 0, 2 });
            out.writeBytes("Bread\n");
            out.write(new byte[] { 0, 2 });
            out.writeBytes("Vell cape\n");
            out.write(0);
        }))));
        return game;
    }

    @Test
    void aBlockedOrExcludedItemIsRefusedWithAMessageAndNothingIsSent() throws IOException {
        final Game game = game();
        StakePanel.select(1);
        StakePanel.select(5);
        // Item 9 lies past the six records. Each of the three refusals adds a message and writes
        // nothing to the outgoing buffer.
        StakePanel.select(9);
        assertEquals(3, game.messages.size());
        assertEquals(0, game.outBuffer.position);
    }

    @Test
    void theTotalIsTheAmountTimesTheCountUntilItOverflows() throws IOException {
        game();
        StakePanel.setAmount(3);
        StakePanel.setCount(2);
        assertEquals("3", Screen.cache[51805].text);
        assertEquals("6", Screen.cache[51807].text);
        // 3 × Integer.MAX_VALUE does not fit an int; the panel then shows multiplier -1 and a cap
        // of Integer.MAX_VALUE.
        StakePanel.setCount(Integer.MAX_VALUE);
        assertEquals(-1, StakePanel.multiplier);
        assertEquals(Integer.MAX_VALUE, StakePanel.maxCap);
    }

    @Test
    void theGoalsBarFillsByTheAmountHeldAndAGoalWithoutItemClosesThePanel() throws IOException {
        final Game game = game();
        final Screen goal = new Screen();
        goal.values = new int[] { 4, 100, 50 };
        goal.state = 1;
        Rasterizer2.clear(0);
        StakePanel.drawProgressBar(game, goal, 400, 100);
        // the bar from (55, 125): half of its 320 pixels filled in orange
        final int filled = Rasterizer2.pixels[130 * Rasterizer2.width + 200];
        final int empty = Rasterizer2.pixels[130 * Rasterizer2.width + 300];
        // The filled pixel's red is 255 × 180 >> 8 = 179.
        assertEquals(0xff * 180 >> 8, filled >> 16);
        assertEquals(0, empty);
        assertFalse(Screen.cache[51507].visible);

        StakePanel.lastSelectedId = 4;
        // With the goal's first value at -1, the panel returns to 51000, forgets the selection and
        // restores the default prompt.
        goal.values[0] = -1;
        StakePanel.drawProgressBar(game, goal, 400, 100);
        assertEquals(51000, game.openInterface);
        assertEquals(-1, StakePanel.lastSelectedId);
        assertEquals("Pick an item", Screen.cache[51808].text);
    }

    @Test
    void theOpenPanelDrawsItsSlotsAndASlotHiddenWhileItsGoalHasNoItemComesBack() throws IOException {
        final Game game = game();
        final Screen panel = Screen.cache[51010] = new Screen();
        panel.children = new int[] { 51003 };
        panel.childX = new int[] { 150 };
        panel.childY = new int[] { 100 };
        final Screen slot = Screen.cache[51003] = new Screen();
        slot.id = 51003;
        slot.kind = 1;
        final Screen goal = Screen.cache[51560] = new Screen();
        goal.values = new int[] { 0, 100, 50 };
        goal.state = 1;
        // The goal's first value of 0 leaves the slot hidden on the first frame.
        game.switchInterface(51010);
        game.drawFrame();
        assertFalse(slot.visible);

        goal.values[0] = 4;
        // Setting the goal's first value to 4 brings the slot back.
        game.drawFrame();
        // the slot's bar from (142, 139): half of its 127 pixels filled in orange
        assertEquals(0xff * 180 >> 8, Rasterizer2.pixels[144 * Rasterizer2.width + 150] >> 16);
        assertEquals(0, Rasterizer2.pixels[144 * Rasterizer2.width + 250]);
    }
}
