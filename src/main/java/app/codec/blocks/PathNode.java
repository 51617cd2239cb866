package app.codec.blocks;

import app.core.scene.Entity;
import app.terrain.scene.Billboard;
import app.terrain.scene.Decal;
import app.terrain.scene.Occluder;
import app.terrain.scene.Overlay;
import app.terrain.scene.Placement;

public final class PathNode extends Entity {
   public int score;
   public final int renderLevel;
   public Decal location;
   public PathNode parent;
   public int mask;
   public int hCost;
   public int fCost;
   public final int y;
   /**
    * occluders and occluderEdges are parallel arrays: entry i of one belongs with entry i of the other.
    * Both hold at most 5 entries.
    */
   public final Occluder[] occluders = new Occluder[5];
   public final int[] occluderEdges = new int[5];
   public int edgeMask;
   public int occluderCount;
   public boolean visited;
   public FrameHeader plainTile;
   public Placement target;
   public int level;
   public boolean open;
   public boolean closed;
   public Overlay overlay;
   public final int x;
   public int ticks;
   public Billboard map;
   public Stream shapedTile;

   public PathNode(int renderLevel, int x, int y) {
      // level begins equal to renderLevel. renderLevel, x and y are final and never change,
      // while level can move.
      this.level = this.renderLevel = renderLevel;
      this.x = x;
      this.y = y;
   }
}
