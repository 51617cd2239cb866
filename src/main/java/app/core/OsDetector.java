/*
 * Matches a lower-cased system property, read with a default, against each OsKind constant's
 * prefixes in declaration order. It returns the first constant with a matching prefix, or
 * OsKind.UNKNOWN if none matches.
 */
package app.core;

import app.text.PropertyKeys;
import app.cache2.PropertyNames;

import java.util.Locale;

public final class OsDetector
{
    public static OsKind detectOs()
    {
        final String osName = getOsName();
        for (final OsKind osKind : OsKind.values())
        {
            for (final String s : osKind.getPrefixes())
            {
                if (osName.startsWith(s))
                {
                    return osKind;
                }
            }
        }
        return OsKind.UNKNOWN;
    }

    private static String getOsName() {
        // Locale.ENGLISH keeps lower-casing independent of the default locale.
        return System.getProperty(PropertyKeys.decode(""), PropertyNames.unmask("")).toLowerCase(Locale.ENGLISH);
    }

    // Walks the string from the end, XOR-ing characters alternately with two keys.
    public static String xorReverse(final String s) {
        final int n = s.length();
        final char[] value = new char[n];
        for (int i = n - 1; i >= 0; --i) {
            // Counting from the end, alternate characters use the first key and the others use the
            // second key. Applying the method twice restores the input.
            value[i] = (char) (s.charAt(i) ^ 0x4 << 3 ^ (0x2 ^ 0x5));
            if (--i < 0) {
                break;
            }
            value[i] = (char) (s.charAt(i) ^ 0x1 << 3);
        }
        return new String(value);
    }
}
