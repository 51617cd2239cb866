/*
 * A byte array with one read/write cursor, position, that each byte-level method moves past the
 * bytes it reads or writes, plus a separate bit cursor, bitPos, for bit-packed data. Values come
 * in several byte orders and in forms where a byte is offset by 128 or negated, so a value has to
 * be read with the counterpart of the method that wrote it. No method checks bounds against data.
 * Buffers of 5000 bytes can be taken from a shared static pool through obtain.
 */
package app.stream;

import app.config.Motion;
import app.resource.ZipUtils;
import app.stream.RandomGenerator;
import app.util.BaseState;
import app.util.BufferPool;
import app.log.Logger2;

import java.math.BigInteger;

public final class Buffer extends BaseState {
   public int position;
   public byte[] data;
   private static final BufferPool pool = new BufferPool();
   /**
    * MASKS[n] has the low n bits set, 2^n - 1, for n from 0 to 31, and MASKS[32] is -1 with all
    * bits set, so readBits can cut a byte down to the bits it still needs.
    */
   private static final int[] MASKS = new int[]{0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535, 131071, 262143, 524287, 1048575, 2097151, 4194303, 8388607, 16777215, 33554431, 67108863, 134217727, 268435455, 536870911, 1073741823, Integer.MAX_VALUE, -1};
   /**
    * Supplies the value putOpcode adds to each opcode byte; it is null until assigned, so
    * putOpcode throws NullPointerException before then.
    */
   public RandomGenerator cipher;
   /**
    * Number of buffers obtain may still take from pool; obtain takes one only while this is above
    * zero.
    */
   private static int poolSize;
   /**
    * Bit cursor of readBits, counted in bits from the start of data; markBitPosition and
    * alignToByte convert between it and position.
    */
   public int bitPos;

   /**
    * Big-endian and signed: 0xFF 0xFE makes 65534, which is above 32767, so 65536 is taken off to
    * give -2.
    */
   public int readShort() {
      this.position += 2;
      int value = ((this.data[this.position - 2] & 255) << 8) + (this.data[this.position - 1] & 255);
      if (value > 32767) {
         value -= 65536;
      }

      return value;
   }

   /**
    * Same big-endian unsigned read as readUShortBE(); readCompactInt calls this form.
    */
   final int readUShortBE(int ignored) {
      this.position += 2;
      return (this.data[this.position - 1] & 255) + (this.data[this.position - 2] << 8 & 0xff00);
   }

   /**
    * Least significant byte first: 0x11223344 is stored as 44 33 22 11.
    */
   public void writeIntLE(int value) {
      this.data[this.position++] = (byte)value;
      this.data[this.position++] = (byte)(value >> 8);
      this.data[this.position++] = (byte)(value >> 16);
      this.data[this.position++] = (byte)(value >> 24);
   }

   public void writeShortLE(int value) {
      this.data[this.position++] = (byte)value;
      this.data[this.position++] = (byte)(value >> 8);
   }

   public void readBytes(byte[] dest, int offset, int length) {
      System.arraycopy(this.data, this.position, dest, offset, length);
      this.position += length;
   }

   public int readUnsignedByte() {
      return this.data[this.position++] & 255;
   }

   /**
    * Adds up chunks from readCompactUnsigned while each is 32767, the largest it can return, then
    * adds the first smaller one: 40000 is read as 32767 followed by 7233, and a multiple of 32767
    * needs a trailing 0.
    */
   public int readExtendedValue() {
      int total = 0;

      int part;
      while((part = this.readCompactUnsigned()) == 32767) {
         total += 32767;
      }

      return total + part;
   }

   // one byte below 128, otherwise two bytes; both forms are offset to be signed
   final int readCompactInt(int ignored) {
      // Byte 0x50 (80) gives 16; bytes 0xC0 0x05 give 49157 - 49152 = 5; one byte covers -64 to 63
      // and two bytes cover -16384 to 16383.
      return (this.data[this.position] & 255) < 128 ? this.readUByte() - 64 : this.readUShortBE(133311) - 49152;
   }

   /**
    * Each char becomes one byte; the char equal to replaced, or any char above 255, is written as
    * a space. toBytes(text) passes -1, which no char can equal.
    */
   public static byte[] toBytes(String text, int replaced) {
      int length = text.length();
      byte[] bytes = new byte[length];

      for(int i = 0; i != length; ++i) {
         char ch;
         if ((ch = text.charAt(i)) == replaced || ch > 255) {
            ch = ' ';
         }

         bytes[i] = (byte)ch;
      }

      return bytes;
   }

   public int readUShortBE() {
      this.position += 2;
      return (this.data[this.position - 2] & 255) << 8 | this.data[this.position - 1] & 255;
   }

   public int readSignedShort() {
      this.position += 2;
      int value;
      if ((value = (this.data[this.position - 2] & 255) << 8 | this.data[this.position - 1] & 255) > 32767) {
         value -= 65536;
      }

      return value;
   }

   /**
    * Fills dest backwards: the first byte read lands at offset + length - 1 and the last at
    * offset.
    */
   public void readBytesReversed(int length, int offset, byte[] dest) {
      for(int i = length + offset - 1; i >= offset; dest[i--] = this.data[this.position++]) {
         ;
      }

   }

   public byte readByte() {
      return this.data[this.position++];
   }

   /**
    * High byte plain, then a low byte stored plus 128, which is taken off here modulo 256; pairs
    * with writeBiasedShort. Stored 0x01 0x80 gives 256.
    */
   public int readBiasedShort() {
      this.position += 2;
      return ((this.data[this.position - 2] & 255) << 8) + (this.data[this.position - 1] - 128 & 255);
   }

   public void writeByte(int value) {
      this.data[this.position++] = (byte)value;
   }

   public void writeBiasedShort(int value) {
      this.data[this.position++] = (byte)(value >> 8);
      this.data[this.position++] = (byte)(value + 128);
   }

   /**
    * Big-endian, most significant byte first; a write past the end of data is logged with the
    * value and the exception, then a new RuntimeException is thrown.
    */
   public void writeLong(long value) {
      try {
         this.data[this.position++] = (byte)(value >> 56);
         this.data[this.position++] = (byte)(value >> 48);
         this.data[this.position++] = (byte)(value >> 40);
         this.data[this.position++] = (byte)(value >> 32);
         this.data[this.position++] = (byte)(value >> 24);
         this.data[this.position++] = (byte)(value >> 16);
         this.data[this.position++] = (byte)(value >> 8);
         this.data[this.position++] = (byte)value;
      } catch (RuntimeException e) {
         StringBuilder message;
         (message = new StringBuilder(Motion.decryptString(""))).append(value).append(ZipUtils.unscrambleText("")).append(e.toString());
         Logger2.log(message.toString());
         throw new RuntimeException();
      }
   }

   /**
    * Maps each byte straight to the char of the same value, 0 to 255, so no charset is involved.
    */
   public static String decodeLatin1(byte[] data, int offset, int length) {
      char[] chars = new char[length];

      for(int i = 0; i != length; ++i) {
         chars[i] = (char)(data[offset + i] & 255);
      }

      return new String(chars, 0, length);
   }

   public int readIntBE() {
      this.position += 4;
      return ((this.data[this.position - 4] & 255) << 24) + ((this.data[this.position - 3] & 255) << 16) + ((this.data[this.position - 2] & 255) << 8) + (this.data[this.position - 1] & 255);
   }

   public void writeShortBE(int value) {
      this.data[this.position++] = (byte)(value >> 8);
      this.data[this.position++] = (byte)value;
   }

   /**
    * Reads up to a newline byte (10), which is consumed but left out of the string; the bytes are
    * decoded with the platform's default charset. With no newline ahead, the loop runs off the end
    * of data.
    */
   public String readString() {
      int start = this.position;

      while(this.data[this.position++] != 10) {
         ;
      }

      return new String(this.data, start, this.position - start - 1);
   }

   public void putInt(int value) {
      this.data[this.position++] = (byte)(value >> 24);
      this.data[this.position++] = (byte)(value >> 16);
      this.data[this.position++] = (byte)(value >> 8);
      this.data[this.position++] = (byte)value;
   }

   public void writeInt3BE(int value) {
      this.data[this.position++] = (byte)(value >> 16);
      this.data[this.position++] = (byte)(value >> 8);
      this.data[this.position++] = (byte)value;
   }

   /**
    * Signed little-endian: the second byte read is the high one.
    */
   public int readShortLE() {
      this.position += 2;
      int value;
      if ((value = ((this.data[this.position - 1] & 255) << 8) + (this.data[this.position - 2] & 255)) > 32767) {
         value -= 65536;
      }

      return value;
   }

   /**
    * Like readString, but ends at a zero byte instead of a newline.
    */
   public String readZeroString() {
      int start = this.position;

      while(this.data[this.position++] != 0) {
         ;
      }

      return new String(this.data, start, this.position - start - 1);
   }

   /**
    * Same decoding as readCompactInt.
    */
   public int readSignedSmart() {
      return (this.data[this.position] & 255) < 128 ? this.readUnsignedByte() - 64 : this.readUShortBE() - 49152;
   }

   public int readUInt24BE() {
      this.position += 3;
      return (this.data[this.position - 3] & 255) << 16 | (this.data[this.position - 2] & 255) << 8 | this.data[this.position - 1] & 255;
   }

   /**
    * Two big-endian ints, each masked to its unsigned 32 bits so that a negative low half does not
    * take from the high half.
    */
   public long readLong() {
      long value = (this.readInt() & 4294967295L) << 32;
      value += this.readInt() & 4294967295L;
      return value;
   }

   public void writeBiasedShortLE(int value) {
      this.data[this.position++] = (byte)(value + 128);
      this.data[this.position++] = (byte)(value >> 8);
   }

   /**
    * The result's bytes, high to low, are the second, first, fourth, then third byte read: 01 02
    * 03 04 gives 0x02010403.
    */
   public int readIntLE() {
      this.position += 4;
      return ((this.data[this.position - 3] & 255) << 24) + ((this.data[this.position - 4] & 255) << 16) + ((this.data[this.position - 1] & 255) << 8) + (this.data[this.position - 2] & 255);
   }

   /**
    * Goes back and fills a length byte left free before the last size bytes written: after
    * reserving one byte and writing 5 bytes, writeSizeByte(5) puts 5 in the reserved byte. Sizes
    * above 255 keep only their low 8 bits.
    */
   public void writeSizeByte(int size) {
      this.data[this.position - size - 1] = (byte)size;
   }

   /**
    * Copies the string's bytes, then the newline that readString stops on.
    */
   public void writeString(String line) {
      System.arraycopy(line.getBytes(), 0, this.data, this.position, line.length());
      this.position += line.length();
      this.data[this.position++] = 10;
   }

   /**
    * Copies source from its last byte down to offset, adding 128 to each byte.
    */
   public void writeReversedBytes(int offset, byte[] source, int length) {
      for(int i = offset + length - 1; i >= offset; --i) {
         this.data[this.position++] = (byte)(source[i] + 128);
      }

   }

   public byte readSignedByte() {
      return this.data[this.position++];
   }

   public byte readNegatedByte() {
      return (byte)(-this.data[this.position++]);
   }

   /**
    * Adds the next value of cipher to the opcode; the stored byte keeps only the low 8 bits of the
    * sum.
    */
   public void putOpcode(int value) {
      this.data[this.position++] = (byte)(value + this.cipher.nextInt());
   }

   public int readShortSignedLE() {
      this.position += 2;
      int value;
      // Signed little-endian, with the low byte, read first, biased by 128.
      if ((value = ((this.data[this.position - 1] & 255) << 8) + (this.data[this.position - 2] - 128 & 255)) > 32767) {
         value -= 65536;
      }

      return value;
   }

   public int readUByte() {
      return this.data[this.position++] & 255;
   }

   /**
    * Takes off the 128 added on write, modulo 256: stored 0x05 gives 133.
    */
   public int readBiasedByte() {
      return this.data[this.position++] - 128 & 255;
   }

   public static byte[] toBytes(String text) {
      return toBytes(text, -1);
   }

   /**
    * Like readString, but returns the raw bytes without the newline.
    */
   public byte[] readBytes() {
      int start = this.position;

      while(this.data[this.position++] != 10) {
         ;
      }

      byte[] line;
      System.arraycopy(this.data, start, line = new byte[this.position - start - 1], 0, this.position - 1 - start);
      return line;
   }

   public int readCompactUnsigned() {
      // A byte below 128 is the value itself, 0 to 127; otherwise two big-endian bytes lose their
      // top bit by taking off 32768, giving 0 to 32767. Bytes 0x80 0x80 give 128.
      return (this.data[this.position] & 255) < 128 ? this.readUByte() : this.readUShort() - 32768;
   }

   public int readBiasedShortLE() {
      this.position += 2;
      return ((this.data[this.position - 1] & 255) << 8) + (this.data[this.position - 2] - 128 & 255);
   }

   public Buffer(byte[] data) {
      this.data = data;
      this.position = 0;
   }

   /**
    * Reads from start without moving position.
    */
   public byte[] copyBytes(int start, int length) {
      byte[] copy = new byte[length];
      System.arraycopy(this.data, start, copy, 0, length);
      return copy;
   }

   public byte[] readBytesInto(byte[] dest) {
      for(int i = 0; i < dest.length; dest[i++] = this.data[this.position++]) {
         ;
      }

      return dest;
   }

   /**
    * Decodes like readSignedSmart, but any exception while reading, such as running off the end of
    * data, gives -1.
    */
   public int tryReadCompact() {
      try {
         return (this.data[this.position] & 255) < 128 ? this.readUByte() - 64 : this.readUShort() - 49152;
      } catch (Exception e) {
         return -1;
      }
   }

   /**
    * Rounds the bit cursor up to a whole byte: bitPos 13 sets position to 2.
    */
   public void alignToByte() {
      this.position = (this.bitPos + 7) / 8;
   }

   // re-encodes the written bytes as a length-prefixed BigInteger byte array
   public void writeBigInteger() {
      // Takes the bytes from 0 to position, reads them as one two's complement number, and writes
      // its BigInteger form back from 0 behind a one-byte length. toByteArray drops leading bytes
      // that only repeat the sign, so the result can be shorter than the input, and the length
      // byte keeps only its low 8 bits.
      int length = this.position;
      this.position = 0;
      byte[] bytes = new byte[length];
      this.readBytesAt(length, 0, bytes);
      BigInteger number = new BigInteger(bytes);
      bytes = number.toByteArray();
      this.position = 0;
      this.writeByteValue(bytes.length);
      this.writeBytes(bytes, bytes.length, 0);
   }

   /**
    * Reads a byte written as 128 minus the value: stored 0x7E gives 2.
    */
   public int readNegatedBiasedByte() {
      return 128 - this.data[this.position++] & 255;
   }

   /**
    * Zero-terminated like readZeroString, but each byte maps to the char of the same value.
    */
   public String readZeroStringLatin1() {
      int start = this.position;

      while(this.data[this.position++] != 0) {
         ;
      }

      return decodeLatin1(this.data, start, this.position - start - 1);
   }

   public int readUShortLE() {
      this.position += 2;
      return ((this.data[this.position - 1] & 255) << 8) + (this.data[this.position - 2] & 255);
   }

   /**
    * Unsigned big-endian short, except that values above 60000 wrap below zero by taking off
    * 65535: 65535 reads as 0 and 60001 reads as -5534.
    */
   public int readShortClamped() {
      this.position += 2;
      int value;
      if ((value = ((this.data[this.position - 2] & 255) << 8) + (this.data[this.position - 1] & 255)) > 60000) {
         value -= 65535;
      }

      return value;
   }

   // reads the given number of bits, most significant first, starting at bitPos
   public int readBits(int count) {
      int byteIndex = this.bitPos >> 3;
      // bitsLeft is the number of bits of the current byte still unread, from its low end up to
      // the cursor.
      int bitsLeft = 8 - (this.bitPos & 7);
      int result = 0;

      // bitPos moves forward by the whole count at once. Each pass takes all remaining bits of a
      // byte and shifts them above the bits still to come. For example, bitPos 5 with count 6
      // takes the low 3 bits of byte 0, shifted left by 3, and then the top 3 bits of byte 1.
      for(this.bitPos += count; count > bitsLeft; bitsLeft = 8) {
         result += (this.data[byteIndex++] & MASKS[bitsLeft]) << count - bitsLeft;
         count -= bitsLeft;
      }

      // The last byte either ends exactly at its low bit, or its wanted bits are shifted down past
      // the unread tail and masked to count.
      if (count == bitsLeft) {
         result += this.data[byteIndex] & MASKS[bitsLeft];
      } else {
         result += this.data[byteIndex] >> bitsLeft - count & MASKS[count];
      }

      return result;
   }

   /**
    * Unsigned compact form, decoded as in readCompactUnsigned: one byte below 128, or two
    * big-endian bytes less 32768.
    */
   public int readSmart() {
      return (this.data[this.position] & 255) < 128 ? this.readUnsignedByte() : this.readUShortBE() - 32768;
   }

   public void writeByteValue(int value) {
      this.data[this.position++] = (byte)value;
   }

   public int readUnsignedByteRaw() {
      return this.data[this.position++] & 255;
   }

   /**
    * Three bytes with the first one read as the highest: 01 02 03 gives 0x010203.
    */
   public int read24LE() {
      this.position += 3;
      return ((this.data[this.position - 3] & 255) << 16) + ((this.data[this.position - 2] & 255) << 8) + (this.data[this.position - 1] & 255);
   }

   public int readNegatedUnsigned() {
      return -this.data[this.position++] & 255;
   }

   /**
    * The result's bytes, high to low, are the third, fourth, first, then second byte read: 01 02
    * 03 04 gives 0x03040102.
    */
   public int readIntMixed() {
      this.position += 4;
      return ((this.data[this.position - 2] & 255) << 24) + ((this.data[this.position - 1] & 255) << 16) + ((this.data[this.position - 4] & 255) << 8) + (this.data[this.position - 3] & 255);
   }

   public void writeBytes(byte[] source, int length, int offset) {
      for(int i = offset; i < offset + length; this.data[this.position++] = source[i++]) {
         ;
      }

   }

   public void writeNegatedByte(int value) {
      this.data[this.position++] = (byte)(-value);
   }

   public void writeReflectedByte(int value) {
      this.data[this.position++] = (byte)(128 - value);
   }

   public int readIntBigEndian() {
      this.position += 4;
      return (this.data[this.position - 4] & 255) << 24 | (this.data[this.position - 3] & 255) << 16 | (this.data[this.position - 2] & 255) << 8 | this.data[this.position - 1] & 255;
   }

   public int readInt() {
      this.position += 4;
      return ((this.data[this.position - 4] & 255) << 24) + ((this.data[this.position - 3] & 255) << 16) + ((this.data[this.position - 2] & 255) << 8) + (this.data[this.position - 1] & 255);
   }

   public byte readSignedByteValue() {
      return this.data[this.position++];
   }

   public int readUnsignedShort() {
      this.position += 2;
      return ((this.data[this.position - 2] & 255) << 8) + (this.data[this.position - 1] & 255);
   }

   public int readUShort() {
      this.position += 2;
      return ((this.data[this.position - 2] & 255) << 8) + (this.data[this.position - 1] & 255);
   }

   /**
    * Starts bit reading at the current byte; call it before readBits, and call alignToByte
    * afterwards to return to byte reads.
    */
   public void markBitPosition() {
      this.bitPos = this.position * 8;
   }

   /**
    * Takes a pooled buffer while poolSize is above zero, otherwise allocates 5000 bytes. Only
    * position is reset here; bitPos, cipher and the contents are left as they were.
    */
   public static Buffer obtain() {
      Buffer stream = null;
      if (poolSize > 0) {
         --poolSize;
         stream = (Buffer)pool.take();
      }

      if (stream == null) {
         stream = new Buffer(new byte[5000]);
      }

      stream.position = 0;
      return stream;
   }

   public void readBytesAt(int length, int offset, byte[] dest) {
      for(int i = offset; i < offset + length; dest[i++] = this.data[this.position++]) {
         ;
      }

   }

   /**
    * Low byte first, as in writeShortLE.
    */
   public void writeShort(int value) {
      this.data[this.position++] = (byte)value;
      this.data[this.position++] = (byte)(value >> 8);
   }

   final int readUInt24(int ignored) {
      this.position += 3;
      return ((255 & this.data[this.position - 3]) << 16) + ((255 & this.data[this.position - 2]) << 8) + (255 & this.data[this.position - 1]);
   }

   /**
    * Inverse of writeReflectedByte: a byte stored as 128 - v gives back v.
    */
   public byte readReflectedByte() {
      return (byte)(128 - this.data[this.position++]);
   }
}
