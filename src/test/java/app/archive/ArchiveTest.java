/*
 * Builds archives with Archives.build and reads them back through Archive, in both layouts: each
 * entry compressed on its own, and the whole body compressed once. The tests expect a name to be
 * found whatever its case, an unknown name to give null, and a block that fails its checksum to
 * throw only when its entry is read.
 */
package app.archive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.jupiter.api.Test;

class ArchiveTest {

    private static final byte[] TEXT = "a named entry, a named entry, a named entry".getBytes(StandardCharsets.US_ASCII);

    /** Spans several blocks of the compressed stream, with runs and repeats. */
    private static byte[] large() {
        // 250,000 bytes at the 100,000-byte block size that compress uses fill three blocks; seed
        // 7 makes them the same on every run.
        final byte[] data = new byte[250_000];
        final Random random = new Random(7);
        for (int i = 0; i < data.length; i++) {
            // The first 300 of every 1000 bytes are runs of 'x'; the rest are random, over all 256
            // values at every third index and over 0 to 19 elsewhere.
            data[i] = (byte) (i % 1000 < 300 ? 'x' : random.nextInt(i % 3 == 0 ? 256 : 20));
        }
        return data;
    }

    @Test
    void readsEntriesCompressedOneByOne() {
        final byte[] large = large();
        final Archive archive = new Archive(Archives.build(false, true, "text", TEXT, "large", large, "empty", new byte[0]));
        assertArrayEquals(TEXT, archive.getFile("TEXT"));
        assertArrayEquals(large, archive.getFile("large"));
        assertArrayEquals(new byte[0], archive.getFile("empty"));
        assertNull(archive.getFile("other"));
    }

    @Test
    void readsAnArchiveCompressedAsAWhole() {
        final Archive archive = new Archive(Archives.build(true, false, "first", TEXT, "second", new byte[] { 1, 2, 3 }));
        assertArrayEquals(TEXT, archive.getFile("first"));
        assertArrayEquals(new byte[] { 1, 2, 3 }, archive.getFile("second"));
    }

    @Test
    void aBlockThatFailsItsChecksumIsRefused() {
        final byte[] data = Archives.build(false, true, "text", TEXT);
        // 6 bytes of sizes, 2 of count, 10 of table; then the stream's header (4), block magic (6) and checksum
        data[6 + 2 + 10 + 4 + 6] ^= 1;
        final Archive archive = new Archive(data);
        // The constructor must not fail here: the flipped byte, at index 28, is only checked when
        // the entry is decompressed.
        assertThrows(IllegalStateException.class, () -> archive.getFile("text"));
    }
}
