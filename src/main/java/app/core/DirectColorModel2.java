/*
 * Decodes a width-by-height image stored as one 24-bit RGB value per pixel into ARGB ints,
 * treating a zero value as a transparent pixel and clearing the inherited opaque flag when any
 * such pixel appears.
 */
package app.core;

import app.config.FloatingTextLayer;
import app.stream.Buffer;

public final class DirectColorModel2 extends PixelModel {
   public int[] argb;

   public void setArgb(int[] argb) {
      this.argb = argb;
   }

   @Override
   public String toString() {
      return FloatingTextLayer.xorDecode("") + super.toString();
   }

   public DirectColorModel2(int width, int height, Buffer stream) {
      super(width, height);
      int pixelCount = width * height;
      this.argb = new int[pixelCount];

      int color;
      for(int i = 0; i != pixelCount; this.argb[i++] = color) {
         // a zero pixel stays fully transparent, anything else is made opaque
         if ((color = stream.readUInt24BE()) != 0) {
            // -16777216 is 0xFF000000, so this sets full alpha; for example 0x123456 is stored as
            // 0xFF123456.
            color |= -16777216;
         } else {
            this.opaque = false;
         }
      }

   }

   @Override
   public int colorAt(int index) {
      return this.argb[index];
   }
}
