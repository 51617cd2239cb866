/*
 * Builds the geometry of one square cell of side 128. It picks a point pattern by modeIndex and
 * places each pattern point at a corner, an edge midpoint or an inner quarter position of the cell
 * at (n2*128, n1*128). For each point it records the w value and the h/d values, taken from one
 * corner or averaged from two. It then reads the matching template row to build triples of point
 * indices, each filled with heights or depths, plus optional per-entry flag and offset arrays.
 * Both the points and the index triples are rotated by level, so one table row serves all four
 * orientations, and all work happens in the constructor.
 */
package app.codec.blocks;

import app.core.Game;

/**
 * Point tables built from a pattern of up to 16 points on a cell (corners,
 * edge midpoints and an inner quarter grid), plus per-entry index triples
 * taken from a template table.
 */
public final class Stream {
    public static final int[] zeroes6 = new int[6];
    public static final int[] zeroTable6 = new int[6];
    public static final int[] oneTable6 = new int[6];
    public static final int[] twoTable6 = new int[6];
    public static final int[] threeTable6 = new int[6];
    public static final int[] unitTable = {1, 0};
    public static final int[] altPair = {2, 1};
    public static final int[] pairTable = {3, 3};
    /**
     * Row modeIndex lists the cell points to build, so modeIndex must be 0 to 12. Every row starts
     * with 1, 3, 5, 7, which makes point indices 0 to 3 the corners in order. Points 1 to 8 walk
     * the corners and edge midpoints, 9 to 12 sit a quarter in from each edge midpoint, and 13 to
     * 16 form the inner quarter grid.
     */
    private static final int[][] patternTable = {{1, 3, 5, 7}, {1, 3, 5, 7}, {1, 3, 5, 7}, {1, 3, 5, 7, 6},
            {1, 3, 5, 7, 6}, {1, 3, 5, 7, 6}, {1, 3, 5, 7, 6}, {1, 3, 5, 7, 2, 6}, {1, 3, 5, 7, 2, 8}, {1, 3, 5, 7, 2, 8},
            {1, 3, 5, 7, 11, 12}, {1, 3, 5, 7, 11, 12}, {1, 3, 5, 7, 13, 14}};
    // Groups of four: type (0 selects heights, else depths) followed by three point indices
    private static final int[][] templateTable = {
            {0, 1, 2, 3, 0, 0, 1, 3}, {1, 1, 2, 3, 1, 0, 1, 3},
            {0, 1, 2, 3, 1, 0, 1, 3}, {0, 0, 1, 2, 0, 0, 2, 4, 1, 0, 4, 3},
            {0, 0, 1, 4, 0, 0, 4, 3, 1, 1, 2, 4}, {0, 0, 4, 3, 1, 0, 1, 2, 1, 0, 2, 4},
            {0, 1, 2, 4, 1, 0, 1, 4, 1, 0, 4, 3}, {0, 4, 1, 2, 0, 4, 2, 5, 1, 0, 4, 5, 1, 0, 5, 3},
            {0, 4, 1, 2, 0, 4, 2, 3, 0, 4, 3, 5, 1, 0, 4, 5}, {0, 0, 4, 5, 1, 4, 1, 2, 1, 4, 2, 3, 1, 4, 3, 5},
            {0, 0, 1, 5, 0, 1, 4, 5, 0, 1, 2, 4, 1, 0, 5, 3, 1, 5, 4, 3, 1, 4, 2, 3},
            {1, 0, 1, 5, 1, 1, 4, 5, 1, 1, 2, 4, 0, 0, 5, 3, 0, 5, 4, 3, 0, 4, 2, 3},
            {1, 0, 5, 4, 1, 0, 1, 5, 0, 0, 4, 3, 0, 4, 5, 3, 0, 5, 2, 3, 0, 1, 2, 5}};

    /**
     * Per entry, the three point indices after rotation by level; indices below 4 are corners, and
     * 4 and 5 are the extra pattern points.
     */
    public final int[] edgeIndexE;
    public final int[] edgeIndexD;
    public final int[] edgeIndexA;
    /**
     * Per entry, the value at each of the three points, taken from heights or depths according to
     * the template type.
     */
    public final int[] colourA;
    public final int[] colourB;
    public final int[] colourC;
    /**
     * Per point: posX and posZ hold the x and y coordinates, while posY holds the w value at that
     * point.
     */
    public final int[] posX;
    public final int[] posY;
    public final int[] posZ;
    public final int modeIndex;
    public final int levelCode;
    public final int sizeCode;
    public final int depthHint;
    public final int widthHint;
    public final int heightHint;
    public final int blockCount;
    public final int phaseCode;
    public final int partitionSize;
    /**
     * Read once per instance before the constructor body runs, so it stays fixed for the whole
     * build.
     */
    public boolean lowDetail = Game.getInstance().settings.display.lowDetail;
    public final int rateCode;
    /**
     * True only when w0 to w3 are all equal.
     */
    public final boolean allSameSize;
    /**
     * Both stay null unless low detail is off and flagA or flagB differs from -1, so readers must
     * check for null.
     */
    public int[] extraFlagsA;
    public int[] blockOffsetsB;

    /**
     * The corner values {@code w0..w3}, {@code h0..h3} and {@code d0..d3}
     * are taken or averaged at each pattern point; {@code level} rotates
     * the pattern, and {@code flagA/flagB} with {@code extraA/extraB} fill
     * the optional per-entry arrays.
     */
    public Stream(int n1, int d0, int h3, int w2, int flagA, int d2, int level, int h0, int blockSize, int h2,
                  int w3, int w1, int w0, int modeIndex, int d3, int d1, int h1, int n2, int phase, int extraA,
                  int flagB, int extraB) {
        this.allSameSize = w0 == w1 && w0 == w2 && w0 == w3;
        this.modeIndex = modeIndex;
        this.levelCode = level;
        this.sizeCode = h0;
        this.depthHint = h1;
        this.widthHint = h3;
        this.heightHint = h2;
        this.blockCount = blockSize;
        this.phaseCode = phase;
        this.partitionSize = extraA;
        this.rateCode = extraB;
        // blockCount has already kept the caller's value; from here on the cell side is always
        // 128, giving quarter 32, half 64 and threeQuarter 96.
        blockSize = 128;
        int quarter = blockSize / 4;
        int half = blockSize / 2;
        int threeQuarter = blockSize * 3 / 4;
        // A modeIndex outside 0 to 12 throws ArrayIndexOutOfBoundsException here.
        int[] pattern = patternTable[modeIndex];
        int pointCount = pattern.length;
        this.posX = new int[pointCount];
        this.posY = new int[pointCount];
        this.posZ = new int[pointCount];
        int[] heights = new int[pointCount];
        int[] depths = new int[pointCount];
        // Turns cell coordinates into the cell's origin, e.g. n2 = 3 gives x = 384.
        n2 *= blockSize;
        n1 *= blockSize;
        int i;
        for (i = 0; i < pointCount; i++) {
            int p = pattern[i];
            // Edge midpoints rotate by two steps per level around the eight border points: p = 2
            // with level = 1 gives (2 - 3) & 7 = 7, plus 1 = 8. Corners are left alone here and
            // are rotated later through their point index.
            if ((p & 1) == 0 && p <= 8) {
                p = (p - level - level - 1 & 7) + 1;
            }
            // Each inner ring of four rotates by one step per level, e.g. p = 11 with level = 1
            // gives (11 - 10) & 3 = 1, plus 9 = 10.
            if (p > 8 && p <= 12) {
                p = (p - 9 - level & 3) + 9;
            }
            if (p > 12 && p <= 16) {
                p = (p - 13 - level & 3) + 13;
            }
            int x;
            int y;
            int width;
            int height;
            int depth;
            if (p == 1) {
                x = n2;
                y = n1;
                width = w0;
                height = h0;
                depth = d0;
            } else if (p == 2) {
                x = n2 + half;
                y = n1;
                // The right shift halves the sum with floor rounding, so w0 = 3 and w1 = 4 give 3,
                // and negative sums round down.
                width = w0 + w1 >> 1;
                height = h0 + h1 >> 1;
                depth = d0 + d1 >> 1;
            } else if (p == 3) {
                x = n2 + blockSize;
                y = n1;
                width = w1;
                height = h1;
                depth = d1;
            } else if (p == 4) {
                x = n2 + blockSize;
                y = n1 + half;
                width = w1 + w2 >> 1;
                height = h1 + h2 >> 1;
                depth = d1 + d2 >> 1;
            } else if (p == 5) {
                x = n2 + blockSize;
                y = n1 + blockSize;
                width = w2;
                height = h2;
                depth = d2;
            } else if (p == 6) {
                x = n2 + half;
                y = n1 + blockSize;
                width = w2 + w3 >> 1;
                height = h2 + h3 >> 1;
                depth = d2 + d3 >> 1;
            } else if (p == 7) {
                x = n2;
                y = n1 + blockSize;
                width = w3;
                height = h3;
                depth = d3;
            } else if (p == 8) {
                x = n2;
                y = n1 + half;
                width = w3 + w0 >> 1;
                height = h3 + h0 >> 1;
                depth = d3 + d0 >> 1;
            } else if (p == 9) {
                x = n2 + half;
                y = n1 + quarter;
                width = w0 + w1 >> 1;
                height = h0 + h1 >> 1;
                depth = d0 + d1 >> 1;
            } else if (p == 10) {
                x = n2 + threeQuarter;
                y = n1 + half;
                width = w1 + w2 >> 1;
                height = h1 + h2 >> 1;
                depth = d1 + d2 >> 1;
            } else if (p == 11) {
                x = n2 + half;
                y = n1 + threeQuarter;
                width = w2 + w3 >> 1;
                height = h2 + h3 >> 1;
                depth = d2 + d3 >> 1;
            } else if (p == 12) {
                x = n2 + quarter;
                y = n1 + half;
                width = w3 + w0 >> 1;
                height = h3 + h0 >> 1;
                depth = d3 + d0 >> 1;
            } else if (p == 13) {
                x = n2 + quarter;
                y = n1 + quarter;
                width = w0;
                height = h0;
                depth = d0;
            } else if (p == 14) {
                x = n2 + threeQuarter;
                y = n1 + quarter;
                width = w1;
                height = h1;
                depth = d1;
            } else if (p == 15) {
                x = n2 + threeQuarter;
                y = n1 + threeQuarter;
                width = w2;
                height = h2;
                depth = d2;
            } else {
                x = n2 + quarter;
                y = n1 + threeQuarter;
                width = w3;
                height = h3;
                depth = d3;
            }
            this.posX[i] = x;
            this.posY[i] = width;
            this.posZ[i] = y;
            heights[i] = height;
            depths[i] = depth;
        }
        // Each template row has four numbers per entry, so rows of 8 to 24 numbers give 2 to 6
        // entries.
        int[] layout = templateTable[modeIndex];
        int entryCount = layout.length / 4;
        this.edgeIndexE = new int[entryCount];
        this.edgeIndexD = new int[entryCount];
        this.edgeIndexA = new int[entryCount];
        this.colourA = new int[entryCount];
        this.colourB = new int[entryCount];
        this.colourC = new int[entryCount];
        // The optional arrays exist only when low detail is off and at least one flag is not -1.
        // Otherwise they stay null, and the loop below checks for null before writing.
        if (!this.lowDetail && (flagA != -1 || flagB != -1)) {
            this.extraFlagsA = new int[entryCount];
            this.blockOffsetsB = new int[entryCount];
        }
        int j = 0;
        int b;
        for (b = 0; b < entryCount; b++) {
            int type = layout[j];
            int first = layout[j + 1];
            int second = layout[j + 2];
            int third = layout[j + 3];
            j += 4;
            // Only corner indices rotate, matching the corner order of the pattern: first = 0 with
            // level = 1 gives -1 & 3 = 3. Indices 4 and 5 already refer to points rotated in the
            // first loop.
            if (first < 4) {
                first = first - level & 3;
            }
            if (second < 4) {
                second = second - level & 3;
            }
            if (third < 4) {
                third = third - level & 3;
            }
            this.edgeIndexE[b] = first;
            this.edgeIndexD[b] = second;
            this.edgeIndexA[b] = third;
            // Type 0 entries copy flagB and extraB into the optional arrays, and other types copy
            // flagA and extraA.
            if (type == 0) {
                if (this.lowDetail) {
                    if (this.extraFlagsA != null) {
                        this.extraFlagsA[b] = -1;
                    }
                } else {
                    if (this.extraFlagsA != null) {
                        this.extraFlagsA[b] = flagB;
                    }
                    if (this.blockOffsetsB != null) {
                        this.blockOffsetsB[b] = extraB;
                    }
                }
                // The point arrays have one slot per pattern point, so template indices must stay
                // below pointCount; templates reach index 5 only in rows whose pattern has six
                // points.
                this.colourA[b] = heights[first];
                this.colourB[b] = heights[second];
                this.colourC[b] = heights[third];
            } else {
                if (this.lowDetail) {
                    if (this.extraFlagsA != null) {
                        this.extraFlagsA[b] = -1;
                    }
                } else {
                    if (this.extraFlagsA != null) {
                        this.extraFlagsA[b] = flagA;
                    }
                    if (this.blockOffsetsB != null) {
                        this.blockOffsetsB[b] = extraA;
                    }
                }
                this.colourA[b] = depths[first];
                this.colourB[b] = depths[second];
                this.colourC[b] = depths[third];
            }
        }
        int min = w0;
        int max = w1;
        if (w1 < min) {
            min = w1;
        }
        if (w1 > max) {
            max = w1;
        }
        if (w2 < min) {
            min = w2;
        }
        if (w2 > max) {
            max = w2;
        }
        if (w3 < min) {
            min = w3;
        }
        if (w3 > max) {
            max = w3;
        }
        int minLevel = min / 14;
        int maxLevel = max / 14;
    }
}
