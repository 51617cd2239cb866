package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.graphics.Rasterizer;
import app.graphics.Rasterizer2;

class ModelTest {
    static final int WHITE = 127;
    static final int RED = 7 << 7 | 127;

    private final int[] frame = new int[64 * 64];

    @BeforeEach
    void bind() {
        Rasterizer2.bindBuffers(64, 64, frame, new float[frame.length]);
        Rasterizer.centerX = 32;
        Rasterizer.centerY = 32;
    }

    /**
     * A model file of one triangle that faces the camera when drawn 512 in
     * front of it, covering the screen from (12, 12) to (52, 52); its vertices
     * carry the labels given.
     */
    static byte[] triangle(final int colour, final int alpha, final int... labels) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(3);
        out.writeShort(1);
        out.writeByte((alpha >= 0 ? 1 : 0) | (labels.length > 0 ? 2 : 0));
        for (int[] vertex : new int[][] { { -20, -20 }, { -20, 20 }, { 20, -20 } }) {
            out.writeShort(vertex[0]);
            out.writeShort(vertex[1]);
            out.writeShort(0);
        }
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(2);
        out.writeShort(colour);
        if (alpha >= 0) {
            out.writeByte(alpha);
        }
        for (int label : labels) {
            out.writeByte(label);
        }
        return bytes.toByteArray();
    }

    static void drawAhead(final Model model) {
        model.render(0, 0, 65536, 0, 65536, 0, 0, 512, 0, 0);
    }

    @Test
    void aLoadedModelIsRecolouredLitAndDrawn() throws IOException {
        Model.decode(triangle(WHITE, -1), 1);
        final Model model = Model.load(1);
        model.recolor(WHITE, RED);
        model.light(0, 1024, 0, 0, -100, true, false);
        drawAhead(model);
        assertEquals(Rasterizer.textureLookup[RED & ~0x7f | 95], frame[20 * 64 + 20]);
        assertEquals(0, frame[60 * 64 + 60]);

        // the file is untouched: each load is a copy of its own
        Model.load(1).light(0, 1024, 0, 0, 100, true, true);
        drawAhead(Model.load(1));
        assertEquals(Rasterizer.textureLookup[WHITE], frame[20 * 64 + 20]);
    }

    @Test
    void aModelNotHereIsNotLoaded() {
        assertFalse(Model.isLoaded(404));
        assertNull(Model.load(404));
    }

    @Test
    void facesTurnedAwayBehindTheCameraOrHiddenAreNotDrawn() throws IOException {
        Model.decode(triangle(WHITE, -1), 2);
        final Model model = Model.load(2);
        model.mirror();
        drawAhead(model);
        model.render(0, 0, 65536, 0, 65536, 0, 0, -512, 0, 0);
        assertEquals(0, frame[20 * 64 + 20]);

        model.mirror();
        model.light(64, 850, 0, 0, -1, false, true);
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
        back.scale(256, 256, 128);
        back.translate(0, 0, 512);
        drawAhead(new Model(2, new Model[] { glass, back }));
        // red at half over white
        assertEquals(0xff7f7f, frame[20 * 64 + 20]);
    }

    @Test
    void contouredAndRelitCopiesLeaveTheirSourceAlone() throws IOException {
        Model.decode(triangle(WHITE, -1), 5);
        final Model source = Model.load(5);
        source.light(64, 850, 0, 0, -1, false, true);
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
        game.motionZ = -512;
        game.setParticleOrigin(20, -10, 0);
        assertEquals(52, game.screenX);
        assertEquals(22, game.screenY);
        game.motionAngleY = 1024;
        game.setParticleOrigin(20, -10, 0);
        assertEquals(-1, game.screenX);
    }
}
