/*
 * Decompresses a bzip2 stream in one call. decompress checks the header; then, for each block,
 * readBlock decodes the selectors, the Huffman tables and the move-to-front symbols into
 * blockData, and writeBlock undoes the block sort and the run-length step into the output while
 * computing the block's CRC. That CRC is compared with the one in the block header. All work runs
 * on one static DecompressorState and one static blockData array, so calls lock the state object
 * and reuse the array. Nothing is checked against the length of the output or the input array.
 */
package app.stream;

/**
 * The block decompressor of the cache's compressed data: a bzip2 stream
 * (Burrows-Wheeler blocks, move-to-front, Huffman coding), decoded on the
 * fields of {@link DecompressorState}.
 */
public final class Decompressor {

    /**
     * 48-bit markers that start a block and end the stream.
     */
    private static final long BLOCK_MAGIC = 0x314159265359L;
    private static final long END_MAGIC = 0x177245385090L;
    /**
     * base and limit are cleared up to this length, and base is indexed by a code length plus one.
     */
    private static final int MAX_CODE_LENGTH = 23;
    /**
     * Each selector picks the Huffman group for this many symbols.
     */
    private static final int GROUP_SIZE = 50;
    /**
     * Width of the rows that the move-to-front list is split into.
     */
    private static final int ROW = 16;

    private static final DecompressorState state = new DecompressorState();
    /**
     * Holds each decoded byte in its low 8 bits and, after the first pass of writeBlock, the index
     * of the next byte above those bits.
     */
    private static int[] blockData;

    private Decompressor() {
    }

    /**
     * Decompresses the stream that starts at {@code offset} of {@code input}
     * into {@code output}.
     *
     * @return the number of bytes written
     */
    public static int decompress(final byte[] output, final byte[] input, final int offset) {
        // Every call shares state and blockData, so only one decompression runs at a time.
        synchronized (state) {
            final DecompressorState s = state;
            if (DecompressorState.crcTable == null) {
                DecompressorState.crcTable = crcTable();
            }
            s.input = input;
            s.inputCount = offset;
            s.outputArray = output;
            s.outputCount = 0;
            s.bitBuffer = 0;
            s.bitCount = 0;
            if (readBits(s, 8) != 'B' || readBits(s, 8) != 'Z' || readBits(s, 8) != 'h') {
                throw new IllegalArgumentException("not a compressed stream");
            }
            // A digit from '1' to '9' gives the block size in units of 100000 bytes: "h9" allows
            // blocks of 900000 bytes.
            s.blockSize = readBits(s, 8) - '0';
            s.blockLimit = s.blockSize * 100000;
            // blockData only grows, so a later stream with smaller blocks reuses it.
            if (blockData == null || blockData.length < s.blockLimit) {
                blockData = new int[s.blockLimit];
            }
            s.combinedCrc = 0;
            for (;;) {
                // Read as two 24-bit halves because a single readBits call returns an int.
                final long magic = ((long) readBits(s, 24) << 24) | readBits(s, 24);
                if (magic == END_MAGIC) {
                    s.expectedCrc = readBits(s, 16) << 16 | readBits(s, 16);
                    if (s.expectedCrc != s.combinedCrc) {
                        throw new IllegalStateException("stream checksum");
                    }
                    // Returns only after the end marker and a matching combined checksum.
                    return s.outputCount;
                }
                if (magic != BLOCK_MAGIC) {
                    throw new IllegalStateException("block header");
                }
                s.blockCrc = readBits(s, 16) << 16 | readBits(s, 16);
                // No compressor of the format writes randomised blocks any more; they are not undone.
                s.randomised = readBits(s, 1) == 1;
                s.origin = readBits(s, 24);
                readBlock(s);
                writeBlock(s);
                if (s.crc != s.blockCrc) {
                    throw new IllegalStateException("block checksum");
                }
                // The stream checksum rotates left by one bit, then takes in the block's checksum.
                s.combinedCrc = (s.combinedCrc << 1 | s.combinedCrc >>> 31) ^ s.blockCrc;
            }
        }
    }

    private static int readBits(final DecompressorState s, final int count) {
        // Bytes are shifted in, most significant bit first, until count bits are held; the top
        // count of them are returned and removed from bitCount.
        while (s.bitCount < count) {
            s.bitBuffer = s.bitBuffer << 8 | s.input[s.inputCount++] & 0xff;
            s.bitCount += 8;
        }
        s.bitCount -= count;
        return (int) ((s.bitBuffer >>> s.bitCount) & ((1L << count) - 1));
    }

    /**
     * Reads the symbol tables, the selectors and the Huffman tables of a
     * block, then its symbols into {@code blockData}.
     */
    private static void readBlock(final DecompressorState s) {
        int used = 0;
        // Sixteen bits say which groups of 16 byte values occur; only those groups are followed by
        // 16 bits of their own.
        for (int i = 0; i < 16; i++) {
            s.inUseGroups[i] = readBits(s, 1) == 1;
        }
        for (int i = 0; i < 256; i++) {
            s.seen[i] = s.inUseGroups[i / 16] && readBits(s, 1) == 1;
            if (s.seen[i]) {
                // seqToUnseq maps the k-th used byte value to the byte itself, so move-to-front
                // works on a list of the used values only.
                s.seqToUnseq[used++] = (byte) i;
            }
        }
        // Symbols 0 and 1 encode runs, 2 up to used stand for move-to-front indexes 1 to used - 1,
        // and used + 1 ends the block.
        final int alphabet = used + 2;
        s.groupCount = readBits(s, 3);
        final int selectors = readBits(s, 15);
        // Each selector is unary-coded: the count of 1 bits before a 0.
        for (int i = 0; i < selectors; i++) {
            int j = 0;
            while (readBits(s, 1) == 1) {
                j++;
            }
            s.selectorMtf[i] = (byte) j;
        }
        final byte[] order = new byte[s.groupCount];
        for (int i = 0; i < s.groupCount; i++) {
            order[i] = (byte) i;
        }
        // Selectors are move-to-front coded over group numbers: with order 0 1 2, the codes 1 and
        // then 1 give group 1 (order becomes 1 0 2) and then group 0.
        for (int i = 0; i < selectors; i++) {
            int j = s.selectorMtf[i];
            final byte group = order[j];
            for (; j > 0; j--) {
                order[j] = order[j - 1];
            }
            order[0] = group;
            s.selectorBuffer[i] = group;
        }
        for (int t = 0; t < s.groupCount; t++) {
            // Lengths are delta-coded: a 5-bit start, then for each symbol pairs of bits where 1 0
            // adds one and 1 1 takes one away, ended by a single 0.
            int length = readBits(s, 5);
            int min = 32;
            int max = 0;
            for (int i = 0; i < alphabet; i++) {
                while (readBits(s, 1) == 1) {
                    length += readBits(s, 1) == 0 ? 1 : -1;
                }
                s.codeLengths[t][i] = (byte) length;
                min = Math.min(min, length);
                max = Math.max(max, length);
            }
            makeTables(s, t, min, max, alphabet);
        }

        for (int i = 0; i < 256; i++) {
            s.byteCounts[i] = 0;
        }
        // The 256-entry list is laid out at the end of mtfBuffer in rows of 16, with rowOffsets
        // giving where each row starts. Moving an entry to the front then shifts at most one row,
        // plus one entry for each row above.
        int k = s.mtfBuffer.length - 1;
        for (int row = 256 / ROW - 1; row >= 0; row--) {
            for (int j = ROW - 1; j >= 0; j--) {
                s.mtfBuffer[k--] = (byte) (row * ROW + j);
            }
            s.rowOffsets[row] = k + 1;
        }

        final int end = used + 1;
        s.blockLength = 0;
        s.groupIndex = -1;
        s.groupLeft = 0;
        s.nextSymbol = nextSymbol(s);
        while (s.nextSymbol != end) {
            // Symbols 0 and 1 are digits of a run length in bijective base 2, least significant
            // first: 0 adds weight and 1 adds twice weight. So 1 and then 0 gives 2 + 2 = 4 copies
            // of the byte at the front of the list, which stays where it is.
            if (s.nextSymbol <= 1) {
                int run = 0;
                int weight = 1;
                do {
                    run += weight << s.nextSymbol;
                    weight <<= 1;
                    s.nextSymbol = nextSymbol(s);
                } while (s.nextSymbol <= 1);
                final int value = s.seqToUnseq[s.mtfBuffer[s.rowOffsets[0]] & 0xff] & 0xff;
                s.byteCounts[value] += run;
                for (; run > 0; run--) {
                    blockData[s.blockLength++] = value;
                }
                continue;
            }
            // Symbol n stands for index n - 1 of the list, and that entry moves to the front.
            final int value = s.seqToUnseq[moveToFront(s, s.nextSymbol - 1) & 0xff] & 0xff;
            s.byteCounts[value]++;
            blockData[s.blockLength++] = value;
            s.nextSymbol = nextSymbol(s);
        }
    }

    /**
     * Builds the limit, base and symbol tables of Huffman group {@code t}
     * from its code lengths; the shortest length is kept in minLengths.
     */
    private static void makeTables(final DecompressorState s, final int t, final int min, final int max, final int alphabet) {
        final byte[] lengths = s.codeLengths[t];
        final int[] limit = s.codeLimits[t];
        final int[] base = s.baseTable[t];
        final int[] symbols = s.codeSymbols[t];
        int p = 0;
        // symbols lists the alphabet ordered by code length, then by symbol number within each
        // length.
        for (int i = min; i <= max; i++) {
            for (int j = 0; j < alphabet; j++) {
                if (lengths[j] == i) {
                    symbols[p++] = j;
                }
            }
        }
        for (int i = 0; i < MAX_CODE_LENGTH; i++) {
            base[i] = 0;
            limit[i] = 0;
        }
        // base[l + 1] first counts the symbols of length l; the prefix sums then make base[l] the
        // number of symbols shorter than l.
        for (int i = 0; i < alphabet; i++) {
            base[lengths[i] + 1]++;
        }
        for (int i = 1; i < MAX_CODE_LENGTH; i++) {
            base[i] += base[i - 1];
        }
        int code = 0;
        // limit[i] becomes the largest code of length i, and base[i] is then set so that code -
        // base[i] indexes symbols. For lengths 1, 2, 2, limit[1] is 0, limit[2] is 3 and base[2]
        // becomes 1, so code 0 gives symbol 0 and codes 2 and 3 give symbols 1 and 2.
        for (int i = min; i <= max; i++) {
            code += base[i + 1] - base[i];
            limit[i] = code - 1;
            code <<= 1;
        }
        for (int i = min + 1; i <= max; i++) {
            base[i] = ((limit[i - 1] + 1) << 1) - base[i];
        }
        s.minLengths[t] = min;
    }

    /**
     * Decodes the next symbol with the Huffman group of the current
     * selector; each selector serves 50 symbols.
     */
    private static int nextSymbol(final DecompressorState s) {
        // Every 50 symbols, decoding moves on to the next selector.
        if (s.groupLeft == 0) {
            s.groupIndex++;
            s.groupLeft = GROUP_SIZE;
        }
        s.groupLeft--;
        final int t = s.selectorBuffer[s.groupIndex];
        int length = s.minLengths[t];
        // Starts with the shortest length and adds one bit at a time until the code is within that
        // length's limit.
        int code = readBits(s, length);
        while (code > s.codeLimits[t][length]) {
            length++;
            code = code << 1 | readBits(s, 1);
        }
        return s.codeSymbols[t][code - s.baseTable[t][length]];
    }

    /**
     * Takes the byte at {@code index} of the move-to-front list, kept in rows
     * of 16 inside mtfBuffer, and puts it in front.
     */
    private static byte moveToFront(final DecompressorState s, int index) {
        final byte[] list = s.mtfBuffer;
        final int[] rows = s.rowOffsets;
        byte value;
        // Within the first row the entries ahead of index just shift right by one.
        if (index < ROW) {
            final int p = rows[0];
            value = list[p + index];
            for (; index > 0; index--) {
                list[p + index] = list[p + index - 1];
            }
            list[p] = value;
            return value;
        }
        // Further down, the entry is taken out of its row, each row above gives its last entry to
        // the start of the row below it, and row 0 grows one slot to the left to take the value.
        int row = index / ROW;
        int p = rows[row] + index % ROW;
        value = list[p];
        for (; p > rows[row]; p--) {
            list[p] = list[p - 1];
        }
        rows[row]++;
        for (; row > 0; row--) {
            rows[row]--;
            list[rows[row]] = list[rows[row - 1] + ROW - 1];
        }
        rows[0]--;
        list[rows[0]] = value;
        // Once row 0 reaches the start of the buffer, all rows are packed again at its end so that
        // there is room to grow left.
        if (rows[0] == 0) {
            int k = list.length - 1;
            for (int r = 256 / ROW - 1; r >= 0; r--) {
                for (int j = ROW - 1; j >= 0; j--) {
                    list[k--] = list[rows[r] + j];
                }
                rows[r] = k + 1;
            }
        }
        return value;
    }

    /**
     * Undoes the block sort, then the runs of four or more equal bytes, into
     * the output, and computes the block's checksum.
     */
    private static void writeBlock(final DecompressorState s) {
        // cumulativeCounts[b] becomes the first slot of byte b in the sorted block.
        s.cumulativeCounts[0] = 0;
        for (int i = 0; i < 256; i++) {
            s.cumulativeCounts[i + 1] = s.cumulativeCounts[i] + s.byteCounts[i];
        }
        // Writes into the high bits of each sorted slot the index it came from, which inverts the
        // block sort.
        for (int i = 0; i < s.blockLength; i++) {
            final int value = blockData[i] & 0xff;
            blockData[s.cumulativeCounts[value]++] |= i << 8;
        }
        // origin is the row of the original text in the sorted block, and its stored index starts
        // the walk.
        s.tPosition = blockData[s.origin] >>> 8;
        s.crc = -1;
        s.runLength = 0;
        s.lastByte = -1;
        for (int i = 0; i < s.blockLength; i++) {
            s.tPosition = blockData[s.tPosition];
            s.currentByte = (byte) s.tPosition;
            s.tPosition >>>= 8;
            // After four equal bytes, the next byte is a count of further copies, 0 to 255: a a a
            // a followed by 3 gives seven a's.
            if (s.runLength == 4) {
                for (int n = s.currentByte & 0xff; n > 0; n--) {
                    put(s, (byte) s.lastByte);
                }
                // With the count reset, a following equal byte starts a new run instead of
                // counting as a fifth.
                s.runLength = 0;
                continue;
            }
            if ((s.currentByte & 0xff) == s.lastByte) {
                s.runLength++;
            } else {
                s.runLength = 1;
                s.lastByte = s.currentByte & 0xff;
            }
            put(s, s.currentByte);
        }
        // The CRC starts at all ones and is inverted at the end.
        s.crc = ~s.crc;
    }

    private static void put(final DecompressorState s, final byte value) {
        s.outputArray[s.outputCount++] = value;
        // CRC-32 taken most significant bit first, with one table step per byte.
        s.crc = s.crc << 8 ^ DecompressorState.crcTable[(s.crc >>> 24 ^ value) & 0xff];
    }

    private static int[] crcTable() {
        final int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            int c = i << 24;
            for (int j = 0; j < 8; j++) {
                // Shifts left and divides by the polynomial 0x04c11db7 whenever a 1 leaves the top
                // bit.
                c = (c & 0x80000000) != 0 ? c << 1 ^ 0x04c11db7 : c << 1;
            }
            table[i] = c;
        }
        return table;
    }
}
