package app.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import app.archive.Archive;
import app.archive.Archives;
import app.core.Game;

class AssetsTest {

    /** Images in each colour model: indexed 2 by 1, direct 1 by 1, packed 1 by 2. */
    private static byte[] images() {
        final ByteArrayOutputStream entry = new ByteArrayOutputStream();
        Archives.put(entry, 2, 2);
        Archives.put(entry, 1, 2);
        Archives.put(entry, 0, 1);
        Archives.put(entry, 1, 1);
        Archives.put(entry, 0x123456, 3);
        Archives.put(entry, 1, 1);
        Archives.put(entry, 0, 1);
        entry.writeBytes(Archives.pixels(1, 0xabcdef));
        Archives.put(entry, 1, 2);
        Archives.put(entry, 2, 2);
        Archives.put(entry, 3, 1);
        Archives.put(entry, 0xff010203, 4);
        Archives.put(entry, 0x00040506, 4);
        return entry.toByteArray();
    }

    @Test
    void theLoadingStepReadsTheSpriteTableAndTheFontsFromTheArchive() {
        final Game game = new Game();
        final byte[] images = images();
        // the sprite table runs on to the tweet panel's sprites (819-825); the panel fetches no tweet here
        final ByteArrayOutputStream table = new ByteArrayOutputStream();
        table.writeBytes(images);
        table.writeBytes(Archives.pixels(823, 0x445566));
        game.settings.social.enabled = false;
        final Archive archive = new Archive(Archives.build(false, false, "sprites", table.toByteArray(), "smallfont",
                images, "font", images, "titlefont", images, "overlayfont", images, "markericons", images, "panels",
                images, "inputbox", images, "interfaces", new byte[2]));
        game.loadGraphics(archive);
        final Sprite[] sprites = Assets.sprites;
        assertEquals(826, sprites.length);
        assertArrayEquals(new int[] {0x123456, 0}, sprites[0].pixels);
        assertArrayEquals(new int[] {0xabcdef}, sprites[1].pixels);
        assertEquals(1, sprites[2].width);
        assertArrayEquals(new int[] {0x010203, 0}, sprites[2].pixels);
        assertArrayEquals(sprites[2].pixels, new Sprite(archive, "font", 2).pixels);
        // the font's glyphs are the images of its entry, by character code
        assertEquals(2, game.font.lineHeight);
        assertEquals(4, game.titleFont.measureWidth("\u0000\u0001\u0002"));
        assertEquals(4, game.fonts.length);
        // the screen draws from the same archive, with its marker icons
        assertSame(archive, Game.screen.graphics);
        assertEquals(3, Game.screen.markerIcons.length);
        // the login forms' panels and their input box
        assertEquals(3, game.panels.length);
        assertArrayEquals(sprites[0].pixels, game.inputBox.pixels);
    }
}
