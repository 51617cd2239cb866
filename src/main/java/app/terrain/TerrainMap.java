/*
 * Keeps a four-level, 104-by-104 grid of PathNode tiles and draws it from a camera. Each tile can
 * hold a surface, a billboard, a decal, a placement, an overlay and parts of multi-tile occluders.
 * The add*, clear* and get* methods fill and query the grid and create nodes only when needed;
 * buildTileLighting merges shared vertex normals between neighbouring models before lighting them.
 * buildScene must run first to fill the static visibilityMap. renderScene slices that map by pitch
 * and yaw, queues occluding walls, marks candidate tiles and walks them inward from the window
 * edges through visitTile, which finishes farther tiles before nearer ones. fillTileColors and
 * fillTileBlend paint 4x4 minimap cells.
 */
package app.terrain;

import app.core.Model;
import app.core.Texture;
import app.VertexNormal;
import app.graphics.Rasterizer;
import app.graphics.Rasterizer2;
import app.scene.text.AltTextCipher;
import app.codec.blocks.FrameHeader;
import app.codec.blocks.PathNode;
import app.codec.blocks.Stream;
import app.terrain.scene.Billboard;
import app.terrain.scene.Decal;
import app.terrain.scene.Occluder;
import app.terrain.scene.Overlay;
import app.terrain.scene.Placement;
import app.util.BufferPool;

// 3D terrain and scene map: tile levels, occluders, visibility culling, and scene rendering
public final class TerrainMap {

    /**
     * When true, any tile triangle whose alternate texture id (blockOffsetsB or altTexture) is not
     * -1 goes to the rasterizer with texture -1 instead of its own id; when false the triangle's
     * own id is used.
     */
    public static boolean drawEnabled = true;
    /**
     * Passed unchanged as the smooth-shading argument of every textured triangle drawn by
     * drawMacroBlock and drawFaceBlock.
     */
    public boolean smoothShading = false;

    /**
     * Scratch list, shared by all instances, of the occluders gathered on one tile by visitTile
     * before they are drawn in sort order; it holds 100 entries and clearScene nulls them all.
     */
    private static Occluder[] pendingOccluders;
    /**
     * Frame counter, incremented once at the start of each renderScene. It is compared with the
     * per-tile entries in visibilityStampGrid and with each occluder's stamp, so neither needs
     * clearing between frames. The first frame uses 1, so the initial zeros never match either
     * sign.
     */
    private static int visibilityStamp;

    private static final int[] wallOffsetsX;
    private static final int[] wallDirOffsetsY;
    private static final int[] wallOffsetsZ;
    private static final int[] wallDirOffsetsW;
    /**
     * Tile coordinates of a tile triangle found under the pick point during a picking render; -1
     * means none and is set by startPicking. Later hits overwrite earlier ones.
     */
    public static int hoveredTileX;
    public static int hoveredTileY;
    /**
     * Walls of the camera plane that buildWallQueues kept for the current frame; only the first
     * wallQueueSize entries are valid, and there is room for 500.
     */
    private static final Wall[] wallQueue;
    /**
     * Work list of PathNodes for visitTile: each call pushes its start tile and keeps taking nodes
     * until take returns null.
     */
    private static BufferPool renderState;
    /**
     * Nine-entry tables indexed by the direction value visitTile computes from the camera tile: 0,
     * 1 or 2 when the camera's x is greater than, equal to or less than the tile's, plus 0, 3 or 6
     * when the camera's y is less than, equal to or greater than it, so 4 means the camera stands
     * on the tile. wallDirMaskA selects billboard orientations whose draw is deferred, and
     * wallDirMaskB becomes the tile's late-draw mask. C to F give the deferred pattern for
     * orientations 16, 32, 64 and all others.
     */
    private static final int[] wallDirMaskA;
    private static final int[] wallDirMaskB;
    private static final int[] wallDirMaskC;
    private static final int[] wallDirMaskD;
    private static final int[] wallDirMaskE;
    private static final int[] wallDirMaskF;
    private static final int[] wallDirMaskG;
    private static final int[] wallDirMaskH;
    /**
     * Filled by buildScene and indexed [pitch step 0..7][yaw step 0..31][x offset + 25][y offset +
     * 25]; an entry is true when that tile may appear on screen. Index 50 on the last two axes is
     * never written and stays false.
     */
    private static boolean[][][][] visibilityMap;
    /**
     * Number of wall queues; addWall indexes them by level and buildWallQueues by camera plane, so
     * valid values are 0 to 3.
     */
    private static final int queueCount;
    /**
     * queueSizes[i] counts the walls stored in wallQueues[i]; each queue holds 500, and an addWall
     * beyond that throws ArrayIndexOutOfBoundsException.
     */
    private static int[] queueSizes;
    private static Wall[][] wallQueues;

    /**
     * levels, tilesX and tilesY are fixed at 4, 104 and 104 by the constructor.
     */
    private final int levels;
    private final int tilesX;
    private final int tilesY;
    /**
     * Corner heights indexed [level][x][y]. Readers use x + 1 and y + 1 for a tile's far corners,
     * so each level needs 105 entries per axis to cover the map edge.
     */
    private final int[][][] tileHeights;
    /**
     * One node per tile, created only when needed; null means nothing was ever placed there.
     * addDecal, addBlockTile, addBillboard and placeOccluder also create the nodes on every lower
     * level of the same column.
     */
    private final PathNode[][][] tiles;

    /**
     * Per-vertex marks for mergeModelShades: a vertex was matched in the current merge exactly
     * when its entry equals mergeStamp. A matched vertex index of 10000 or more throws inside that
     * method and ends that merge.
     */
    private final int[] firstVertexStamps;
    private final int[] secondVertexStamps;

    /**
     * Thirteen 4x4 minimap patterns, one per tile shape, in row-major order. A nonzero cell takes
     * the overlay colour and a zero cell takes the underlay.
     */
    private final int[][] shapeMasks;
    /**
     * Four permutations of the 16 cell indices, one per rotation; entry k is the mask cell shown
     * at output cell k. Row 1 reads cell 12, the bottom-left corner, first, so it is a quarter
     * turn; row 2 reverses the order for a half turn.
     */
    private final int[][] rotatedCells;

    /**
     * Camera tile window: the min bound is inclusive and clamped at 0, the max bound is exclusive
     * and clamped to the map size. With the camera at tile 10 on x, the window runs from 0 to 34.
     */
    private static int minTileX;
    private static int maxTileX;
    private static int minTileY;
    private static int maxTileY;

    /**
     * World camera position as the projection uses it: cameraPixelX is world x, cameraY is world z
     * (the second horizontal axis), and cameraZ is the height subtracted from object y values.
     */
    private static int cameraY;
    private static int cameraZ;
    private static int cameraPixelX;
    private static int cameraTileY;
    /**
     * Tiles marked this frame that visitTile has not yet finished; renderScene stops its passes as
     * soon as this reaches 0.
     */
    private static int visibleTileCount;
    /**
     * Slice of visibilityMap for the current pitch and yaw, indexed by tile offset from the camera
     * plus 25.
     */
    private static boolean[][] visibleTiles;
    private static int wallQueueSize;
    private static int cameraTileX;
    /**
     * Viewport rectangle and centre; buildScene sets them and only isProjectedVisible reads them,
     * during that precomputation.
     */
    private static int clipMinX;
    private static int clipMaxX;
    private static int clipMinY;
    private static int clipMaxY;
    private static int centerX;
    private static int centerY;

    /**
     * Sine and cosine of the current pitch and yaw from Model's tables. Every product with them is
     * shifted right by 16, so they act as values scaled by 65536.
     */
    private static int sinPitch;
    private static int cosPitch;
    private static int sinYaw;
    private static int cosYaw;
    /**
     * Incremented on each mergeModelShades call, which gives that call a fresh mark value for the
     * vertex stamp arrays.
     */
    private int mergeStamp;

    /**
     * Set by startPicking and cleared on every exit from renderScene, so picking applies to
     * exactly one render. pickX and pickY are compared with projected screen coordinates.
     */
    private static boolean picking;
    private static int pickX;
    private static int pickY;
    /**
     * Per-tile occlusion cache indexed [level][x][y]. +visibilityStamp means all four corners were
     * found hidden this frame, -visibilityStamp means at least one was visible, and any other
     * value means the tile has not been tested yet.
     */
    private final int[][][] visibilityStampGrid;
    /**
     * Occluders placed with the dynamic flag, in insertion order, so that clearTiles can unlink
     * them; there is room for 5000.
     */
    private final Occluder[] occluders;
    private int occluderCount;
    /**
     * Lowest level drawn by renderScene; set by initLevel.
     */
    private int viewLevel;
    /**
     * Level whose wall queue buildWallQueues reads, taken from the plane argument of renderScene.
     */
    private static int cameraPlane;

    static {
        pendingOccluders = new Occluder[100];
        wallOffsetsX = new int[] {};
        wallDirOffsetsY = new int[] {};
        wallOffsetsZ = new int[] {};
        wallDirOffsetsW = new int[] {};
        hoveredTileX = -1;
        hoveredTileY = -1;
        wallQueue = new Wall[500];
        renderState = new BufferPool();
        wallDirMaskG = new int[] {};
        wallDirMaskA = new int[] { 160, 192, 80, 96, 0, 144, 80, 48, 160 };
        wallDirMaskB = new int[] { 76, 8, 137, 4, 0, 1, 38, 2, 19 };
        wallDirMaskC = new int[] { 0, 0, 2, 0, 0, 2, 1, 1, 0 };
        wallDirMaskD = new int[] { 2, 0, 0, 2, 0, 0, 0, 4, 4 };
        wallDirMaskE = new int[] { 0, 4, 4, 8, 0, 0, 8, 0, 0 };
        wallDirMaskF = new int[] { 1, 1, 0, 0, 0, 8, 0, 0, 8 };
        wallDirMaskH = new int[] {};
        visibilityMap = new boolean[8][32][51][51];
        queueCount = 4;
        queueSizes = new int[queueCount];
        wallQueues = new Wall[queueCount][500];
    }

    /**
     * Drops the shared static buffers and tables by setting them to null. The constructor,
     * clearScene, addWall, buildScene and renderScene all dereference these fields, so none of
     * them can run after this call.
     */
    public static void resetVisibility() {
        pendingOccluders = null;
        queueSizes = null;
        wallQueues = null;
        renderState = null;
        visibilityMap = null;
        visibleTiles = null;
    }

    /**
     * Allocates fixed-size arrays for 4 levels of 104 by 104 tiles and keeps the given height
     * array by reference. The final clearScene call needs the static queues and pendingOccluders
     * to exist.
     */
    public TerrainMap(int[][][] heights) {
        shapeMasks = new int[][] {
                new int[16],
                { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
                { 1, 0, 0, 0, 1, 1, 0, 0, 1, 1, 1, 0, 1, 1, 1, 1 },
                { 1, 1, 0, 0, 1, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0 },
                { 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 0, 1 },
                { 0, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
                { 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1 },
                { 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 1, 0, 0 },
                { 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 0, 1, 1 },
                { 1, 1, 1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1 },
                { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 1, 1, 1 },
        };
        rotatedCells = new int[][] {
                { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 },
                { 12, 8, 4, 0, 13, 9, 5, 1, 14, 10, 6, 2, 15, 11, 7, 3 },
                { 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0 },
                { 3, 7, 11, 15, 2, 6, 10, 14, 1, 5, 9, 13, 0, 4, 8, 12 },
        };
        occluders = new Occluder[5000];
        firstVertexStamps = new int[10000];
        secondVertexStamps = new int[10000];
        levels = 4;
        tilesX = 104;
        tilesY = 104;
        tiles = new PathNode[levels][tilesX][tilesY];
        visibilityStampGrid = new int[levels][tilesX + 1][tilesY + 1];
        tileHeights = heights;
        clearScene();
    }

    /**
     * Fills visibilityMap once for a viewport of width by height pixels. Each of 9 pitches (128 to
     * 384 in steps of 32) and 32 yaws (steps of 64) is tested with the camera at the origin. A
     * tile offset is marked when some sample height, pitchHeights[pitch step] plus a value from
     * -minHeight to maxHeight in steps of 128, projects inside the viewport at point (tileX * 128,
     * tileZ * 128). A second pass spreads each mark to its 3x3 neighbours and to the next pitch
     * and yaw step. pitchHeights therefore needs 9 entries.
     */
    public static void buildScene(int minHeight, int maxHeight, int width, int height, int[] pitchHeights) {
        clipMinX = 0;
        clipMinY = 0;
        clipMaxX = width;
        clipMaxY = height;
        centerX = width / 2;
        centerY = height / 2;
        // Raw samples for offsets -26 to 26 (index offset + 26) and 9 pitch steps. The extra entry
        // on each axis lets the spreading pass read neighbours and pitch step i + 1 without a
        // bounds check.
        boolean[][][][] grid = new boolean[9][32][53][53];
        for (int pitch = 128; pitch <= 384; pitch += 32)
            for (int yaw = 0; yaw < 2048; yaw += 64) {
                sinPitch = Model.sinTable[pitch];
                cosPitch = Model.cosTable[pitch];
                sinYaw = Model.sinTable[yaw];
                cosYaw = Model.cosTable[yaw];
                // Pitch 160 gives step 1 and yaw 1984 gives step 31.
                int pi = (pitch - 128) / 32;
                int yi = yaw / 64;
                for (int tileX = -26; tileX <= 26; ++tileX)
                    for (int tileZ = -26; tileZ <= 26; ++tileZ) {
                        int worldX = tileX * 128;
                        int worldZ = tileZ * 128;
                        boolean z = false;
                        // Stops at the first height that projects on screen; if none does, the
                        // tile stays false for this angle.
                        for (int h = -minHeight; h <= maxHeight; h += 128) {
                            if (!isProjectedVisible(
                                    pitchHeights[pi] + h,
                                    worldZ,
                                    worldX))
                                continue;
                            z = true;
                            break;
                        }
                        grid[pi][yi][tileX + 25 + 1][tileZ + 25 + 1] = z;
                    }
            }
        // Output covers pitch steps 0 to 7 and offsets -25 to 24. Each entry combines raw pitch
        // steps i and i + 1 and yaw steps i1 and (i1 + 1) % 32, so yaw step 31 also checks step 0.
        for (int i = 0; i < 8; ++i)
            for (int i1 = 0; i1 < 32; ++i1)
                for (int i4 = -25; i4 < 25; ++i4)
                    for (int i7 = -25; i7 < 25; ++i7) {
                        boolean z = false;
                        // The labelled break ends both neighbour loops on the first raw hit, so
                        // the result is true when any of the 36 samples (9 tiles by 2 pitches by 2
                        // yaws) is true.
                        neighbours: for (int i8 = -1; i8 <= 1; ++i8) {
                            for (int i10 = -1; i10 <= 1; ++i10) {
                                if (grid[i][i1][i4 + i8 + 25 + 1][i7 + i10 + 25 + 1])
                                    z = true;
                                else if (grid[i][(i1 + 1) % 32][i4 + i8 + 25 + 1][i7 + i10 + 25 + 1])
                                    z = true;
                                else if (grid[i + 1][i1][i4 + i8 + 25 + 1][i7 + i10 + 25 + 1])
                                    z = true;
                                else if (grid[i + 1][(i1 + 1) % 32][i4 + i8 + 25 + 1][i7 + i10 + 25 + 1])
                                    z = true;
                                else
                                    continue;
                                break neighbours;
                            }
                        }

                        visibilityMap[i][i1][i4 + 25][i7 + 25] = z;
                    }
    }

    /**
     * Empties the scene: every tile node, all four wall queues, the dynamic occluder list and the
     * pending scratch list are nulled. Occluders are not unlinked one by one because their tile
     * nodes are discarded with them.
     */
    public void clearScene() {
        for (int a = 0; a < levels; ++a) {
            for (int a2 = 0; a2 < tilesX; ++a2) {
                for (int a3 = 0; a3 < tilesY; ++a3)
                    tiles[a][a2][a3] = null;
            }
        }
        // Only the first queueSizes[i] slots can hold walls, so clearing those is enough before
        // the count is reset.
        for (int i = 0; i < queueCount; ++i) {
            for (int i2 = 0; i2 < queueSizes[i]; ++i2)
                wallQueues[i][i2] = null;
            queueSizes[i] = 0;
        }
        for (int l = 0; l < occluderCount; ++l)
            occluders[l] = null;
        occluderCount = 0;
        // pendingOccluders is static, so this also clears the scratch list seen by every other
        // instance.
        for (int l = 0; l < pendingOccluders.length; ++l)
            pendingOccluders[l] = null;

    }

    /**
     * Sets the lowest drawn level and makes sure every tile on it has a node, so renderScene can
     * mark and walk all of them even where nothing was placed. Other levels are left as they are.
     */
    public void initLevel(int level) {
        viewLevel = level;
        for (int x = 0; x < tilesX; ++x) {
            for (int y = 0; y < tilesY; ++y)
                if (tiles[level][x][y] == null)
                    tiles[level][x][y] = new PathNode(level, x, y);

        }
    }

    /**
     * Queues an occlusion plane for a level. wallType 1 is a plane of constant x at startX, 2 a
     * plane of constant z at startZ, and 4 a horizontal plane at heightLow; buildWallQueues
     * ignores other types. Tile bounds come from integer division by 128, so startX 1000 gives
     * tile 7. The queues are static and shared by all instances.
     */
    public static void addWall(
            int level,
            int startX,
            int heightHigh,
            int endX,
            int endZ,
            int heightLow,
            int startZ,
            int wallType) {
        Wall wall = new Wall();
        wall.tileMinA = startX / 128;
        wall.tileMaxA = endX / 128;
        wall.tileMinB = startZ / 128;
        wall.tileMaxB = endZ / 128;
        wall.wallType = wallType;
        wall.coordStartA = startX;
        wall.coordEndA = endX;
        wall.coordStartB = startZ;
        wall.coordEndB = endZ;
        wall.heightLow = heightLow;
        wall.heightHigh = heightHigh;
        wallQueues[level][queueSizes[level]++] = wall;
    }

    /**
     * Sets the tile's single placement, replacing any earlier one; a null model is ignored. The
     * position is the tile centre, so tile x 3 gives world x 3 * 128 + 64 = 448. Only this level's
     * node is created.
     */
    public void addPlacement(
            int plane,
            int height,
            int y,
            Texture model,
            byte kind,
            int uid,
            int x,
            int tag) {
        if (model == null)
            return;
        Placement placement = new Placement();
        placement.model = model;
        placement.x = x * 128 + 64;
        placement.z = y * 128 + 64;
        placement.height = height;
        placement.uid = uid;
        placement.tag = tag;
        placement.kind = kind;
        if (tiles[plane][x][y] == null)
            tiles[plane][x][y] = new PathNode(plane, x, y);
        tiles[plane][x][y].target = placement;
    }

    /**
     * Arguments come in the order y, x, level; returns null when the tile has no node or no
     * placement.
     */
    public Placement getPlacementAt(int y, int x, int level) {
        PathNode f = tiles[level][x][y];
        if (f != null && f.target != null)
            return f.target;
        return null;
    }

    public Decal getDecalAt(int x, int y, int level) {
        PathNode f = tiles[level][x][y];
        if (f == null)
            return null;
        return f.location;
    }

    public Billboard getBillboardAt(int level, int x, int y) {
        PathNode f = tiles[level][x][y];
        if (f == null)
            return null;
        return f.map;
    }

    /**
     * Scales the decal's offset from the tile centre by scale / 16: an offset of 40 with scale 8
     * becomes 20, and scale 16 leaves it unchanged. Integer division truncates toward zero. Does
     * nothing when the tile or the decal is missing.
     */
    public void moveDecal(int y, int scale, int x, int level) {
        PathNode f = tiles[level][x][y];
        if (f == null)
            return;
        Decal g = f.location;
        if (g != null) {
            int midX = x * 128 + 64;
            int midZ = y * 128 + 64;
            g.x = midX + (g.x - midX) * scale / 16;
            g.z = midZ + (g.z - midZ) * scale / 16;
        }
    }

    /**
     * Sets the tile's overlay from up to three models at the tile centre. heightStep records the
     * tallest modelHeight among this tile's occluders whose model is a Model, read once here.
     * visitTile draws an overlay with heightStep 0 together with the tile surface; it draws any
     * other overlay only when the tile is finished, offset by heightStep.
     */
    public void addOverlay(
            int x,
            int uid,
            Texture top,
            int height,
            Texture front,
            Texture back,
            int level,
            int y,
            int tag) {
        Overlay g2 = new Overlay();
        g2.modelBack = back;
        g2.x = x * 128 + 64;
        g2.z = y * 128 + 64;
        g2.y = height;
        g2.uid = uid;
        g2.tag = tag;
        g2.modelTop = top;
        g2.modelFront = front;
        int maxHeight = 0;
        PathNode f = tiles[level][x][y];
        if (f != null)
            for (int i2 = 0; i2 < f.occluderCount; ++i2)
                if (f.occluders[i2].model instanceof Model) {
                    int modelHeight = ((Model) f.occluders[i2].model).modelHeight;
                    if (modelHeight > maxHeight)
                        maxHeight = modelHeight;
                }

        // Later changes to the tile's occluders do not update this value.
        g2.heightStep = maxHeight;
        if (tiles[level][x][y] == null)
            tiles[level][x][y] = new PathNode(level, x, y);
        tiles[level][x][y].overlay = g2;
    }

    /**
     * Sets the tile's decal at the tile centre plus xOff and zOff; a null model is ignored. Nodes
     * are created on this level and every lower one.
     */
    public void addDecal(
            int uid,
            int y,
            int orientation,
            int level,
            int xOff,
            int height,
            Texture model,
            int x,
            byte kind,
            int zOff,
            int flags,
            int tag) {
        if (model == null)
            return;
        Decal h = new Decal();
        h.uid = uid;
        h.kind = kind;
        h.x = x * 128 + 64 + xOff;
        h.z = y * 128 + 64 + zOff;
        h.y = height;
        h.texture = model;
        h.flags = flags;
        h.orientation = orientation;
        h.tag = tag;
        for (int l = level; l >= 0; --l) {
            if (tiles[l][x][y] == null)
                tiles[l][x][y] = new PathNode(l, x, y);
        }
        tiles[level][x][y].location = h;
    }

    public void clearOverlay(int level, int x, int y) {
        PathNode f = tiles[level][x][y];
        if (f != null)
            f.overlay = null;
    }

    public void clearTileDecal(int y, int level, int x) {
        PathNode f = tiles[level][x][y];
        if (f != null)
            f.location = null;
    }

    public void clearBillboard(int x, int level, int y) {
        PathNode f = tiles[level][x][y];
        if (f != null)
            f.map = null;
    }

    public void clearPlacement(int level, int y, int x) {
        PathNode f = tiles[level][x][y];
        if (f == null)
            return;
        f.target = null;
    }

    /**
     * Stores a tile surface. Shapes 0 and 1 become a four-corner FrameHeader in plainTile, built
     * from the colours for shape 0 and from the shades for shape 1. Every other shape becomes a
     * Stream in shapedTile, built from all the arguments. plainTile and shapedTile are separate
     * fields and setting one does not clear the other; visitTile draws plainTile when present and
     * shapedTile only otherwise.
     */
    public void addBlockTile(
            int level,
            int x,
            int y,
            int shape,
            int colourFlags,
            int rotation,
            int heightA,
            int heightB,
            int heightC,
            int heightD,
            int colourA,
            int colourB,
            int colourC,
            int colourD,
            int shadeA,
            int shadeB,
            int shadeC,
            int shadeD,
            int texture,
            int priority,
            int colour,
            int shadow,
            int flags) {
        if (shape == 0) {
            FrameHeader shapeA = new FrameHeader(colourA, colourB, colourC, colourD, -1, texture, false, colour);
            for (int shapeB = level; shapeB >= 0; --shapeB) {
                if (tiles[shapeB][x][y] == null)
                    tiles[shapeB][x][y] = new PathNode(shapeB, x, y);
            }

            tiles[level][x][y].plainTile = shapeA;
            return;
        }
        if (shape == 1) {
            // True only when all four corner heights are equal; this value is passed into the
            // FrameHeader.
            boolean shapeA = heightA == heightB && heightA == heightC && heightA == heightD;
            FrameHeader shapeB = new FrameHeader(shadeA, shadeB, shadeC, shadeD, rotation, priority, shapeA,
                    colour);
            for (int shape1 = level; shape1 >= 0; --shape1) {
                if (tiles[shape1][x][y] == null)
                    tiles[shape1][x][y] = new PathNode(shape1, x, y);
            }

            tiles[level][x][y].plainTile = shapeB;
            return;
        }
        Stream shape2 = new Stream(y, shadeA, colourD, heightC,
                rotation, shadeC, colourFlags, colourA,
                texture, colourC, heightD, heightB, heightA,
                shape, shadeD, shadeB, colourB, x,
                priority, colour, shadow, flags);
        for (int decider = level; decider >= 0; --decider) {
            if (tiles[decider][x][y] == null)
                tiles[decider][x][y] = new PathNode(decider, x, y);
        }

        tiles[level][x][y].shapedTile = shape2;
    }

    /**
     * Sets the tile's billboard with a main and a side model and their orientation bits; the call
     * is ignored only when both models are null. Nodes are created on this level and every lower
     * one.
     */
    public void addBillboard(
            int orientation,
            Texture model,
            int uid,
            int y,
            byte kind,
            int x,
            Texture side,
            int height,
            int sideOrientation,
            int level,
            int tag) {
        if (model == null && side == null)
            return;
        Billboard k2 = new Billboard();
        k2.uid = uid;
        k2.kind = kind;
        k2.x = x * 128 + 64;
        k2.z = y * 128 + 64;
        k2.y = height;
        k2.model = model;
        k2.side = side;
        k2.orientation = orientation;
        k2.sideOrientation = sideOrientation;
        k2.tag = tag;
        for (int l = level; l >= 0; --l) {
            if (tiles[l][x][y] == null)
                tiles[l][x][y] = new PathNode(l, x, y);
        }
        tiles[level][x][y].map = k2;
    }

    /**
     * Places a dynamic occluder over the inclusive tile rectangle minTileX..maxTileX by
     * minTileY..maxTileY, at world point (x, z) and height y. A null model counts as success;
     * otherwise the result is placeOccluder's.
     */
    public boolean addRectOccluder(
            int level,
            int z,
            Texture model,
            int rotation,
            int maxTileY,
            int x,
            int y,
            int minTileX,
            int maxTileX,
            int uid,
            int minTileY,
            int tag) {
        if (model != null && !placeOccluder(level, minTileX, minTileY, maxTileX - minTileX + 1,
                maxTileY - minTileY + 1, x, z, y, model, rotation, true, uid, (byte) 0, tag))
            return false;
        return true;
    }

    /**
     * Places a width by length occluder at the centre of its footprint: tileX 10 with width 2
     * gives world x 1280 + 128 = 1408. It is not recorded as dynamic, so clearTiles leaves it
     * linked. A null model counts as success.
     */
    public boolean addTexturedOccluder(
            int uid,
            byte kind,
            int y,
            int length,
            Texture model,
            int width,
            int level,
            int rotation,
            int tileY,
            int tileX,
            int tag) {
        if (model == null)
            return true;
        return placeOccluder(level, tileX, tileY, width, length, tileX * 128 + 64 * width,
                tileY * 128 + 64 * length, y, model, rotation, false, uid, kind, tag);
    }

    /**
     * Places an occluder whose footprint, in tiles, is the square of the given radius around (x,
     * z). For x 1000 and radius 64 the x range is 936 to 1064, which is tiles 7 to 8, width 2.
     * With dynamic set, the square grows by one tile on sides chosen by rotation, on a 0 to 2047
     * scale; rotation 1000 adds a tile on maxY only. The occluder is recorded as dynamic either
     * way.
     */
    public boolean addOccluder(
            int level,
            int rotation,
            int y,
            int uid,
            int z,
            int radius,
            int x,
            Texture model,
            boolean dynamic,
            int tag) {
        if (model == null)
            return true;
        int minX = x - radius;
        int minY = z - radius;
        int maxX = x + radius;
        int maxY = z + radius;
        if (dynamic) {
            if (rotation > 640 && rotation < 1408)
                maxY += 128;
            if (rotation > 1152 && rotation < 1920)
                maxX += 128;
            if (rotation > 1664 || rotation < 384)
                minY -= 128;
            if (rotation > 128 && rotation < 896)
                minX -= 128;
        }
        // Dividing after the adjustment keeps the 128-unit growth in whole tiles. Negative values
        // truncate toward zero, so -10 becomes tile 0.
        minX /= 128;
        minY /= 128;
        maxX /= 128;
        maxY /= 128;
        return placeOccluder(level, minX, minY, maxX - minX + 1, maxY - minY + 1, x, z, y, model, rotation, true,
                uid, (byte) 0, tag);
    }

    /**
     * Links one Occluder into every tile of its footprint on the given level. The first pass
     * checks the whole rectangle before anything changes: any tile off the map, or already holding
     * 5 occluders, makes it return false with no effect. The second pass creates missing nodes on
     * this and all lower levels. It then appends the occluder with its edge bits to each tile and
     * ORs those bits into the tile's edgeMask.
     */
    private boolean placeOccluder(
            int level,
            int startX,
            int startY,
            int width,
            int length,
            int x,
            int z,
            int y,
            Texture model,
            int rotation,
            boolean dynamic,
            int uid,
            byte kind,
            int tag) {
        for (int tx = startX; tx < startX + width; ++tx) {
            for (int ty = startY; ty < startY + length; ++ty) {
                if (tx < 0 || ty < 0 || tx >= tilesX || ty >= tilesY)
                    return false;
                PathNode tile = tiles[level][tx][ty];
                if (tile != null && tile.occluderCount >= 5)
                    return false;
            }

        }

        Occluder e = new Occluder();
        e.uid = uid;
        e.kind = kind;
        e.level = level;
        e.x = x;
        e.z = z;
        e.y = y;
        e.model = model;
        e.rotation = rotation;
        e.minTileX = startX;
        e.minTileY = startY;
        e.tag = tag;
        e.maxTileX = startX + width - 1;
        e.maxTileY = startY + length - 1;
        for (int tx = startX; tx < startX + width; ++tx) {
            for (int ty = startY; ty < startY + length; ++ty) {
                // bit mask of the sides where the occluder continues into a neighbouring tile
                int edges = 0;
                // For a 2 by 1 occluder starting at x 5, tile 5 gets 4 (it continues to x + 1) and
                // tile 6 gets 1 (it continues to x - 1). Bit 8 means y - 1 and bit 2 means y + 1.
                if (tx > startX)
                    ++edges;
                if (tx < startX + width - 1)
                    edges += 4;
                if (ty > startY)
                    edges += 8;
                if (ty < startY + length - 1)
                    edges += 2;
                for (int l = level; l >= 0; --l) {
                    if (tiles[l][tx][ty] == null)
                        tiles[l][tx][ty] = new PathNode(l, tx, ty);
                }

                PathNode f = tiles[level][tx][ty];
                f.occluders[f.occluderCount] = e;
                f.occluderEdges[f.occluderCount] = edges;
                f.edgeMask |= edges;
                ++f.occluderCount;
            }

        }

        // Only dynamic occluders enter the list that clearTiles empties; the list has room for
        // 5000.
        if (dynamic) {
            occluders[occluderCount++] = e;
        }

        return true;
    }

    /**
     * Arms picking for the next renderScene at the screen point (clickX, clickY); the arguments
     * come y first. The hovered tile is reset to -1, so a render that hits nothing leaves it at
     * -1.
     */
    public void startPicking(int clickY, int clickX) {
        picking = true;
        pickX = clickX;
        pickY = clickY;
        hoveredTileX = -1;
        hoveredTileY = -1;
    }

    /**
     * Merges the vertex normals of a model covering width by height tiles at (x, y) with those of
     * billboards and occluders on nearby tiles, on this level and the one above. Each neighbour's
     * models are offset by their tile distance times 128, re-centred for both footprints. They are
     * also offset by the difference in average corner height between the two tiles. Faces shared
     * with same-level neighbours are hidden; those shared with the level above are only merged.
     */
    private void mergeNearbyNormals(
            int level,
            int width,
            int height,
            int x,
            int y,
            Model model) {
        boolean flag = true;
        int k = x;
        int l = x + width;
        int i1 = y - 1;
        int j1 = y + height;
        // Two iterations. The first is the model's level with flag true; the second is level + 1
        // with flag false and the column range widened one tile toward lower x. A level + 1 equal
        // to levels is skipped.
        for (int k1 = level; k1 <= level + 1; ++k1) {
            if (k1 == levels)
                continue;
            for (int l1 = k; l1 <= l; ++l1) {
                if (l1 < 0 || l1 >= tilesX)
                    continue;
                for (int i2 = i1; i2 <= j1; ++i2) {
                    if (i2 < 0 || i2 >= tilesY)
                        continue;
                    // On the first level this skips the model's own footprint and the cell (x, y -
                    // 1). That leaves column x + width, row y + height, and row y - 1 from x + 1
                    // on. For a 1 by 1 model at (5, 5), the cells left are (6, 4), (6, 5), (6, 6)
                    // and (5, 6).
                    if (flag && l1 < l && i2 < j1 && (i2 >= y || l1 == x))
                        continue;
                    PathNode f = tiles[k1][l1][i2];
                    if (f == null)
                        continue;
                    // Height offset: the average of the neighbour tile's four corner heights minus
                    // that of the model's tile; corners (10, 10, 10, 10) against (0, 0, 0, 0) give
                    // 10.
                    int j2 = (tileHeights[k1][l1][i2] + tileHeights[k1][l1 + 1][i2]
                            + tileHeights[k1][l1][i2 + 1] + tileHeights[k1][l1 + 1][i2 + 1])
                            / 4
                            - (tileHeights[level][x][y] + tileHeights[level][x + 1][y]
                                    + tileHeights[level][x][y + 1] + tileHeights[level][x + 1][y + 1])
                                    / 4;
                    Billboard p = f.map;
                    if (p != null && p.model != null && ((Texture) p.model).vertexNormals != null)
                        mergeModelShades(model, (Model) p.model, (l1 - x) * 128 + (1 - width) * 64,
                                j2, (i2 - y) * 128 + (1 - height) * 64, flag);
                    if (p != null && p.side != null && ((Texture) p.side).vertexNormals != null)
                        mergeModelShades(model, (Model) p.side, (l1 - x) * 128 + (1 - width) * 64,
                                j2, (i2 - y) * 128 + (1 - height) * 64, flag);
                    // Occluder offsets use the occluder's own min corner and size; a 2 by 2
                    // occluder is therefore placed 64 units beyond its corner tile relative to a 1
                    // by 1 model.
                    for (int k2 = 0; k2 < f.occluderCount; ++k2) {
                        Occluder e = f.occluders[k2];
                        if (e != null && e.model != null && ((Texture) e.model).vertexNormals != null) {
                            int i3 = e.maxTileX - e.minTileX + 1;
                            int j3 = e.maxTileY - e.minTileY + 1;
                            mergeModelShades(model, (Model) e.model,
                                    (e.minTileX - x) * 128 + (i3 - width) * 64, j2,
                                    (e.minTileY - y) * 128 + (j3 - height) * 64, flag);
                        }
                    }

                }

            }

            flag = false;
            --k;
        }

    }

    /**
     * Merges a placement's normals with placements on the tiles at (x + 1, y), (x, y + 1), (x + 1,
     * y + 1) and (x + 1, y - 1), and hides shared faces. No tile's list holds the reverse offsets,
     * so each pair of adjacent tiles is merged once, when buildTileLighting reaches the first of
     * them.
     */
    private void mergePlacementNormals(
            int x,
            int level,
            Model model,
            int y) {
        PathNode f;
        if (x < tilesX - 1 && (f = tiles[level][x + 1][y]) != null && f.target != null
                && ((Texture) f.target.model).vertexNormals != null)
            mergeModelShades(model, (Model) f.target.model, 128, 0, 0, true);
        if (y < tilesY - 1 && (f = tiles[level][x][y + 1]) != null && f.target != null
                && ((Texture) f.target.model).vertexNormals != null)
            mergeModelShades(model, (Model) f.target.model, 0, 0, 128, true);
        if (x < tilesX - 1 && y < tilesY - 1 && (f = tiles[level][x + 1][y + 1]) != null && f.target != null
                && ((Texture) f.target.model).vertexNormals != null)
            mergeModelShades(model, (Model) f.target.model, 128, 0, 128, true);
        if (x < tilesX - 1 && y > 0 && (f = tiles[level][x + 1][y - 1]) != null && f.target != null
                && ((Texture) f.target.model).vertexNormals != null)
            mergeModelShades(model, (Model) f.target.model, 128, 0, -128, true);
    }

    /**
     * Unlinks every dynamic occluder from its tiles and empties the list; occluders placed without
     * the dynamic flag stay linked.
     */
    public void clearTiles() {
        for (int i = 0; i < occluderCount; ++i) {
            Occluder e = occluders[i];
            unlinkOccluder(e);
            occluders[i] = null;
        }

        occluderCount = 0;
    }

    /**
     * For each footprint tile, removes the first slot holding this occluder and shifts later slots
     * down, so entries 0 to occluderCount - 1 stay packed. edgeMask is then rebuilt from the
     * remaining slots, because an OR cannot be undone bit by bit when two occluders share a side.
     */
    private void unlinkOccluder(Occluder e) {
        for (int i = e.minTileX; i <= e.maxTileX; ++i) {
            for (int j = e.minTileY; j <= e.maxTileY; ++j) {
                PathNode f = tiles[e.level][i][j];
                if (f == null)
                    continue;
                for (int k = 0; k < f.occluderCount; ++k) {
                    if (f.occluders[k] != e)
                        continue;
                    f.occluderCount--;
                    for (int l = k; l < f.occluderCount; ++l) {
                        f.occluders[l] = f.occluders[l + 1];
                        f.occluderEdges[l] = f.occluderEdges[l + 1];
                    }

                    f.occluders[f.occluderCount] = null;
                    break;
                }

                f.edgeMask = 0;
                for (int i1 = 0; i1 < f.occluderCount; ++i1)
                    f.edgeMask |= f.occluderEdges[i1];

            }

        }
    }

    /**
     * Removes only an occluder whose uid has 2 in bits 29 and 30 and whose footprint starts at
     * this tile. A uid of 0x40000000 anchored at (x, y) qualifies; a call on another tile of its
     * footprint does nothing. Only the first match is unlinked.
     */
    public void removeOccluder(int level, int x, int y) {
        PathNode f = tiles[level][x][y];
        if (f == null)
            return;
        for (int i1 = 0; i1 < f.occluderCount; ++i1) {
            Occluder e = f.occluders[i1];
            int type = e.uid >> 29 & 3;
            if (type == 2 && e.minTileX == x && e.minTileY == y) {
                unlinkOccluder(e);
                return;
            }
        }

    }

    public Occluder getOccluderAt(int x, int y, int level) {
        PathNode f = tiles[level][x][y];
        if (f == null)
            return null;
        for (int i2 = 0; i2 < f.occluderCount; ++i2) {
            Occluder e = f.occluders[i2];
            int type = e.uid >> 29 & 3;
            if (type == 2 && e.minTileX == x && e.minTileY == y)
                return e;
        }

        return null;
    }

    /**
     * Searches the tile's billboard, decal, placement and then its occluders, in that order, for
     * uid value. Returns the kind of the first match read as unsigned, so kind -56 gives 200.
     * Returns -1 when there is no node or no match. Overlays are not searched.
     */
    public int getKindByUid(int level, int x, int y, int value) {
        PathNode tile = tiles[level][x][y];
        if (tile == null) {
            return -1;
        } else if (tile.map != null && tile.map.uid == value) {
            return tile.map.kind & 0xff;
        } else if (tile.location != null && tile.location.uid == value) {
            return tile.location.kind & 0xff;
        } else if (tile.target != null && tile.target.uid == value) {
            return tile.target.kind & 0xff;
        } else {
            for (int i1 = 0; i1 < tile.occluderCount; ++i1) {
                if (tile.occluders[i1].uid == value)
                    return tile.occluders[i1].kind & 0xff;
            }

            return -1;
        }
    }

    /**
     * Same search order as getKindByUid, but matching tag instead of uid.
     */
    public int getKindByTag(int level, int x, int y, int tag) {
        PathNode tile = tiles[level][x][y];
        if (tile == null) {
            return -1;
        } else if (tile.map != null && tile.map.tag == tag) {
            return tile.map.kind & 0xff;
        } else if (tile.location != null && tile.location.tag == tag) {
            return tile.location.kind & 0xff;
        } else if (tile.target != null && tile.target.tag == tag) {
            return tile.target.kind & 0xff;
        } else {
            for (int j1 = 0; j1 < tile.occluderCount; ++j1) {
                if (tile.occluders[j1].tag == tag)
                    return tile.occluders[j1].kind & 0xff;
            }

            return -1;
        }
    }

    /**
     * Returns 0 when there is no node or no placement.
     */
    public int getPlacementUid(
            int level,
            int x,
            int y) {
        PathNode f = tiles[level][x][y];
        if (f == null || f.target == null)
            return 0;
        else
            return f.target.uid;
    }

    public int getPlacementTag(
            int level,
            int x,
            int y) {
        PathNode f = tiles[level][x][y];
        if (f == null || f.target == null)
            return 0;
        else
            return f.target.tag;
    }

    /**
     * Reads the billboard stored in the map field; 0 when there is none.
     */
    public int getWallUid(
            int level,
            int x,
            int y) {
        PathNode f = tiles[level][x][y];
        if (f == null || f.map == null)
            return 0;
        else
            return f.map.uid;
    }

    public int getWallTag(
            int level,
            int x,
            int y) {
        PathNode f = tiles[level][x][y];
        if (f == null || f.map == null)
            return 0;
        else
            return f.map.tag;
    }

    /**
     * Reads the decal stored in the location field; 0 when there is none.
     */
    public int getDecalUid(
            int level,
            int x,
            int y) {
        PathNode f = tiles[level][x][y];
        if (f == null || f.location == null)
            return 0;
        else
            return f.location.uid;
    }

    public int getDecalTag(
            int level,
            int x,
            int y) {
        PathNode f = tiles[level][x][y];
        if (f == null || f.location == null)
            return 0;
        else
            return f.location.tag;
    }

    /**
     * Same anchor rule as removeOccluder: only a type-2 occluder whose min corner is this tile is
     * found; 0 otherwise.
     */
    public int getOccluderTag(
            int level,
            int x,
            int y) {
        PathNode f = tiles[level][x][y];
        if (f == null)
            return 0;
        for (int i2 = 0; i2 < f.occluderCount; ++i2) {
            Occluder e = f.occluders[i2];
            int type = e.uid >> 29 & 3;
            if (type == 2 && e.minTileX == x && e.minTileY == y)
                return e.tag;
        }

        return 0;
    }

    public int getOccluderUid(int level, int x, int y) {
        PathNode f = tiles[level][x][y];
        if (f == null)
            return 0;
        for (int i2 = 0; i2 < f.occluderCount; ++i2) {
            Occluder e = f.occluders[i2];
            int type = e.uid >> 29 & 3;
            if (type == 2 && e.minTileX == x && e.minTileY == y)
                return e.uid;
        }

        return 0;
    }

    /**
     * Sets fCost on an existing node; renderScene marks a tile only when this value is at most its
     * plane argument. No node is created.
     */
    public void setTileMinPlane(int level, int x, int y, int value) {
        if (tiles[level][x][y] != null)
            tiles[level][x][y].fCost = value;
    }

    /**
     * Drops one level out of a tile column: levels 1 to 3 move down to 0 to 2, and level 3 is
     * emptied. Each moved node's level is decremented, as is the level of type-2 occluders
     * anchored at this tile. The old level-0 node becomes the parent of the new one. visitTile
     * draws that parent's surface (at level 0), billboard and occluders before the tile itself.
     */
    public void shiftTileStack(int y, int x) {
        PathNode f = tiles[0][x][y];
        for (int i1 = 0; i1 < 3; ++i1) {
            tiles[i1][x][y] = tiles[i1 + 1][x][y];
            PathNode f1 = tiles[i1][x][y];
            if (f1 != null) {
                --f1.level;
                for (int j1 = 0; j1 < f1.occluderCount; ++j1) {
                    Occluder e = f1.occluders[j1];
                    int type = e.uid >> 29 & 3;
                    if (type == 2 && e.minTileX == x && e.minTileY == y)
                        --e.level;
                }

            }
        }

        // A new level-0 node is made when level 1 was empty, so the parent link is kept.
        if (tiles[0][x][y] == null)
            tiles[0][x][y] = new PathNode(0, x, y);
        tiles[0][x][y].parent = f;
        tiles[3][x][y] = null;
    }

    /**
     * Lights every billboard, occluder and placement model that has vertex normals, using ambient
     * 100 and contrast 5500 >> 4 = 343 with the given light vector. Before each light call, the
     * model's vertexNormals receive the normals of matching vertices on nearby models.
     */
    public void buildTileLighting(
            int lightX,
            int lightY,
            int lightZ) {
        int ambient = 100;
        int contrast = 5500 >> 4;
        for (int level = 0; level < levels; ++level) {
            for (int x = 0; x < tilesX; ++x) {
                for (int y = 0; y < tilesY; ++y) {
                    PathNode f = tiles[level][x][y];
                    if (f == null)
                        continue;
                    Billboard wall = f.map;
                    if (wall != null && wall.model != null && ((Texture) wall.model).vertexNormals != null) {
                        mergeNearbyNormals(level, 1, 1, x, y, (Model) wall.model);
                        if (wall.side != null && ((Texture) wall.side).vertexNormals != null) {
                            mergeNearbyNormals(level, 1, 1, x, y, (Model) wall.side);
                            // The side is merged with the main model at zero offset without hiding
                            // faces, after both have taken their neighbours' normals. The side is
                            // lit before the main model.
                            mergeModelShades((Model) wall.model, (Model) wall.side, 0, 0, 0, false);
                            ((Model) wall.side).light(ambient, contrast, lightY, lightX, lightZ);
                        }
                        ((Model) wall.model).light(ambient, contrast, lightY, lightX, lightZ);
                    }
                    for (int i = 0; i < f.occluderCount; ++i) {
                        Occluder e = f.occluders[i];
                        if (e != null && e.model != null && ((Texture) e.model).vertexNormals != null) {
                            mergeNearbyNormals(level, e.maxTileX - e.minTileX + 1, e.maxTileY - e.minTileY + 1, x, y,
                                    (Model) e.model);
                            ((Model) e.model).light(ambient, contrast, lightY, lightX, lightZ);
                        }
                    }
                    // Placements are merged only with the forward neighbours chosen by
                    // mergePlacementNormals.
                    Placement placement = f.target;
                    if (placement != null && ((Texture) placement.model).vertexNormals != null) {
                        mergePlacementNormals(x, level, (Model) placement.model, y);
                        ((Model) placement.model).light(ambient, contrast, lightY, lightX, lightZ);
                    }
                }
            }
        }
    }

    // decides which of the queued walls can hide geometry from the current camera position
    private void buildWallQueues() {
        // Only the camera plane's queue is scanned. Each wall kept gets a test mode and slopes in
        // units of 1/256 per unit of distance, which let isPointOccluded widen the wall's bounds
        // with distance behind it.
        int count = queueSizes[cameraPlane];
        Wall[] walls = wallQueues[cameraPlane];
        wallQueueSize = 0;
        for (int idx = 0; idx < count; ++idx) {
            Wall wall = walls[idx];
            // A constant-x wall is kept when its column lies in the 51-tile window and at least
            // one tile of its z span is marked visible in the current slice.
            if (wall.wallType == 1) {
                int relX = wall.tileMinA - cameraTileX + 25;
                if (relX < 0 || relX > 50)
                    continue;
                int minY = wall.tileMinB - cameraTileY + 25;
                if (minY < 0)
                    minY = 0;
                int maxY = wall.tileMaxB - cameraTileY + 25;
                if (maxY > 50)
                    maxY = 50;
                boolean visible = false;
                while (minY <= maxY) {
                    if (visibleTiles[relX][minY++]) {
                        visible = true;
                        break;
                    }
                }
                if (!visible)
                    continue;
                // The camera must be more than 32 units from the plane. Mode 1 applies when the
                // camera has the larger x and mode 2 when it has the smaller, and dist is made
                // positive. For a wall at x 1280 and camera x 1536, dist is 256. A coordStartB 128
                // less than cameraY then gives zMinSlope (-128 << 8) / 256 = -128.
                int dist = cameraPixelX - wall.coordStartA;
                if (dist > 32) {
                    wall.testMode = 1;
                } else {
                    if (dist >= -32)
                        continue;
                    wall.testMode = 2;
                    dist = -dist;
                }
                wall.zMinSlope = (wall.coordStartB - cameraY << 8) / dist;
                wall.zMaxSlope = (wall.coordEndB - cameraY << 8) / dist;
                wall.yMinSlope = (wall.heightLow - cameraZ << 8) / dist;
                wall.yMaxSlope = (wall.heightHigh - cameraZ << 8) / dist;
                wallQueue[wallQueueSize++] = wall;
            } else if (wall.wallType == 2) {
                int relY = wall.tileMinB - cameraTileY + 25;
                if (relY < 0 || relY > 50)
                    continue;
                int minX = wall.tileMinA - cameraTileX + 25;
                if (minX < 0)
                    minX = 0;
                int maxX = wall.tileMaxA - cameraTileX + 25;
                if (maxX > 50)
                    maxX = 50;
                boolean visible = false;
                while (minX <= maxX) {
                    if (visibleTiles[minX++][relY]) {
                        visible = true;
                        break;
                    }
                }
                if (!visible)
                    continue;
                int dist = cameraY - wall.coordStartB;
                if (dist > 32) {
                    wall.testMode = 3;
                } else {
                    if (dist >= -32)
                        continue;
                    wall.testMode = 4;
                    dist = -dist;
                }
                wall.xMinSlope = (wall.coordStartA - cameraPixelX << 8) / dist;
                wall.xMaxSlope = (wall.coordEndA - cameraPixelX << 8) / dist;
                wall.yMinSlope = (wall.heightLow - cameraZ << 8) / dist;
                wall.yMaxSlope = (wall.heightHigh - cameraZ << 8) / dist;
                wallQueue[wallQueueSize++] = wall;
            } else {
                int dist;
                // A horizontal wall is used only when its height exceeds the camera height by more
                // than 128, and only if a visible tile lies within its tile rectangle; it takes
                // mode 5.
                if (wall.wallType != 4 || (dist = wall.heightLow - cameraZ) <= 128)
                    continue;
                int minY = wall.tileMinB - cameraTileY + 25;
                if (minY < 0)
                    minY = 0;
                int maxY = wall.tileMaxB - cameraTileY + 25;
                if (maxY > 50)
                    maxY = 50;
                if (minY > maxY)
                    continue;
                int minX = wall.tileMinA - cameraTileX + 25;
                if (minX < 0)
                    minX = 0;
                int maxX = wall.tileMaxA - cameraTileX + 25;
                if (maxX > 50)
                    maxX = 50;
                boolean visible = false;
                scan: for (int tx = minX; tx <= maxX; ++tx) {
                    for (int ty = minY; ty <= maxY; ++ty) {
                        if (visibleTiles[tx][ty]) {
                            visible = true;
                            break scan;
                        }
                    }
                }
                if (visible) {
                    wall.testMode = 5;
                    wall.xMinSlope = (wall.coordStartA - cameraPixelX << 8) / dist;
                    wall.xMaxSlope = (wall.coordEndA - cameraPixelX << 8) / dist;
                    wall.zMinSlope = (wall.coordStartB - cameraY << 8) / dist;
                    wall.zMaxSlope = (wall.coordEndB - cameraY << 8) / dist;
                    wallQueue[wallQueueSize++] = wall;
                }
            }
        }
    }

    // true when a queued wall lies between the camera and the given point
    private boolean isPointOccluded(int x, int y, int z) {
        // Walls are tried in queue order, and the first wall that covers the point returns true.
        for (int idx = 0; idx < wallQueueSize; ++idx) {
            Wall wall = wallQueue[idx];
            if (wall.testMode == 1) {
                // Mode 1 covers only points whose x is smaller than the wall's, the side away from
                // the camera. Continuing the wall at x 1280, a point at x 1024 has dist 256, so
                // minZ becomes coordStartB + (-128 * 256 >> 8) = coordStartB - 128, the edge
                // projected from the camera.
                int dist = wall.coordStartA - x;
                if (dist > 0) {
                    int minZ = wall.coordStartB + (wall.zMinSlope * dist >> 8);
                    int maxZ = wall.coordEndB + (wall.zMaxSlope * dist >> 8);
                    int minY = wall.heightLow + (wall.yMinSlope * dist >> 8);
                    int maxY = wall.heightHigh + (wall.yMaxSlope * dist >> 8);
                    if (z >= minZ && z <= maxZ && y >= minY && y <= maxY)
                        return true;
                }
            } else if (wall.testMode == 2) {
                // Mode 2 mirrors mode 1 for a camera with the smaller x; modes 3 and 4 do the same
                // along z.
                int dist = x - wall.coordStartA;
                if (dist > 0) {
                    int minZ = wall.coordStartB + (wall.zMinSlope * dist >> 8);
                    int maxZ = wall.coordEndB + (wall.zMaxSlope * dist >> 8);
                    int minY = wall.heightLow + (wall.yMinSlope * dist >> 8);
                    int maxY = wall.heightHigh + (wall.yMaxSlope * dist >> 8);
                    if (z >= minZ && z <= maxZ && y >= minY && y <= maxY)
                        return true;
                }
            } else if (wall.testMode == 3) {
                int dist = wall.coordStartB - z;
                if (dist > 0) {
                    int minX = wall.coordStartA + (wall.xMinSlope * dist >> 8);
                    int maxX = wall.coordEndA + (wall.xMaxSlope * dist >> 8);
                    int minY = wall.heightLow + (wall.yMinSlope * dist >> 8);
                    int maxY = wall.heightHigh + (wall.yMaxSlope * dist >> 8);
                    if (x >= minX && x <= maxX && y >= minY && y <= maxY)
                        return true;
                }
            } else if (wall.testMode == 4) {
                int dist = z - wall.coordStartB;
                if (dist > 0) {
                    int minX = wall.coordStartA + (wall.xMinSlope * dist >> 8);
                    int maxX = wall.coordEndA + (wall.xMaxSlope * dist >> 8);
                    int minY = wall.heightLow + (wall.yMinSlope * dist >> 8);
                    int maxY = wall.heightHigh + (wall.yMaxSlope * dist >> 8);
                    if (x >= minX && x <= maxX && y >= minY && y <= maxY)
                        return true;
                }
            } else {
                int dist;
                // Mode 5 covers points whose y exceeds the plane's height, within the plane's x
                // and z bounds projected by that difference.
                if (wall.testMode == 5 && (dist = y - wall.heightLow) > 0) {
                    int minX = wall.coordStartA + (wall.xMinSlope * dist >> 8);
                    int maxX = wall.coordEndA + (wall.xMaxSlope * dist >> 8);
                    int minZ = wall.coordStartB + (wall.zMinSlope * dist >> 8);
                    int maxZ = wall.coordEndB + (wall.zMaxSlope * dist >> 8);
                    if (x >= minX && x <= maxX && z >= minZ && z <= maxZ)
                        return true;
                }
            }
        }
        return false;
    }

    // true when all four corners of the tile are hidden; the result is cached per visibility stamp
    private boolean isTileOccluded(int level, int x, int y) {
        // Cache hit: an entry equal to the negated stamp was tested visible this frame, and one
        // equal to the stamp was tested hidden.
        int stamp = visibilityStampGrid[level][x][y];
        if (stamp == -visibilityStamp)
            return false;
        if (stamp == visibilityStamp)
            return true;
        // Tile origin in world units, x * 128.
        int worldX = x << 7;
        int worldY = y << 7;
        // Tests points 1 unit inside each corner, at that corner's height; all four must be
        // hidden, and the && chain stops at the first visible corner.
        if (isPointOccluded(worldX + 1, tileHeights[level][x][y], worldY + 1)
                && isPointOccluded(worldX + 128 - 1, tileHeights[level][x + 1][y], worldY + 1)
                && isPointOccluded(worldX + 128 - 1, tileHeights[level][x + 1][y + 1], worldY + 128 - 1)
                && isPointOccluded(worldX + 1, tileHeights[level][x][y + 1], worldY + 128 - 1)) {
            visibilityStampGrid[level][x][y] = visibilityStamp;
            return true;
        }
        visibilityStampGrid[level][x][y] = -visibilityStamp;
        return false;
    }

    /**
     * A billboard part is hidden only when its tile is hidden and its outline points are. Straight
     * orientations 1, 2, 4 and 8 test one tile edge at base, middle (above level 0 only) and top
     * heights: 1, 121 and 231 less than the tile's first corner height. Diagonal orientations 16
     * to 128 test the tile centre at peak height, 239 less, and one corner at top height.
     */
    private boolean isWallOccluded(int level, int x, int y, int orientation) {
        if (!isTileOccluded(level, x, y))
            return false;
        int worldX = x << 7;
        int worldY = y << 7;
        int base = tileHeights[level][x][y] - 1;
        int middle = base - 120;
        int top = base - 230;
        int peak = base - 238;
        if (orientation < 16) {
            if (orientation == 1) {
                // The base points of the edge at worldX are tested only when the camera has the
                // smaller x; otherwise only the higher points decide.
                if (worldX > cameraPixelX) {
                    if (!isPointOccluded(worldX, base, worldY))
                        return false;
                    if (!isPointOccluded(worldX, base, worldY + 128))
                        return false;
                }
                if (level > 0) {
                    if (!isPointOccluded(worldX, middle, worldY))
                        return false;
                    if (!isPointOccluded(worldX, middle, worldY + 128))
                        return false;
                }
                return isPointOccluded(worldX, top, worldY) && isPointOccluded(worldX, top, worldY + 128);
            }
            if (orientation == 2) {
                if (worldY < cameraY) {
                    if (!isPointOccluded(worldX, base, worldY + 128))
                        return false;
                    if (!isPointOccluded(worldX + 128, base, worldY + 128))
                        return false;
                }
                if (level > 0) {
                    if (!isPointOccluded(worldX, middle, worldY + 128))
                        return false;
                    if (!isPointOccluded(worldX + 128, middle, worldY + 128))
                        return false;
                }
                return isPointOccluded(worldX, top, worldY + 128)
                        && isPointOccluded(worldX + 128, top, worldY + 128);
            }
            if (orientation == 4) {
                if (worldX < cameraPixelX) {
                    if (!isPointOccluded(worldX + 128, base, worldY))
                        return false;
                    if (!isPointOccluded(worldX + 128, base, worldY + 128))
                        return false;
                }
                if (level > 0) {
                    if (!isPointOccluded(worldX + 128, middle, worldY))
                        return false;
                    if (!isPointOccluded(worldX + 128, middle, worldY + 128))
                        return false;
                }
                return isPointOccluded(worldX + 128, top, worldY)
                        && isPointOccluded(worldX + 128, top, worldY + 128);
            }
            if (orientation == 8) {
                if (worldY > cameraY) {
                    if (!isPointOccluded(worldX, base, worldY))
                        return false;
                    if (!isPointOccluded(worldX + 128, base, worldY))
                        return false;
                }
                if (level > 0) {
                    if (!isPointOccluded(worldX, middle, worldY))
                        return false;
                    if (!isPointOccluded(worldX + 128, middle, worldY))
                        return false;
                }
                return isPointOccluded(worldX, top, worldY) && isPointOccluded(worldX + 128, top, worldY);
            }
        }
        if (!isPointOccluded(worldX + 64, peak, worldY + 64))
            return false;
        if (orientation == 16)
            return isPointOccluded(worldX, top, worldY + 128);
        if (orientation == 32)
            return isPointOccluded(worldX + 128, top, worldY + 128);
        if (orientation == 64)
            return isPointOccluded(worldX + 128, top, worldY);
        if (orientation == 128)
            return isPointOccluded(worldX, top, worldY);
        System.out.println(AltTextCipher.decode(""));
        return true;
    }

    /**
     * Like isTileOccluded, but with height subtracted from every corner height; it runs only after
     * the plain tile test has passed.
     */
    private boolean isTileOccludedAt(int level, int x, int y, int height) {
        if (!isTileOccluded(level, x, y))
            return false;
        int worldX = x << 7;
        int worldY = y << 7;
        return isPointOccluded(worldX + 1, tileHeights[level][x][y] - height, worldY + 1)
                && isPointOccluded(worldX + 128 - 1, tileHeights[level][x + 1][y] - height, worldY + 1)
                && isPointOccluded(worldX + 128 - 1, tileHeights[level][x + 1][y + 1] - height, worldY + 128 - 1)
                && isPointOccluded(worldX + 1, tileHeights[level][x][y + 1] - height, worldY + 128 - 1);
    }

    /**
     * A single-tile area is tested like isTileOccludedAt. For larger areas, any footprint tile
     * already cached as visible this frame ends the test at once; tiles not yet tested do not.
     * Four points built from (minX << 7) + 1, (maxX << 7) - 1, (minY << 7) + 2 and (maxY << 7) - 1
     * are then tested, at the min corner's height less height.
     */
    private boolean isAreaOccluded(int level, int minX, int maxX, int minY, int maxY, int height) {
        if (minX == maxX && minY == maxY) {
            if (!isTileOccluded(level, minX, minY))
                return false;
            int worldX = minX << 7;
            int worldY = minY << 7;
            return isPointOccluded(worldX + 1, tileHeights[level][minX][minY] - height, worldY + 1)
                    && isPointOccluded(worldX + 128 - 1, tileHeights[level][minX + 1][minY] - height, worldY + 1)
                    && isPointOccluded(worldX + 128 - 1, tileHeights[level][minX + 1][minY + 1] - height,
                            worldY + 128 - 1)
                    && isPointOccluded(worldX + 1, tileHeights[level][minX][minY + 1] - height, worldY + 128 - 1);
        }
        for (int x = minX; x <= maxX; ++x) {
            for (int y = minY; y <= maxY; ++y) {
                if (visibilityStampGrid[level][x][y] == -visibilityStamp)
                    return false;
            }
        }
        int startX = (minX << 7) + 1;
        int startY = (minY << 7) + 2;
        int pointY = tileHeights[level][minX][minY] - height;
        if (!isPointOccluded(startX, pointY, startY))
            return false;
        int endX = (maxX << 7) - 1;
        if (!isPointOccluded(endX, pointY, startY))
            return false;
        int endY = (maxY << 7) - 1;
        return isPointOccluded(startX, pointY, endY) && isPointOccluded(endX, pointY, endY);
    }

    // point-in-triangle test for the screen position used to pick the hovered tile
    private boolean isPointInTriangle(int px, int py, int y1, int y2, int y3, int x1, int x2, int x3) {
        // Bounding-box rejection before the cross products.
        if (py < y1 && py < y2 && py < y3)
            return false;
        if (py > y1 && py > y2 && py > y3)
            return false;
        if (px < x1 && px < x2 && px < x3)
            return false;
        if (px > x1 && px > x2 && px > x3)
            return false;
        // Each product gives the point's side of one edge. All three must share a sign, and a zero
        // puts the point outside. For the triangle (0, 0), (10, 0), (0, 10) and the point (2, 2),
        // side1 is 20, side2 is 60 and side3 is 20, so the point is inside.
        int side1 = (py - y1) * (x2 - x1) - (px - x1) * (y2 - y1);
        int side3 = (py - y3) * (x1 - x3) - (px - x3) * (y1 - y3);
        int side2 = (py - y2) * (x3 - x2) - (px - x2) * (y3 - y2);
        return side1 * side2 > 0 && side2 * side3 > 0;
    }

    /**
     * Used only while buildScene fills the table, with the camera at the origin. It rotates by
     * yaw, then by pitch, accepts depths from 50 to 3500 and projects with a factor of 512. A
     * viewX of 100 at depth 1000 lands 51 pixels right of centre.
     */
    private static boolean isProjectedVisible(int y, int z, int x) {
        int viewX = z * sinYaw + x * cosYaw >> 16;
        int depth = z * cosYaw - x * sinYaw >> 16;
        int viewZ = y * sinPitch + depth * cosPitch >> 16;
        int viewY = y * cosPitch - depth * sinPitch >> 16;
        if (viewZ >= 50 && viewZ <= 3500) {
            int screenX = centerX + (viewX << 9) / viewZ;
            int screenY = centerY + (viewY << 9) / viewZ;
            return screenX >= clipMinX && screenX <= clipMaxX && screenY >= clipMinY && screenY <= clipMaxY;
        }
        return false;
    }

    /**
     * Finds vertices of first and second at the same position once first is shifted by the
     * offsets, and adds each one's altVertexNormals entry into the other's vertexNormals.
     * altVertexNormals is never written here, so a model always contributes its own normal,
     * however many merges it joins. Vertices whose alternate magnitude is zero are skipped. With
     * hideShared and at least 3 matches, faces whose three vertices all matched get render type -1
     * in both models.
     */
    private void mergeModelShades(Model first, Model second, int offsetX, int offsetY, int offsetZ,
            boolean hideShared) {
        try {
            mergeStamp++;
            int shared = 0;
            int[] secondX = second.verticesX;
            int secondCount = second.vertexCount;
            for (int v1 = 0; v1 < first.vertexCount; ++v1) {
                VertexNormal normal1 = first.vertexNormals[v1];
                VertexNormal alt1 = first.altVertexNormals[v1];
                if (alt1.magnitude == 0)
                    continue;
                int dy = first.verticesY[v1] - offsetY;
                // The bounding test checks only second's maxY on the height axis, then its x and z
                // ranges, before the per-vertex search.
                if (dy > second.maxY)
                    continue;
                int dx = first.verticesX[v1] - offsetX;
                if (dx < second.minX || dx > second.maxX)
                    continue;
                int dz = first.verticesZ[v1] - offsetZ;
                if (dz < second.minZ || dz > second.maxZ)
                    continue;
                for (int v2 = 0; v2 < secondCount; ++v2) {
                    VertexNormal normal2 = second.vertexNormals[v2];
                    VertexNormal alt2 = second.altVertexNormals[v2];
                    if (dx == secondX[v2] && dz == second.verticesZ[v2] && dy == second.verticesY[v2]
                            && alt2.magnitude != 0) {
                        normal1.x += alt2.x;
                        normal1.y += alt2.y;
                        normal1.z += alt2.z;
                        normal1.magnitude += alt2.magnitude;
                        normal2.x += alt1.x;
                        normal2.y += alt1.y;
                        normal2.z += alt1.z;
                        shared++;
                        normal2.magnitude += alt1.magnitude;
                        firstVertexStamps[v1] = mergeStamp;
                        secondVertexStamps[v2] = mergeStamp;
                    }
                }
            }
            if (shared >= 3 && hideShared) {
                for (int face = 0; face < first.faceCount; ++face) {
                    if (firstVertexStamps[first.faceA[face]] == mergeStamp
                            && firstVertexStamps[first.faceB[face]] == mergeStamp
                            && firstVertexStamps[first.faceC[face]] == mergeStamp)
                        first.faceRenderTypes[face] = -1;
                }
                for (int face = 0; face < second.faceCount; ++face) {
                    if (secondVertexStamps[second.faceA[face]] == mergeStamp
                            && secondVertexStamps[second.faceB[face]] == mergeStamp
                            && secondVertexStamps[second.faceC[face]] == mergeStamp)
                        second.faceRenderTypes[face] = -1;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a matched vertex index of 10000 or more, ends the merge
            // silently and keeps the changes made so far.
            return;
        }
    }

    /**
     * Processes tiles from the work list until it is empty. A tile stays open until it is finished
     * this frame, and closed until its first stage is drawn. With flag true, a closed tile waits
     * while the tile below it is still open. It also waits for a same-level neighbour farther from
     * the camera that is still open, unless an occluder spans into that neighbour and the
     * neighbour has already drawn its first stage.
     */
    private void visitTile(
            PathNode m,
            boolean flag) {
        renderState.push(m);
        nextTile: while ((m = (PathNode) renderState.take()) != null) {
            // A node finished earlier may still be in the work list; it is dropped here.
            if (!m.open) {
                continue;
            }
            int startX = m.x;
            int startY = m.y;
            int startZ = m.level;
            int renderLevel = m.renderLevel;
            PathNode[][] levelTiles = this.tiles[startZ];
            // First stage, done once per frame: the parent's content, the surface, billboard parts
            // in drawMask, the decal, and, when the surface was drawn, the placement and the
            // ground overlay.
            if (m.closed) {
                if (flag) {
                    if (startZ > 0) {
                        PathNode z2 = this.tiles[startZ - 1][startX][startY];
                        if (z2 != null && z2.open) {
                            continue;
                        }
                    }
                    // Neighbour tests are skipped at the window edge: startX > minTileX keeps x -
                    // 1 inside, and startX < maxTileX - 1 keeps x + 1 inside.
                    if (startX <= cameraTileX && startX > minTileX) {
                        PathNode z2 = levelTiles[startX - 1][startY];
                        if (z2 != null && z2.open && (z2.closed || (m.edgeMask & 0x1) == 0x0)) {
                            continue;
                        }
                    }
                    if (startX >= cameraTileX && startX < maxTileX - 1) {
                        PathNode z2 = levelTiles[startX + 1][startY];
                        if (z2 != null && z2.open && (z2.closed || (m.edgeMask & 0x4) == 0x0)) {
                            continue;
                        }
                    }
                    if (startY <= cameraTileY && startY > minTileY) {
                        PathNode z2 = levelTiles[startX][startY - 1];
                        if (z2 != null && z2.open && (z2.closed || (m.edgeMask & 0x8) == 0x0)) {
                            continue;
                        }
                    }
                    if (startY >= cameraTileY && startY < maxTileY - 1) {
                        PathNode z2 = levelTiles[startX][startY + 1];
                        if (z2 != null && z2.open && (z2.closed || (m.edgeMask & 0x2) == 0x0)) {
                            continue;
                        }
                    }
                } else {
                    // With flag false, the first closed tile taken skips the waits; every later
                    // closed tile in the same call obeys them.
                    flag = true;
                }
                // Clearing closed here means the first stage runs only once per frame for this
                // tile.
                m.closed = false;
                // The parent set by shiftTileStack is drawn first, using level-0 heights and
                // level-0 occlusion.
                if (m.parent != null) {
                    PathNode m2 = m.parent;
                    if (m2.plainTile != null) {
                        if (!isTileOccluded(0, startX, startY)) {
                            drawFaceBlock(m2.plainTile, 0, sinPitch, cosPitch, sinYaw, cosYaw, startX, startY);
                        }
                    } else if (m2.shapedTile != null && !isTileOccluded(0, startX, startY)) {
                        drawMacroBlock(startX, sinPitch, sinYaw, m2.shapedTile, cosPitch, startY, cosYaw);
                    }
                    Billboard k1 = m2.map;
                    if (k1 != null) {
                        k1.model.render(0, sinPitch, cosPitch, sinYaw, cosYaw, k1.x - cameraPixelX,
                                k1.y - cameraZ, k1.z - cameraY, k1.uid, k1.tag);
                    }
                    for (int j3 = 0; j3 < m2.occluderCount; ++j3) {
                        Occluder e = m2.occluders[j3];
                        if (e != null) {
                            e.model.render(e.rotation, sinPitch, cosPitch, sinYaw, cosYaw, e.x - cameraPixelX,
                                    e.y - cameraZ, e.z - cameraY, e.uid, e.tag);
                        }
                    }
                }
                // needsDraw stays false when the surface is missing or hidden, and then the
                // placement and the heightStep-0 overlay are skipped as well.
                boolean needsDraw = false;
                if (m.plainTile != null) {
                    if (!isTileOccluded(renderLevel, startX, startY)) {
                        needsDraw = true;
                        drawFaceBlock(m.plainTile, renderLevel, sinPitch, cosPitch, sinYaw, cosYaw, startX, startY);
                    }
                } else if (m.shapedTile != null && !isTileOccluded(renderLevel, startX, startY)) {
                    needsDraw = true;
                    drawMacroBlock(startX, sinPitch, sinYaw, m.shapedTile, cosPitch, startY, cosYaw);
                }
                // Example: a camera tile with equal x and greater y gives 1 + 6 = 7.
                int direction = 0;
                int drawMask = 0;
                Billboard k1 = m.map;
                Decal g = m.location;
                // Direction and masks are computed only when the tile has a billboard or a decal;
                // otherwise drawMask stays 0.
                if (k1 != null || g != null) {
                    if (cameraTileX == startX) {
                        direction += 1;
                    } else if (cameraTileX < startX) {
                        direction += 2;
                    }
                    if (cameraTileY == startY) {
                        direction += 3;
                    } else if (cameraTileY > startY) {
                        direction += 6;
                    }
                    drawMask = wallDirMaskG[direction];
                    m.mask = wallDirMaskB[direction];
                }
                // An orientation in wallDirMaskA for this direction defers the billboard. hCost
                // then holds the pattern bits (3, 6, 12 or 9), score holds the bits an occluder's
                // edges must match for the billboard to wait, and ticks holds the remaining bits,
                // which occluders check against this tile. hCost 0 means nothing is deferred.
                if (k1 != null) {
                    if ((k1.orientation & wallDirMaskA[direction]) != 0) {
                        if (k1.orientation == 16) {
                            m.hCost = 3;
                            m.score = wallDirMaskC[direction];
                            m.ticks = 3 - m.score;
                        } else if (k1.orientation == 32) {
                            m.hCost = 6;
                            m.score = wallDirMaskD[direction];
                            m.ticks = 6 - m.score;
                        } else if (k1.orientation == 64) {
                            m.hCost = 12;
                            m.score = wallDirMaskE[direction];
                            m.ticks = 12 - m.score;
                        } else {
                            m.hCost = 9;
                            m.score = wallDirMaskF[direction];
                            m.ticks = 9 - m.score;
                        }
                    } else {
                        m.hCost = 0;
                    }
                    // Parts whose orientation bits fall in drawMask are drawn in this stage unless
                    // the queued walls hide them.
                    if ((k1.orientation & drawMask) != 0
                            && !isWallOccluded(renderLevel, startX, startY, k1.orientation)) {
                        k1.model.render(0, sinPitch, cosPitch, sinYaw, cosYaw, k1.x - cameraPixelX,
                                k1.y - cameraZ, k1.z - cameraY, k1.uid, k1.tag);
                    }
                    if ((k1.sideOrientation & drawMask) != 0
                            && !isWallOccluded(renderLevel, startX, startY, k1.sideOrientation)) {
                        k1.side.render(0, sinPitch, cosPitch, sinYaw, cosYaw, k1.x - cameraPixelX,
                                k1.y - cameraZ, k1.z - cameraY, k1.uid, k1.tag);
                    }
                }
                // The decal is skipped when the tile is hidden at its model's heightOffset. Flag
                // bits 0x100 and 0x200 select copies turned by 256 and by 1280 (masked to 0..2047)
                // from orientation * 512. Each copy is chosen by comparing the camera offsets
                // along the two axes.
                if (g != null && !isTileOccludedAt(renderLevel, startX, startY, g.texture.heightOffset)) {
                    if ((g.flags & drawMask) != 0) {
                        g.texture.render(g.orientation, sinPitch, cosPitch, sinYaw, cosYaw, g.x - cameraPixelX,
                                g.y - cameraZ, g.z - cameraY, g.uid, g.tag);
                    } else if ((g.flags & 0x300) != 0) {
                        int k3 = g.x - cameraPixelX;
                        int k4 = g.y - cameraZ;
                        int j5 = g.z - cameraY;
                        int decalDir = g.orientation;
                        int distDiff;
                        if (decalDir == 1 || decalDir == 2)
                            distDiff = -k3;
                        else
                            distDiff = k3;
                        int wallDiff;
                        if (decalDir == 2 || decalDir == 3)
                            wallDiff = -j5;
                        else
                            wallDiff = j5;
                        if ((g.flags & 0x100) != 0 && wallDiff < distDiff) {
                            g.texture.render(decalDir * 512 + 256, sinPitch, cosPitch, sinYaw, cosYaw,
                                    k3 + wallOffsetsX[decalDir], k4, j5 + wallDirOffsetsY[decalDir], g.uid, g.tag);
                        }
                        if ((g.flags & 0x200) != 0 && wallDiff > distDiff) {
                            g.texture.render(decalDir * 512 + 1280 & 0x7ff, sinPitch, cosPitch, sinYaw, cosYaw,
                                    k3 + wallOffsetsZ[decalDir], k4, j5 + wallDirOffsetsW[decalDir], g.uid, g.tag);
                        }
                    }
                }
                if (needsDraw) {
                    Placement j3 = m.target;
                    if (j3 != null) {
                        j3.model.render(0, sinPitch, cosPitch, sinYaw, cosYaw, j3.x - cameraPixelX,
                                j3.height - cameraZ, j3.z - cameraY, j3.uid, j3.tag);
                    }
                    Overlay g2 = m.overlay;
                    if (g2 != null && g2.heightStep == 0) {
                        if (g2.modelTop != null) {
                            g2.modelTop.render(0, sinPitch, cosPitch, sinYaw, cosYaw, g2.x - cameraPixelX,
                                    g2.y - cameraZ, g2.z - cameraY, g2.uid, g2.tag);
                        }
                        if (g2.modelFront != null) {
                            g2.modelFront.render(0, sinPitch, cosPitch, sinYaw, cosYaw, g2.x - cameraPixelX,
                                    g2.y - cameraZ, g2.z - cameraY, g2.uid, g2.tag);
                        }
                        if (g2.modelBack != null) {
                            g2.modelBack.render(0, sinPitch, cosPitch, sinYaw, cosYaw, g2.x - cameraPixelX,
                                    g2.y - cameraZ, g2.z - cameraY, g2.uid, g2.tag);
                        }
                    }
                }
                // Occluder edge bits on the camera side push that neighbour now, so an occluder it
                // shares can be reached before the neighbour would otherwise be due.
                int edgeMask = m.edgeMask;
                if (edgeMask != 0) {
                    if (startX < cameraTileX && (edgeMask & 4) != 0) {
                        PathNode z3 = levelTiles[startX + 1][startY];
                        if (z3 != null && z3.open) {
                            renderState.push(z3);
                        }
                    }
                    if (startY < cameraTileY && (edgeMask & 2) != 0) {
                        PathNode z3 = levelTiles[startX][startY + 1];
                        if (z3 != null && z3.open) {
                            renderState.push(z3);
                        }
                    }
                    if (startX > cameraTileX && (edgeMask & 1) != 0) {
                        PathNode z3 = levelTiles[startX - 1][startY];
                        if (z3 != null && z3.open) {
                            renderState.push(z3);
                        }
                    }
                    if (startY > cameraTileY && (edgeMask & 8) != 0) {
                        PathNode z3 = levelTiles[startX][startY - 1];
                        if (z3 != null && z3.open) {
                            renderState.push(z3);
                        }
                    }
                }
            }
            // The deferred billboard is drawn once no occluder on this tile that is still undrawn
            // this frame has edge bits matching score. hCost then returns to 0, so the billboard
            // is drawn once.
            if (m.hCost != 0) {
                boolean unblocked = true;
                for (int occluder = 0; occluder < m.occluderCount; ++occluder) {
                    if (m.occluders[occluder].stamp != visibilityStamp
                            && (m.occluderEdges[occluder] & m.hCost) == m.score) {
                        unblocked = false;
                        break;
                    }
                }
                if (unblocked) {
                    Billboard x2 = m.map;
                    if (!isWallOccluded(renderLevel, startX, startY, x2.orientation)) {
                        x2.model.render(0, sinPitch, cosPitch, sinYaw, cosYaw, x2.x - cameraPixelX,
                                x2.y - cameraZ, x2.z - cameraY, x2.uid, x2.tag);
                    }
                    m.hCost = 0;
                }
            }
            // Occluders are drawn from this tile only when none of their footprint tiles is still
            // closed or holds a deferred billboard with a matching pattern. Any blocked occluder
            // keeps visited true, and the tile is left unfinished so that it is taken again later.
            if (m.visited) {
                try {
                    int count = m.occluderCount;
                    m.visited = false;
                    int pending = 0;
                    for (int i = 0; i < count; ++i) {
                        Occluder e = m.occluders[i];
                        if (e.stamp == visibilityStamp) {
                            continue;
                        }
                        boolean blocked = false;
                        scan: for (int j = e.minTileX; j <= e.maxTileX; ++j) {
                            for (int k = e.minTileY; k <= e.maxTileY; ++k) {
                                PathNode tile3 = levelTiles[j][k];
                                if (tile3.closed) {
                                    m.visited = true;
                                    blocked = true;
                                    break scan;
                                }
                                if (tile3.hCost != 0) {
                                    int edges = 0;
                                    if (j > e.minTileX) {
                                        ++edges;
                                    }
                                    if (j < e.maxTileX) {
                                        edges += 4;
                                    }
                                    if (k > e.minTileY) {
                                        edges += 8;
                                    }
                                    if (k < e.maxTileY) {
                                        edges += 2;
                                    }
                                    if ((edges & tile3.hCost) == m.ticks) {
                                        m.visited = true;
                                        blocked = true;
                                        break scan;
                                    }
                                }
                            }
                        }
                        if (blocked) {
                            continue;
                        }
                        // sortKey is the larger x extent from the camera plus the larger y extent.
                        // Tiles x 10 to 11 and y 20 with the camera at (15, 18) give 5 + 2 = 7.
                        pendingOccluders[pending++] = e;
                        int distX = cameraTileX - e.minTileX;
                        int farX = e.maxTileX - cameraTileX;
                        if (farX > distX) {
                            distX = farX;
                        }
                        int distY = cameraTileY - e.minTileY;
                        int farY = e.maxTileY - cameraTileY;
                        if (farY > distY) {
                            e.sortKey = distX + farY;
                        } else {
                            e.sortKey = distX + distY;
                        }
                    }
                    // draw the pending occluders from the farthest to the nearest
                    while (pending > 0) {
                        // Each selection scans the pending list and takes the highest sortKey
                        // among occluders not yet stamped; a tie goes to the greater squared
                        // distance from the camera.
                        int best = -50;
                        int bestIndex = -1;
                        for (int l3 = 0; l3 < pending; ++l3) {
                            Occluder candidate = pendingOccluders[l3];
                            if (candidate.stamp != visibilityStamp) {
                                if (candidate.sortKey > best) {
                                    best = candidate.sortKey;
                                    bestIndex = l3;
                                } else if (candidate.sortKey == best) {
                                    int dx = candidate.x - cameraPixelX;
                                    int dz = candidate.z - cameraY;
                                    int bestDx = pendingOccluders[bestIndex].x - cameraPixelX;
                                    int bestDz = pendingOccluders[bestIndex].z - cameraY;
                                    if (dx * dx + dz * dz > bestDx * bestDx + bestDz * bestDz) {
                                        bestIndex = l3;
                                    }
                                }
                            }
                        }
                        if (bestIndex == -1) {
                            break;
                        }
                        Occluder e2 = pendingOccluders[bestIndex];
                        // Stamping before the draw marks the occluder done for this frame, so it
                        // is never selected again or drawn from another tile.
                        e2.stamp = visibilityStamp;
                        // The draw is skipped when the whole footprint is hidden at the model's
                        // heightOffset; either way the footprint tiles are pushed so they can
                        // continue.
                        if (!isAreaOccluded(renderLevel, e2.minTileX, e2.maxTileX, e2.minTileY,
                                e2.maxTileY, e2.model.heightOffset)) {
                            e2.model.render(e2.rotation, sinPitch, cosPitch, sinYaw, cosYaw, e2.x - cameraPixelX,
                                    e2.y - cameraZ, e2.z - cameraY, e2.uid, e2.tag);
                        }
                        // Tiles with a deferred billboard are always pushed; other tiles only when
                        // still open and not the current tile.
                        for (int u2 = e2.minTileX; u2 <= e2.maxTileX; ++u2) {
                            for (int p3 = e2.minTileY; p3 <= e2.maxTileY; ++p3) {
                                PathNode tile4 = levelTiles[u2][p3];
                                if (tile4.hCost != 0) {
                                    renderState.push(tile4);
                                } else if ((u2 != startX || p3 != startY) && tile4.open) {
                                    renderState.push(tile4);
                                }
                            }
                        }
                    }
                    if (m.visited) {
                        continue nextTile;
                    }
                } catch (Exception ex) {
                    // Any exception while gathering or drawing clears visited and lets the tile go
                    // on to the finishing stage.
                    m.visited = false;
                }
            }
            // Finishing stage: a tile waits while it has a deferred billboard or while a
            // same-level neighbour farther from the camera is still open.
            if (!m.open || m.hCost != 0) {
                continue;
            }
            PathNode tile2;
            if (startX <= cameraTileX && startX > minTileX && (tile2 = levelTiles[startX - 1][startY]) != null
                    && tile2.open) {
                continue;
            }
            if (startX >= cameraTileX && startX < maxTileX - 1 && (tile2 = levelTiles[startX + 1][startY]) != null
                    && tile2.open) {
                continue;
            }
            if (startY <= cameraTileY && startY > minTileY && (tile2 = levelTiles[startX][startY - 1]) != null
                    && tile2.open) {
                continue;
            }
            if (startY >= cameraTileY && startY < maxTileY - 1 && (tile2 = levelTiles[startX][startY + 1]) != null
                    && tile2.open) {
                continue;
            }
            // Finished: the tile is no longer open, and the frame's remaining count drops.
            m.open = false;
            --visibleTileCount;
            Overlay j6 = m.overlay;
            // A raised overlay is drawn only now, offset by heightStep from its stored height.
            if (j6 != null && j6.heightStep != 0) {
                if (j6.modelTop != null) {
                    j6.modelTop.render(0, sinPitch, cosPitch, sinYaw, cosYaw, j6.x - cameraPixelX,
                            j6.y - cameraZ - j6.heightStep, j6.z - cameraY, j6.uid, j6.tag);
                }
                if (j6.modelFront != null) {
                    j6.modelFront.render(0, sinPitch, cosPitch, sinYaw, cosYaw, j6.x - cameraPixelX,
                            j6.y - cameraZ - j6.heightStep, j6.z - cameraY, j6.uid, j6.tag);
                }
                if (j6.modelBack != null) {
                    j6.modelBack.render(0, sinPitch, cosPitch, sinYaw, cosYaw, j6.x - cameraPixelX,
                            j6.y - cameraZ - j6.heightStep, j6.z - cameraY, j6.uid, j6.tag);
                }
            }
            // m.mask, set from wallDirMaskB in the first stage, selects the decal and billboard
            // parts drawn last; 0 draws none here. The decal's 0x100 and 0x200 copies use the
            // opposite comparison from the first stage, and equal values count here.
            if (m.mask != 0) {
                Decal g2 = m.location;
                if (g2 != null && !isTileOccludedAt(renderLevel, startX, startY, g2.texture.heightOffset)) {
                    if ((g2.flags & m.mask) != 0) {
                        g2.texture.render(g2.orientation, sinPitch, cosPitch, sinYaw, cosYaw,
                                g2.x - cameraPixelX, g2.y - cameraZ, g2.z - cameraY, g2.uid, g2.tag);
                    } else if ((g2.flags & 0x300) != 0) {
                        int x3 = g2.x - cameraPixelX;
                        int y3 = g2.y - cameraZ;
                        int j7 = g2.z - cameraY;
                        int l5 = g2.orientation;
                        int i5;
                        if (l5 == 1 || l5 == 2) {
                            i5 = -x3;
                        } else {
                            i5 = x3;
                        }
                        int k6;
                        if (l5 == 2 || l5 == 3) {
                            k6 = -j7;
                        } else {
                            k6 = j7;
                        }
                        if ((g2.flags & 0x100) != 0 && k6 >= i5) {
                            g2.texture.render(l5 * 512 + 256, sinPitch, cosPitch, sinYaw, cosYaw,
                                    x3 + wallOffsetsX[l5], y3, j7 + wallDirOffsetsY[l5], g2.uid, g2.tag);
                        }
                        if ((g2.flags & 0x200) != 0 && k6 <= i5) {
                            g2.texture.render(l5 * 512 + 1280 & 0x7ff, sinPitch, cosPitch, sinYaw, cosYaw,
                                    x3 + wallOffsetsZ[l5], y3, j7 + wallDirOffsetsW[l5], g2.uid, g2.tag);
                        }
                    }
                }
                Billboard y4 = m.map;
                if (y4 != null) {
                    if ((y4.sideOrientation & m.mask) != 0
                            && !isWallOccluded(renderLevel, startX, startY, y4.sideOrientation)) {
                        y4.side.render(0, sinPitch, cosPitch, sinYaw, cosYaw, y4.x - cameraPixelX,
                                y4.y - cameraZ, y4.z - cameraY, y4.uid, y4.tag);
                    }
                    if ((y4.orientation & m.mask) != 0
                            && !isWallOccluded(renderLevel, startX, startY, y4.orientation)) {
                        y4.model.render(0, sinPitch, cosPitch, sinYaw, cosYaw, y4.x - cameraPixelX,
                                y4.y - cameraZ, y4.z - cameraY, y4.uid, y4.tag);
                    }
                }
            }
            // Next the tile above and the same-level neighbours nearer the camera are pushed, so
            // work moves upward and inward.
            if (startZ < levels - 1) {
                PathNode above = this.tiles[startZ + 1][startX][startY];
                if (above != null && above.open) {
                    renderState.push(above);
                }
            }
            if (startX < cameraTileX) {
                PathNode next = levelTiles[startX + 1][startY];
                if (next != null && next.open) {
                    renderState.push(next);
                }
            }
            if (startY < cameraTileY) {
                PathNode next = levelTiles[startX][startY + 1];
                if (next != null && next.open) {
                    renderState.push(next);
                }
            }
            if (startX > cameraTileX) {
                PathNode next = levelTiles[startX - 1][startY];
                if (next != null && next.open) {
                    renderState.push(next);
                }
            }
            if (startY > cameraTileY) {
                PathNode next = levelTiles[startX][startY - 1];
                if (next != null && next.open) {
                    renderState.push(next);
                }
            }
        }
    }

    /**
     * Draws one frame from the camera at world point (x, z) and height heightOffset, with pitch
     * and yaw in table units. For the visibilityMap slice, pitch must be 128 to 383 and yaw 0 to
     * 2047. Tiles are marked and then walked in two passes, and the method returns as soon as
     * every marked tile is finished.
     */
    public void renderScene(
            int x,
            int z,
            int yaw,
            int heightOffset,
            int plane,
            int pitch) {
        // Clamping keeps the camera on the map: x -5 becomes 0 and x 13400 becomes 13311.
        if (x < 0)
            x = 0;
        else if (x >= tilesX * 128)
            x = tilesX * 128 - 1;
        if (z < 0)
            z = 0;
        else if (z >= tilesY * 128)
            z = tilesY * 128 - 1;
        // A new stamp invalidates at once every visibilityStampGrid entry and occluder stamp from
        // earlier frames.
        ++visibilityStamp;
        sinPitch = Model.sinTable[pitch];
        cosPitch = Model.cosTable[pitch];
        sinYaw = Model.sinTable[yaw];
        cosYaw = Model.cosTable[yaw];
        // Pitch 200 uses step 2 and yaw 1000 uses step 15.
        visibleTiles = visibilityMap[(pitch - 128) / 32][yaw / 64];
        cameraPixelX = x;
        cameraZ = heightOffset;
        cameraY = z;
        cameraTileX = x / 128;
        cameraTileY = z / 128;
        cameraPlane = plane;
        minTileX = cameraTileX - 25;
        if (minTileX < 0)
            minTileX = 0;
        minTileY = cameraTileY - 25;
        if (minTileY < 0)
            minTileY = 0;
        maxTileX = cameraTileX + 25;
        if (maxTileX > tilesX)
            maxTileX = tilesX;
        maxTileY = cameraTileY + 25;
        if (maxTileY > tilesY)
            maxTileY = tilesY;
        // Walls are queued before any tile is walked, because every occlusion test below reads
        // them.
        buildWallQueues();
        visibleTileCount = 0;
        for (int lv = viewLevel; lv < levels; ++lv) {
            PathNode[][] tilesB = tiles[lv];
            for (int localX = minTileX; localX < maxTileX; ++localX) {
                for (int localY = minTileY; localY < maxTileY; ++localY) {
                    PathNode tile = tilesB[localX][localY];
                    // A tile is marked when its fCost is at most plane and either its offset is
                    // set in the slice or its level height minus heightOffset is at least 2000.
                    // Marked tiles start open and closed, and visited when they hold occluders.
                    // Unmarked tiles are cleared, including any deferred billboard.
                    if (tile != null)
                        if (tile.fCost <= plane
                                && (visibleTiles[localX - cameraTileX + 25][localY
                                        - cameraTileY + 25] ||
                                        tileHeights[lv][localX][localY] - heightOffset >= 2000)) {
                            tile.closed = true;
                            tile.open = true;
                            tile.visited = tile.occluderCount > 0;
                            visibleTileCount += 1;
                        } else {
                            tile.closed = false;
                            tile.open = false;
                            tile.hCost = 0;
                        }
                }

            }

        }

        // First pass, with the waiting rules on. Offsets run from -25 toward 0, so each step
        // visits up to four tiles mirrored about the camera, farthest first. With the camera at
        // tile (50, 50), the first step reads only (25, 25), because 75 lies outside the exclusive
        // window.
        for (int lv = viewLevel; lv < levels; ++lv) {
            PathNode[][] tilesB = tiles[lv];
            for (int distance = -25; distance <= 0; ++distance) {
                int endX = cameraTileX + distance;
                int startX = cameraTileX - distance;
                if (endX >= minTileX || startX < maxTileX) {
                    for (int a3 = -25; a3 <= 0; ++a3) {
                        int endY = cameraTileY + a3;
                        int startY = cameraTileY - a3;
                        if (endX >= minTileX) {
                            if (endY >= minTileY) {
                                PathNode tileB = tilesB[endX][endY];
                                if (tileB != null && tileB.closed)
                                    visitTile(tileB, true);
                            }
                            if (startY < maxTileY) {
                                PathNode tileB = tilesB[endX][startY];
                                if (tileB != null && tileB.closed)
                                    visitTile(tileB, true);
                            }
                        }
                        if (startX < maxTileX) {
                            if (endY >= minTileY) {
                                PathNode tileB = tilesB[startX][endY];
                                if (tileB != null && tileB.closed)
                                    visitTile(tileB, true);
                            }
                            if (startY < maxTileY) {
                                PathNode tileB = tilesB[startX][startY];
                                if (tileB != null && tileB.closed)
                                    visitTile(tileB, true);
                            }
                        }
                        // Stops as soon as every marked tile has been finished.
                        if (visibleTileCount == 0) {
                            picking = false;
                            return;
                        }
                    }

                }
            }

        }

        // Second pass in the same order with flag false, which forces forward tiles that are still
        // waiting on each other after the first pass.
        for (int lv = viewLevel; lv < levels; ++lv) {
            PathNode[][] tilesB = tiles[lv];
            for (int distance = -25; distance <= 0; ++distance) {
                int endX = cameraTileX + distance;
                int startX = cameraTileX - distance;
                if (endX >= minTileX || startX < maxTileX) {
                    for (int a3 = -25; a3 <= 0; ++a3) {
                        int endY = cameraTileY + a3;
                        int startY = cameraTileY - a3;
                        if (endX >= minTileX) {
                            if (endY >= minTileY) {
                                PathNode tileB = tilesB[endX][endY];
                                if (tileB != null && tileB.closed)
                                    visitTile(tileB, false);
                            }
                            if (startY < maxTileY) {
                                PathNode tileB = tilesB[endX][startY];
                                if (tileB != null && tileB.closed)
                                    visitTile(tileB, false);
                            }
                        }
                        if (startX < maxTileX) {
                            if (endY >= minTileY) {
                                PathNode tileB = tilesB[startX][endY];
                                if (tileB != null && tileB.closed)
                                    visitTile(tileB, false);
                            }
                            if (startY < maxTileY) {
                                PathNode tileB = tilesB[startX][startY];
                                if (tileB != null && tileB.closed)
                                    visitTile(tileB, false);
                            }
                        }
                        if (visibleTileCount == 0) {
                            picking = false;
                            return;
                        }
                    }

                }
            }

        }

        picking = false;
    }

    /**
     * Paints the tile's 4x4 minimap cell into pixels at offset, with a row stride of 512. A plain
     * tile fills all 16 pixels with minimapColour, or writes nothing when that colour is 0. A
     * shaped tile uses its shape's mask under its rotation. With a nonzero underlay every pixel is
     * written; otherwise only overlay cells are, and the rest are left untouched. A tile with no
     * node or no surface writes nothing.
     */
    public void fillTileColors(int[] pixels, int offset, int level, int x, int y) {
        PathNode tile = tiles[level][x][y];
        if (tile == null) {
            return;
        }
        FrameHeader plain = tile.plainTile;
        if (plain != null) {
            int colour = plain.minimapColour;
            if (colour == 0) {
                return;
            }
            for (int row = 0; row < 4; row++) {
                pixels[offset] = colour;
                pixels[offset + 1] = colour;
                pixels[offset + 2] = colour;
                pixels[offset + 3] = colour;
                offset += 512;
            }

            return;
        }
        Stream shaped = tile.shapedTile;
        if (shaped == null) {
            return;
        }
        // The Stream fields are read as shape, rotation, underlay and overlay colour; shape must
        // be 0 to 12 and rotation 0 to 3.
        int shape = shaped.modeIndex;
        int rotation = shaped.levelCode;
        int underlay = shaped.blockCount;
        int overlayColour = shaped.phaseCode;
        // Output cell k takes mask[cells[k]], so with rotation 1 the first pixel shows mask cell
        // 12.
        int[] mask = shapeMasks[shape];
        int[] cells = rotatedCells[rotation];
        int cell = 0;
        if (underlay != 0) {
            for (int row = 0; row < 4; row++) {
                pixels[offset] = mask[cells[cell++]] != 0 ? overlayColour : underlay;
                pixels[offset + 1] = mask[cells[cell++]] != 0 ? overlayColour : underlay;
                pixels[offset + 2] = mask[cells[cell++]] != 0 ? overlayColour : underlay;
                pixels[offset + 3] = mask[cells[cell++]] != 0 ? overlayColour : underlay;
                offset += 512;
            }

            return;
        }
        for (int row = 0; row < 4; row++) {
            if (mask[cells[cell++]] != 0) {
                pixels[offset] = overlayColour;
            }
            if (mask[cells[cell++]] != 0) {
                pixels[offset + 1] = overlayColour;
            }
            if (mask[cells[cell++]] != 0) {
                pixels[offset + 2] = overlayColour;
            }
            if (mask[cells[cell++]] != 0) {
                pixels[offset + 3] = overlayColour;
            }
            offset += 512;
        }
    }

    /**
     * Like fillTileColors, but with shading. A plain tile with texture 0 or below is handed to
     * fillTileColors, and a textured one with colour 0 writes nothing. A shaped tile is painted
     * from its mask, and then each nonzero pixel is rescaled by a brightness interpolated from
     * four corner values.
     */
    public final void fillTileBlend(
            int[] blendColours,
            int ptr,
            int plane,
            int tileX, int tileY) {
        PathNode tile = tiles[plane][tileX][tileY];
        if (tile == null)
            return;
        FrameHeader overlay = tile.plainTile;
        if (overlay != null) {
            int colour = overlay.minimapColour;
            int texture = overlay.texture;
            if (texture <= 0) {
                fillTileColors(blendColours, ptr, plane, tileX, tileY);
                return;
            }
            if (colour == 0) {
                return;
            }
            // When neither colourSW nor colourNE is 12345678, the low 7 bits of the four corner
            // values are interpolated across the cell. Each result is combined with the other bits
            // of colourNW and looked up in Rasterizer.textureLookup. Otherwise the cell is filled
            // with one flat colour.
            if (overlay.colourSW != 12345678 && overlay.colourNE != 12345678) {
                int midPx = overlay.colourNW & ~0x7f;
                int deltaX = overlay.colourNW & 0x7f;
                int deltaZ = overlay.colourNE & 0x7f;
                int deltaY = (overlay.colourSW & 0x7f) - deltaX;
                int deltaT = (overlay.colourSE & 0x7f) - deltaZ;
                // Scaling by 4 lets the column formulas take quarter steps in integers. With
                // colourNW and colourNE low bits of 40 and 80, the first row reads 40, 50, 60 and
                // 70. Each row then adds a quarter of the left and right corner differences.
                deltaX <<= 2;
                deltaZ <<= 2;
                for (int py = 0; py < 4; py++) {
                    blendColours[ptr] = Rasterizer.textureLookup[midPx | deltaX >> 2];
                    blendColours[ptr + 1] = Rasterizer.textureLookup[midPx | deltaX * 3 + deltaZ >> 4];
                    blendColours[ptr + 2] = Rasterizer.textureLookup[midPx | deltaX + deltaZ >> 3];
                    blendColours[ptr + 3] = Rasterizer.textureLookup[midPx | deltaX + deltaZ * 3 >> 4];
                    deltaX += deltaY;
                    ptr += 512;
                    deltaZ += deltaT;
                }

                return;
            }
            for (int row = 0; row < 4; row++) {
                blendColours[ptr] = colour;
                blendColours[ptr + 1] = colour;
                blendColours[ptr + 2] = colour;
                int last = ptr + 3;
                ptr += 512;
                blendColours[last] = colour;
            }

            return;
        }
        Stream flat = tile.shapedTile;
        if (flat == null) {
            return;
        }
        int shape = flat.modeIndex;
        int rotation = flat.levelCode;
        int underlay = flat.blockCount;
        int overlayColour = flat.phaseCode;
        int[] mask = shapeMasks[shape];
        int[] cells = rotatedCells[rotation];
        int pos = 0;
        // With a nonzero underlay every pixel gets a colour, and a mask value of 0 or less picks
        // the underlay.
        if (underlay != 0) {
            for (int row = 0; row < 4; row++) {
                blendColours[ptr] = mask[cells[pos++]] <= 0 ? underlay : overlayColour;
                blendColours[ptr + 1] = mask[cells[pos++]] <= 0 ? underlay : overlayColour;
                blendColours[ptr + 2] = mask[cells[pos++]] <= 0 ? underlay : overlayColour;
                blendColours[ptr + 3] = mask[cells[pos++]] <= 0 ? underlay : overlayColour;
                ptr += 512;
            }
        } else {
            for (int row = 0; row < 4; row++) {
                if (mask[cells[pos++]] != 0)
                    blendColours[ptr] = overlayColour;
                if (mask[cells[pos++]] != 0)
                    blendColours[ptr + 1] = overlayColour;
                if (mask[cells[pos++]] != 0)
                    blendColours[ptr + 2] = overlayColour;
                if (mask[cells[pos++]] != 0)
                    blendColours[ptr + 3] = overlayColour;
                ptr += 512;
            }
        }

        // Steps back four rows of 512 to revisit the same 16 pixels.
        ptr -= 2048;
        // In the first row, brightness is 4 times the interpolated corner value plus 127, capped
        // at 255; a corner value of 10 gives 167 for the first pixel.
        int deltaX = flat.sizeCode & 0x7f;
        int deltaZ = flat.depthHint & 0x7f;
        int deltaY = (flat.heightHint & 0x7f) - deltaX;
        int deltaT = (flat.widthHint & 0x7f) - deltaZ;
        deltaX <<= 3;
        deltaZ <<= 3;
        pos = 0;
        for (int row = 0; row < 4; row++) {
            int colour = mask[cells[pos++]] == 0 ? underlay : overlayColour;
            int brightness = (deltaX >> 1) + 127;
            if (brightness > 255)
                brightness = 255;
            // Pixels whose colour is 0 are left as they are. The multiply handles red with blue
            // and green on its own, so the channel products do not overlap; the shift by 8 then
            // scales each channel by brightness / 256.
            if (colour != 0)
                blendColours[ptr] = ((colour & 0xff00ff) * brightness & ~0xff00ff)
                        + ((colour & 0xff00) * brightness & 0xff0000) >> 8;
            colour = mask[cells[pos++]] == 0 ? underlay : overlayColour;
            brightness = (deltaX * 3 + deltaZ >> 3) + 127;
            if (brightness > 255)
                brightness = 255;
            if (colour != 0)
                blendColours[ptr + 1] = ((colour & 0xff00ff) * brightness & ~0xff00ff)
                        + ((colour & 0xff00) * brightness & 0xff0000) >> 8;
            colour = mask[cells[pos++]] == 0 ? underlay : overlayColour;
            brightness = (deltaX + deltaZ >> 2) + 127;
            if (brightness > 255)
                brightness = 255;
            if (colour != 0)
                blendColours[ptr + 2] = ((colour & 0xff00ff) * brightness & ~0xff00ff)
                        + ((colour & 0xff00) * brightness & 0xff0000) >> 8;
            colour = mask[cells[pos++]] == 0 ? underlay : overlayColour;
            brightness = (deltaX + deltaZ * 3 >> 3) + 127;
            if (brightness > 255)
                brightness = 255;
            if (colour != 0)
                blendColours[ptr + 3] = ((colour & 0xff00ff) * brightness & ~0xff00ff)
                        + ((colour & 0xff00) * brightness & 0xff0000) >> 8;
            deltaX += deltaY;
            ptr += 512;
            deltaZ += deltaT;
        }
    }

    /**
     * Draws a shaped tile from its Stream vertices and triangles. Each vertex is moved relative to
     * the camera, rotated by yaw and pitch, and projected with a factor of 512 about the
     * rasterizer centre. If any vertex has a depth under 50, the whole tile is dropped. Each
     * triangle facing the viewer is drawn textured, drawn with three vertex colours, or skipped
     * when its colourA is 12345678; in wireframe mode it is also outlined.
     */
    private void drawMacroBlock(
            int x,
            int pitchSin,
            int yawSin,
            Stream tile,
            int pitchCos,
            int z,
            int yawCos) {
        int vertexCount = tile.posX.length;
        for (int vertex = 0; vertex < vertexCount; vertex++) {
            int dx = tile.posX[vertex] - cameraPixelX;
            int dy = tile.posY[vertex] - cameraZ;
            int dz = tile.posZ[vertex] - cameraY;
            int rotX = dz * yawSin + dx * yawCos >> 16;
            int rotZ = dz * yawCos - dx * yawSin >> 16;
            int viewX = rotX;
            int viewY = dy * pitchCos - rotZ * pitchSin >> 16;
            int viewZ = dy * pitchSin + rotZ * pitchCos >> 16;
            if (viewZ < 50) {
                return;
            }
            // View-space coordinates are kept only when a texture needs them, or, in wireframe
            // mode, only the depth for the outlines.
            if (tile.extraFlagsA != null) {
                Stream.oneTable6[vertex] = viewX;
                Stream.twoTable6[vertex] = viewY;
                Stream.threeTable6[vertex] = viewZ;
            } else if (Rasterizer.isWireframe()) {
                Stream.threeTable6[vertex] = viewZ;
            }

            // Screen positions are stored by vertex index in the shared Stream tables, which the
            // triangle loop reads back.
            Stream.zeroes6[vertex] = Rasterizer.centerX + (viewX << 9) / viewZ;
            Stream.zeroTable6[vertex] = Rasterizer.centerY + (viewY << 9) / viewZ;
        }

        Rasterizer.rasterMode = 0;
        int triCount = tile.edgeIndexE.length;
        for (int tri = 0; tri < triCount; tri++) {
            int a = tile.edgeIndexE[tri];
            int b = tile.edgeIndexD[tri];
            int c = tile.edgeIndexA[tri];
            int ax = Stream.zeroes6[a];
            int bx = Stream.zeroes6[b];
            int cx = Stream.zeroes6[c];
            int ay = Stream.zeroTable6[a];
            int by = Stream.zeroTable6[b];
            int cy = Stream.zeroTable6[c];
            // Screen-space winding test: only triangles with positive signed area are drawn, so
            // back faces are culled.
            if ((ax - bx) * (cy - by) - (ay - by) * (cx - bx) > 0) {
                // clipped is set when any vertex x lies below 0 or beyond Rasterizer2.halfWidth.
                Rasterizer.clipped = ax < 0
                        || bx < 0
                        || cx < 0
                        || ax > Rasterizer2.halfWidth
                        || bx > Rasterizer2.halfWidth
                        || cx > Rasterizer2.halfWidth;
                // Each drawn triangle containing the pick point overwrites the hovered tile, so
                // the last one drawn wins.
                if (picking
                        && isPointInTriangle(pickX, pickY, ay, by, cy, ax, bx, cx)) {
                    hoveredTileX = x;
                    hoveredTileY = z;
                }
                if (tile.extraFlagsA != null && tile.extraFlagsA[tri] != -1) {
                    int texture = drawEnabled && tile.blockOffsetsB[tri] != -1 ? -1 : tile.extraFlagsA[tri];
                    // With allSameSize every triangle uses vertices 0, 1 and 3 as its texture
                    // frame; otherwise each triangle uses its own three vertices.
                    if (tile.allSameSize) {
                        Rasterizer.drawShadedTexturedTriangle(ay, by, cy, ax, bx, cx,
                                tile.colourA[tri], tile.colourB[tri], tile.colourC[tri],
                                Stream.oneTable6[0], Stream.oneTable6[1], Stream.oneTable6[3],
                                Stream.twoTable6[0], Stream.twoTable6[1], Stream.twoTable6[3],
                                Stream.threeTable6[0], Stream.threeTable6[1], Stream.threeTable6[3],
                                texture, tile.blockOffsetsB[tri], true, smoothShading, true);
                    } else {
                        Rasterizer.drawShadedTexturedTriangle(ay, by, cy, ax, bx, cx,
                                tile.colourA[tri], tile.colourB[tri], tile.colourC[tri],
                                Stream.oneTable6[a], Stream.oneTable6[b], Stream.oneTable6[c],
                                Stream.twoTable6[a], Stream.twoTable6[b], Stream.twoTable6[c],
                                Stream.threeTable6[a], Stream.threeTable6[b], Stream.threeTable6[c],
                                texture, tile.blockOffsetsB[tri], true, smoothShading, true);
                    }
                } else if (tile.colourA[tri] != 12345678) {
                    Rasterizer.drawTriangle(ay, by, cy, ax, bx, cx,
                            tile.colourA[tri], tile.colourB[tri], tile.colourC[tri]);
                }
                if (Rasterizer.isWireframe() && (tile.colourA[tri] != 12345678
                        || tile.extraFlagsA != null && tile.extraFlagsA[tri] != -1)) {
                    Rasterizer.drawTriangleOutline(ay, by, cy, ax, bx, cx,
                            Stream.threeTable6[a], Stream.threeTable6[b], Stream.threeTable6[c]);
                }
            }
        }
    }

    private int computeShade(int hsl, int shade) {
        shade = 127 - shade;
        shade = (shade * (hsl & 0x7f)) / 160;
        if (shade < 2) {
            shade = 2;
        } else if (shade > 126) {
            shade = 126;
        }
        return (hsl & 0xff80) + shade;
    }

    /**
     * Draws a plain tile as two triangles over its four corners. Corner 0 is at (x, z), 1 at x +
     * 1, 2 at x + 1 and z + 1, and 3 at z + 1, each at its level height relative to the camera. If
     * any corner has a depth under 50, the whole tile is dropped. Triangle (2, 3, 1) uses colours
     * NE, NW and SE, and triangle (0, 1, 3) uses SW, SE and NW. Each triangle is culled by winding
     * and tested for picking.
     */
    private void drawFaceBlock(
            FrameHeader tile,
            int level,
            int pitchSin,
            int pitchCos,
            int yawSin,
            int yawCos,
            int x,
            int z) {
        int x0 = (x << 7) - cameraPixelX;
        int z0 = (z << 7) - cameraY;
        int x1 = x0 + 128;
        int z1 = z0 + 128;
        int h0 = tileHeights[level][x][z] - cameraZ;
        int h1 = tileHeights[level][x + 1][z] - cameraZ;
        int h2 = tileHeights[level][x + 1][z + 1] - cameraZ;
        int h3 = tileHeights[level][x][z + 1] - cameraZ;

        // Same yaw-then-pitch rotation as drawMacroBlock; depth is the rotated horizontal distance
        // before pitch is applied.
        int viewX0 = z0 * yawSin + x0 * yawCos >> 16;
        int depth = z0 * yawCos - x0 * yawSin >> 16;
        int viewY0 = h0 * pitchCos - depth * pitchSin >> 16;
        int viewZ0 = h0 * pitchSin + depth * pitchCos >> 16;
        if (viewZ0 < 50) {
            return;
        }
        int viewX1 = z0 * yawSin + x1 * yawCos >> 16;
        depth = z0 * yawCos - x1 * yawSin >> 16;
        int viewY1 = h1 * pitchCos - depth * pitchSin >> 16;
        int viewZ1 = h1 * pitchSin + depth * pitchCos >> 16;
        if (viewZ1 < 50) {
            return;
        }
        int viewX2 = z1 * yawSin + x1 * yawCos >> 16;
        depth = z1 * yawCos - x1 * yawSin >> 16;
        int viewY2 = h2 * pitchCos - depth * pitchSin >> 16;
        int viewZ2 = h2 * pitchSin + depth * pitchCos >> 16;
        if (viewZ2 < 50) {
            return;
        }
        int viewX3 = z1 * yawSin + x0 * yawCos >> 16;
        depth = z1 * yawCos - x0 * yawSin >> 16;
        int viewY3 = h3 * pitchCos - depth * pitchSin >> 16;
        int viewZ3 = h3 * pitchSin + depth * pitchCos >> 16;
        if (viewZ3 < 50) {
            return;
        }
        // Projection example: a point at viewX 100 and depth 1000 lands 51 pixels from
        // Rasterizer.centerX.
        int sx0 = Rasterizer.centerX + (viewX0 << 9) / viewZ0;
        int sy0 = Rasterizer.centerY + (viewY0 << 9) / viewZ0;
        int sx1 = Rasterizer.centerX + (viewX1 << 9) / viewZ1;
        int sy1 = Rasterizer.centerY + (viewY1 << 9) / viewZ1;
        int sx2 = Rasterizer.centerX + (viewX2 << 9) / viewZ2;
        int sy2 = Rasterizer.centerY + (viewY2 << 9) / viewZ2;
        int sx3 = Rasterizer.centerX + (viewX3 << 9) / viewZ3;
        int sy3 = Rasterizer.centerY + (viewY3 << 9) / viewZ3;
        Rasterizer.rasterMode = 0;
        if ((sx2 - sx3) * (sy1 - sy3) - (sy2 - sy3) * (sx1 - sx3) > 0) {
            Rasterizer.clipped = sx2 < 0 || sx3 < 0 || sx1 < 0 || sx2 > Rasterizer2.halfWidth
                    || sx3 > Rasterizer2.halfWidth || sx1 > Rasterizer2.halfWidth;
            if (picking
                    && isPointInTriangle(pickX, pickY, sy2, sy3, sy1, sx2, sx3, sx1)) {
                hoveredTileX = x;
                hoveredTileY = z;
            }
            if (tile.texture != -1) {
                int texture = drawEnabled && tile.altTexture != -1 ? -1 : tile.texture;
                // With flat set, the first triangle uses corners 0, 1 and 3 as its texture frame,
                // the same frame as the second triangle; otherwise it uses its own corners 2, 3
                // and 1.
                if (tile.flat) {
                    Rasterizer.drawShadedTexturedTriangle(sy2, sy3, sy1, sx2, sx3, sx1, tile.colourNE, tile.colourNW,
                            tile.colourSE, viewX0, viewX1, viewX3, viewY0, viewY1, viewY3, viewZ0, viewZ1, viewZ3,
                            texture, tile.altTexture, true, smoothShading, true);
                } else {
                    Rasterizer.drawShadedTexturedTriangle(sy2, sy3, sy1, sx2, sx3, sx1, tile.colourNE, tile.colourNW,
                            tile.colourSE, viewX2, viewX3, viewX1, viewY2, viewY3, viewY1, viewZ2, viewZ3, viewZ1,
                            texture, tile.altTexture, true, smoothShading, true);
                }
            } else if (tile.colourNE != 12345678) {
                Rasterizer.drawTriangle(sy2, sy3, sy1, sx2, sx3, sx1, tile.colourNE, tile.colourNW, tile.colourSE);
            }
            if (Rasterizer.isWireframe() && (tile.texture != -1 || tile.colourNE != 12345678)) {
                Rasterizer.drawTriangleOutline(sy2, sy3, sy1, sx2, sx3, sx1, viewZ2, viewZ3, viewZ1);
            }
        }
        if ((sx0 - sx1) * (sy3 - sy1) - (sy0 - sy1) * (sx3 - sx1) > 0) {
            Rasterizer.clipped = sx0 < 0 || sx1 < 0 || sx3 < 0 || sx0 > Rasterizer2.halfWidth
                    || sx1 > Rasterizer2.halfWidth || sx3 > Rasterizer2.halfWidth;
            if (picking
                    && isPointInTriangle(pickX, pickY, sy0, sy1, sy3, sx0, sx1, sx3)) {
                hoveredTileX = x;
                hoveredTileY = z;
            }
            // An untextured second triangle is filled only when colourSW is not 12345678.
            if (tile.texture == -1) {
                if (tile.colourSW != 12345678)
                    Rasterizer.drawTriangle(sy0, sy1, sy3, sx0, sx1, sx3, tile.colourSW, tile.colourSE,
                            tile.colourNW);
            } else {
                int texture = drawEnabled && tile.altTexture != -1 ? -1 : tile.texture;
                Rasterizer.drawShadedTexturedTriangle(sy0, sy1, sy3, sx0, sx1, sx3, tile.colourSW,
                        tile.colourSE, tile.colourNW, viewX0, viewX1, viewX3, viewY0, viewY1, viewY3, viewZ0, viewZ1,
                        viewZ3, texture, tile.altTexture, true, smoothShading, true);
            }
            if (Rasterizer.isWireframe()) {
                Rasterizer.drawTriangleOutline(sy0, sy1, sy3, sx0, sx1, sx3, viewZ0, viewZ1, viewZ3);
            }
        }
    }
}
