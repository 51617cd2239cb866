/*
 * Decodes a palette image from the stream in a fixed order: a one-byte palette size, that many
 * 24-bit colours, then one byte per pixel indexing the palette. colorAt resolves each stored index
 * to its ARGB colour through the palette.
 */
package app.core;

import app.scene.ModelNode;
import app.stream.Buffer;
import app.stream.SocketConnection;

public class IndexedColorModel extends PixelModel {
   public final int[] palette;
   public byte[] indices;

   public String getKind() {
      return "0";
   }

   @Override
   public int colorAt(int index) {
      // Masking with 255 turns the signed byte into 0..255, so index 200 (stored as -56) still
      // reaches palette[200]; an index above the palette size throws.
      return this.palette[this.indices[index] & 255];
   }

   @Override
   public String toString() {
      return this.getKind() + SocketConnection.deobfuscateString("") + super.toString() + ModelNode.decode("") + (this.palette.length - 1);
   }

   public byte[] getIndices() {
      return this.indices;
   }

   public void setIndices(byte[] indices) {
      this.indices = indices;
   }

   public IndexedColorModel(int width, int height, Buffer stream, boolean hasAlpha) {
      super(width, height);
      int paletteSize = stream.readUnsignedByte();
      // slot 0 stays empty; palette entries start at index 1
      this.palette = new int[paletteSize + 1];

      int i;
      for(i = 0; i != paletteSize; ++i) {
         int color = stream.readUInt24BE();
         if (!hasAlpha) {
            // Without alpha each palette colour is given full alpha; with alpha the value is kept
            // exactly as read.
            color |= -16777216;
         }

         this.palette[i + 1] = color;
      }

      int pixelCount = width * height;
      this.indices = new byte[pixelCount];

      for(i = 0; i != pixelCount; ++i) {
         this.indices[i] = stream.readSignedByteValue();
         // Index 0 points at the empty slot, which holds 0, so such a pixel clears opaque; with
         // alpha, opacity is left unchanged.
         if (!hasAlpha && this.indices[i] == 0) {
            this.opaque = false;
         }
      }

   }
}
