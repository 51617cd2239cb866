/*
 * Reads and writes big-endian, little-endian and byte-transformed values over a byte array, with
 * each call advancing the shared position cursor by the field's width. Bit reads use a separate
 * bitPosition: startBitAccess converts the byte cursor to bits, getBits consumes them, and
 * finishBitAccess rounds back up to a whole byte. Instances come from acquire, which takes a
 * pooled buffer when poolSize is positive and otherwise allocates a 5000-byte array. encodeRsa
 * replaces the written bytes with a length-prefixed block, transformed with modPow when rsaEnabled
 * is set.
 */
package app.core;

import app.terrain.scene.Billboard;
import app.util.BaseState;
import app.util.BufferPool;
import app.log.Logger2;
import app.stream.RandomGenerator;
import app.scene.ModelNode;

import java.math.BigInteger;

public class PacketBuffer extends BaseState {

    /**
     * BIT_MASKS[k] has its lowest k bits set, e.g. BIT_MASKS[5] = 31 (binary 11111), and index 0
     * stays 0.
     */
    private static final int[] BIT_MASKS;
    /**
     * Checked and decremented together with POOL.take() while holding POOL's lock in acquire.
     */
    private static int poolSize;
    private static final BufferPool POOL;

    static {
        (BIT_MASKS = new int[33])[1] = 1;
        BIT_MASKS[2] = 3;
        BIT_MASKS[3] = 7;
        BIT_MASKS[4] = 15;
        BIT_MASKS[5] = 31;
        BIT_MASKS[6] = 63;
        BIT_MASKS[7] = 127;
        BIT_MASKS[8] = 255;
        BIT_MASKS[9] = 511;
        BIT_MASKS[10] = 1023;
        BIT_MASKS[11] = 2047;
        BIT_MASKS[12] = 4095;
        BIT_MASKS[13] = 8191;
        BIT_MASKS[14] = 16383;
        BIT_MASKS[15] = 32767;
        BIT_MASKS[16] = 65535;
        BIT_MASKS[17] = 131071;
        BIT_MASKS[18] = 262143;
        BIT_MASKS[19] = 524287;
        BIT_MASKS[20] = 1048575;
        BIT_MASKS[21] = 2097151;
        BIT_MASKS[22] = 4194303;
        BIT_MASKS[23] = 8388607;
        BIT_MASKS[24] = 16777215;
        BIT_MASKS[25] = 33554431;
        BIT_MASKS[26] = 67108863;
        BIT_MASKS[27] = 134217727;
        BIT_MASKS[28] = 268435455;
        BIT_MASKS[29] = 536870911;
        BIT_MASKS[30] = 1073741823;
        BIT_MASKS[31] = Integer.MAX_VALUE;
        BIT_MASKS[32] = -1;
        POOL = new BufferPool();
    }
    public boolean rsaEnabled;
    /**
     * Byte cursor. No method checks it against data.length, so reading or writing past the end
     * throws ArrayIndexOutOfBoundsException.
     */
    public int position;
    public byte[] data;
    public int bitPosition;
    BigInteger rsaExponent;
    BigInteger rsaModulus;
    /**
     * Supplies the offset used by putByteAdd and must be set before that method is called.
     */
    public RandomGenerator keys;

    /**
     * Used only by acquire, which attaches the data array afterwards.
     */
    private PacketBuffer() {
        this.rsaEnabled = false;
        this.rsaExponent = new BigInteger(Billboard.decode(""));
        this.rsaModulus = new BigInteger(ModelNode.decode(""));
    }

    /**
     * Low byte first, e.g. 0x1234 is written as 0x34 then 0x12.
     */
    public void putShortLE(final int n) {
        this.data[this.position++] = (byte) n;
        this.data[this.position++] = (byte) (n >> 8);
    }

    public byte getByte() {
        return this.data[this.position++];
    }

    /**
     * Advances the cursor first and reads relative to the new value, giving an unsigned big-endian
     * value from 0 to 16777215.
     */
    public int getMedium() {
        this.position += 3;
        return ((this.data[this.position - 3] & 0xFF) << 16) + ((this.data[this.position - 2] & 0xFF) << 8) + (this.data[this.position - 1] & 0xFF);
    }

    public PacketBuffer(final byte[] array) {
        this.rsaEnabled = false;
        this.rsaExponent = new BigInteger(Billboard.decode(""));
        this.rsaModulus = new BigInteger(ModelNode.decode(""));
        this.data = array;
        this.position = 0;
    }

    public int getInt() {
        this.position += 4;
        return ((this.data[this.position - 4] & 0xFF) << 24) + ((this.data[this.position - 3] & 0xFF) << 16) + ((this.data[this.position - 2] & 0xFF) << 8) + (this.data[this.position - 1] & 0xFF);
    }

    /**
     * Negates the signed byte and then masks it, e.g. a stored 0xFF (-1) reads as 1.
     */
    public int getUByteNeg() {
        return -this.data[this.position++] & 0xFF;
    }

    public byte getNegByte() {
        return (byte) (-this.data[this.position++]);
    }

    /**
     * Writes n into the byte n + 1 positions behind the cursor. After one placeholder byte and 10
     * payload bytes, putByteBack(10) stores 10 in that placeholder.
     */
    public void putByteBack(final int n) {
        this.data[this.position - n - 1] = (byte) n;
    }

    public void readBytes(final byte[] array, final int n, final int n2) {
        for (int i = n; i < n + n2; ++i) {
            array[i] = this.data[this.position++];
        }
    }

    /**
     * Writes the range last-to-first and adds 128 to each byte.
     */
    public void putBytesReversed(final byte[] array, final int n, final int n2) {
        for (int i = n + n2 - 1; i >= n; --i) {
            this.data[this.position++] = (byte) (array[i] + 128);
        }
    }

    public int getShort() {
        this.position += 2;
        int n;
        // Values above 32767 wrap to negative, e.g. 0xFFFE gives 65534 - 65536 = -2.
        if ((n = ((this.data[this.position - 2] & 0xFF) << 8) + (this.data[this.position - 1] & 0xFF)) > 32767) {
            n -= 65536;
        }
        return n;
    }

    public void putByte(final int n) {
        this.data[this.position++] = (byte) n;
    }

    // Reads n bits starting at the current bit position, most significant bit first.
    public int getBits(int n) {
        // bitOffset is the number of unread bits left in the current byte, e.g. bitPosition 13
        // gives byte 1 and bitOffset 3.
        int bytePos = this.bitPosition >> 3;
        int bitOffset = 8 - (this.bitPosition & 7);
        int value = 0;
        this.bitPosition += n;
        // While more bits are needed than the current byte holds, the loop takes all of that
        // byte's remaining bits and shifts them left by the number still to read. For bitPosition
        // 13 and n = 5, it takes the low 3 bits of byte 1 shifted left by 2, and then the else
        // branch adds (byte 2 >> 6) & 3.
        for (; n > bitOffset; bitOffset = 8) {
            value += (this.data[bytePos++] & BIT_MASKS[bitOffset]) << n - bitOffset;
            n -= bitOffset;
        }
        if (n == bitOffset) {
            value += this.data[bytePos] & BIT_MASKS[bitOffset];
        }
        else {
            // The mask removes the sign-extension bits that the signed shift brings in.
            value += this.data[bytePos] >> bitOffset - n & BIT_MASKS[n];
        }
        return value;
    }

    public int getSmartSigned() {
        // A clear top bit means one byte (0..127). Otherwise two bytes are read, and subtracting
        // 32768 also gives 0..32767.
        if ((this.data[this.position] & 0xFF) < 128) {
            return this.getUByte();
        }
        return this.getUShort() - 32768;
    }

    public int getSmartOffset() {
        // The one-byte form covers -64..63 and the two-byte form covers -16384..16383.
        if ((this.data[this.position] & 0xFF) < 128) {
            return this.getUByte() - 64;
        }
        return this.getUShort() - 49152;
    }

    public void putNegByte(final int n) {
        this.data[this.position++] = (byte) (-n);
    }

    public void putString(final String s) {
        System.arraycopy(s.getBytes(), 0, this.data, this.position, s.length());
        this.position += s.length();
        // Byte 10 terminates the string, which getString and getBytesUntilNewline scan for.
        this.data[this.position++] = 10;
    }

    public void startBitAccess() {
        this.bitPosition = this.position * 8;
    }

    public void putIntLE(final int n) {
        this.data[this.position++] = (byte) n;
        this.data[this.position++] = (byte) (n >> 8);
        this.data[this.position++] = (byte) (n >> 16);
        this.data[this.position++] = (byte) (n >> 24);
    }

    /**
     * Each call consumes one value from keys, so the reader must apply the same sequence in the
     * same order.
     */
    public void putByteAdd(final int n) {this.data[this.position++] = (byte) (n + this.keys.nextInt());}

    public int getIntMiddleEndian() {
        this.position += 4;
        // The bytes b0 b1 b2 b3 are combined as b2<<24 | b3<<16 | b0<<8 | b1.
        return ((this.data[this.position - 2] & 0xFF) << 24) + ((this.data[this.position - 1] & 0xFF) << 16) + ((this.data[this.position - 4] & 0xFF) << 8) + (this.data[this.position - 3] & 0xFF);
    }

    public void putInt(final int n) {
        this.data[this.position++] = (byte) (n >> 24);
        this.data[this.position++] = (byte) (n >> 16);
        this.data[this.position++] = (byte) (n >> 8);
        this.data[this.position++] = (byte) n;
    }

    public int getShortLE() {
        this.position += 2;
        int n;
        // Little-endian, with the low byte stored plus 128. Subtracting 128 and masking restores
        // it.
        if ((n = ((this.data[this.position - 1] & 0xFF) << 8) + (this.data[this.position - 2] - 128 & 255)) > 32767) {
            n -= 65536;
        }
        return n;
    }

    public void putByteSubtract(final int n) {
        this.data[this.position++] = (byte) (128 - n);
    }

    public byte[] getBytesUntilNewline() {
        final int start = this.position;
        // The loop leaves the cursor after the terminator, and the copy excludes it. A missing
        // terminator runs off the array and throws.
        while (this.data[this.position++] != 10) {
        }
        final byte[] array = new byte[this.position - start - 1];
        System.arraycopy(this.data, start, array, 0, this.position - 1 - start);
        return array;
    }

    public void putShortAdd(final int n) {
        this.data[this.position++] = (byte) (n + 128);
        this.data[this.position++] = (byte) (n >> 8);
    }

    public static PacketBuffer acquire() {
        // Only the pooled path holds the lock. It resets position but leaves bitPosition and the
        // old bytes as they were.
        synchronized (PacketBuffer.POOL) {
            PacketBuffer packetBuffer = null;
            if (PacketBuffer.poolSize > 0) {
                --PacketBuffer.poolSize;
                packetBuffer = (PacketBuffer) PacketBuffer.POOL.take();
            }
            if (packetBuffer != null) {
                final PacketBuffer packetBuffer2 = packetBuffer;
                packetBuffer2.position = 0;
                return packetBuffer2;
            }
        }
        final PacketBuffer packetBuffer3 = new PacketBuffer();
        packetBuffer3.position = 0;
        // A fresh buffer holds 5000 bytes, and writes beyond that throw.
        packetBuffer3.data = new byte[5000];
        return packetBuffer3;
    }

    public void putBytes(final byte[] array, final int n, final int n2) {
        for (int i = n; i < n + n2; ++i) {
            this.data[this.position++] = array[i];
        }
    }

    public int getUByteAdd() {
        return this.data[this.position++] - 128 & 0xFF;
    }

    public String getString() {
        final int start = this.position;
        while (this.data[this.position++] != 10) {
        }
        return new String(this.data, start, this.position - start - 1);
    }

    public int getShortWrap() {
        this.position += 2;
        int n;
        if ((n = ((this.data[this.position - 2] & 0xFF) << 8) + (this.data[this.position - 1] & 0xFF)) > 60000) {
            // Subtracts 65535 above 60000, e.g. 65534 reads as -1.
            n -= 65535;
        }
        return n;
    }

    public long getLong() {
        // Java evaluates the left operand first, so the first int read becomes the high 32 bits.
        return ((this.getInt() & 0xFFFFFFFFL) << 32) + (this.getInt() & 0xFFFFFFFFL);
    }

    public int getIntInverse() {
        this.position += 4;
        // Byte order 2,1,4,3: b1<<24 | b0<<16 | b3<<8 | b2.
        return ((this.data[this.position - 3] & 0xFF) << 24) + ((this.data[this.position - 4] & 0xFF) << 16) + ((this.data[this.position - 1] & 0xFF) << 8) + (this.data[this.position - 2] & 0xFF);
    }

    public void putShort(final int n) {
        this.data[this.position++] = (byte) (n >> 8);
        this.data[this.position++] = (byte) n;
    }

    public void getBytesReversed(final byte[] array, final int n, final int n2) {
        for (int i = n + n2 - 1; i >= n; --i) {
            array[i] = this.data[this.position++];
        }
    }

    public int getUShortLEAdd() {
        this.position += 2;
        // Unsigned little-endian, where 128 is removed from the low byte.
        return ((this.data[this.position - 1] & 0xFF) << 8) + (this.data[this.position - 2] - 128 & 0xFF);
    }

    public void encodeRsa() {
        // Treats bytes 0..position as one big-endian two's-complement number and rewrites the
        // buffer from index 0 as a length byte followed by the result. With RSA off, {0x00,0x05}
        // becomes {1,0x05} because toByteArray drops the leading zero.
        final int length = this.position;
        this.position = 0;
        final byte[] bytes = new byte[length];
        this.readBytes(bytes, 0, length);
        final BigInteger bigInteger = new BigInteger(bytes);
        BigInteger modPow;
        if (this.rsaEnabled) {
            modPow = bigInteger.modPow(this.rsaExponent, this.rsaModulus);
        }
        else {
            modPow = bigInteger;
        }
        final byte[] byteArray = modPow.toByteArray();
        this.position = 0;
        this.putByte(byteArray.length);
        this.putBytes(byteArray, 0, byteArray.length);
    }

    public byte getByteSubtract() {
        return (byte) (128 - this.data[this.position++]);
    }

    public int getUByteSubtract() {
        // Subtracts the stored byte from 128 and keeps the low 8 bits.
        return 128 - this.data[this.position++] & 0xFF;
    }

    public void putMedium(final int n) {
        this.data[this.position++] = (byte) (n >> 16);
        this.data[this.position++] = (byte) (n >> 8);
        this.data[this.position++] = (byte) n;
    }

    public void putShortMixed(final int n) {
        // High byte as is, low byte plus 128, which is the layout getShortMixedAdd reads.
        this.data[this.position++] = (byte) (n >> 8);
        this.data[this.position++] = (byte) (n + 128);
    }

    public int getShortMixedAdd() {
        this.position += 2;
        return ((this.data[this.position - 2] & 0xFF) << 8) + (this.data[this.position - 1] - 128 & 0xFF);
    }

    public int getShortLEUnsigned() {
        this.position += 2;
        return ((this.data[this.position - 1] & 0xFF) << 8) + (this.data[this.position - 2] & 0xFF);
    }

    public void finishBitAccess() {
        // Rounds up to the next whole byte, e.g. bitPosition 13 gives position 2.
        this.position = (this.bitPosition + 7) / 8;
    }

    public byte[] readIntoBytes(final byte[] array) {
        for (int i = 0; i < array.length; ++i) {
            array[i] = this.data[this.position++];
        }
        return array;
    }

    public int getUByte() {return this.data[this.position++] & 0xFF;}

    public void putLong(final long n) {
        try {
            // If a store fails, position has already been incremented past the failing index. The
            // catch logs the value and throws a new RuntimeException without the original as its
            // cause.
            this.data[this.position++] = (byte) (n >> 56);
            this.data[this.position++] = (byte) (n >> 48);
            this.data[this.position++] = (byte) (n >> 40);
            this.data[this.position++] = (byte) (n >> 32);
            this.data[this.position++] = (byte) (n >> 24);
            this.data[this.position++] = (byte) (n >> 16);
            this.data[this.position++] = (byte) (n >> 8);
            this.data[this.position++] = (byte) n;
        }
        catch (RuntimeException ex) {
            Logger2.log(new StringBuilder(Billboard.decode("")).append(n).append(ModelNode.decode("")).append(ex.toString()).toString());
            throw new RuntimeException();
        }
    }

    public int getShortLESigned() {
        this.position += 2;
        int n;
        // The same layout as getShortLEUnsigned, but values above 32767 become negative.
        if ((n = ((this.data[this.position - 1] & 0xFF) << 8) + (this.data[this.position - 2] & 0xFF)) > 32767) {
            n -= 65536;
        }
        return n;
    }

    public int getUShort() {
        this.position += 2;
        return ((this.data[this.position - 2] & 0xFF) << 8) + (this.data[this.position - 1] & 0xFF);
    }
}
