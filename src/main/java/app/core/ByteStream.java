package app.core;

import app.config.Motion;
import app.resource.ZipUtils;
import app.stream.RandomGenerator;
import app.util.BaseState;
import app.util.BufferPool;
import app.log.Logger2;

import java.math.BigInteger;

public final class ByteStream extends BaseState {
   public int pos;
   public byte[] buf;
   private static final BufferPool pool = new BufferPool();
   private static final int[] MASKS = new int[]{0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535, 131071, 262143, 524287, 1048575, 2097151, 4194303, 8388607, 16777215, 33554431, 67108863, 134217727, 268435455, 536870911, 1073741823, Integer.MAX_VALUE, -1};
   public RandomGenerator indexSource;
   private static int poolSize;
   public int bitPos;

   public int readShort() {
      this.pos += 2;
      int value = ((this.buf[this.pos - 2] & 255) << 8) + (this.buf[this.pos - 1] & 255);
      if (value > 32767) {
         value -= 65536;
      }

      return value;
   }

   final int readUShortLE(int ignored) {
      this.pos += 2;
      return (this.buf[this.pos - 1] & 255) + (this.buf[this.pos - 2] << 8 & '\uff00');
   }

   public void writeIntLE(int value) {
      this.buf[this.pos++] = (byte)value;
      this.buf[this.pos++] = (byte)(value >> 8);
      this.buf[this.pos++] = (byte)(value >> 16);
      this.buf[this.pos++] = (byte)(value >> 24);
   }

   public void writeShortLE(int value) {
      this.buf[this.pos++] = (byte)value;
      this.buf[this.pos++] = (byte)(value >> 8);
   }

   public void readBytes(byte[] dest, int offset, int length) {
      System.arraycopy(this.buf, this.pos, dest, offset, length);
      this.pos += length;
   }

   public int readUnsignedByte() {
      return this.buf[this.pos++] & 255;
   }

   public int readExtendedValue() {
      int total = 0;

      int part;
      while((part = this.readCompactUnsigned()) == '\u7fff') {
         total += '\u7fff';
      }

      return total + part;
   }

   // one byte below 128, otherwise two bytes; both forms are offset to be signed
   final int readCompactInt(int ignored) {
      return (this.buf[this.pos] & 255) < 128 ? this.readUByte() - 64 : this.readUShortLE(133311) - 49152;
   }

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
      this.pos += 2;
      return (this.buf[this.pos - 2] & 255) << 8 | this.buf[this.pos - 1] & 255;
   }

   public int readShortBE() {
      this.pos += 2;
      int value;
      if ((value = (this.buf[this.pos - 2] & 255) << 8 | this.buf[this.pos - 1] & 255) > 32767) {
         value -= 65536;
      }

      return value;
   }

   public void readBytesReversed(int length, int offset, byte[] dest) {
      for(int i = length + offset - 1; i >= offset; dest[i--] = this.buf[this.pos++]) {
         ;
      }

   }

   public byte readRawByte() {
      return this.buf[this.pos++];
   }

   public int readBiasedShort() {
      this.pos += 2;
      return ((this.buf[this.pos - 2] & 255) << 8) + (this.buf[this.pos - 1] - 128 & 255);
   }

   public void writeByte(int value) {
      this.buf[this.pos++] = (byte)value;
   }

   public void writeBiasedShort(int value) {
      this.buf[this.pos++] = (byte)(value >> 8);
      this.buf[this.pos++] = (byte)(value + 128);
   }

   public void writeLong(long value) {
      try {
         this.buf[this.pos++] = (byte)((int)(value >> 56));
         this.buf[this.pos++] = (byte)((int)(value >> 48));
         this.buf[this.pos++] = (byte)((int)(value >> 40));
         this.buf[this.pos++] = (byte)((int)(value >> 32));
         this.buf[this.pos++] = (byte)((int)(value >> 24));
         this.buf[this.pos++] = (byte)((int)(value >> 16));
         this.buf[this.pos++] = (byte)((int)(value >> 8));
         this.buf[this.pos++] = (byte)((int)value);
      } catch (RuntimeException e) {
         StringBuilder message;
         (message = new StringBuilder(Motion.decryptString(""))).append(value).append(ZipUtils.unscrambleText("")).append(e.toString());
         Logger2.log(message.toString());
         throw new RuntimeException();
      }
   }

   public static String decodeLatin1(byte[] data, int offset, int length) {
      char[] chars = new char[length];

      for(int i = 0; i != length; ++i) {
         chars[i] = (char)(data[offset + i] & 255);
      }

      return new String(chars, 0, length);
   }

   public int readIntBE() {
      this.pos += 4;
      return ((this.buf[this.pos - 4] & 255) << 24) + ((this.buf[this.pos - 3] & 255) << 16) + ((this.buf[this.pos - 2] & 255) << 8) + (this.buf[this.pos - 1] & 255);
   }

   public void writeShortBE(int value) {
      this.buf[this.pos++] = (byte)(value >> 8);
      this.buf[this.pos++] = (byte)value;
   }

   public String readLine() {
      int start = this.pos;

      while(this.buf[this.pos++] != 10) {
         ;
      }

      return new String(this.buf, start, this.pos - start - 1);
   }

   public void writeIntBE(int value) {
      this.buf[this.pos++] = (byte)(value >> 24);
      this.buf[this.pos++] = (byte)(value >> 16);
      this.buf[this.pos++] = (byte)(value >> 8);
      this.buf[this.pos++] = (byte)value;
   }

   public void writeInt3BE(int value) {
      this.buf[this.pos++] = (byte)(value >> 16);
      this.buf[this.pos++] = (byte)(value >> 8);
      this.buf[this.pos++] = (byte)value;
   }

   public int readShortLE() {
      this.pos += 2;
      int value;
      if ((value = ((this.buf[this.pos - 1] & 255) << 8) + (this.buf[this.pos - 2] & 255)) > 32767) {
         value -= 65536;
      }

      return value;
   }

   public String readZeroString() {
      int start = this.pos;

      while(this.buf[this.pos++] != 0) {
         ;
      }

      return new String(this.buf, start, this.pos - start - 1);
   }

   public int readCompactValue() {
      return (this.buf[this.pos] & 255) < 128 ? this.readUnsignedByte() - 64 : this.readUShortBE() - 49152;
   }

   public int readUInt24BE() {
      this.pos += 3;
      return (this.buf[this.pos - 3] & 255) << 16 | (this.buf[this.pos - 2] & 255) << 8 | this.buf[this.pos - 1] & 255;
   }

   public long readLongValue() {
      long value = ((long)this.readInt() & 4294967295L) << 32;
      value += (long)this.readInt() & 4294967295L;
      return value;
   }

   public void writeBiasedShortLE(int value) {
      this.buf[this.pos++] = (byte)(value + 128);
      this.buf[this.pos++] = (byte)(value >> 8);
   }

   public int readIntLE() {
      this.pos += 4;
      return ((this.buf[this.pos - 3] & 255) << 24) + ((this.buf[this.pos - 4] & 255) << 16) + ((this.buf[this.pos - 1] & 255) << 8) + (this.buf[this.pos - 2] & 255);
   }

   public void writeBackAt(int value) {
      this.buf[this.pos - value - 1] = (byte)value;
   }

   public void writeLine(String line) {
      System.arraycopy(line.getBytes(), 0, this.buf, this.pos, line.length());
      this.pos += line.length();
      this.buf[this.pos++] = 10;
   }

   public void writeReversedBytes(int offset, byte[] source, int length) {
      for(int i = offset + length - 1; i >= offset; --i) {
         this.buf[this.pos++] = (byte)(source[i] + 128);
      }

   }

   public byte readSignedByte() {
      return this.buf[this.pos++];
   }

   public byte readNegatedByte() {
      return (byte)(-this.buf[this.pos++]);
   }

   public void writeOffsetByte(int value) {
      this.buf[this.pos++] = (byte)(value + this.indexSource.nextInt());
   }

   public int readShortSignedLE() {
      this.pos += 2;
      int value;
      if ((value = ((this.buf[this.pos - 1] & 255) << 8) + (this.buf[this.pos - 2] - 128 & 255)) > 32767) {
         value -= 65536;
      }

      return value;
   }

   public int readUByte() {
      return this.buf[this.pos++] & 255;
   }

   public int readBiasedByte() {
      return this.buf[this.pos++] - 128 & 255;
   }

   public static byte[] toByteArray2(String text) {
      return toBytes(text, -1);
   }

   public byte[] readLineBytes() {
      int start = this.pos;

      while(this.buf[this.pos++] != 10) {
         ;
      }

      byte[] line;
      System.arraycopy(this.buf, start, line = new byte[this.pos - start - 1], 0, this.pos - 1 - start);
      return line;
   }

   public int readCompactUnsigned() {
      return (this.buf[this.pos] & 255) < 128 ? this.readUByte() : this.readUShort() - '耀';
   }

   public int readBiasedShortLE() {
      this.pos += 2;
      return ((this.buf[this.pos - 1] & 255) << 8) + (this.buf[this.pos - 2] - 128 & 255);
   }

   public ByteStream(byte[] buf) {
      this.buf = buf;
      this.pos = 0;
   }

   public byte[] readBytesInto(byte[] dest) {
      for(int i = 0; i < dest.length; dest[i++] = this.buf[this.pos++]) {
         ;
      }

      return dest;
   }

   public int tryReadCompact() {
      try {
         return (this.buf[this.pos] & 255) < 128 ? this.readUByte() - 64 : this.readUShort() - 49152;
      } catch (Exception e) {
         return -1;
      }
   }

   public void alignToByte() {
      this.pos = (this.bitPos + 7) / 8;
   }

   // re-encodes the written bytes as a length-prefixed BigInteger byte array
   public void writeBigInteger() {
      int length = this.pos;
      this.pos = 0;
      byte[] bytes = new byte[length];
      this.readBytesAt(length, 0, bytes);
      BigInteger number = new BigInteger(bytes);
      bytes = number.toByteArray();
      this.pos = 0;
      this.writeByteValue(bytes.length);
      this.writeBytes(bytes, bytes.length, 0);
   }

   public int readNegatedBiasedByte() {
      return 128 - this.buf[this.pos++] & 255;
   }

   public String readZeroStringLatin1() {
      int start = this.pos;

      while(this.buf[this.pos++] != 0) {
         ;
      }

      return decodeLatin1(this.buf, start, this.pos - start - 1);
   }

   public int readShortLE2() {
      this.pos += 2;
      return ((this.buf[this.pos - 1] & 255) << 8) + (this.buf[this.pos - 2] & 255);
   }

   public int readShortClamped() {
      this.pos += 2;
      int value;
      if ((value = ((this.buf[this.pos - 2] & 255) << 8) + (this.buf[this.pos - 1] & 255)) > 60000) {
         value -= 65535;
      }

      return value;
   }

   // reads the given number of bits, most significant first, starting at bitPos
   public int readBits(int count) {
      int byteIndex = this.bitPos >> 3;
      int bitsLeft = 8 - (this.bitPos & 7);
      int result = 0;

      for(this.bitPos += count; count > bitsLeft; bitsLeft = 8) {
         result += (this.buf[byteIndex++] & MASKS[bitsLeft]) << count - bitsLeft;
         count -= bitsLeft;
      }

      if (count == bitsLeft) {
         result += this.buf[byteIndex] & MASKS[bitsLeft];
      } else {
         result += this.buf[byteIndex] >> bitsLeft - count & MASKS[count];
      }

      return result;
   }

   public int readCompactNumber() {
      return (this.buf[this.pos] & 255) < 128 ? this.readUnsignedByte() : this.readUShortBE() - '耀';
   }

   public void writeByteValue(int value) {
      this.buf[this.pos++] = (byte)value;
   }

   public int readUnsignedByteRaw() {
      return this.buf[this.pos++] & 255;
   }

   public int read24LE() {
      this.pos += 3;
      return ((this.buf[this.pos - 3] & 255) << 16) + ((this.buf[this.pos - 2] & 255) << 8) + (this.buf[this.pos - 1] & 255);
   }

   public int readNegatedUnsigned() {
      return -this.buf[this.pos++] & 255;
   }

   public int readIntMixed() {
      this.pos += 4;
      return ((this.buf[this.pos - 2] & 255) << 24) + ((this.buf[this.pos - 1] & 255) << 16) + ((this.buf[this.pos - 4] & 255) << 8) + (this.buf[this.pos - 3] & 255);
   }

   public void writeBytes(byte[] source, int length, int offset) {
      for(int i = offset; i < offset + length; this.buf[this.pos++] = source[i++]) {
         ;
      }

   }

   public void writeNegatedByte(int value) {
      this.buf[this.pos++] = (byte)(-value);
   }

   public void writeReflectedByte(int value) {
      this.buf[this.pos++] = (byte)(128 - value);
   }

   public int readIntBigEndian() {
      this.pos += 4;
      return (this.buf[this.pos - 4] & 255) << 24 | (this.buf[this.pos - 3] & 255) << 16 | (this.buf[this.pos - 2] & 255) << 8 | this.buf[this.pos - 1] & 255;
   }

   public int readInt() {
      this.pos += 4;
      return ((this.buf[this.pos - 4] & 255) << 24) + ((this.buf[this.pos - 3] & 255) << 16) + ((this.buf[this.pos - 2] & 255) << 8) + (this.buf[this.pos - 1] & 255);
   }

   public byte readSignedByteValue() {
      return this.buf[this.pos++];
   }

   public int readUShortBE2() {
      this.pos += 2;
      return ((this.buf[this.pos - 2] & 255) << 8) + (this.buf[this.pos - 1] & 255);
   }

   public int readUShort() {
      this.pos += 2;
      return ((this.buf[this.pos - 2] & 255) << 8) + (this.buf[this.pos - 1] & 255);
   }

   public void markBitPosition() {
      this.bitPos = this.pos * 8;
   }

   public static ByteStream obtain() {
      ByteStream stream = null;
      if (poolSize > 0) {
         --poolSize;
         stream = (ByteStream)pool.take();
      }

      return stream;
   }

   public void readBytesAt(int length, int offset, byte[] dest) {
      for(int i = offset; i < offset + length; dest[i++] = this.buf[this.pos++]) {
         ;
      }

   }

   public void writeShort(int value) {
      this.buf[this.pos++] = (byte)value;
      this.buf[this.pos++] = (byte)(value >> 8);
   }

   final int readUInt24(int ignored) {
      this.pos += 3;
      return (255 & this.buf[this.pos - 3] << 16) + (255 & this.buf[this.pos - 2] << 8) + (255 & this.buf[this.pos - 1]);
   }

   public byte readReflectedByte() {
      return (byte)(128 - this.buf[this.pos++]);
   }
}
