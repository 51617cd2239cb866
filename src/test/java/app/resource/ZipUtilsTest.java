/*
 * Writes a zip whose entry 0/sub/7 has no entries for its folders 0 and 0/sub, unpacks it into a
 * temporary folder with ZipUtils.unzip, and checks that both files come out with their bytes.
 */
package app.resource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilsTest {

    @TempDir
    Path dir;

    @Test
    void extractsFilesOfSubfoldersThatHaveNoDirectoryEntries() throws IOException {
        final Path zip = dir.resolve("cache.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out)) {
            zipOut.putNextEntry(new ZipEntry("top"));
            zipOut.write(new byte[] { 1 });
            zipOut.putNextEntry(new ZipEntry("0/sub/7"));
            zipOut.write(new byte[] { 2, 3 });
        }

        // The destination is passed as a string ending in the separator, so unzip itself has to
        // create the folders 0 and 0/sub.
        ZipUtils.unzip(zip.toString(), dir.toString() + File.separator);

        assertArrayEquals(new byte[] { 1 }, Files.readAllBytes(dir.resolve("top")));
        assertArrayEquals(new byte[] { 2, 3 }, Files.readAllBytes(dir.resolve("0/sub/7")));
    }
}
