package app.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import app.archive.Archive;
import app.archive.Archives;
import app.config.GameConfig;
import app.core.Game;
import app.core.GameScreen;
import app.graphics.Assets;
import app.graphics.BitmapFont2;
import app.graphics.Rasterizer2;
import app.graphics.Sprite;
import app.text.LocDef;

class MapMarkerTest {

    @Test
    void aMarkIsDrawnInTheStyleOfTheScreenWidthAndRisesAsItFades() {
        final Game game = new Game();
        final Sprite[] glyphs = new Sprite[256];
        glyphs['5'] = new Sprite(1, 1);
        // Only '5' has a glyph, and it is one lit pixel, so the number under the icon lands as a
        // single white pixel at (19, 32).
        glyphs['5'].pixels[0] = 1;
        game.smallFont = game.font = new BitmapFont2(glyphs);
        Assets.sprites = new Sprite[164];
        // the sprites' names are hidden, so every name is the same entry
        Game.screen = new GameScreen(new Archive(Archives.build(false, false, "markericons",
                Archives.pixels(1, 0x00ff00), "", Archives.pixels(3, 0x111111, 0x222222, 0x333333))));
        final int[] frame = new int[64 * 64];
        Rasterizer2.bindBuffers(64, 64, frame, new float[frame.length]);

        // the narrowest screen: the variant's sprite, and the number under it
        GameConfig.setScreenMode(0);
        new MapMarker(0, 0, 5, 0).render(null, 0, 0, 20, 30);
        // 0x222222 is the middle of the sprite's three pixels, two rows above the anchor row 30.
        assertEquals(0x222222, frame[28 * 64 + 20]);
        assertEquals(0xffffff, frame[32 * 64 + 19]);

        // a wide screen: a miss shows the marker icon, which rises until its slot expires, fading
        GameConfig.setScreenMode(2);
        // Cleared so the pixels checked below come only from the hit mark.
        Arrays.fill(frame, 0);
        final LocDef player = new LocDef();
        player.addHitMark(0, 0, 0, 0, 100);
        // With the anchor at row 40, drawn at 110 and again at 150: the icon climbs from row 35 to
        // row 15 while its green dims from 0xfd to 0xfb.
        player.hitMarks[0].render(player, 0, 110, 20, 40);
        assertEquals(0xfd00, frame[35 * 64 + 20]);
        player.hitMarks[0].render(player, 0, 150, 20, 40);
        assertEquals(0xfb00, frame[15 * 64 + 20]);
    }
}
