/*
 * Keeps a 104 by 104 grid of per-tile bitmasks that record walls, solid areas and occupied tiles,
 * and answers whether a move next to a shaped object or area is allowed. addWalls and
 * removeWallFlags, and addAreaFlags and clearAreaFlags, write and erase matching bit sets, so a
 * wall is recorded on both tiles it separates. canStepFrom, canMoveTo and isAreaReachable read
 * those bits for adjacent-tile checks. Each public grid method subtracts offsetX and offsetY from
 * its absolute coordinates before indexing flags. xorDecode is a separate static string helper
 * that uses no grid state.
 */
package app.codec.blocks;

public final class CollisionMap {
   /**
    * Subtracted with offsetY from every incoming coordinate to turn absolute positions into grid
    * indexes; the shown constructor sets both to zero.
    */
   private final int offsetX;
   /**
    * Indexed as flags[x][y]; each int is a bitmask. Bits 1 to 128 are movement walls, the same
    * walls shifted left by 9 block projectiles, 256 marks a solid area, 131072 marks an area that
    * blocks projectiles, and 2097152 marks an occupied tile.
    */
   public final int[][] flags;
   private final int height;
   private final int offsetY;
   private final int width;

   /**
    * The parameter order differs from canMoveTo: here targetX comes last. Only types 6, 7 and 8
    * can return true; they test the flags of the target tile. There is no bounds check, so a
    * target outside the grid throws ArrayIndexOutOfBoundsException.
    */
   public boolean canStepFrom(int x, int y, int targetY, int type, int rotation, int targetX) {
      // The same tile always succeeds, before the type is looked at and before any array access.
      if(targetX == x && targetY == y) {
         return true;
      } else {
         targetX -= this.offsetX;
         targetY -= this.offsetY;
         x -= this.offsetX;
         y -= this.offsetY;
         // Types 6 and 7 each allow two of the four neighbours, chosen by rotation; type 7 uses
         // the opposite pair.
         if(type == 6 || type == 7) {
            if(type == 7) {
               // The addition runs before the mask, so this is (rotation + 2) & 3; for example,
               // rotation 3 becomes 5 & 3 = 1.
               rotation = rotation + 2 & 3;
            }

            if(rotation == 0) {
               // Stepping to x + 1 enters the target from its -x side. addWalls puts bit 128 on
               // that side of a tile and bit 8 on the neighbour at x - 1, so this test honours a
               // wall between the two tiles.
               if(targetX == x + 1 && targetY == y && (this.flags[targetX][targetY] & 128) == 0) {
                  return true;
               }

               if(targetX == x && targetY == y - 1 && (this.flags[targetX][targetY] & 2) == 0) {
                  return true;
               }
            } else if(rotation == 1) {
               if(targetX == x - 1 && targetY == y && (this.flags[targetX][targetY] & 8) == 0) {
                  return true;
               }

               if(targetX == x && targetY == y - 1 && (this.flags[targetX][targetY] & 2) == 0) {
                  return true;
               }
            } else if(rotation == 2) {
               if(targetX == x - 1 && targetY == y && (this.flags[targetX][targetY] & 8) == 0) {
                  return true;
               }

               if(targetX == x && targetY == y + 1 && (this.flags[targetX][targetY] & 32) == 0) {
                  return true;
               }
            } else if(rotation == 3) {
               if(targetX == x + 1 && targetY == y && (this.flags[targetX][targetY] & 128) == 0) {
                  return true;
               }

               if(targetX == x && targetY == y + 1 && (this.flags[targetX][targetY] & 32) == 0) {
                  return true;
               }
            }
         }

         // Type 8 allows all four orthogonal neighbours, each guarded by the wall bit on the
         // facing side of the target.
         if(type == 8) {
            if(targetX == x && targetY == y + 1 && (this.flags[targetX][targetY] & 32) == 0) {
               return true;
            }

            if(targetX == x && targetY == y - 1 && (this.flags[targetX][targetY] & 2) == 0) {
               return true;
            }

            if(targetX == x - 1 && targetY == y && (this.flags[targetX][targetY] & 8) == 0) {
               return true;
            }

            if(targetX == x + 1 && targetY == y && (this.flags[targetX][targetY] & 128) == 0) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Builds the grid and fills it straight away, so border tiles are fully blocked before the
    * first query.
    */
   public CollisionMap() {
      this.offsetX = 0;
      this.offsetY = 0;
      this.width = 104;
      this.height = 104;
      this.flags = new int[this.width][this.height];
      this.initBorders();
   }

   /**
    * Each char is XORed with one of two keys, chosen by its distance from the end of the string
    * and not by its index. With length 4, indexes 3 and 1 get lastKey and 2 and 0 get evenKey;
    * with length 3, indexes 2 and 0 get lastKey. XOR undoes itself, so decoding the result again
    * gives back the input.
    */
   public static String xorDecode(String input) {
      int spareKey = 4 << 4 ^ (2 << 2 ^ 3);
      int length = input.length();
      char[] out = new char[length];
      int evenKey = 3 << 3 ^ (2 ^ 5);
      int lastKey = (3 ^ 5) << 4 ^ (2 ^ 5) << 1;

      // walks backwards from the last char, alternating the two keys
      for(int i = length - 1; i >= 0; ) {
         // The last char always takes lastKey; the check after the decrement stops an odd-length
         // string at index 0.
         out[i] = (char)(input.charAt(i) ^ lastKey);
         --i;
         if(i < 0) {
            break;
         }

         out[i] = (char)(input.charAt(i) ^ evenKey);
         --i;
      }

      return new String(out);
   }

   /**
    * Sets 256 on each covered tile, plus 131072 when blocksProjectiles is true. clearAreaFlags
    * must get the same size, rotation and blocksProjectiles to undo this.
    */
   public void addAreaFlags(boolean blocksProjectiles, int sizeX, int sizeY, int x, int y, int rotation) {
      int flag = 256;
      if(blocksProjectiles) {
         flag += 131072;
      }

      x -= this.offsetX;
      y -= this.offsetY;
      // Rotations 1 and 3 turn the footprint a quarter turn. For example, sizeX 2 and sizeY 3 at
      // rotation 1 cover 3 columns and 2 rows.
      if(rotation == 1 || rotation == 3) {
         int swap = sizeX;
         sizeX = sizeY;
         sizeY = swap;
      }

      for(int tileX = x; tileX < x + sizeX; ++tileX) {
         // Tiles outside the grid are skipped, so a footprint that partly hangs off the edge marks
         // only its part inside the grid.
         if(tileX >= 0 && tileX < this.width) {
            for(int tileY = y; tileY < y + sizeY; ++tileY) {
               if(tileY >= 0 && tileY < this.height) {
                  this.setFlag(tileX, tileY, flag);
               }
            }
         }
      }

   }

   /**
    * The parameters come in y, x order. The method sets bit 2097152 with no bounds check, and
    * clearOccupied removes it.
    */
   public void markOccupied(int y, int x) {
      x -= this.offsetX;
      y -= this.offsetY;
      this.flags[x][y] |= 2097152;
   }

   public void clearOccupied(int y, int x) {
      x -= this.offsetX;
      y -= this.offsetY;
      // 0xdfffff is the low 24 bits without 0x200000, the same bit markOccupied sets.
      this.flags[x][y] &= 0xdfffff;
   }

   /**
    * The area spans areaX..areaX + sizeX - 1 and areaY..areaY + sizeY - 1. Each outer side has its
    * own bit in blockedSides: 8 for the -x side, 2 for +x, 4 for -y and 1 for +y.
    */
   public boolean isAreaReachable(int areaY, int areaX, int x, int sizeY, int blockedSides, int sizeX, int y) {
      // the sizes now hold the far edges of the area
      sizeX = areaX + sizeX - 1;
      sizeY = areaY + sizeY - 1;
      // A tile inside the area succeeds without reading flags.
      if(x >= areaX && x <= sizeX && y >= areaY && y <= sizeY) {
         return true;
      } else if(x == areaX - 1 && y >= areaY && y <= sizeY && (this.flags[x - this.offsetX][y - this.offsetY] & 8) == 0 && (blockedSides & 8) == 0) {
         return true;
      } else if(x == sizeX + 1 && y >= areaY && y <= sizeY && (this.flags[x - this.offsetX][y - this.offsetY] & 128) == 0 && (blockedSides & 2) == 0) {
         return true;
      } else if(y == areaY - 1 && x >= areaX && x <= sizeX && (this.flags[x - this.offsetX][y - this.offsetY] & 2) == 0 && (blockedSides & 4) == 0) {
         return true;
      } else {
         // Any tile that is not inside, not edge-adjacent to the area, or only diagonal to a
         // corner ends up false here.
         return y == sizeY + 1 && x >= areaX && x <= sizeX && (this.flags[x - this.offsetX][y - this.offsetY] & 32) == 0 && (blockedSides & 1) == 0;
      }
   }

   /**
    * Reverses addWalls bit for bit. It needs the same type, rotation and blocksProjectiles to
    * clear both tiles of each wall, and it has the same unchecked neighbour indexes.
    */
   public void removeWallFlags(int rotation, int type, boolean blocksProjectiles, int x, int y) {
      x -= this.offsetX;
      y -= this.offsetY;
      if(type == 0) {
         if(rotation == 0) {
            this.clearFlag(128, x, y);
            this.clearFlag(8, x - 1, y);
         }

         if(rotation == 1) {
            this.clearFlag(2, x, y);
            this.clearFlag(32, x, y + 1);
         }

         if(rotation == 2) {
            this.clearFlag(8, x, y);
            this.clearFlag(128, x + 1, y);
         }

         if(rotation == 3) {
            this.clearFlag(32, x, y);
            this.clearFlag(2, x, y - 1);
         }
      }

      // Types 1 and 3 are treated the same. They clear diagonal bits 1, 4, 16 and 64 on the tile
      // and on its diagonal neighbour.
      if(type == 1 || type == 3) {
         if(rotation == 0) {
            this.clearFlag(1, x, y);
            this.clearFlag(16, x - 1, y + 1);
         }

         if(rotation == 1) {
            this.clearFlag(4, x, y);
            this.clearFlag(64, x + 1, y + 1);
         }

         if(rotation == 2) {
            this.clearFlag(16, x, y);
            this.clearFlag(1, x + 1, y - 1);
         }

         if(rotation == 3) {
            this.clearFlag(64, x, y);
            this.clearFlag(4, x - 1, y - 1);
         }
      }

      // Type 2 covers two sides at once. 130 is 128 | 2, so it clears two bits on the tile and one
      // bit on each of the two neighbours.
      if(type == 2) {
         if(rotation == 0) {
            this.clearFlag(130, x, y);
            this.clearFlag(8, x - 1, y);
            this.clearFlag(32, x, y + 1);
         }

         if(rotation == 1) {
            this.clearFlag(10, x, y);
            this.clearFlag(32, x, y + 1);
            this.clearFlag(128, x + 1, y);
         }

         if(rotation == 2) {
            this.clearFlag(40, x, y);
            this.clearFlag(128, x + 1, y);
            this.clearFlag(2, x, y - 1);
         }

         if(rotation == 3) {
            this.clearFlag(160, x, y);
            this.clearFlag(2, x, y - 1);
            this.clearFlag(8, x - 1, y);
         }
      }

      // Each projectile bit is its movement bit shifted left by 9. For example, 128 << 9 = 65536
      // and 2 << 9 = 1024, so 66560 pairs with the 130 above.
      if(blocksProjectiles) {
         if(type == 0) {
            if(rotation == 0) {
               this.clearFlag(65536, x, y);
               this.clearFlag(4096, x - 1, y);
            }

            if(rotation == 1) {
               this.clearFlag(1024, x, y);
               this.clearFlag(16384, x, y + 1);
            }

            if(rotation == 2) {
               this.clearFlag(4096, x, y);
               this.clearFlag(65536, x + 1, y);
            }

            if(rotation == 3) {
               this.clearFlag(16384, x, y);
               this.clearFlag(1024, x, y - 1);
            }
         }

         if(type == 1 || type == 3) {
            if(rotation == 0) {
               this.clearFlag(512, x, y);
               this.clearFlag(8192, x - 1, y + 1);
            }

            if(rotation == 1) {
               this.clearFlag(2048, x, y);
               this.clearFlag(32768, x + 1, y + 1);
            }

            if(rotation == 2) {
               this.clearFlag(8192, x, y);
               this.clearFlag(512, x + 1, y - 1);
            }

            if(rotation == 3) {
               this.clearFlag(32768, x, y);
               this.clearFlag(2048, x - 1, y - 1);
            }
         }

         if(type == 2) {
            if(rotation == 0) {
               this.clearFlag(66560, x, y);
               this.clearFlag(4096, x - 1, y);
               this.clearFlag(16384, x, y + 1);
            }

            if(rotation == 1) {
               this.clearFlag(5120, x, y);
               this.clearFlag(16384, x, y + 1);
               this.clearFlag(65536, x + 1, y);
            }

            if(rotation == 2) {
               this.clearFlag(20480, x, y);
               this.clearFlag(65536, x + 1, y);
               this.clearFlag(1024, x, y - 1);
            }

            if(rotation == 3) {
               this.clearFlag(81920, x, y);
               this.clearFlag(1024, x, y - 1);
               this.clearFlag(4096, x - 1, y);
            }
         }
      }

   }

   /**
    * Inverse of addAreaFlags. It uses the same rotation swap and the same grid clipping, and must
    * get the same sizes and blocksProjectiles to remove exactly what was set.
    */
   public void clearAreaFlags(int rotation, int sizeX, int x, int y, int sizeY, boolean blocksProjectiles) {
      int flag = 256;
      if(blocksProjectiles) {
         flag += 131072;
      }

      x -= this.offsetX;
      y -= this.offsetY;
      if(rotation == 1 || rotation == 3) {
         int swap = sizeX;
         sizeX = sizeY;
         sizeY = swap;
      }

      for(int tileX = x; tileX < x + sizeX; ++tileX) {
         if(tileX >= 0 && tileX < this.width) {
            for(int tileY = y; tileY < y + sizeY; ++tileY) {
               if(tileY >= 0 && tileY < this.height) {
                  this.clearFlag(flag, tileX, tileY);
               }
            }
         }
      }

   }

   /**
    * The parameter order differs from canStepFrom. Here the wall tests read the flags of the
    * source tile (x, y), not the target. Only types 0, 2 and 9 can return true, and a source
    * outside the grid throws ArrayIndexOutOfBoundsException.
    */
   public boolean canMoveTo(int targetX, int x, int y, int rotation, int type, int targetY) {
      if(x == targetX && y == targetY) {
         return true;
      } else {
         x -= this.offsetX;
         y -= this.offsetY;
         targetX -= this.offsetX;
         targetY -= this.offsetY;
         // For type 0, one side depends on rotation and is entered without any flag test. The two
         // sides at right angles to it are guarded, and the opposite side is never allowed.
         if(type == 0) {
            if(rotation == 0) {
               if(x == targetX - 1 && y == targetY) {
                  return true;
               }

               // The mask joins the side bit, here 32, with further bits, including 256 from
               // addAreaFlags and 2097152 from markOccupied.
               if(x == targetX && y == targetY + 1 && (this.flags[x][y] & 0x1280120) == 0) {
                  return true;
               }

               if(x == targetX && y == targetY - 1 && (this.flags[x][y] & 0x1280102) == 0) {
                  return true;
               }
            } else if(rotation == 1) {
               if(x == targetX && y == targetY + 1) {
                  return true;
               }

               if(x == targetX - 1 && y == targetY && (this.flags[x][y] & 0x1280108) == 0) {
                  return true;
               }

               if(x == targetX + 1 && y == targetY && (this.flags[x][y] & 0x1280180) == 0) {
                  return true;
               }
            } else if(rotation == 2) {
               if(x == targetX + 1 && y == targetY) {
                  return true;
               }

               if(x == targetX && y == targetY + 1 && (this.flags[x][y] & 0x1280120) == 0) {
                  return true;
               }

               if(x == targetX && y == targetY - 1 && (this.flags[x][y] & 0x1280102) == 0) {
                  return true;
               }
            } else if(rotation == 3) {
               if(x == targetX && y == targetY - 1) {
                  return true;
               }

               if(x == targetX - 1 && y == targetY && (this.flags[x][y] & 0x1280108) == 0) {
                  return true;
               }

               if(x == targetX + 1 && y == targetY && (this.flags[x][y] & 0x1280180) == 0) {
                  return true;
               }
            }
         }

         // Type 2 allows two sides without any test and guards the other two; which pair is open
         // rotates with rotation.
         if(type == 2) {
            if(rotation == 0) {
               if(x == targetX - 1 && y == targetY) {
                  return true;
               }

               if(x == targetX && y == targetY + 1) {
                  return true;
               }

               if(x == targetX + 1 && y == targetY && (this.flags[x][y] & 0x1280180) == 0) {
                  return true;
               }

               if(x == targetX && y == targetY - 1 && (this.flags[x][y] & 0x1280102) == 0) {
                  return true;
               }
            } else if(rotation == 1) {
               if(x == targetX - 1 && y == targetY && (this.flags[x][y] & 0x1280108) == 0) {
                  return true;
               }

               if(x == targetX && y == targetY + 1) {
                  return true;
               }

               if(x == targetX + 1 && y == targetY) {
                  return true;
               }

               if(x == targetX && y == targetY - 1 && (this.flags[x][y] & 0x1280102) == 0) {
                  return true;
               }
            } else if(rotation == 2) {
               if(x == targetX - 1 && y == targetY && (this.flags[x][y] & 0x1280108) == 0) {
                  return true;
               }

               if(x == targetX && y == targetY + 1 && (this.flags[x][y] & 0x1280120) == 0) {
                  return true;
               }

               if(x == targetX + 1 && y == targetY) {
                  return true;
               }

               if(x == targetX && y == targetY - 1) {
                  return true;
               }
            } else if(rotation == 3) {
               if(x == targetX - 1 && y == targetY) {
                  return true;
               }

               if(x == targetX && y == targetY + 1 && (this.flags[x][y] & 0x1280120) == 0) {
                  return true;
               }

               if(x == targetX + 1 && y == targetY && (this.flags[x][y] & 0x1280180) == 0) {
                  return true;
               }

               if(x == targetX && y == targetY - 1) {
                  return true;
               }
            }
         }

         // Type 9 allows all four sides, each guarded only by the plain side bit of the source
         // tile and without the wider mask used above.
         if(type == 9) {
            if(x == targetX && y == targetY + 1 && (this.flags[x][y] & 32) == 0) {
               return true;
            }

            if(x == targetX && y == targetY - 1 && (this.flags[x][y] & 2) == 0) {
               return true;
            }

            if(x == targetX - 1 && y == targetY && (this.flags[x][y] & 8) == 0) {
               return true;
            }

            if(x == targetX + 1 && y == targetY && (this.flags[x][y] & 128) == 0) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * 16777215 is 0xFFFFFF, so subtracting flag gives the low 24 bits without flag. For example,
    * flag 128 gives 0xFFFF7F.
    */
   private void clearFlag(int flag, int x, int y) {
      this.flags[x][y] &= 16777215 - flag;
   }

   /**
    * Overwrites every tile, so calling it again also drops every wall, area and occupied mark
    * added since.
    */
   public void initBorders() {
      for(int x = 0; x < this.width; ++x) {
         for(int y = 0; y < this.height; ++y) {
            // Outermost rows and columns get all 24 low bits, so every wall, area and projectile
            // test on them fails.
            if(x == 0 || y == 0 || x == this.width - 1 || y == this.height - 1) {
               this.flags[x][y] = 0xFFFFFF;
            } else {
               this.flags[x][y] = 0x1000000;
            }
         }
      }

   }

   /**
    * Indexes without clipping, unlike the loops in addAreaFlags that call it.
    */
   private void setFlag(int x, int y, int flag) {
      this.flags[x][y] |= flag;
   }

   /**
    * Each wall is written on both tiles it separates. For example, type 0 at rotation 0 sets 128
    * on (x, y) and 8 on (x - 1, y). A wall on the grid edge therefore indexes outside the array
    * and throws.
    */
   public void addWalls(int y, int rotation, int x, int type, boolean blocksProjectiles) {
      x -= this.offsetX;
      y -= this.offsetY;
      if(type == 0) {
         if(rotation == 0) {
            this.setFlag(x, y, 128);
            this.setFlag(x - 1, y, 8);
         }

         if(rotation == 1) {
            this.setFlag(x, y, 2);
            this.setFlag(x, y + 1, 32);
         }

         if(rotation == 2) {
            this.setFlag(x, y, 8);
            this.setFlag(x + 1, y, 128);
         }

         if(rotation == 3) {
            this.setFlag(x, y, 32);
            this.setFlag(x, y - 1, 2);
         }
      }

      // The diagonal neighbour gets the opposite diagonal bit. For example, rotation 0 sets 1 here
      // and 16 at (x - 1, y + 1).
      if(type == 1 || type == 3) {
         if(rotation == 0) {
            this.setFlag(x, y, 1);
            this.setFlag(x - 1, y + 1, 16);
         }

         if(rotation == 1) {
            this.setFlag(x, y, 4);
            this.setFlag(x + 1, y + 1, 64);
         }

         if(rotation == 2) {
            this.setFlag(x, y, 16);
            this.setFlag(x + 1, y - 1, 1);
         }

         if(rotation == 3) {
            this.setFlag(x, y, 64);
            this.setFlag(x - 1, y - 1, 4);
         }
      }

      // The composite values are unions of two side bits: 130 = 128 | 2, 10 = 8 | 2, 40 = 32 | 8
      // and 160 = 128 | 32.
      if(type == 2) {
         if(rotation == 0) {
            this.setFlag(x, y, 130);
            this.setFlag(x - 1, y, 8);
            this.setFlag(x, y + 1, 32);
         }

         if(rotation == 1) {
            this.setFlag(x, y, 10);
            this.setFlag(x, y + 1, 32);
            this.setFlag(x + 1, y, 128);
         }

         if(rotation == 2) {
            this.setFlag(x, y, 40);
            this.setFlag(x + 1, y, 128);
            this.setFlag(x, y - 1, 2);
         }

         if(rotation == 3) {
            this.setFlag(x, y, 160);
            this.setFlag(x, y - 1, 2);
            this.setFlag(x - 1, y, 8);
         }
      }

      // Mirrors the movement writes above, using each bit shifted left by 9.
      if(blocksProjectiles) {
         if(type == 0) {
            if(rotation == 0) {
               this.setFlag(x, y, 65536);
               this.setFlag(x - 1, y, 4096);
            }

            if(rotation == 1) {
               this.setFlag(x, y, 1024);
               this.setFlag(x, y + 1, 16384);
            }

            if(rotation == 2) {
               this.setFlag(x, y, 4096);
               this.setFlag(x + 1, y, 65536);
            }

            if(rotation == 3) {
               this.setFlag(x, y, 16384);
               this.setFlag(x, y - 1, 1024);
            }
         }

         if(type == 1 || type == 3) {
            if(rotation == 0) {
               this.setFlag(x, y, 512);
               this.setFlag(x - 1, y + 1, 8192);
            }

            if(rotation == 1) {
               this.setFlag(x, y, 2048);
               this.setFlag(x + 1, y + 1, 32768);
            }

            if(rotation == 2) {
               this.setFlag(x, y, 8192);
               this.setFlag(x + 1, y - 1, 512);
            }

            if(rotation == 3) {
               this.setFlag(x, y, 32768);
               this.setFlag(x - 1, y - 1, 2048);
            }
         }

         if(type == 2) {
            if(rotation == 0) {
               this.setFlag(x, y, 66560);
               this.setFlag(x - 1, y, 4096);
               this.setFlag(x, y + 1, 16384);
            }

            if(rotation == 1) {
               this.setFlag(x, y, 5120);
               this.setFlag(x, y + 1, 16384);
               this.setFlag(x + 1, y, 65536);
            }

            if(rotation == 2) {
               this.setFlag(x, y, 20480);
               this.setFlag(x + 1, y, 65536);
               this.setFlag(x, y - 1, 1024);
            }

            if(rotation == 3) {
               this.setFlag(x, y, 81920);
               this.setFlag(x, y - 1, 1024);
               this.setFlag(x - 1, y, 4096);
            }
         }
      }

   }
}
