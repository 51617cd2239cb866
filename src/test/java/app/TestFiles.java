package app;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Files the tests build: model files, and the bytes that a writer gives.
 */
public final class TestFiles {
    /** Packed colours: white, red and blue at full brightness. */
    public static final int WHITE = 127;
    /**
     * RED is 1023 and BLUE 44031, with the fields at bits 10, 7 and 0.
     */
    public static final int RED = 7 << 7 | 127;
    public static final int BLUE = 42 << 10 | 7 << 7 | 127;

    public interface Writer {
        /**
         * Lets the lambdas below throw IOException.
         */
        void write(DataOutputStream out) throws IOException;
    }

    public static byte[] bytes(final Writer writer) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writer.write(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    /**
     * A model file of one triangle of the colour that faces the camera when
     * drawn 512 in front of it, covering the screen from (12, 12) to (52, 52)
     * around the centre (32, 32); an alpha of -1 gives it none, its vertices
     * carry the first three labels given and the face the fourth.
     */
    public static byte[] triangle(final int colour, final int alpha, final int... labels) throws IOException {
        return bytes(out -> {
            // Three vertices, one face.
            out.writeShort(3);
            out.writeShort(1);
            // Flag bits 1, 2 and 4 announce the alpha, the vertex labels and the face label; they
            // are written below in that order.
            out.writeByte((alpha >= 0 ? 1 : 0) | (labels.length > 0 ? 2 : 0) | (labels.length > 3 ? 4 : 0));
            // All three vertices lie at z 0, so the triangle faces along z.
            for (int[] vertex : new int[][] { { -20, -20 }, { -20, 20 }, { 20, -20 } }) {
                out.writeShort(vertex[0]);
                out.writeShort(vertex[1]);
                out.writeShort(0);
            }
            // The face's vertex indices into the list just written.
            out.writeShort(0);
            out.writeShort(1);
            out.writeShort(2);
            out.writeShort(colour);
            if (alpha >= 0) {
                out.writeByte(alpha);
            }
            // One byte per label. Fewer than four leaves the face without a label, and more than
            // four write extra bytes.
            for (int label : labels) {
                out.writeByte(label);
            }
        });
    }
}
