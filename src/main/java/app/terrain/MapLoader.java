package app.terrain;

import app.codec.ObjectDef;
import app.codec.blocks.CollisionMap;
import app.core.Model;
import app.graphics.Rasterizer;
import app.stream.Buffer;
import app.task.ResourceLoader;

/**
 * Builds the scene of one map file: its ground, its objects with their
 * collision, and its occlusion planes. The file holds, big-endian:
 * <ul>
 * <li>for each level, x and y of the 104 by 104 tiles: the height (short, world
 * units, negative up), the shape (byte: 0 underlay only, 1 overlay only, 2 to 12
 * the overlay's shape), its rotation (byte, 0 to 3), the underlay's and the
 * overlay's colour (unsigned shorts, packed; 0 none: a tile with neither has no
 * ground), the overlay's texture (short, -1 none) and the flags (byte: 1 the
 * tile is blocked);</li>
 * <li>the number of objects (short), then each: its id (unsigned short), its
 * type (0 to 3 walls, 4 a wall decoration on the side its rotation gives, 5
 * to 8 one across the tile, 22 a ground decoration, any other a solid object
 * of its size), rotation, level, x and y (bytes);</li>
 * <li>the number of occlusion planes (short), then each: its level and type
 * (bytes), then startX, startZ, endX, endZ, the top and the bottom height
 * (shorts, world units).</li>
 * </ul>
 */
public final class MapLoader {

    private MapLoader() {
    }

    /**
     * @return the scene of the file; its heights are written into heights, its
     *         collision into the maps of each level, and the objects' models
     *         are asked of the loader
     */
    public static TerrainMap load(final byte[] file, final int[][][] heights, final CollisionMap[] collision,
            final ResourceLoader loader) {
        final Buffer in = new Buffer(file);
        // Six ints per tile in read order: shape, rotation, underlay, overlay, texture, flags.
        // Level 1, x 2, y 3 starts at ((1 * 104 + 2) * 104 + 3) * 6 = 66162.
        final int[] tiles = new int[4 * 104 * 104 * 6];
        for (int level = 0, tile = 0; level < 4; level++) {
            for (int x = 0; x < 104; x++) {
                // x outer and y inner must match the file's order, and the second pass below walks
                // tile the same way.
                for (int y = 0; y < 104; y++, tile += 6) {
                    // heights must be at least [4][105][105]: index 104 holds the far corners of
                    // the last tiles.
                    heights[level][x][y] = in.readShort();
                    tiles[tile] = in.readUnsignedByte();
                    tiles[tile + 1] = in.readUnsignedByte();
                    tiles[tile + 2] = in.readUnsignedShort();
                    tiles[tile + 3] = in.readUnsignedShort();
                    tiles[tile + 4] = in.readShort();
                    tiles[tile + 5] = in.readUnsignedByte();
                }
                // Copies the last height into index 104, so tiles at y 103 read a y + 1 corner.
                heights[level][x][104] = heights[level][x][103];
            }
            // Runs after the x loop, so row 103 already holds its [104] entry and [104][104] is
            // filled too. The clone keeps the two rows apart.
            heights[level][104] = heights[level][103].clone();
        }
        final TerrainMap scene = new TerrainMap(heights);
        for (int level = 0, tile = 0; level < 4; level++) {
            for (int x = 0; x < 104; x++) {
                for (int y = 0; y < 104; y++, tile += 6) {
                    // A tile with neither colour gets no ground, but its collision below is still
                    // reset.
                    if (tiles[tile + 2] != 0 || tiles[tile + 3] != 0) {
                        addTile(scene, heights[level], level, x, y, tiles, tile);
                    }
                    // Cleared first, so blocking left in a reused map doesn't outlive this file.
                    // The maps take y before x.
                    collision[level].clearOccupied(y, x);
                    if ((tiles[tile + 5] & 1) != 0) {
                        collision[level].markOccupied(y, x);
                    }
                }
            }
        }
        // Objects are read only after all the tiles. The count is signed, so zero or a negative
        // count adds none.
        for (int count = in.readShort(); count > 0; count--) {
            // Java evaluates arguments left to right, so the reads keep the file's order: id,
            // type, rotation, level, x, y.
            addObject(scene, heights, collision, loader, in.readUnsignedShort(), in.readUnsignedByte(),
                    in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
        }
        scene.buildTileLighting(-155, -45, -45);
        for (int count = in.readShort(); count > 0; count--) {
            final int level = in.readUnsignedByte();
            final int type = in.readUnsignedByte();
            final int startX = in.readShort();
            final int startZ = in.readShort();
            final int endX = in.readShort();
            final int endZ = in.readShort();
            final int top = in.readShort();
            // The bottom height is read inside the call after top, which keeps the file's order of
            // six shorts.
            TerrainMap.addWall(level, startX, in.readShort(), endX, endZ, top, startZ, type);
        }
        return scene;
    }

    /**
     * Adds the ground of a tile: its colours as each shape takes them (the
     * corners all of the tile's colour, 12345678 where a half is not drawn),
     * and their minimap colours.
     */
    private static void addTile(final TerrainMap scene, final int[][] heights, final int level, final int x,
            final int y, final int[] tiles, final int tile) {
        final int shape = tiles[tile];
        // A missing colour becomes 12345678, the mark for a half that is not drawn. Its minimap
        // colour below is 0.
        final int under = tiles[tile + 2] == 0 ? 12345678 : tiles[tile + 2];
        final int over = tiles[tile + 3] == 0 ? 12345678 : tiles[tile + 3];
        // textureLookup is read only for a non-zero colour, so each present colour must lie within
        // its bounds.
        final int underRgb = tiles[tile + 2] == 0 ? 0 : Rasterizer.textureLookup[under];
        final int overRgb = tiles[tile + 3] == 0 ? 0 : Rasterizer.textureLookup[over];
        final int texture = tiles[tile + 4];
        // Shape 1 passes -1 for the first texture and gives the texture to the overlay. The
        // minimap colour is the underlay for shape 0, the overlay for 1, and -1 for shaped tiles.
        scene.addBlockTile(level, x, y, shape, tiles[tile + 1], shape == 1 ? -1 : texture, heights[x][y],
                heights[x + 1][y], heights[x + 1][y + 1], heights[x][y + 1], shape == 0 ? -1 : under, under, under,
                under, shape == 1 ? texture : over, over, over, over, underRgb, overRgb,
                shape == 0 ? under : shape == 1 ? over : -1, -1, -1);
    }

    /**
     * Adds an object of the file with its model, turned by its rotation and
     * bent to its tile's corners, and blocks its tiles when its definition
     * says it is solid.
     */
    private static void addObject(final TerrainMap scene, final int[][][] heights, final CollisionMap[] collision,
            final ResourceLoader loader, final int id, final int type, final int rotation, final int level,
            final int x, final int y) {
        final ObjectDef def = ObjectDef.findDefinition(id);
        def.addModelsTo(loader);
        final int[][] ground = heights[level];
        // The mean of the four corners, truncated toward zero: -100, -120, -80 and -100 give -100.
        final int height = (ground[x][y] + ground[x + 1][y] + ground[x + 1][y + 1] + ground[x][y + 1]) / 4;
        // Type 2 in bits 29 and 30 above the id. An unsigned short id stays below bit 29: id 1234
        // gives 0x400004D2.
        final int uid = 2 << 29 | id;
        if (type <= 3) {
            // A type 2 corner takes a second model turned a quarter further; + binds before &, so
            // rotation 3 wraps to 0.
            final Model side = type == 2 ? model(def, type, rotation + 1 & 3, ground, x, y) : null;
            // Types 1 and 3 set a bit among 4 to 7, the others among 0 to 3. Rotation 2 gives 64
            // or 4.
            scene.addBillboard(type == 1 || type == 3 ? 16 << rotation : 1 << rotation,
                    model(def, type, rotation, ground, x, y), uid, y, (byte) type, x, side, height,
                    1 << (rotation + 1 & 3), level, 0);
            if (def.solid) {
                collision[level].addWalls(y, rotation, x, type, def.blocksProjectiles);
            }
        } else if (type <= 8) {
            // Type 4 turns its model by the rotation and faces one side, 1 << rotation. Types 5 to
            // 8 give the rotation to the scene instead, with 256.
            scene.addDecal(uid, y, type == 4 ? 0 : rotation, level, 0, height,
                    model(def, type, type == 4 ? rotation : 0, ground, x, y), x, (byte) type, 0,
                    type == 4 ? 1 << rotation : 256, 0);
        } else if (type == 22) {
            scene.addPlacement(level, height, y, model(def, type, rotation, ground, x, y), (byte) type, uid, x, 0);
        } else {
            // Rotations 1 and 3 swap the footprint's axes for the scene. The collision call below
            // takes the unswapped size with the rotation.
            final boolean turned = rotation == 1 || rotation == 3;
            scene.addTexturedOccluder(uid, (byte) type, height, turned ? def.sizeX : def.sizeY,
                    model(def, type, rotation, ground, x, y), turned ? def.sizeY : def.sizeX, level, 0, y, x, 0);
            if (def.solid) {
                collision[level].addAreaFlags(def.blocksProjectiles, def.sizeX, def.sizeY, x, y, rotation);
            }
        }
    }

    /**
     * @return the object's model of that type and rotation, bent to the
     *         corners of its tile, or null while its files are not here
     */
    private static Model model(final ObjectDef def, final int type, final int rotation, final int[][] ground,
            final int x, final int y) {
        // Null while the model's files are missing. Callers hand that null on to the scene as it
        // is.
        return def.isModelReady(type) ? def.getModel(type, rotation, ground[x][y], ground[x + 1][y],
                ground[x + 1][y + 1], ground[x][y + 1], -1, -1, -1, -1) : null;
    }
}
