package app.codec.blocks;

public final class FrameHeader {
    public final int frameWidth;
    public final int frameHeight;
    public final int bitDepth;
    public final int stride;
    public final int altTexture;
    public final int channelCount;
    public boolean flat = true;
    public final int qualityLevel;

    public FrameHeader(int n1, int h1, int n2, int n3, int color, int n4, boolean flag, int quality) {
        this.frameWidth = n1;
        this.frameHeight = h1;
        this.bitDepth = n2;
        this.stride = n3;
        this.altTexture = color;
        this.channelCount = n4;
        this.flat = flag;
        this.qualityLevel = quality;
    }

    /**
     * XORs characters from the end of the string with two alternating keys.
     */
    public static String xorChars(String s) {
        int unusedKey = (2 ^ 5) << 4 ^ 2 << 1;
        int length = s.length();
        char[] chars = new char[length];
        // This evaluates to 33, since shift binds tighter than XOR.
        int secondKey = 4 << 3 ^ 1;
        int pos = length - 1;
        // This evaluates to 10. The last character always uses this key.
        int firstKey = 1 << 3 ^ 2;
        while (pos >= 0) {
            chars[pos] = (char) (s.charAt(pos) ^ firstKey);
            pos--;
            // This stops an odd-length string from reading past index 0.
            if (pos < 0) break;
            chars[pos] = (char) (s.charAt(pos) ^ secondKey);
            pos--;
        }
        return new String(chars);
    }

}
