/*
 * A texture whose model is loaded on each call from the FrameSource table chosen by tableIndex, at
 * the stored offset.
 */
package app.core;

import app.codec.FrameSource;

public final class LookupTile extends Texture {
   public int count;
   public int tableIndex;
   public long offset;
   public int flags;

   @Override
   public final Model getModel() {
      return FrameSource.lookup(this.tableIndex).loadModel(this.offset, null);
   }
}
