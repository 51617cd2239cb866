package app.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import app.archive.Archive;
import app.archive.Archives;
import app.core.Game;
import app.resource.ResourceUtils;

class AssetsTest {

    private static void write(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write(value >> i * 8);
        }
    }

    /** An archive whose entries, stored, are the names and data given in turn. */
    private static Archive archive(Object... entries) {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        write(body, entries.length / 2, 2);
        for (int i = 0; i < entries.length; i += 2) {
            write(body, ResourceUtils.hashName((String) entries[i]), 4);
            write(body, ((byte[]) entries[i + 1]).length, 3);
            write(body, ((byte[]) entries[i + 1]).length, 3);
        }
        for (int i = 1; i < entries.length; i += 2) {
            body.write((byte[]) entries[i], 0, ((byte[]) entries[i]).length);
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, body.size(), 3);
        write(out, body.size(), 3);
        out.write(body.toByteArray(), 0, body.size());
        return new Archive(out.toByteArray());
    }

    /** Images in each colour model: indexed 2 by 1, direct 1 by 1, packed 1 by 2. */
    private static byte[] images() {
        final ByteArrayOutputStream entry = new ByteArrayOutputStream();
        write(entry, 2, 2);
        write(entry, 1, 2);
        write(entry, 0, 1);
        write(entry, 1, 1);
        write(entry, 0x123456, 3);
        write(entry, 1, 1);
        write(entry, 0, 1);
        write(entry, 1, 2);
        write(entry, 1, 2);
        write(entry, 2, 1);
        write(entry, 0xabcdef, 3);
        write(entry, 1, 2);
        write(entry, 2, 2);
        write(entry, 3, 1);
        write(entry, 0xff010203, 4);
        write(entry, 0x00040506, 4);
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
        final Archive archive = archive("sprites", table.toByteArray(), "smallfont", images, "font", images, "titlefont", images,
                "overlayfont", images, "markericons", images, "panels", images, "inputbox", images, "interfaces", new byte[2]);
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
