/*
 * Renders a TerrainMap into a 128 by 128 frame bound to Rasterizer2 and checks pixel colours,
 * mouse picking, objects, walls, minimap pixels and tile lighting. bind runs before each test: it
 * binds the frame and a depth buffer, centres the view at (64, 64) and builds the scene. Each test
 * then adds tiles or objects and calls render from the fixed camera before reading the frame.
 * Colours are compared through Rasterizer.textureLookup, because the frame holds the looked-up
 * value of each colour index rather than the index itself.
 */
package app.terrain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static app.TestFiles.BLUE;
import static app.TestFiles.RED;
import static app.TestFiles.WHITE;
import static app.TestFiles.triangle;

import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.core.Game;
import app.core.Model;
import app.graphics.Rasterizer;
import app.graphics.Rasterizer2;

class TerrainMapTest {
    private static final int SIZE = 128;
    /** The camera stands on tile (52, 52), 600 above the ground, and looks along z, 45 degrees down. */
    private static final int CAMERA = 52 * 128 + 64;
    private static final int PITCH = 256;
    private final int[] frame = new int[SIZE * SIZE];
    /**
     * Heights indexed [4][105][105] and all zero, so the ground lies flat at 0 while the camera is
     * at -600.
     */
    private final TerrainMap map = new TerrainMap(new int[4][105][105]);

    @BeforeEach
    void bind() {
        new Game();
        // The frame and a float buffer of the same length become the render target, so pixel (x,
        // y) is frame[y * SIZE + x].
        Rasterizer2.bindBuffers(SIZE, SIZE, frame, new float[frame.length]);
        Rasterizer.centerX = SIZE / 2;
        Rasterizer.centerY = SIZE / 2;
        final int[] heights = new int[9];
        Arrays.fill(heights, 600);
        TerrainMap.buildScene(0, 0, SIZE, SIZE, heights);
    }

    private void plainTiles(final int colour) {
        // Covers tiles x 40 to 64 and y 52 to 69, which include the tile (52, 57) under the centre
        // and the farther rows.
        for (int x = 40; x < 65; x++) {
            for (int y = 52; y < 70; y++) {
                map.addBlockTile(0, x, y, 0, 0, 0, 0, 0, 0, 0, -1, colour, colour, colour, 0, 0, 0, 0, 0x00ff00, 0,
                        colour, 0, 0);
            }
        }
    }

    private void render() {
        map.renderScene(CAMERA, CAMERA, 0, -600, 0, PITCH);
    }

    private int centre() {
        return frame[SIZE / 2 * SIZE + SIZE / 2];
    }

    private boolean drawn(final int colour) {
        // Compares against the looked-up value of the colour index, which is what the frame holds.
        return Arrays.stream(frame).anyMatch(pixel -> pixel == Rasterizer.textureLookup[colour]);
    }

    private static Model model(final int colour, final int id) throws IOException {
        // Decodes a one-triangle model under id, then loads it back by that id.
        Model.decode(triangle(colour, -1), id);
        return Model.load(id);
    }

    @Test
    void tilesAreDrawnAndTheTileUnderTheMouseIsPicked() {
        plainTiles(RED);
        // Picking at the centre is started before render, and the hovered tile is read after it.
        map.startPicking(SIZE / 2, SIZE / 2);
        render();
        assertEquals(Rasterizer.textureLookup[RED], centre());
        // the ray through the centre meets the ground 600 ahead of the camera
        assertEquals(52, TerrainMap.hoveredTileX);
        // 6720 + 600 = 7320, and 7320 / 128 = 57, so the ray lands in tile 57 along y while x
        // stays 52.
        assertEquals(57, TerrainMap.hoveredTileY);
    }

    @Test
    void theTilesAtTheViewsLeftEdgeAreDrawn() {
        for (int x = 20; x < 85; x++) {
            for (int y = 20; y < 85; y++) {
                map.addBlockTile(0, x, y, 0, 0, 0, 0, 0, 0, 0, -1, RED, RED, RED, 0, 0, 0, 0, 0x00ff00, 0, RED, 0, 0);
            }
        }
        render();
        // every neighbour of a tile counts for its visibility, not only the row to its left
        assertEquals(Rasterizer.textureLookup[RED], frame[0]);
        assertEquals(Rasterizer.textureLookup[RED], frame[(SIZE - 1) * SIZE]);
    }

    @Test
    void anObjectIsDrawnAfterTheGroundItStandsOnUntilTheFrameIsCleared() throws IOException {
        plainTiles(RED);
        assertTrue(map.addOccluder(0, 0, 0, 0, CAMERA + 600, 64, CAMERA, model(BLUE, 40), true, 7));
        render();
        assertTrue(drawn(BLUE));

        // clearTiles drops the object but not the ground, as the red still drawn after it shows.
        map.clearTiles();
        Arrays.fill(frame, 0);
        render();
        assertFalse(drawn(BLUE));
        assertTrue(drawn(RED));
        // an object reaching past the map's edge is not added
        assertFalse(map.addOccluder(0, 0, 0, 0, 0, 64, 103 * 128 + 100, model(BLUE, 41), true, 0));
    }

    @Test
    void aWallHidesTheGroundBehindIt() {
        plainTiles(RED);
        render();
        // Row 10, near the top, shows far ground, which is red before any wall is added.
        assertEquals(Rasterizer.textureLookup[RED], frame[10 * SIZE + SIZE / 2]);

        // across the view, between the tile at the centre and the farther ones at the top
        TerrainMap.addWall(0, 40 * 128, 0, 65 * 128, 58 * 128, -2000, 58 * 128, 2);
        // The wall lies at 58 * 128, one tile past the centre's tile 57. The centre therefore
        // stays red, while row 10, farther off, is left at 0.
        Arrays.fill(frame, 0);
        render();
        assertEquals(Rasterizer.textureLookup[RED], centre());
        assertEquals(0, frame[10 * SIZE + SIZE / 2]);
    }

    @Test
    void aShapedTileDrawsItsOverlayHalfAndItsUnderlayHalf() {
        // shape 2: the half at the tile's first corner is overlay (the shades), the other half underlay
        map.addBlockTile(0, 52, 57, 2, 0, -1, 0, 0, 0, 0, WHITE, WHITE, WHITE, WHITE, BLUE, BLUE, BLUE, BLUE, 0, 0,
                0, -1, 0);
        render();
        // Tile (52, 57) is the one under the centre, and the centre pixel falls in its blue
        // overlay half.
        assertEquals(Rasterizer.textureLookup[BLUE], centre());
        assertTrue(drawn(WHITE));
    }

    @Test
    void minimapPixelsFollowTheTilesShapeAndRotation() {
        final int[] pixels = new int[512 * 4];
        // Shape 0 gives the whole 4 by 4 block the underlay colour 0x123456, so its corner pixels
        // 0 and 3 * 512 + 3 both hold it; rows are 512 apart.
        map.addBlockTile(0, 1, 1, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0x123456, 0, 0, 0, 0);
        map.fillTileColors(pixels, 0, 0, 1, 1);
        assertEquals(0x123456, pixels[0]);
        assertEquals(0x123456, pixels[3 * 512 + 3]);

        // shape 2 unturned: underlay at the top right, overlay down the left
        map.addBlockTile(0, 2, 2, 2, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x111111, 0x222222, 0, -1, 0);
        map.fillTileColors(pixels, 0, 0, 2, 2);
        // In the first row, pixel 0 takes the overlay 0x222222 and the other three take the
        // underlay 0x111111.
        assertArrayEquals(new int[] { 0x222222, 0x111111, 0x111111, 0x111111 }, Arrays.copyOf(pixels, 4));
        // turned once, the overlay covers the top row
        map.addBlockTile(0, 3, 3, 2, 1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x111111, 0x222222, 0, -1, 0);
        map.fillTileColors(pixels, 0, 0, 3, 3);
        assertArrayEquals(new int[] { 0x222222, 0x222222, 0x222222, 0x222222 }, Arrays.copyOf(pixels, 4));
        // no underlay colour: only the overlay is written
        Arrays.fill(pixels, 9);
        map.addBlockTile(0, 4, 4, 2, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x222222, 0, -1, 0);
        map.fillTileColors(pixels, 0, 0, 4, 4);
        // The underlay colour argument is 0 here, and the pixels still holding 9 show that the
        // underlay was not written.
        assertArrayEquals(new int[] { 0x222222, 9, 9, 9 }, Arrays.copyOf(pixels, 4));
        // nor, shaded, by the blend of the high detail minimap
        Arrays.fill(pixels, 9);
        map.fillTileBlend(pixels, 0, 0, 4, 4);
        assertArrayEquals(new int[] { 9, 9, 9 }, Arrays.copyOfRange(pixels, 1, 4));
        // Only pixel 0, the overlay one, is blended to a new value, which is neither the 9 it held
        // nor 0.
        assertTrue(pixels[0] != 9 && pixels[0] != 0);
    }

    @Test
    void aTileHoldsFiveObjectsAndFindsThePlacedOneByType() throws IOException {
        final Model model = model(BLUE, 42);
        for (int i = 0; i < 5; i++) {
            // Each uid holds i in bits 29 and up, and each tag is 100 + i.
            assertTrue(map.addTexturedOccluder(i << 29, (byte) 0, 0, 1, model, 1, 0, 0, 10, 10, 100 + i));
        }
        // A sixth object on the same tile is refused, so a tile takes five.
        assertFalse(map.addTexturedOccluder(2 << 29, (byte) 0, 0, 1, model, 1, 0, 0, 10, 10, 105));
        // Among the five objects on tile (10, 10), the lookups find the one whose uid is 2 << 29,
        // so the tag read is 102.
        assertSame(model, map.getOccluderAt(10, 10, 0).model);
        // the type is in the uid, not the tag
        assertEquals(102, map.getOccluderTag(0, 10, 10));
        // After removal no object is found, and the tag reads 0.
        map.removeOccluder(0, 10, 10);
        assertNull(map.getOccluderAt(10, 10, 0));
        assertEquals(0, map.getOccluderTag(0, 10, 10));
    }

    @Test
    void groundDecorationsAreLitUpToTheMapsLastTile() throws IOException {
        final Model edge = model(WHITE, 43);
        final Model inner = model(WHITE, 44);
        edge.light(0, 1024, 0, 0, -100, false, false);
        inner.light(0, 1024, 0, 0, -100, false, false);
        map.addPlacement(0, 0, 103, edge, (byte) 0, 1, 103, 0);
        map.addPlacement(0, 0, 103, inner, (byte) 0, 2, 102, 0);
        // Each model was lit once above. After buildTileLighting both have vertexNormals null, the
        // edge one at 103 as well as the inner one at 102.
        map.buildTileLighting(-50, -10, -50);
        assertNull(edge.vertexNormals);
        assertNull(inner.vertexNormals);
    }
}
