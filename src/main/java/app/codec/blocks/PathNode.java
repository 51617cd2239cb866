package app.codec.blocks;

import app.core.scene.Entity;
import app.terrain.scene.Billboard;
import app.terrain.scene.Decal;
import app.terrain.scene.Occluder;
import app.terrain.scene.Overlay;
import app.terrain.scene.Placement;

public final class PathNode extends Entity {
   public int score;
   public final int startX;
   public Decal location;
   public PathNode parent;
   public int mask;
   public int hCost;
   public int fCost;
   public final int plane;
   /**
    * steps and stepFlags are parallel arrays: entry i of one belongs with entry i of the other.
    * Both hold at most 5 entries.
    */
   public final Occluder[] steps = new Occluder[5];
   public final int[] stepFlags = new int[5];
   public int stepCount;
   public int occluderCount;
   public boolean visited;
   public FrameHeader mover;
   public Placement target;
   public int currentX;
   public boolean open;
   public boolean closed;
   public Overlay overlay;
   public final int startY;
   public int ticks;
   public Billboard map;
   public Stream path;

   public PathNode(int startX, int startY, int plane) {
      // currentX begins equal to startX. startX, startY and plane are final and never change,
      // while currentX can move.
      this.currentX = this.startX = startX;
      this.startY = startY;
      this.plane = plane;
   }
}
