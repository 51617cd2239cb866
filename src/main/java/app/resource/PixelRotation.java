/*
 * Maps a cell coordinate on an 8×8 grid (0..7 on each axis) to its position after a quarter-turn
 * rotation. The rotation is masked to 0..3, so any int is accepted and 4 acts like 0. The sized
 * variants rotate a whole w×h block rather than a single cell.
 */
package app.resource;

public final class PixelRotation {
    public static int rotateSizedY(int x, int y, int w, int h, int rotation) {
        rotation &= 3;
        if (rotation == 0) return y;
        if (rotation == 1) return (7 - x) - (w - 1);
        if (rotation == 2) return (7 - y) - (h - 1);
        return x;
    }

   public static int rotateX(int x, int y, int rotation) {
      rotation &= 3;
      if (rotation == 0) return x;
      if (rotation == 1) return y;
      if (rotation == 2) return 7 - x;
      return 7 - y;
   }

    /**
     * The w−1 or h−1 offset moves the block's origin to its new corner; with rotation 2, x=0 and
     * w=3, the block spanning 0..2 maps to 5..7, returned as 5.
     */
    public static int rotateSizedX(int x, int y, int w, int h, int rotation) {
        rotation &= 3;
        if (rotation == 0) return x;
        if (rotation == 1) return y;
        if (rotation == 2) return (7 - x) - (w - 1);
        return (7 - y) - (h - 1);
    }

    public static int rotateY(int x, int y, int rotation) {
        rotation &= 3;
        if (rotation == 0) return y;
        if (rotation == 1) return 7 - x;
        if (rotation == 2) return 7 - y;
        return x;
    }
}
