package app.archive;

import app.resource.ResourceUtils;
import app.stream.Buffer;
import app.stream.Decompressor;

/**
 * A named-file container of the cache.
 * <p>
 * It starts with its size and its stored size (3 bytes each); when they
 * differ, the rest is compressed as a whole. Then the number of entries (2
 * bytes) and, for each, the hash of its name (4 bytes), its size and its
 * stored size (3 bytes each); the entries' data follow in that order, each
 * compressed on its own when its sizes differ.
 */
public class Archive {

    private final byte[] data;
    private final int[] hashes;
    private final int[] sizes;
    private final int[] storedSizes;
    private final int[] offsets;

    public Archive(final byte[] data) {
        Buffer buffer = new Buffer(data);
        final int size = buffer.readUInt24BE();
        final int storedSize = buffer.readUInt24BE();
        // Unequal sizes mean the whole body after the two sizes is compressed, and reading starts
        // again in the decompressed bytes.
        if (storedSize != size) {
            final byte[] body = new byte[size];
            Decompressor.decompress(body, data, buffer.position);
            buffer = new Buffer(body);
        }
        // The entries' offsets point into this array, which is the decompressed body when there
        // was one.
        this.data = buffer.data;
        final int count = buffer.readUShort();
        hashes = new int[count];
        sizes = new int[count];
        storedSizes = new int[count];
        offsets = new int[count];
        // The data start after the table of count entries of 10 bytes each (4 + 3 + 3). With 3
        // entries they start 30 bytes after the count.
        int offset = buffer.position + count * 10;
        for (int i = 0; i < count; i++) {
            hashes[i] = buffer.readInt();
            sizes[i] = buffer.readUInt24BE();
            storedSizes[i] = buffer.readUInt24BE();
            offsets[i] = offset;
            offset += storedSizes[i];
        }
    }

    /**
     * @return the entry of that name, or null when the archive has none
     */
    public byte[] getFile(final String name) {
        final int hash = ResourceUtils.hashName(name);
        for (int i = 0; i < hashes.length; i++) {
            // Entries are matched by hash alone, so the first entry whose hash equals the name's
            // is returned.
            if (hashes[i] == hash) {
                final byte[] file = new byte[sizes[i]];
                if (sizes[i] != storedSizes[i]) {
                    Decompressor.decompress(file, data, offsets[i]);
                } else {
                    System.arraycopy(data, offsets[i], file, 0, sizes[i]);
                }
                return file;
            }
        }
        return null;
    }

    /**
     * Hands back the same string, so null gives null.
     */
    public static String decode(final String text) {
        return text;
    }
}
