package app.core;

/**
 * The pixels of an image decoded from the cache, one colour model a subclass:
 * each gives the ARGB colour of a pixel.
 */
public abstract class PixelModel {
   /**
    * Indices run row by row: pixel (2, 1) of a 10-wide image is index 12.
    */
   public final int width;
   public final int height;
   /** No pixel is transparent. */
   public boolean opaque = true;
   /** Some pixel is neither transparent nor opaque. */
   public boolean translucent;

   protected PixelModel(int width, int height) {
      this.width = width;
      this.height = height;
   }

   /**
    * @return the ARGB colour of the pixel at index x + y * width
    */
   public abstract int colorAt(int index);
}
