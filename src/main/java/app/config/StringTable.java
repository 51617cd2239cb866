/*
 * Builds two fixed lookup tables of decoded strings when the class is first initialized and serves
 * them by integer index. Every string comes from either ResourceUtils.unscrambleText or
 * DataLoader.xorDecode, so both decoders run during static initialization. An exception from
 * either one surfaces as an ExceptionInInitializerError on first use of the class. The three
 * getters share one pattern: a bounds check that returns an empty string instead of throwing.
 */
package app.config;

import app.resource.ResourceUtils;

/**
 * Declared final with only static members, so callers reach it through the class name. Both arrays
 * are private and never reassigned, and no method writes into them, so their contents stay as they
 * were decoded at load time.
 */
public final class StringTable {
    // Each row holds a key (column 0) and its alias (column 1).
    private static final String[][] pairs = new String[][] {
        { ResourceUtils.unscrambleText(""), DataLoader.xorDecode("") },
        { ResourceUtils.unscrambleText(""), DataLoader.xorDecode("") },
        { ResourceUtils.unscrambleText(""), DataLoader.xorDecode("") },
        { ResourceUtils.unscrambleText(""), DataLoader.xorDecode("") },
        { ResourceUtils.unscrambleText(""), DataLoader.xorDecode("") },
    };

    // Decoded strings, read by index.
    private static final String[] entries = new String[] {
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode(""),
        ResourceUtils.unscrambleText(""), DataLoader.xorDecode("") };
    
    /** Returns the entry at index i, or an empty string when i is out of range. */
    public static String getValue(int i) {
        // Entries alternate between the two decoders: even indexes hold unscrambleText results and
        // odd indexes hold xorDecode results, so neighbouring indexes such as 0 and 1 come from
        // different routines.
        return i >= 0 && i < entries.length ? entries[i] : "";
    }
    
    /**
     * Looks up the first column of pairs; the table has five rows, so valid indexes run from 0 to
     * 4 and getKey(5) returns the empty string.
     */
    public static String getKey(int i) {
        // The bounds test is against the row count, not the column count, so it only checks which
        // row is chosen; every row has exactly two columns, so column 0 is always present.
        return i >= 0 && i < pairs.length ? pairs[i][0] : "";
    }
    
    /**
     * Returns column 1 of the same row getKey reads, so getKey(i) and getAlias(i) form one pair;
     * in every row the key comes from unscrambleText and the alias from xorDecode.
     */
    public static String getAlias(int i) {
        // Uses the same range rule as getKey, so for i = 3 both getters read row 3, while i = 7
        // gives empty strings from both; callers can therefore step through 0 to 4 with both
        // together.
        return i >= 0 && i < pairs.length ? pairs[i][1] : "";
    }
}
