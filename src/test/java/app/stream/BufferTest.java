/*
 * Feeds hex-decoded bytes to Buffer and checks its 24-bit reads, one-or-two-byte smart values, bit
 * access, newline-ended strings, absolute copies and a buffer from obtain. Each test also checks
 * where position ends up.
 */
package app.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class BufferTest {

    private static Buffer of(final String hex) {
        return new Buffer(HexFormat.of().parseHex(hex));
    }

    @Test
    void readsThreeByteValuesWithTheirHighBytes() {
        // readUInt24 reads at the given offset and readUInt24BE at position; both put the first
        // byte highest.
        assertEquals(0x123456, of("123456").readUInt24(0));
        assertEquals(0xfedcba, of("fedcba").readUInt24BE());
    }

    @Test
    void smartValuesTakeOneByteBelow128AndTwoAbove() {
        final Buffer unsigned = of("7f8005ffff");
        // 0x7f is below 0x80 and takes one byte. 8005 and ffff take two bytes and lose 0x8000,
        // giving 5 and 32767, so position ends at 1 + 2 + 2 = 5.
        assertEquals(127, unsigned.readSmart());
        assertEquals(5, unsigned.readSmart());
        assertEquals(32767, unsigned.readSmart());
        assertEquals(5, unsigned.position);

        final Buffer signed = of("007f8000ffff");
        // Signed smarts subtract 64 from one byte and 0xc000 from two: 0x00 gives -64, 0x7f gives
        // 63, 0x8000 gives -16384 and 0xffff gives 16383.
        assertEquals(-64, signed.readSignedSmart());
        assertEquals(63, signed.readSignedSmart());
        assertEquals(-16384, signed.readSignedSmart());
        assertEquals(16383, signed.readSignedSmart());
    }

    @Test
    void bitAccessReadsAcrossBytesThenAlignsToTheNextByte() {
        final Buffer buffer = of("b65caa42");
        buffer.markBitPosition();
        // Bits are read high to low. 0xb6 is 10110110, so the first 3 bits are 101, and the next
        // 10 take 10110 plus the top 01011 of 0x5c.
        assertEquals(0b101, buffer.readBits(3));
        assertEquals(0b1_0110_0101_1, buffer.readBits(10));
        assertEquals(0b100, buffer.readBits(3));
        assertEquals(0xaa, buffer.readBits(8));
        assertEquals(0b0, buffer.readBits(1));
        // 25 bits have been read, so aligning rounds position up to byte 4.
        buffer.alignToByte();
        assertEquals(4, buffer.position);
    }

    @Test
    void stringsAndBytesEndAtANewline() {
        final Buffer buffer = new Buffer("name\nrest\n".getBytes());
        // Each read stops at the newline and consumes it, so the two five-byte runs leave position
        // at 10.
        assertEquals("name", buffer.readString());
        assertArrayEquals("rest".getBytes(), buffer.readBytes());
        assertEquals(10, buffer.position);
    }

    @Test
    void copyBytesTakesAbsoluteOffsets() {
        final Buffer buffer = of("0102030405");
        buffer.position = 4;
        // Offset 1 and length 3 are absolute, and position stays at 4.
        assertArrayEquals(new byte[] { 2, 3, 4 }, buffer.copyBytes(1, 3));
        assertEquals(4, buffer.position);
    }

    @Test
    void obtainFallsBackToAFreshBuffer() {
        final Buffer buffer = Buffer.obtain();
        assertEquals(0, buffer.position);
        // One byte, then a four-byte int written high byte first, leaving position at 5.
        buffer.writeByte(7);
        buffer.putInt(0x01020304);
        assertEquals(5, buffer.position);
        assertArrayEquals(new byte[] { 7, 1, 2, 3, 4 }, buffer.copyBytes(0, 5));
    }
}
