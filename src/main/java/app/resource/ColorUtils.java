package app.resource;

import app.stream.SocketConnection;

import java.awt.Color;
import java.util.Random;

/**
 * Utility class for color conversions, hex parsing, random color generation,
 * and RGB/HSB manipulation helpers.
 */
public final class ColorUtils {

    /**
     * Parses a 6-character hex color string into a {@link Color}.
     */
    public static Color parseHexColor(String hex) {
        while (hex.length() < 6) {
            hex = hex + "";
        }

        int red = Integer.parseInt(hex.substring(0, 2), 16);
        int green = Integer.parseInt(hex.substring(2, 4), 16);
        int blue = Integer.parseInt(hex.substring(4, 6), 16);
        return new Color(red, green, blue);
    }

    /**
     * Converts RGB components to a packed HSB integer: (hue << 10) + (saturation << 7) + brightness.
     */
    public static int packHsb(int red, int green, int blue) {
        float[] hsb = Color.RGBtoHSB(red, green, blue, null);
        int h = (int)(hsb[0] * 63.0f);
        int s = (int)(hsb[1] * 7.0f);
        int b = (int)(hsb[2] * 127.0f);
        return (h << 10) + (s << 7) + b;
    }

    /**
     * Creates a color based on a percentage: red for high percentage, green for low.
     */
    public static Color percentToColor(int percentage, int maxValue) {
        int red = percentage * maxValue / 100;
        int green = maxValue * (100 - percentage) / 100;
        return new Color(red, green, 0);
    }

    /**
     * Converts a packed HSB integer back to an RGB value.
     */
    public static int unpackHsb(int packed) {
        float h = (packed >> 10 & 0x3F) / 63.0F;
        float s = (packed >> 7 & 0x7) / 7.0F;
        float b = (packed & 0x7F) / 127.0F;
        return Color.HSBtoRGB(h, s, b);
    }

    /**
     * Blends two colors in HSB space using a weighted average.
     */
    public static Color mixColors(
            Color color1,
            Color color2,
            float weight) {
        float[] hsb1 = Color.RGBtoHSB(color1.getRed(), color1.getGreen(), color1.getBlue(), null);
        float[] hsb2 = Color.RGBtoHSB(color2.getRed(), color2.getGreen(), color2.getBlue(), null);
        float brightness = (hsb1[2] + hsb2[2]) / 2.0f;
        float saturation = (hsb1[1] + hsb2[1]) / 2.0f;
        float minHue = 0.0f;
        float maxHue = 0.0f;

        if (hsb1[0] > hsb2[0]) {
            maxHue = hsb1[0];
            minHue = hsb2[0];
        } else {
            maxHue = hsb2[0];
            minHue = hsb1[0];
        }

        float hueStep = (maxHue - minHue) * weight + minHue;
        return Color.getHSBColor(hueStep, saturation, brightness);
    }

    private ColorUtils() {
        // Utility class — not instantiable
    }

    /**
     * Generates a random color, optionally blended with a base color.
     * Alpha is randomized between 127 and 253.
     */
    public static Color randomColor(Color base) {
        Random random = new Random();
        int r = random.nextInt(256);
        int g = random.nextInt(256);
        int b = random.nextInt(256);

        if (base != null) {
            r = (base.getRed() + r) / 2;
            g = (base.getGreen() + g) / 2;
            b = (base.getBlue() + b) / 2;
        }

        int a = 127 + random.nextInt(127);
        return new Color(r, g, b, a);
    }

    /**
     * Decodes an XOR-obfuscated string by reverse-applying the transformation.
     */
    public static String unscrambleText(String input) {
        int xorMask1 = ((3 ^ 5) << 4) ^ 5;
        int length = input.length();
        char[] decoded = new char[length];
        int xorMask2 = ((5 << 3) ^ (3 ^ 5));
        int extraKey = ((2 ^ 5) << 4) ^ ((1 << 1));

        for (int i = length - 1; i >= 0; --i) {
            decoded[i] = (char)(input.charAt(i) ^ extraKey);

            if (--i < 0) break;

            decoded[i] = (char)(input.charAt(i) ^ xorMask2);
        }

        return new String(decoded);
    }

    /**
     * Formats the RGB components with a format string and parses the result as a hex integer.
     */
    public static int rgbStringToInt(int r, int g, int b) {
        return Integer.parseInt(
                String.format(SocketConnection.deobfuscateString(""), r, g, b),
                16
        );
    }

    /**
     * Delegates HSB to RGB conversion using {@link Color#HSBtoRGB(float, float, float)}.
     */
    public static int hsbToRgb(float h, float s, float b) {
        return Color.HSBtoRGB(h, s, b);
    }

    /**
     * Packs HSB components (0-1 each) into an integer: (hue << 10) + (saturation << 7) + brightness.
     */
    public static int packHsbFloats(float h, float s, float b) {
        int hue = (int)(h * 63.0f);
        int sat = (int)(s * 7.0f);
        int bri = (int)(b * 127.0f);
        return (hue << 10) + (sat << 7) + bri;
    }

    /**
     * Delegates to {@link Integer#toHexString(int)}.
     */
    public static String toHexString(int value) {
        return Integer.toHexString(value);
    }

    /**
     * Converts RGB components to a hex string of the opaque ARGB value.
     * Example: rgbToHexString(255, 0, 0) returns "ffff0000".
     */
    public static String rgbToHexString(int r, int g, int b) {
        Color color = new Color(r, g, b);
        return Integer.toHexString(color.getRGB());
    }

    /**
     * Packs RGB (0-255 each) into integer: (r << 16) | (g << 8) | b.
     *
     * @return Packed RGB int (0xRRGGBB)
     */
    public static int packRgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }
}
