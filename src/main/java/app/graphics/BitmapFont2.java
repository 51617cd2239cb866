package app.graphics;

/**
 * A bitmap font of the game: one glyph sprite per character code 0-255, whose
 * non-zero pixels are drawn in the colour of the text. Text is drawn with its
 * baseline at y.
 */
public final class BitmapFont2 implements TextMeasurer {
    public int lineHeight;
    private final Sprite[] glyphs;

    public BitmapFont2(Sprite[] glyphs) {
        this.glyphs = glyphs;
        for (Sprite glyph : glyphs) {
            // The tallest glyph sets the line height; null glyphs are skipped.
            if (glyph != null && glyph.height > lineHeight) {
                lineHeight = glyph.height;
            }
        }
    }

    private Sprite glyph(char c) {
        // Codes past the table have no glyph and count as nothing in width and drawing.
        return c < glyphs.length ? glyphs[c] : null;
    }

    @Override
    public int measureWidth(String text) {
        int width = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                final Sprite glyph = glyph(text.charAt(i));
                if (glyph != null) {
                    width += glyph.width;
                }
            }
        }
        return width;
    }

    public void drawString(String text, int x, int y, int colour, int shadow) {
        drawText(text, x, y, colour, shadow, false);
    }

    public void drawString(String text, int x, int y) {
        drawString(text, x, y, 0xffffff, 0);
    }

    public void drawCentered(String text, int x, int y, int colour, int shadow) {
        drawText(text, x, y, colour, shadow, true);
    }

    /**
     * Draws the text from x, or centred on x, with a shadow one pixel down and
     * right in the shadow colour unless that is -1.
     */
    public void drawText(String text, int x, int y, int colour, int shadow, boolean centered) {
        if (text == null) {
            return;
        }
        if (centered) {
            // Half the width, rounded toward zero: a 7-pixel text starts 3 left of x.
            x -= measureWidth(text) / 2;
        }
        // The shadow goes first so that the text covers it.
        if (shadow != -1) {
            drawGlyphs(text, x + 1, y + 1, shadow);
        }
        drawGlyphs(text, x, y, colour);
    }

    private void drawGlyphs(String text, int x, int y, int colour) {
        final int[] target = Rasterizer2.pixels;
        for (int i = 0; i < text.length(); i++) {
            final Sprite glyph = glyph(text.charAt(i));
            if (glyph == null) {
                continue;
            }
            // y is the baseline, so a 10-high glyph at y 50 covers rows 40 to 49.
            final int top = y - glyph.height;
            final int left = Math.max(x, Rasterizer2.clipLeft);
            final int right = Math.min(x + glyph.width, Rasterizer2.clipRight);
            final int bottom = Math.min(y, Rasterizer2.clipBottom);
            for (int row = Math.max(top, Rasterizer2.clipTop); row < bottom; row++) {
                for (int column = left; column < right; column++) {
                    if (glyph.pixels[column - x + (row - top) * glyph.width] != 0) {
                        target[column + row * Rasterizer2.width] = colour;
                    }
                }
            }
            // Advances by the full width even when the glyph was clipped away.
            x += glyph.width;
        }
    }
}
