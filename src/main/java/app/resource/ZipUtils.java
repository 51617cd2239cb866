package app.resource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Utilities for unzipping archives.
 */
public final class ZipUtils {
    private static final int BUFFER_SIZE = 1024;

    /**
     * Decodes an XOR-obfuscated string by reverse-applying the transformation.
     */
    public static String unscrambleText(String input) {
        int xorMask1 = ((4 << 3) ^ 3);
        int length = input.length();
        char[] decoded = new char[length];
        int xorMask2 = (((2 ^ 5) << 4) ^ (2 << 1));
        int extraKey = ((5 << 4) ^ (5 << 1));

        for (int i = length - 1; i >= 0; --i) {
            decoded[i] = (char)(input.charAt(i) ^ extraKey);

            if (--i < 0) break;

            decoded[i] = (char)(input.charAt(i) ^ xorMask2);
        }

        return new String(decoded);
    }

    private ZipUtils() {
        // Prevent instantiation
    }

    /**
     * Unzips a ZIP file to the destination directory. An entry whose name equals the ZIP path
     * is extracted to that path and ends the extraction.
     *
     * @param zipFilePath      Path to the ZIP file
     * @param destinationDir   Destination directory for extract
     * @throws IOException on read/write errors
     */
    public static void unzip(String zipFilePath, String destinationDir)
            throws IOException {
        File sourceZip = new File(zipFilePath);
        BufferedInputStream bufferedInput = new BufferedInputStream(new FileInputStream(sourceZip));
        ZipInputStream zipInput = new ZipInputStream(bufferedInput);
        ZipEntry entry;

        try {
            while ((entry = zipInput.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    File dir = new File(resolveEntryPath(destinationDir, entry.getName()));
                    dir.mkdirs();
                } else if (entry.getName().equals(zipFilePath)) {
                    extractEntry(zipInput, zipFilePath);
                    break;
                } else {
                    extractEntry(zipInput, resolveEntryPath(destinationDir, entry.getName()));
                }
            }
        } finally {
            zipInput.close();
        }
    }

    /**
     * Builds the output path of an entry and checks that it stays inside the destination directory.
     *
     * @param destinationDir Destination directory prefix
     * @param entryName      Name of the ZIP entry
     * @return Output path for the entry
     * @throws IOException if the entry resolves outside the destination directory
     */
    private static String resolveEntryPath(String destinationDir, String entryName)
            throws IOException {
        String outputPath = destinationDir + entryName;
        File base = new File(destinationDir).getCanonicalFile();
        if (!destinationDir.isEmpty()
                && !destinationDir.endsWith("/")
                && !destinationDir.endsWith(File.separator)) {
            base = base.getParentFile();
        }
        File target = new File(outputPath).getCanonicalFile();
        if (base != null && !target.toPath().startsWith(base.toPath())) {
            throw new IOException("Entry is outside of the target directory: " + entryName);
        }
        return outputPath;
    }

    /**
     * Extracts a single ZIP entry to the specified file path, creating its parent directories.
     *
     * @param zipInput    ZIP stream
     * @param outputPath  Output file path
     * @throws IOException on write errors
     */
    private static void extractEntry(ZipInputStream zipInput, String outputPath)
            throws IOException {
        File parent = new File(outputPath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        BufferedOutputStream bufferedOutput = new BufferedOutputStream(new FileOutputStream(outputPath));
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;

        try {
            while ((count = zipInput.read(buffer)) != -1) {
                bufferedOutput.write(buffer, 0, count);
            }
        } finally {
            bufferedOutput.close();
        }
    }
}
