package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static app.TestFiles.BLUE;
import static app.TestFiles.WHITE;
import static app.TestFiles.bytes;
import static app.TestFiles.triangle;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.action.GameAction;
import app.codec.NpcDefinition;
import app.codec.ObjectDef;
import app.codec.NpcDefinitionTest;
import app.codec.ObjectDefTest;
import app.archive.Archive;
import app.archive.Archives;
import app.config.DataLoader;
import app.config.GameConfig;
import app.config.Session;
import app.graphics.BitmapFont2;
import app.graphics.Sprite;
import app.scene.EmitterPreset;
import app.graphics.Rasterizer;
import app.graphics.Rasterizer2;
import app.terrain.TerrainMap;
import app.text.LayoutBuilder;
import app.text.LocDef;
import particle.ParticleSystem;

/**
 * Scene tests on a map the tests write themselves; the frame and the world share static buffers,
 * so each test binds its own Game first.
 */
class SceneTest {
    /** The origin whose map file the tests store, and the tile blocked in it. */
    private static final int ORIGIN_X = 7;
    private static final int ORIGIN_Y = 9;
    private static final int BLOCKED = 20;
    /** The colour of the ground, and of object 0's model. */
    static final int GROUND = BLUE;
    private static final int OBJECT = WHITE;

    /**
     * A map file whose ground is of the colour GROUND on level 0 and none
     * above, with one blocked tile, holding the occlusion planes (level, type,
     * startX, startZ, endX, endZ, top, bottom) and the objects (id, type,
     * rotation, level, x, y) given.
     */
    static byte[] map(final int[][] planes, final int[]... objects) throws IOException {
        // The tiles come level by level, x outer and y inner, each as five shorts and one byte: 4
        // * 104 * 104 * 11 = 475904 bytes before the objects.
        return bytes(out -> {
            for (int level = 0; level < 4; level++) {
                for (int x = 0; x < 104; x++) {
                    for (int y = 0; y < 104; y++) {
                        out.writeShort(0);
                        out.writeShort(0);
                        out.writeShort(level == 0 ? GROUND : 0);
                        out.writeShort(0);
                        out.writeShort(-1);
                        // The tile is flagged on every level, though only level 0's collision is
                        // checked.
                        out.writeByte(x == BLOCKED && y == BLOCKED ? 1 : 0);
                    }
                }
            }
            // Each object is an id as a short, then type, rotation, level, x and y as bytes, so
            // those five must fit in a byte.
            out.writeShort(objects.length);
            for (int[] object : objects) {
                out.writeShort(object[0]);
                for (int i = 1; i < 6; i++) {
                    out.writeByte(object[i]);
                }
            }
            out.writeShort(planes.length);
            for (int[] plane : planes) {
                // Level and type go out as single bytes; the six coordinates as shorts, so 65 *
                // 128 = 8320 and -2000 both fit.
                out.write(new byte[] { (byte) plane[0], (byte) plane[1] });
                for (int i = 2; i < 8; i++) {
                    out.writeShort(plane[i]);
                }
            }
        });
    }

    /**
     * A Game with object 0 (a model of the colour OBJECT for type 10 only: its walls have no
     * model) and NPC 0 loaded, and the map file of the origin in its stores.
     */
    private static Game game(final int key, final int[]... objects) throws IOException {
        ObjectDefTest.load(1, 1, 1, (byte) 245, 10, 0);
        // the models built for object 0 by other tests are kept
        ObjectDef.largeModelCache.clear();
        ObjectDef.modelCache.clear();
        final Game game = NpcDefinitionTest.load(GameAction.PRIMARY);
        final byte[] model = triangle(OBJECT, -1);
        game.archives[0].load(model.length, model, 501);
        final byte[] file = map(new int[0][], objects);
        // The same x << 16 | y key the tests pass to setOffset, so this store holds the origin's
        // map.
        game.archives[DataLoader.MAPS].load(file.length, file, key);
        return game;
    }

    /** Puts the local player, drawn as NPC 0 when loaded, on the tile, the camera behind it. */
    private static LocDef player(final Game game, final int x, final int y, final boolean loaded) {
        game.localPlayer = new LocDef();
        game.localPlayer.npcDefinition = NpcDefinition.getDefinition(0);
        game.localPlayer.loaded = loaded;
        game.localPlayer.moveTo(x, y, true);
        // In other states moveCamera flies along its motion path instead, as the test of the time
        // before the game shows.
        game.gameState = 3;
        game.moveCamera();
        return game.localPlayer;
    }

    private static int pixel(final Game game) {
        // The pixel at the point the last projectToScreen gave.
        return Rasterizer2.pixels[game.screenY * game.width + game.screenX];
    }

    private static boolean drawn(final int colour) {
        // The frame holds colours after the texture lookup, so the raw colour is looked up first.
        return Arrays.stream(Rasterizer2.pixels).anyMatch(pixel -> pixel == Rasterizer.textureLookup[colour]);
    }

    /** A click on the screen; off a tile's centre, which lies on the edge of its two halves, picking neither. */
    private static void click(final Game game, final int x, final int y) {
        game.mousePressed(new MouseEvent(game, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
        // The press is only queued; takeClick makes it this tick's click.
        game.takeClick();
    }

    @Test
    void theOriginsMapFileBuildsItsSceneObjectsAndCollision() throws IOException {
        final Game game = game(ORIGIN_X << 16 | ORIGIN_Y);
        // a plane across the view, between the tile at the centre and the farther ones at the top
        final byte[] file = map(new int[][] { { 0, 2, 40 * 128, 58 * 128, 65 * 128, 58 * 128, -2000, 0 } },
                new int[] { 0, 10, 0, 0, 52, 54 }, new int[] { 0, 0, 1, 0, 30, 30 });
        game.archives[DataLoader.MAPS].load(file.length, file, ORIGIN_X << 16 | ORIGIN_Y);
        game.setOffset(ORIGIN_X, ORIGIN_Y);
        final TerrainMap scene = game.scene;
        assertNotNull(scene);
        // the object stands on its tile with its model, and blocks it
        assertEquals(2, scene.getOccluderAt(52, 54, 0).uid >> 29);
        assertEquals(OBJECT, ((Model) scene.getOccluderAt(52, 54, 0).model).faceColors[0]);
        assertEquals(0x100 | 0x20000, game.collision[0].flags[52][54]);
        // the wall sets its side on its tile and the other side on the next
        assertEquals(2 | 2 << 9, game.collision[0].flags[30][30]);
        assertEquals(32 | 32 << 9, game.collision[0].flags[30][31]);
        assertEquals(0x200000, game.collision[0].flags[BLOCKED][BLOCKED]);

        // the ground and the object are drawn from the camera; the tile at the centre projects back there
        player(game, 52, 52, false);
        // This click sets the hovered tile that is projected back below.
        click(game, game.width / 2, game.height / 2);
        game.drawFrame();
        assertEquals(Rasterizer.textureLookup[GROUND], Rasterizer2.pixels[game.height / 2 * game.width + game.width / 2]);
        // Tiles beyond the plane are not drawn, so the top of the view keeps 0.
        assertEquals(0, Rasterizer2.pixels[10 * game.width + game.width / 2]);
        // A point 8 units left of and 8 above the object's tile centre falls on its model rather
        // than the ground.
        game.projectToScreen(52 * 128 + 56, -8, 54 * 128 + 64);
        assertNotEquals(Rasterizer.textureLookup[GROUND], pixel(game));
        game.projectToScreen(TerrainMap.hoveredTileX * 128 + 64, 0, TerrainMap.hoveredTileY * 128 + 64);
        // Within 20 pixels, since the clicked point is inside the tile, not at its centre.
        assertTrue(Math.abs(game.screenX - game.width / 2) < 20 && Math.abs(game.screenY - game.height / 2) < 20);

        // the minimap holds the tiles' colours, the first row at the bottom
        assertEquals(Rasterizer.textureLookup[GROUND], game.minimap.pixels[(103 - 5) * 4 * 512 + 3 * 4]);
        game.settings.display.lowDetail = true;
        game.reloadMap();
        // Row 412 = (103 - 0) * 4 and column 415 = 103 * 4 + 3 lie in the corner tile; row 416 is
        // past the map's 104 rows and stays 0.
        assertEquals(Rasterizer.textureLookup[GROUND], game.minimap.pixels[412 * 512 + 415]);
        assertEquals(0, game.minimap.pixels[416 * 512]);

        // no file, no scene, and its collision is gone
        game.setOffset(1, 1);
        assertNull(game.scene);
        assertEquals(0x1000000, game.collision[0].flags[52][54]);
    }

    @Test
    void beforeTheGameTheCameraFliesAlongMotionAndTheSceneIsBuiltAtItsEnd() throws IOException {
        // The fly-through ends at region (401, 424), so the map is stored under that key.
        final Game game = game(401 << 16 | 424);
        game.moveCamera();
        final int x = game.motionX;
        game.moveCamera();
        assertNotEquals(x, game.motionX);
        assertTrue(game.motionAngleY >= 128 && game.motionAngleY <= 383);
        int ticks = 2;
        // Bounded at 2000 ticks so a scene that is never built fails the test rather than hanging
        // it.
        while (game.scene == null && ticks < 2000) {
            game.moveCamera();
            ticks++;
        }
        assertTrue(ticks > 1000);
        assertEquals(401, game.offsetX);
        game.drawFrame();
        assertTrue(drawn(GROUND));
    }

    @Test
    void aClickOnATileWalksThePlayerRoundAWall() throws IOException {
        // walls on the north of (50..54, 53), and around (56, 56)
        final Game game = game(ORIGIN_X << 16 | ORIGIN_Y, new int[] { 0, 0, 1, 0, 50, 53 },
                new int[] { 0, 0, 1, 0, 51, 53 }, new int[] { 0, 0, 1, 0, 52, 53 }, new int[] { 0, 0, 1, 0, 53, 53 },
                new int[] { 0, 0, 1, 0, 54, 53 }, new int[] { 0, 0, 0, 0, 56, 56 }, new int[] { 0, 0, 1, 0, 56, 56 },
                new int[] { 0, 0, 2, 0, 56, 56 }, new int[] { 0, 0, 3, 0, 56, 56 });
        game.setOffset(ORIGIN_X, ORIGIN_Y);
        final LocDef player = player(game, 52, 52, false);

        // the tile walled in is not walked to; the frame before sets the view's centre
        game.drawFrame();
        game.projectToScreen(56 * 128 + 64, 0, 56 * 128 + 64);
        // 12 pixels to the right, since a click at the projected centre picks neither half of the
        // tile.
        click(game, game.screenX + 12, game.screenY);
        game.drawFrame();
        assertEquals(56, TerrainMap.hoveredTileX);
        assertEquals(0, player.pathLength);

        game.projectToScreen(52 * 128 + 64, 0, 56 * 128 + 64);
        click(game, game.screenX + 12, game.screenY);
        game.drawFrame();
        // The first path entry is the tile clicked.
        assertEquals(52, player.pathX[0]);
        assertEquals(56, player.pathY[0]);
        boolean round = false;
        // The row of walls spans x 50 to 54, so a path round it leaves that range.
        for (int i = 1; i < player.pathLength; i++) {
            round |= player.pathX[i] < 50 || player.pathX[i] > 54;
        }
        assertTrue(round);
        // Bounded so a player that never arrives fails the assertions instead of looping.
        for (int tick = 0; tick < 1000 && player.pathLength > 0; tick++) {
            game.moveCamera();
        }
        assertEquals(52 * 128 + 64, player.worldX);
        assertEquals(56 * 128 + 64, player.worldY);
    }

    @Test
    void theLocalPlayerAndTheNpcsAreDrawnOnTheirTiles() throws IOException {
        final Game game = game(ORIGIN_X << 16 | ORIGIN_Y);
        game.setOffset(ORIGIN_X, ORIGIN_Y);
        final LocDef player = player(game, 52, 52, true);
        final LayoutBuilder npc = new LayoutBuilder();
        npc.renderer = NpcDefinition.getDefinition(0);
        npc.moveTo(50, 54, true);
        game.npcs[0] = npc;
        game.drawFrame();
        final int ground = Rasterizer.textureLookup[GROUND];
        // Offset left and up from the anchor so the point lands on the model, not the ground.
        game.projectToScreen(player.worldX - 8, -8, player.worldY);
        assertNotEquals(ground, pixel(game));
        game.projectToScreen(npc.worldX - 8, -8, npc.worldY);
        assertNotEquals(ground, pixel(game));
    }

    @Test
    void hitMarksAndFloatingTextsAreDrawnOverTheGame() throws IOException {
        final Game game = game(ORIGIN_X << 16 | ORIGIN_Y);
        game.setOffset(ORIGIN_X, ORIGIN_Y);
        final LocDef player = player(game, 52, 52, true);
        // A font without glyphs, so no text covers the pixels read.
        game.smallFont = game.font = new BitmapFont2(new Sprite[256]);
        Game.screen = new GameScreen(new Archive(Archives.build(false, false, "markericons",
                Archives.pixels(1, 0x00ff00), "", Archives.pixels(3, 0x111111, 0x222222, 0x333333))));
        GameConfig.setScreenMode(0);
        player.addHitMark(0, 0, 5, 0, Game.currentCycle);
        game.drawFrame();
        game.projectToScreen(player.worldX, -player.modelHeight, player.worldY);
        assertEquals(0x222222, Rasterizer2.pixels[(game.screenY - 2) * game.width + game.screenX]);
        // the mark is gone once its slot expires
        Game.currentCycle += 50;
        game.drawFrame();
        assertNotEquals(0x222222, Rasterizer2.pixels[(game.screenY - 2) * game.width + game.screenX]);

        // a floating text is drawn while the session shows them, at the top left: its icon in the classic view
        final int at = 113 * game.width + 6;
        final Sprite icon = new Sprite(8, 8);
        Arrays.fill(icon.pixels, 0x0000ff);
        game.floatingText.addEntry(icon, 3, 50);
        // With no session set, the frame drawn with the entry keeps this pixel.
        final int scene = Rasterizer2.pixels[at];
        game.drawFrame();
        assertEquals(scene, Rasterizer2.pixels[at]);
        game.session = new Session();
        game.drawFrame();
        assertNotEquals(scene, Rasterizer2.pixels[at]);
    }

    @Test
    void aParticleSystemAnchoredInViewDrawsItsParticles(@TempDir final Path dir) throws Exception {
        // the presets' texture is read under a hidden name: no preset is made
        assertThrows(LinkageError.class, () -> new ParticleSystem(EmitterPreset.presets[0]));

        // made input: a class loader whose first entry holds an image under the name the hidden one reads
        final BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 4, 4, new int[] { 0x00ff00, 0x00ff00, 0x00ff00, 0x00ff00, 0x00ff00, 0x00ff00, 0x00ff00,
                0x00ff00, 0x00ff00, 0x00ff00, 0x00ff00, 0x00ff00, 0x00ff00, 0x00ff00, 0x00ff00, 0x00ff00 }, 0, 4);
        final Path jar = dir.resolve("texture.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            // The jar is first on the path, so this entry is found before any of the same name in
            // the build's own output.
            out.putNextEntry(new JarEntry("app/resource/"));
            ImageIO.write(image, "png", out);
        }
        final URL[] path = { jar.toUri().toURL(), Game.class.getProtectionDomain().getCodeSource().getLocation(),
                SceneTest.class.getProtectionDomain().getCodeSource().getLocation() };
        // The platform loader as parent means Game and ParticleFrame load afresh from the path,
        // with their own statics, rather than the ones whose preset already failed here.
        try (URLClassLoader loader = new URLClassLoader(path, ClassLoader.getPlatformClassLoader())) {
            @SuppressWarnings("unchecked")
            final int[] frame = ((Supplier<int[]>) loader.loadClass(ParticleFrame.class.getName())
                    .getDeclaredConstructor().newInstance()).get();
            assertEquals(28, frame[0]);
            assertEquals(Rasterizer.textureLookup[GROUND], frame[1]);
            // the texture's green, at the new particle's alpha of 255 over the ground
            assertEquals(0x00fe00, frame[2]);
        }
    }
}
