/*
 * Tests models: decoding, loading copies, recolouring, lighting, animation frames, face culling,
 * depth order with translucency, copies that share or own their arrays, and projecting a point to
 * the screen. Each test binds a 64 by 64 frame with a depth buffer and puts the view centre at
 * (32, 32). Models are drawn through one fixed camera call and checked by reading back single
 * pixels. Model.decode stores a test triangle under a number, and each Model.load of that number
 * gives a model that later changes do not reach.
 */
package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static app.TestFiles.RED;
import static app.TestFiles.WHITE;
import static app.TestFiles.bytes;
import static app.TestFiles.triangle;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.graphics.Rasterizer;
import app.graphics.Rasterizer2;
import app.sprite.BitUtil;

class ModelTest {
    private final int[] frame = new int[64 * 64];

    @BeforeEach
    void bind() {
        // The depth array is fresh on every bind while the frame array is reused, so colours left
        // by one draw in a test stay visible to its later asserts.
        Rasterizer2.bindBuffers(64, 64, frame, new float[frame.length]);
        Rasterizer.centerX = 32;
        Rasterizer.centerY = 32;
    }

    static void drawAhead(final Model model) {
        // Every draw uses this one fixed camera, with the model 512 away. The second test of
        // culling moves that 512 to -512 to put the model behind the camera.
        model.render(0, 0, 65536, 0, 65536, 0, 0, 512, 0, 0);
    }

    @Test
    void aLoadedModelIsRecolouredLitAndDrawn() throws IOException {
        Model.decode(triangle(WHITE, -1), 1);
        final Model model = Model.load(1);
        model.recolor(WHITE, RED);
        model.light(0, 1024, 0, 0, -100, true, false);
        drawAhead(model);
        // After recolouring, lighting replaces the low 7 bits of the colour (the ~0x7f mask) with
        // 95, and the pixel shows that entry of textureLookup. The point (60, 60) lies outside the
        // triangle and stays 0.
        assertEquals(Rasterizer.textureLookup[RED & ~0x7f | 95], frame[20 * 64 + 20]);
        assertEquals(0, frame[60 * 64 + 60]);

        // the file is untouched: each load is a copy of its own
        Model.load(1).light(0, 1024, 0, 0, 100, true, true);
        drawAhead(Model.load(1));
        // This load is drawn unlit and still shows plain WHITE, so the recolour and light calls on
        // earlier loads did not change the stored data.
        assertEquals(Rasterizer.textureLookup[WHITE], frame[20 * 64 + 20]);
    }

    @Test
    void framesMoveTurnAndFadeTheLabelledPartsTweenedAndInterleaved() throws IOException {
        // A Game is built first because the frame loading and the models below rely on its setup.
        new Game();
        // frame base: 0 the origin of label 1, 1 moves label 2, 2 turns label 1, 3 fades label 3;
        // frame 0 moves by (10, 0, 0) and turns a quarter by pitch; frame 1 moves by (0, 5, 0) and fades by 16
        BitUtil.loadFrames(bytes(out -> {
            out.write(new byte[] { 4, 0, 1, 2, 5, 1, 1, 1, 1, 1, 2, 1, 3 });
            out.writeShort(2);
            out.write(new byte[] { 0, 0, 3, 0, 1, 104, 1, (byte) 0xc4, 0 });
            out.write(new byte[] { 0, 1, 4, 0, 2, 84, 0, 1, 80 });
        }), 9);
        Model.decode(triangle(WHITE, -1, 1, 1, 2, 3), 6);

        final Model moved = Model.load(6);
        moved.createBones();
        // A transform id is the frame file number, 9, shifted left by 16 bits, ORed with the frame
        // index, 0 here and 1 below.
        moved.applyTransform(9 << 16);
        assertEquals(30, moved.verticesX[2]);
        assertEquals(0, moved.verticesY[0]);
        assertEquals(-20, moved.verticesZ[0]);
        moved.applyTransform(9 << 16 | 1);
        // Only frame 1 fades, and only here does faceAlphas become non-null.
        assertEquals(128, moved.faceAlphas[0]);

        final Model tweened = Model.load(6);
        tweened.createBones();
        // Tweening frames 0 and 1 at step 1 of 2 puts vertex 2 at x 25. The tweened result leaves
        // faceAlphas null, so the fade in frame 1 is not applied on this path.
        tweened.applyAnimation(9 << 16, 9 << 16 | 1, 1, 2);
        assertEquals(25, tweened.verticesX[2]);
        assertEquals(-18, tweened.verticesY[2]);
        assertNull(tweened.faceAlphas);

        final Model interleaved = Model.load(6);
        interleaved.createBones();
        // The label list mixes the two frames, and like the tween it applies no fade.
        interleaved.animate(new int[] { 2, 9999999 }, 9 << 16, 9 << 16 | 1, 0, 0);
        assertEquals(20, interleaved.verticesX[2]);
        assertEquals(-15, interleaved.verticesY[2]);
        assertEquals(-20, interleaved.verticesZ[0]);
        assertNull(interleaved.faceAlphas);
    }

    @Test
    void aModelIsAskedForWhenItIsNotHere() throws IOException {
        final byte[] file = triangle(WHITE, -1);
        // The bytes are placed directly in archive 0 under id 7, the number Model.isLoaded and
        // Model.load then look up.
        new Game().archives[0].load(file.length, file, 7);
        assertTrue(Model.isLoaded(7));
        assertFalse(Model.isLoaded(404));
        // Id 404 was never stored, so isLoaded is false and load returns null rather than
        // throwing.
        assertNull(Model.load(404));
    }

    @Test
    void facesTurnedAwayBehindTheCameraOrHiddenAreNotDrawn() throws IOException {
        Model.decode(triangle(WHITE, -1), 2);
        final Model model = Model.load(2);
        // Mirroring turns the face away from the camera. Neither the draw ahead nor the one at
        // -512, behind the camera, writes the pixel.
        model.mirror();
        drawAhead(model);
        model.render(0, 0, 65536, 0, 65536, 0, 0, -512, 0, 0);
        assertEquals(0, frame[20 * 64 + 20]);

        model.mirror();
        model.light(64, 850, 0, 0, -1, false, true);
        // With the model mirrored back, render type -1 alone keeps its only face from being drawn.
        model.faceRenderTypes[0] = -1;
        drawAhead(model);
        assertEquals(0, frame[20 * 64 + 20]);
    }

    @Test
    void theNearerFaceIsDrawnOverTheFartherAndTranslucentFacesBlend() throws IOException {
        Model.decode(triangle(RED, 128), 3);
        Model.decode(triangle(WHITE, -1), 4);
        final Model glass = Model.load(3);
        final Model back = Model.load(4);
        // The white triangle is scaled along z and moved 512 further away, so it lies behind the
        // red one and its depth loses at (20, 20).
        back.scale(256, 256, 128);
        back.translate(0, 0, 512);
        // The two models are merged into one model, so both faces go through a single
        // depth-ordered draw.
        drawAhead(new Model(2, new Model[] { glass, back }));
        // red at half over white
        assertEquals(0xff7f7f, frame[20 * 64 + 20]);
    }

    @Test
    void contouredAndRelitCopiesLeaveTheirSourceAlone() throws IOException {
        Model.decode(triangle(WHITE, -1), 5);
        final Model source = Model.load(5);
        source.light(64, 850, 0, 0, -1, false, true);
        // The copy gets its own y coordinates, normals and render types but shares the x array
        // with its source.
        final Model copy = new Model(true, true, source);
        copy.verticesY[0] = 99;
        copy.vertexNormals[0].x = 99;
        copy.faceRenderTypes[0] = -1;
        assertEquals(-20, source.verticesY[0]);
        assertEquals(0, source.vertexNormals[0].x);
        assertEquals(0, source.faceRenderTypes[0]);
        assertSame(source.verticesX, copy.verticesX);
    }

    @Test
    void theParticleOriginIsProjectedThroughTheCamera() {
        final Game game = new Game();
        // the camera stands 512 back along z, looking along z
        game.motionX = game.motionZ = game.motionAngleX = game.motionAngleY = 0;
        game.motionY = -512;
        game.projectToScreen(20, -10, 0);
        // The point (20, -10) lands 20 right of and 10 above the centre (32, 32), at (52, 22), so
        // at 512 away one unit maps to one pixel.
        assertEquals(52, game.screenX);
        assertEquals(22, game.screenY);
        // turned half a turn, the point is behind it
        game.motionAngleX = 1024;
        game.projectToScreen(20, -10, 0);
        // After half a turn, 1024, the point is behind the camera, and screenX is -1 to mark that
        // it has no place on screen.
        assertEquals(-1, game.screenX);
    }
}
