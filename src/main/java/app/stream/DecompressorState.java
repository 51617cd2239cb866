package app.stream;

/**
 * Holds the working tables and counters of one decoding run as package-private fields, so code in
 * the same package can use them without accessors. The constructor only sizes the arrays and
 * leaves every counter at zero.
 */
final class DecompressorState {
    /**
     * Static, so it is shared by every instance, and this class never allocates it.
     */
    public static int[] crcTable;
    final boolean[] seen = new boolean[256];
    final boolean[] inUseGroups;
    final byte[] seqToUnseq;
    final byte[] mtfBuffer;
    final int[] cumulativeCounts;
    final int[] byteCounts;
    final int[] rowOffsets;
    final byte[] selectorMtf;
    final byte[] selectorBuffer;
    final byte[][] codeLengths;
    final int[][] codeLimits;
    final int[][] baseTable;
    final int[][] codeSymbols;
    final int[] minLengths;
    byte[] input;
    byte currentByte;
    int inputCount;
    int outputCount;
    int bitBuffer;
    int bitCount;
    boolean randomised;
    int groupCount;
    int groupIndex;
    int lastByte;
    int blockSize;
    int blockLimit;
    int origin;
    int blockLength;
    int tPosition;
    int groupLeft;
    int runLength;
    int nextSymbol;
    byte[] outputArray;
    int expectedCrc;
    int crc;
    int blockCrc;
    int combinedCrc;

    DecompressorState() {
        this.byteCounts = new int[256];
        this.cumulativeCounts = new int[257];
        this.seqToUnseq = new byte[256];
        this.inUseGroups = new boolean[16];
        this.mtfBuffer = new byte[4096];
        this.rowOffsets = new int[16];
        this.selectorMtf = new byte[18002];
        this.selectorBuffer = new byte[18002];
        // Six tables of 258 entries each back codeLengths, codeLimits, baseTable and codeSymbols,
        // with one minLengths entry per table; the selector arrays take 18002 entries.
        this.codeLengths = new byte[6][258];
        this.codeLimits = new int[6][258];
        this.baseTable = new int[6][258];
        this.codeSymbols = new int[6][258];
        this.minLengths = new int[6];
    }
}
