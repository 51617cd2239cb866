/*
 * Keeps a fixed table of 257 ints, filled once in the static block, that callers read by opcode
 * index through the public field or through getTable. Entries not set in the block keep Java's
 * default of 0, so a lookup returns a positive value, 0, -1 or -2.
 */
package app.config2;

/**
 * Size lookup table indexed by opcode.
 */
public final class OpcodeTable {
    /**
     * The 257 entries cover every unsigned byte value from 0 to 255 plus index 256; an index
     * outside 0 to 256 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] table = new int[257];
    static {
        table[2] = 1;
        table[3] = 1;
        table[4] = 6;
        table[8] = 4;
        table[11] = 2;
        // The table holds -1 and -2 beside positive values, so a check for non-zero alone cannot
        // tell a positive entry from a negative one.
        table[12] = -1;
        table[13] = 1;
        table[14] = 1;
        table[15] = -1;
        table[16] = 1;
        table[24] = 1;
        table[34] = -2;
        table[35] = 4;
        table[36] = 3;
        table[44] = 5;
        table[47] = 6;
        // At 17, this is the largest value in the table.
        table[50] = 17;
        table[53] = -2;
        table[60] = -2;
        table[61] = 1;
        table[64] = 2;
        table[65] = -2;
        table[69] = 2;
        table[70] = 6;
        table[71] = 3;
        table[72] = 2;
        table[73] = 4;
        table[74] = 2;
        table[75] = 4;
        table[79] = 4;
        table[81] = -2;
        table[84] = 7;
        table[85] = 2;
        table[87] = 6;
        table[88] = 1;
        table[89] = 1;
        table[92] = 2;
        table[93] = 9;
        table[94] = -2;
        table[97] = 2;
        table[99] = 1;
        table[101] = 2;
        table[104] = -1;
        table[105] = 4;
        table[106] = 1;
        table[110] = 1;
        table[113] = 2;
        table[114] = 2;
        table[117] = 15;
        table[121] = 4;
        table[122] = 4;
        table[123] = -1;
        table[124] = 9;
        table[126] = -2;
        table[130] = -1;
        table[134] = 9;
        table[140] = 6;
        table[141] = 10;
        table[142] = 2;
        table[147] = 14;
        table[150] = 4;
        table[151] = 4;
        table[155] = 4;
        table[156] = 3;
        table[160] = 4;
        table[164] = 2;
        table[165] = 2;
        table[166] = 6;
        table[171] = 3;
        table[172] = -1;
        table[173] = -2;
        table[174] = 6;
        table[176] = 10;
        table[177] = 6;
        table[182] = 5;
        table[185] = 2;
        table[186] = 1;
        table[188] = 5;
        table[195] = 2;
        table[196] = -1;
        table[200] = 4;
        table[206] = 3;
        table[208] = 2;
        table[214] = -2;
        table[215] = 7;
        table[217] = -1;
        table[218] = 2;
        table[221] = 1;
        table[222] = -2;
        table[223] = -2;
        table[230] = 8;
        table[240] = 2;
        table[241] = -2;
        table[242] = 1;
        table[246] = 6;
        table[248] = 4;
        table[249] = 3;
        table[250] = -1;
        table[253] = -1;
        table[254] = 6;
    }

    /**
     * Returns the array itself rather than a copy, so a change made through it is seen by every
     * other reader.
     */
    public static int[] getTable() {
        return table;
    }
}
