/*
 * Tests how a graphics archive turns into cached Screen components and how those components then
 * behave inside a running Game. A small archive is built in memory: every image entry shares one
 * white picture, and the interface entry holds panel 100 with its children plus a separate
 * component 110. setUp loads that archive, a one-item frame archive and a model, and opens panel
 * 100. The tests then drive it through packets, frames and left-button clicks. The menu state
 * lives in the static Game.activeMenu, which tearDown clears so that tests do not leak it into one
 * another.
 */
package app.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import static app.TestFiles.WHITE;
import static app.TestFiles.bytes;
import static app.TestFiles.triangle;

import java.awt.event.MouseEvent;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.TestFiles;
import app.archive.Archive;
import app.archive.Archives;
import app.codec.FrameSource;
import app.graphics.Orientation;
import app.graphics.Rasterizer2;
import app.graphics.Screen;
import app.search.SearchResults;
import app.stream.Buffer;

class InterfacesTest {
    private Game game;

    /** A component: its id, then its parts, written by the writer, and their end. */
    private static void component(final DataOutputStream out, final int id, final TestFiles.Writer parts)
            throws IOException {
        out.writeShort(id);
        parts.write(out);
        out.write(0);
    }

    /**
     * The graphics archive: 922 white images of 1 by 1 for the sprites and the
     * glyphs, and the interface 100, a panel of 300 by 200 holding a text, a
     * hidden text, a container of 20 slots, the slider 40099, the menu bar's
     * button 13069 and the list 43200, whose rows stand for 43201 and 1167;
     * and a progress bar of the stake panel, 110, outside it.
     */
    static Archive graphics() throws IOException {
        // The same 922 one-pixel images are stored under every image entry name below, so every
        // font and sprite set loads from identical data.
        final byte[] images = Archives.pixels(922, 0xffffff);
        final byte[] interfaces = bytes(out -> {
            // The leading short equals the number of components written after it, ten.
            out.writeShort(10);
            component(out, 100, c -> {
                c.write(new byte[] { 1, 1, 44, 0, (byte) 200, 2, 0, 6 });
                for (int[] child : new int[][] { { 101, 10, 20 }, { 104, 50, 20 }, { 102, 10, 40 },
                        { 40099, 10, 130 }, { 13069, 200, 10 }, { 43200, 10, 170 } }) {
                    // Each child is written as three shorts. The first comes back in
                    // panel.children and the third in panel.childY.
                    c.writeShort(child[0]);
                    c.writeShort(child[1]);
                    c.writeShort(child[2]);
                }
            });
            component(out, 101, c -> {
                c.write(new byte[] { 3, 1, 0, (byte) 0xff, 0 });
                c.writeBytes("AB\n");
            });
            component(out, 104, c -> {
                c.write(new byte[] { 3, 0, (byte) 0xff, 0, 0 });
                c.writeBytes("A\n");
                c.write(8);
            });
            component(out, 102, c -> c.write(new byte[] { 1, 1, (byte) 144, 0, 80, 4, 0, 20 }));
            component(out, 40099, c -> {
                c.write(new byte[] { 1, 0, 100, 0, 10, 5, 0, 0, 0, 100, 0, 0, (byte) 0xff, 0, (byte) 0xff, 0, 0, 0, 0,
                        (byte) 0xff, 0, 2, 5, 0, 1 });
            });
            component(out, 13069, c -> c.write(new byte[] { 1, 0, 20, 0, 20 }));
            component(out, 43200, c -> c.write(new byte[] { 2, 0, 2, (byte) 168, (byte) 193, 0, 0, 0, 0, 4, (byte) 143,
                    0, 0, 0, 10 }));
            component(out, 43201, c -> {
                c.write(new byte[] { 1, 0, 50, 0, 10, 3, 1, 0, 0, 0 });
                c.writeBytes("Alpha\n");
            });
            component(out, 1167, c -> {
                c.write(new byte[] { 1, 0, 50, 0, 10, 3, 1, 0, 0, 0 });
                c.writeBytes("Beta\n");
            });
            component(out, 110, c -> c.write(new byte[] { 6, 3, 0, 0, 0, 4, 0, 0, 0, 100, 0, 0, 0, 50, 7, 2 }));
        });
        // The archive names its image entries the same as the ones loadGraphics asks for. Only
        // "interfaces" differs, holding the component data built above.
        return new Archive(Archives.build(false, false, "sprites", images, "smallfont", images, "font", images,
                "titlefont", images, "overlayfont", images, "markericons", images, "panels", images, "inputbox",
                images, "interfaces", interfaces));
    }

    @BeforeEach
    void setUp() throws IOException {
        game = new Game();
        // The social setting is switched off before loading. It is part of the fixed setup that
        // every test here starts from.
        game.settings.social.enabled = false;
        game.loadGraphics(graphics());
        // item 0: the triangle 300 at 512 in front of the camera
        Model.decode(triangle(WHITE, -1), 300);
        FrameSource.loadAll(new Archive(Archives.build(false, false, "items", bytes(out -> {
            out.writeShort(1);
            out.write(new byte[] { 1, 1, 44, 3, 2, 0, 0 });
        }))));
        // Panel 100 is opened for every test. The packet test closes it first so that it can
        // reopen it by packet.
        game.switchInterface(100);
    }

    @AfterEach
    void tearDown() {
        // activeMenu is static, so a menu opened by one test would still be set in the next
        // without this.
        Game.activeMenu = null;
    }

    private int pixel(final int x, final int y) {
        return Rasterizer2.pixels[y * game.width + x];
    }

    /** Presses (or lets go, when not pressed) the left button at (x, y), and takes the tick's click. */
    private void mouse(final int x, final int y, final boolean pressed) {
        final int id = pressed ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_RELEASED;
        final MouseEvent event = new MouseEvent(game, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
        if (pressed) {
            game.mousePressed(event);
        } else {
            // A release is preceded by a drag to the same point, so the drag coordinates the
            // slider follows match where the button is let go.
            game.mouseDragged(event);
            game.mouseReleased(event);
        }
        // Input is only visible after takeClick latches it, so each call here stands for one tick.
        game.takeClick();
    }

    @Test
    void theLoadingStepMakesTheComponentsOfTheGraphicsArchive() {
        final Screen panel = Screen.cache[100];
        assertEquals(300, panel.width);
        assertArrayEquals(new int[] { 101, 104, 102, 40099, 13069, 43200 }, panel.children);
        assertArrayEquals(new int[] { 20, 20, 40, 130, 10, 170 }, panel.childY);
        assertArrayEquals(new int[] { 0, 10 }, Screen.cache[43200].childY);
        final Screen text = Screen.cache[101];
        assertSame(game.font, text.font);
        assertEquals(0x00ff00, text.colour);
        assertEquals("AB", text.defaultText);
        // Until some packet or code sets a text, the shown text is the very default string object,
        // not a copy.
        assertSame(text.defaultText, text.text);
        assertSame(game.smallFont, Screen.cache[104].font);
        assertFalse(Screen.cache[104].visible);
        // In a container the items array and the slots array are one and the same array.
        assertSame(Screen.cache[102].items, Screen.cache[102].slots);
        assertEquals(20, Screen.cache[102].itemAmounts.length);
        final Screen slider = Screen.cache[40099];
        assertEquals(100, slider.control.getMaximum());
        assertEquals(100, slider.control.getLength());
        assertEquals(Orientation.HORIZONTAL, slider.control.getOrientation());
        assertSame(game.sliderListener, slider.control.getListener());
        assertEquals(0xff0000, slider.borderColor);
        assertEquals(1, slider.windowId);
        assertArrayEquals(new int[] { 4, 100, 50 }, Screen.cache[110].values);
        assertEquals(2, Screen.cache[110].kind);
    }

    @Test
    void thePacketsOpenAnInterfaceThatTheFrameDrawsFillItsContainerAndSetAGoal() throws IOException {
        game.switchInterface(-1);
        // The bytes 0, 100 open panel 100 again. The -1, -1 sent later closes it.
        game.handlePacket(11, new Buffer(new byte[] { 0, 100 }));
        // item 0 in slots 0 and 10, one of each
        game.handlePacket(34, new Buffer(bytes(out -> {
            out.writeShort(102);
            out.writeShort(11);
            for (int slot = 0; slot <= 10; slot++) {
                // Only slots 0 and 10 get a non-zero entry; the other nine of the eleven stay
                // empty.
                out.writeShort(slot % 10 == 0 ? 1 : 0);
                out.writeLong(slot % 10 == 0 ? 1 : 0);
            }
        })));
        game.drawFrame();
        // The text 101 sits at (10, 20) and draws green. The hidden text 104 at (50, 20) leaves
        // its pixel black.
        assertEquals(0x00ff00, pixel(10, 20));
        assertEquals(0, pixel(50, 20));
        // the item in slot 0, and in slot 10 on the second row
        assertNotEquals(0, pixel(20, 50));
        assertNotEquals(0, pixel(20, 90));
        assertEquals(0, pixel(60, 50));
        // the slider's track, and its knob at its first position
        assertEquals(0x00fe00, pixel(10 + 80, 135));
        assertEquals(0x0000fe, pixel(10 + 5, 135));

        game.handlePacket(11, new Buffer(new byte[] { -1, -1 }));
        game.drawFrame();
        assertEquals(0, pixel(10, 20));

        // Packet 50 addresses component 110, which lies outside the open panel. It rewrites that
        // component's three values, its state and its unitValue.
        game.handlePacket(50, new Buffer(new byte[] { 0, 110, -1, -1, 0, 0, 0, 7, 0, 0, 0, 3, 1, 0, 0, 0, 2 }));
        assertArrayEquals(new int[] { -1, 7, 3 }, Screen.cache[110].values);
        assertEquals(1, Screen.cache[110].state);
        assertEquals(2, Screen.cache[110].unitValue);
    }

    @Test
    void aSliderOfTheOpenInterfaceFollowsADrag() {
        // The slider is placed at x 10. A press at x 40 gives position 30, and a release at x 70
        // gives position 60, so the position follows the pointer's offset from the slider's left
        // edge.
        mouse(10 + 30, 135, true);
        game.drawFrame();
        assertEquals(30, Screen.cache[40099].control.getPosition());
        mouse(10 + 60, 135, false);
        game.drawFrame();
        assertEquals(60, Screen.cache[40099].control.getPosition());
    }

    @Test
    void aClickOnAMenuBarButtonOpensTheMenuBarOnItsEntry() {
        // A frame is drawn before the clicks, so the components have been laid out once before
        // processInterfaceInput tests them.
        game.drawFrame();
        // The point (250, 150) lies on no menu-bar button, so no menu opens.
        mouse(250, 150, true);
        game.processInterfaceInput();
        assertNull(Game.activeMenu);

        // The button 13069 sits at (200, 10) and is 20 by 20, so (205, 15) lands inside it and
        // selects the menu bar's entry 2.
        mouse(205, 15, true);
        game.processInterfaceInput();
        assertSame(Game.activeMenu.getEntries()[2], Game.activeMenu.getSelected());

        // the list's first row shows the label of 1167, the second row is hidden
        SearchResults.buildLabels("be");
        assertFalse(Screen.cache[1167].visible);
        // The point (15, 175) falls in the list's first row. The list sits at (10, 170), and its
        // rows begin at offsets 0 and 10.
        mouse(15, 175, true);
        game.processInterfaceInput();
        assertSame(Game.activeMenu.getEntries()[1], Game.activeMenu.getSelected());
    }
}
