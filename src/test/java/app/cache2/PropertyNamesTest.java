/*
 * Builds a gzip-compressed archive of two named entries in the cache directory and checks that
 * PropertyNames gives back each entry's data by name. setUp points user.home at a JUnit temporary
 * directory, so Logger2's cache directory lands inside it, and writes the archive there. tearDown
 * puts the old home back so later tests see it. The file is a two-byte index length, then the
 * index, then the pages, and each entry appears in both index and pages as its name hash followed
 * by its data length.
 */
package app.cache2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.archive.Archives;
import app.log.Logger2;
import app.resource.ResourceUtils;

/**
 * The file's extension is hidden, so the archive is the file of its bare
 * name in the cache directory, under a home directory of the test's own.
 */
class PropertyNamesTest {

    @TempDir
    Path home;
    /**
     * Holds user.home from before the test so tearDown can restore it once the temporary home is
     * gone.
     */
    private String savedHome;

    @BeforeEach
    void setUp() throws IOException {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        // The cache directory must exist before the archive is written, because Files.write does
        // not create missing parent directories.
        new File(Logger2.getCacheDirectory()).mkdirs();

        final ByteArrayOutputStream index = new ByteArrayOutputStream();
        final ByteArrayOutputStream pages = new ByteArrayOutputStream();
        Archives.put(index, 2, 2);
        final Object[] entries = { "alpha", new byte[] { 1, 2, 3 }, "beta", new byte[] { 4 } };
        for (int i = 0; i < entries.length; i += 2) {
            final byte[] data = (byte[]) entries[i + 1];
            final int key = ResourceUtils.hashName((String) entries[i]);
            Archives.put(index, key, 4);
            Archives.put(index, data.length, 4);
            Archives.put(pages, key, 4);
            Archives.put(pages, data.length, 4);
            pages.write(data, 0, data.length);
        }
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The index is the two-byte header plus 4 + 4 bytes for each of the two entries, so this
        // writes 2 + 8 + 8 = 18, and the pages follow right after those bytes.
        Archives.put(file, index.size(), 2);
        file.write(index.toByteArray(), 0, index.size());
        file.write(pages.toByteArray(), 0, pages.size());
        Files.write(new File(Logger2.getCacheDirectory(), "props").toPath(), ResourceUtils.gzip(file.toByteArray()));
    }

    @AfterEach
    void tearDown() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    void readsThePagesOfItsKeys() {
        final PropertyNames names = new PropertyNames("props", 2, false);
        names.load();
        // No keys hash to 0, the key of a page not yet filled
        assertNull(names.acquire());

        assertArrayEquals(new byte[] { 4 }, names.acquire("beta").getData());
        assertArrayEquals(new byte[] { 1, 2, 3 }, names.acquire("alpha").getData());
        // Reading beta again after alpha still returns its own bytes, so reading one entry does
        // not disturb the data of another.
        assertArrayEquals(new byte[] { 4 }, names.acquire("beta").getData());
        // A name with no entry gives null rather than an exception.
        assertNull(names.acquire("gamma"));
    }
}
