/*
 * Holds 25 label strings and a boolean array sized by labelCount, both built once when the class
 * loads.
 */
package app.config2;

import app.codec.Resource;
import app.resource.ResourceUtils;

public final class StringFlags {
    /**
     * Labels at even indices come from Resource.unscramble and those at odd indices from
     * ResourceUtils.unscrambleText; there are 25, which matches labelCount by count only, not
     * through any link in the code.
     */
    public static final String[] labels = {Resource.unscramble(""), ResourceUtils.unscrambleText(""), Resource.unscramble(""), ResourceUtils.unscrambleText(""), Resource.unscramble(""), ResourceUtils.unscrambleText(""), Resource.unscramble(""), ResourceUtils.unscrambleText(""), Resource.unscramble(""), ResourceUtils.unscrambleText(""), Resource.unscramble(""), ResourceUtils.unscrambleText(""), Resource.unscramble(""), ResourceUtils.unscrambleText(""), Resource.unscramble(""), ResourceUtils.unscrambleText(""), Resource.unscramble(""), ResourceUtils.unscrambleText(""), Resource.unscramble(""), ResourceUtils.unscrambleText(""), Resource.unscramble(""), ResourceUtils.unscrambleText(""), Resource.unscramble(""), ResourceUtils.unscrambleText(""), Resource.unscramble("")};
    public static final int labelCount = 25;
    public static final boolean[] flags;

    static {
        // Filled in a local array first and assigned to the final field once, at the end of the
        // block.
        boolean[] flagValues = new boolean[labelCount];
        // Indices 0 to 23 are set true below; index 24 is never assigned, so it keeps Java's
        // default of false.
        flagValues[0] = true;
        flagValues[1] = true;
        flagValues[2] = true;
        flagValues[3] = true;
        flagValues[4] = true;
        flagValues[5] = true;
        flagValues[6] = true;
        flagValues[7] = true;
        flagValues[8] = true;
        flagValues[9] = true;
        flagValues[10] = true;
        flagValues[11] = true;
        flagValues[12] = true;
        flagValues[13] = true;
        flagValues[14] = true;
        flagValues[15] = true;
        flagValues[16] = true;
        flagValues[17] = true;
        flagValues[18] = true;
        flagValues[19] = true;
        flagValues[20] = true;
        flagValues[21] = true;
        flagValues[22] = true;
        flagValues[23] = true;
        flags = flagValues;
    }
}
