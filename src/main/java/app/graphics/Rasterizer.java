package app.graphics;

import app.resource.ColorUtils;

/**
 * The 3D triangle filler: it draws the triangles of the scene and of models
 * into Rasterizer2's pixels, from screen points around the view's centre.
 * Colours are packed (6 bits hue, 3 saturation, 7 brightness) and shaded
 * across a triangle from its three corners.
 */
public final class Rasterizer {
    /** The screen point that the view's axis passes through. */
    public static int centerX;
    public static int centerY;
    /** The translucency of the triangles drawn next: 0 opaque, 255 unseen. */
    public static int rasterMode;
    /** Whether the triangles drawn next may reach past the clip and are cut to it. */
    public static boolean clipped;
    /** Whether the scene draws the outlines of its triangles. */
    public static boolean wireframe;
    /** The RGB colour of each packed colour. */
    public static final int[] textureLookup = new int[65536];

    static {
        // Every packed colour is converted once, so triangles look RGB up rather than converting
        // per corner.
        for (int colour = 0; colour < textureLookup.length; colour++) {
            textureLookup[colour] = ColorUtils.unpackHsb(colour) & 0xffffff;
        }
    }

    public static boolean isWireframe() {
        return wireframe;
    }

    /**
     * Fills the triangle of the three screen points, shading from the packed
     * colour of each corner to the next. Rows run from the top corner down to,
     * but not into, the bottom one; so do columns from left to right.
     */
    public static void drawTriangle(int y1, int y2, int y3, int x1, int x2, int x3, int c1, int c2, int c3) {
        // sort the corners by row
        if (y2 < y1) {
            int t = y1; y1 = y2; y2 = t;
            t = x1; x1 = x2; x2 = t;
            t = c1; c1 = c2; c2 = t;
        }
        if (y3 < y1) {
            int t = y1; y1 = y3; y3 = t;
            t = x1; x1 = x3; x3 = t;
            t = c1; c1 = c3; c3 = t;
        }
        if (y3 < y2) {
            int t = y2; y2 = y3; y3 = t;
            t = x2; x2 = x3; x3 = t;
            t = c2; c2 = c3; c3 = t;
        }
        // A flat triangle covers no row, since rows stop before the bottom corner.
        if (y1 == y3) {
            return;
        }
        // The packed colours index the table, so they must lie in 0-65535.
        final int rgb1 = textureLookup[c1];
        final int rgb2 = textureLookup[c2];
        final int rgb3 = textureLookup[c3];
        final int top = Math.max(y1, Rasterizer2.clipTop);
        final int bottom = Math.min(y3, Rasterizer2.clipBottom);
        for (int y = top; y < bottom; y++) {
            // the long edge from the top corner to the bottom one, and the short edge of this row
            final int xa = x1 + (x3 - x1) * (y - y1) / (y3 - y1);
            final int ca = mix(rgb1, rgb3, y - y1, y3 - y1);
            final int xb;
            final int cb;
            // This branch runs only when y2 > y1, the other only when y3 > y2, so neither divides
            // by zero.
            if (y < y2) {
                xb = x1 + (x2 - x1) * (y - y1) / (y2 - y1);
                cb = mix(rgb1, rgb2, y - y1, y2 - y1);
            } else {
                xb = x2 + (x3 - x2) * (y - y2) / (y3 - y2);
                cb = mix(rgb2, rgb3, y - y2, y3 - y2);
            }
            // The long edge may lie on either side, so the span is ordered left to right with its
            // colours.
            if (xa < xb) {
                drawSpan(y, xa, xb, ca, cb);
            } else {
                drawSpan(y, xb, xa, cb, ca);
            }
        }
    }

    /**
     * The scene's textured triangle: no texture images exist here, so it
     * draws the triangle's shaded colours.
     */
    public static void drawShadedTexturedTriangle(int y1, int y2, int y3, int x1, int x2, int x3, int c1, int c2,
            int c3, int viewX1, int viewX2, int viewX3, int viewY1, int viewY2, int viewY3, int viewZ1, int viewZ2,
            int viewZ3, int texture, int altTexture, boolean shaded, boolean smooth, boolean opaque) {
        drawTriangle(y1, y2, y3, x1, x2, x3, c1, c2, c3);
    }

    /**
     * Draws the edges of the triangle, in a grey that darkens with the
     * corners' depth.
     */
    public static void drawTriangleOutline(int y1, int y2, int y3, int x1, int x2, int x3, int z1, int z2, int z3) {
        // The mean depth over 16: a corner sum of 4800 gives grey 155, and 12240 or more black.
        final int shade = Math.max(0, 255 - (z1 + z2 + z3) / 48);
        final int colour = shade << 16 | shade << 8 | shade;
        Rasterizer2.drawLine(x1, y1, x2, y2, colour);
        Rasterizer2.drawLine(x2, y2, x3, y3, colour);
        Rasterizer2.drawLine(x3, y3, x1, y1, colour);
    }

    private static void drawSpan(final int y, int left, int right, final int from, final int to) {
        // the channels in 16.16 fixed point, and their steps per pixel
        final int width = right - left;
        // Channels sit in bits 16-23 over a 16-bit fraction; the 0x8000 makes the cut fraction
        // round.
        int r = (from & 0xff0000) + 0x8000;
        int g = (from << 8 & 0xff0000) + 0x8000;
        int b = (from << 16 & 0xff0000) + 0x8000;
        // A zero-width span draws nothing, so its step is 0 instead of a division by zero.
        final int stepR = width == 0 ? 0 : ((to & 0xff0000) - (from & 0xff0000)) / width;
        final int stepG = width == 0 ? 0 : ((to << 8 & 0xff0000) - (from << 8 & 0xff0000)) / width;
        final int stepB = width == 0 ? 0 : ((to << 16 & 0xff0000) - (from << 16 & 0xff0000)) / width;
        // If clipped is false, the span must lie inside the clip.
        if (clipped) {
            if (left < Rasterizer2.clipLeft) {
                // Cut pixels still advance the colours, so the gradient stays where it would be
                // unclipped.
                final int skipped = Rasterizer2.clipLeft - left;
                r += stepR * skipped;
                g += stepG * skipped;
                b += stepB * skipped;
                left = Rasterizer2.clipLeft;
            }
            if (right > Rasterizer2.clipRight) {
                right = Rasterizer2.clipRight;
            }
        }
        final int[] pixels = Rasterizer2.pixels;
        int index = left + y * Rasterizer2.width;
        for (int x = left; x < right; x++, index++) {
            int colour = r & 0xff0000 | g >> 8 & 0xff00 | b >> 16;
            if (rasterMode != 0) {
                // The frame's pixel weighs rasterMode/256: 128 mixes evenly.
                colour = mix(colour, pixels[index], rasterMode, 256);
            }
            pixels[index] = colour;
            r += stepR;
            g += stepG;
            b += stepB;
        }
    }

    /**
     * @return the RGB colour that lies step of steps of the way from one colour to the other
     */
    private static int mix(final int from, final int to, final int step, final int steps) {
        // Truncates toward zero: 0 to 255 at step 1 of 3 gives 85.
        final int r = (from >> 16 & 0xff) + ((to >> 16 & 0xff) - (from >> 16 & 0xff)) * step / steps;
        final int g = (from >> 8 & 0xff) + ((to >> 8 & 0xff) - (from >> 8 & 0xff)) * step / steps;
        final int b = (from & 0xff) + ((to & 0xff) - (from & 0xff)) * step / steps;
        return r << 16 | g << 8 | b;
    }

    private Rasterizer() {
    }
}
