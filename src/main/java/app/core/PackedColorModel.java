/*
 * Decodes a width-by-height image of 32-bit big-endian ARGB pixels, recording in the inherited
 * flags whether any pixel is not fully opaque and whether any is partly transparent.
 */
package app.core;

import app.core.cache.Headers;
import app.stream.Buffer;

public final class PackedColorModel extends PixelModel {
   public int[] packed;

   public PackedColorModel(int width, int height, Buffer stream) {
      super(width, height);
      int pixelCount = width * height;
      this.packed = new int[pixelCount];

      int color;
      for(int i = 0; i != pixelCount; this.packed[i++] = color) {
         // A pixel with zero alpha is cleared entirely, so 0x00FF0000 is stored as 0.
         if (((color = stream.readIntBigEndian()) & -16777216) == 0) {
            color = 0;
         }

         int alpha;
         if ((alpha = color & -16777216) != -16777216) {
            this.opaque = false;
            // Alpha 0 only clears opaque; alpha between 1 and 254, for example 0x80, also marks
            // translucent.
            if (alpha != 0) {
               this.translucent = true;
            }
         }
      }

   }

   @Override
   public int colorAt(int index) {
      return this.packed[index];
   }

   public void setPacked(int[] packed) {
      this.packed = packed;
   }

   @Override
   public String toString() {
      return Headers.decode("") + super.toString();
   }
}
