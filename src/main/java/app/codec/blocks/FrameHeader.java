/*
 * Holds the values passed to its constructor (a texture, an alternative texture, four corner
 * colours, a minimap colour and a flat flag) and offers a static string XOR helper.
 */
package app.codec.blocks;

public final class FrameHeader {
    public final int texture;
    public final int colourSW;
    public final int colourNE;
    public final int colourNW;
    public final int altTexture;
    public final int minimapColour;
    /**
     * The initializer is always replaced, since the only constructor assigns flat from its
     * argument.
     */
    public boolean flat = true;
    public final int colourSE;

    public FrameHeader(int texture, int colourSW, int colourNE, int colourNW, int altTexture, int minimapColour, boolean flat, int colourSE) {
        this.texture = texture;
        this.colourSW = colourSW;
        this.colourNE = colourNE;
        this.colourNW = colourNW;
        this.altTexture = altTexture;
        this.minimapColour = minimapColour;
        this.flat = flat;
        this.colourSE = colourSE;
    }

    /**
     * XORs characters from the end of the string with two alternating keys.
     */
    public static String xorChars(String s) {
        int unusedKey = (2 ^ 5) << 4 ^ 2 << 1;
        int length = s.length();
        char[] chars = new char[length];
        int secondKey = 4 << 3 ^ 1;
        int pos = length - 1;
        int firstKey = 1 << 3 ^ 2;
        while (pos >= 0) {
            chars[pos] = (char) (s.charAt(pos) ^ firstKey);
            pos--;
            // Stops when an odd-length string has no character left for the second key; an empty
            // string skips the loop and yields an empty string.
            if (pos < 0) break;
            chars[pos] = (char) (s.charAt(pos) ^ secondKey);
            pos--;
        }
        return new String(chars);
    }

}
