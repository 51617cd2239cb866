/*
 * Groups byte- and file-level helpers that work independently and share no state. Writers
 * (writeLine, writeMedium) append to a caller-owned DataOutputStream, file helpers read, write or
 * copy whole files and report failures by printing the stack trace, and gzip/gunzip are inverse
 * transforms over in-memory byte arrays. hashName and crc32 turn a name or a byte array into an
 * int key. unscrambleText turns encoded literals into plain strings for other classes.
 */
package app.resource;

import app.stream.RandomGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Utility class for file I/O, binary reading/writing, compression, and general helper operations.
 */
public class IoUtils {

    /**
     * Writes a string line to output, followed by a newline byte (0x0A).
     */
    public static void writeLine(DataOutputStream output, String text) throws IOException {
        // getBytes uses the platform default charset, so non-ASCII text may encode differently
        // between machines.
        byte[] textBytes = text.getBytes();
        output.write(textBytes);
        output.writeByte(0x0A);
    }

    /**
     * Writes a 24-bit medium integer as 3 bytes.
     */
    public static void writeMedium(DataOutputStream output, int value) throws IOException {
        // Big-endian order, high byte first; bits above 23 are dropped, e.g. 0x123456 is written
        // as 0x12, 0x34, 0x56.
        output.write((byte)(value >> 16));
        output.write((byte)(value >> 8));
        output.write((byte)(value));
    }

    /**
     * Decodes an XOR-obfuscated string by reverse-applying the transformation.
     */
    public static String unscrambleText(String input) {
        int xorMask1 = 5 << 3 ^ 5;
        int length = input.length();
        char[] decoded = new char[length];
        int xorMask2 = (3 ^ 5) << 4 ^ 5 << 1;
        int extraKey = 1 << 3 ^ (3 ^ 5);

        // Walks backwards from the last character, XORing it with extraKey, then the one before it
        // with xorMask2, alternating in pairs; an odd-length string ends with index 0 taking
        // extraKey.
        for (int i = length - 1; i >= 0; --i) {
            decoded[i] = (char)(input.charAt(i) ^ extraKey);
            if (--i < 0) break;
            decoded[i] = (char)(input.charAt(i) ^ xorMask2);
        }

        return new String(decoded);
    }

    /**
     * Reads all bytes from a file path using memory-mapped I/O.
     */
    public static byte[] readFileBytes(String filePath) {
        try {
            RandomAccessFile accessFile = new RandomAccessFile(filePath, RandomGenerator.deobfuscateString(""));
            // The mapping covers the whole file as it is at this moment and stays usable after the
            // file is closed below.
            ByteBuffer mappedBuffer = accessFile.getChannel().map(
                    FileChannel.MapMode.READ_ONLY, 0, accessFile.length()
            );

            try {
                byte[] result;
                // A buffer backed by an array is returned as is; otherwise the remaining bytes are
                // copied into a new array.
                if (mappedBuffer.hasArray()) {
                    result = mappedBuffer.array();
                    return result;
                }

                result = new byte[mappedBuffer.remaining()];
                mappedBuffer.get(result);
                return result;
            } finally {
                accessFile.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including a missing file, yields null, so callers must check the
            // result.
            return null;
        }
    }

    /**
     * Writes a byte array to a file at the specified path.
     */
    public static void writeFileBytes(String filePath, byte[] data) {
        try {
            OutputStream stream;
            // A null array returns without creating or truncating the file.
            if (data == null) {
                return;
            }

            stream = new FileOutputStream(filePath);
            stream.write(data);
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decompresses GZIP-compressed data into a byte array.
     */
    public static byte[] gunzip(byte[] compressed) throws IOException {
        GZIPInputStream gzipStream = new GZIPInputStream(new ByteArrayInputStream(compressed));
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;

        try {
            // Reading stops at the end of the stream, when read returns -1.
            while ((bytesRead = gzipStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } finally {
            gzipStream.close();
        }

        outputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * Compresses a byte array using GZIP.
     * Returns null on failure.
     */
    public static byte[] gzip(byte[] data, int offset, int length) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);

            try {
                gzipStream.write(data, offset, length);
            } finally {
                // Closing the GZIP stream writes its trailer, so the bytes must be taken only
                // after this finally block.
                gzipStream.close();
                byteStream.close();
            }

            return byteStream.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Null signals failure, unlike gunzip, which throws.
            return null;
        }
    }

    /**
     * Computes a polynomial hash of a string (case-insensitive).
     */
    public static int hashName(String name) {
        int hash = 0;

        // Uppercasing first makes "abc" and "ABC" hash the same.
        name = name.toUpperCase();
        for (int i = 0; i < name.length(); ++i) {
            // Each character adds its code minus 32 to the running hash times 61; for "AB", A
            // gives 33, then B gives 33*61+34 = 2047. Long names overflow and wrap, and an empty
            // name hashes to 0.
            hash = hash * 61 + name.charAt(i) - 32;
        }

        return hash;
    }

    /**
     * Computes the CRC-32 checksum of a byte array.
     */
    public static int crc32(byte[] data) {
        java.util.zip.CRC32 crc32 = new java.util.zip.CRC32();
        crc32.update(data);
        // getValue returns an unsigned 32-bit value in a long; the cast keeps the low 32 bits, so
        // checksums of 2^31 and above come out negative.
        return (int)crc32.getValue();
    }

    /**
     * Copies the contents of one file to another using a FileChannel.
     */
    public static void copyFile(File inputFile, File outputFile) {
        try {
            FileInputStream inputStream = new FileInputStream(inputFile);
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            FileChannel inputChannel = inputStream.getChannel();
            FileChannel outputChannel = outputStream.getChannel();

            // Copies from position 0 up to the source size as measured at this call; the output
            // file is created or truncated when its stream is opened.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());

            inputStream.close();
            outputStream.close();
            inputChannel.close();
            outputChannel.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
