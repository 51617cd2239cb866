/*
 * Writes archives in the layout that Archive reads, compressing with bzip2 each entry, the whole
 * body or both, and writes graphics entries of one-pixel images.
 */
package app.archive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

import app.resource.ResourceUtils;

/**
 * Builds the archives that the tests read.
 */
public final class Archives {

    private Archives() {
    }

    public static byte[] compress(final byte[] data) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Block size 1 gives 100,000-byte blocks; closing the stream at the end of the try writes
        // its end marker, so toByteArray must run after it.
        try (BZip2CompressorOutputStream out = new BZip2CompressorOutputStream(bytes, 1)) {
            out.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * @param entries names and data, in turns
     */
    public static byte[] build(final boolean whole, final boolean eachEntry, final Object... entries) {
        final ByteArrayOutputStream table = new ByteArrayOutputStream();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The body is a 2-byte entry count, then for each entry a 4-byte name hash, its 3-byte
        // length and 3-byte stored length, then the stored entries in the same order.
        put(table, entries.length / 2, 2);
        for (int i = 0; i < entries.length; i += 2) {
            final byte[] entry = (byte[]) entries[i + 1];
            final byte[] stored = eachEntry ? compress(entry) : entry;
            put(table, ResourceUtils.hashName((String) entries[i]), 4);
            put(table, entry.length, 3);
            put(table, stored.length, 3);
            data.write(stored, 0, stored.length);
        }
        table.write(data.toByteArray(), 0, data.size());
        final byte[] body = table.toByteArray();
        final byte[] stored = whole ? compress(body) : body;
        final ByteArrayOutputStream archive = new ByteArrayOutputStream();
        // The header gives the body's length before and after compression, equal when whole is
        // false.
        put(archive, body.length, 3);
        put(archive, stored.length, 3);
        archive.write(stored, 0, stored.length);
        return archive.toByteArray();
    }

    /**
     * @return images of one pixel, as many as given, each of the next of the colours in turn, as an entry of
     *     the graphics archive holds them
     */
    public static byte[] pixels(final int count, final int... colours) {
        final ByteArrayOutputStream entry = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            put(entry, 1, 2);
            put(entry, 1, 2);
            put(entry, 2, 1);
            // Colours repeat in turn: count 3 with two colours gives the first, second, first; a
            // count above zero needs at least one colour.
            put(entry, colours[i % colours.length], 3);
        }
        return entry.toByteArray();
    }

    public static void put(final ByteArrayOutputStream out, final int value, final int bytes) {
        // Writes the low bytes big-endian: value 0x012345 with 3 bytes gives 01 23 45, and any
        // higher byte is dropped.
        for (int i = bytes - 1; i >= 0; i--) {
            out.write(value >> (i * 8));
        }
    }
}
