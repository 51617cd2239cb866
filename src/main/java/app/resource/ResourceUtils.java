package app.resource;

import app.log.Logger2;
import app.archive.Archive;
import app.stream.SocketConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ResourceUtils {
    /**
     * Writes raw bytes to the specified file path.
     *
     * @param filePath The destination file path.
     * @param data     The byte array to write.
     */
    public static void writeBytes(String filePath, byte[] data) {
        try {
            OutputStream outputStream;
            if (data == null) {
                return;
            }
            outputStream = new FileOutputStream(filePath);
            try {
                outputStream.write(data);
            } finally {
                outputStream.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a data file and returns its bytes.
     */
    public static byte[] readDataFile(String filename) {
        File file = new File(Logger2.getCacheDirectory() + filename);
        if (!file.exists()) {
            System.out.println(SocketConnection.deobfuscateString("") + file.getAbsolutePath() + Archive.decode(""));
            return null;
        }

        try {
            byte[] fileBytes = new byte[(int) file.length()];
            FileInputStream inputStream = new FileInputStream(file);
            inputStream.read(fileBytes);
            inputStream.close();
            return fileBytes;
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Compresses a {@code byte} array using GZIP.
     *
     * @param data Data to compress
     * @return Compressed byte array, or null on failure
     */
    public static byte[] gzip(byte[] data) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);

            try {
                gzipStream.write(data, 0, data.length);
            } finally {
                gzipStream.close();
                byteStream.close();
            }

            return byteStream.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes an XOR-obfuscated string by reverse-applying the transformation.
     */
    public static String unscrambleText(String input) {
        int xorMask1 = ((3 << 3) ^ (2 ^ 5));
        int length = input.length();
        char[] decoded = new char[length];
        int xorMask2 = (((3 ^ 5) << 3) ^ 2);
        int extraKey = 1;

        for (int i = length - 1; i >= 0; --i) {
            decoded[i] = (char)(input.charAt(i) ^ extraKey);

            if (--i < 0) break;

            decoded[i] = (char)(input.charAt(i) ^ xorMask2);
        }

        return new String(decoded);
    }

    /**
     * Decompresses GZIP data; returns the original bytes if decompression fails.
     */
    public static byte[] gunzipOrOriginal(byte[] compressed) {
        try {
            GZIPInputStream gzipStream = new GZIPInputStream(new ByteArrayInputStream(compressed));
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;

            while ((bytesRead = gzipStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }

            byte[] uncompressed = outputStream.toByteArray();
            outputStream.close();
            gzipStream.close();
            return uncompressed;
        } catch (IOException exception) {
            exception.printStackTrace();
            return compressed;
        }
    }

    public static int hashName(String name) {
        int hash = 0;

        name = name.toUpperCase();
        for (int i = 0; i < name.length(); ++i) {
            hash = hash * 61 + name.charAt(i) - 32;
        }

        return hash;
    }

    /**
     * Reads all bytes from a file.
     *
     * @param file The file to read.
     * @return Byte array of file contents, or null on failure.
     */
    public static byte[] readFile(File file) {
        try {
            byte[] data = new byte[(int) file.length()];
            FileInputStream inputStream = new FileInputStream(file);
            inputStream.read(data);
            inputStream.close();
            return data;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
