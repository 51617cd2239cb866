package app.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import app.core.Game;

class SampleGraphTest {
    private static final int LINE = 11259375;

    @Test
    void drawsItsSamplesScaledByTheMax() {
        final Game game = new Game();
        final Sprite[] glyphs = new Sprite[256];
        glyphs['0'] = new Sprite(1, 1);
        game.font = new BitmapFont2(glyphs);
        final SampleGraph graph = new SampleGraph("t");
        Rasterizer2.clear(0);
        // before any positive sample the line lies on the axis
        graph.draw(0, 0);
        // With no sample above zero yet, the line sits on row 119, the axis for a graph drawn at
        // (0, 0).
        assertEquals(LINE, Rasterizer2.pixels[119 * game.width + 11]);
        graph.pushSample(100);
        graph.pushSample(50);
        // Cleared again so the axis pixel from the first draw can't satisfy the checks below.
        Rasterizer2.clear(0);
        graph.draw(0, 0);
        // the newest sample, half the max, at 45% of the height; the max at 90%
        assertEquals(LINE, Rasterizer2.pixels[(119 - 49) * game.width + 11]);
        assertEquals(LINE, Rasterizer2.pixels[(119 - 99) * game.width + 13]);
        // The axis pixel must now be empty, so the line moved up rather than being drawn on top of
        // the old one.
        assertNotEquals(LINE, Rasterizer2.pixels[119 * game.width + 11]);
    }
}
