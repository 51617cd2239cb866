package app.sprite;

import app.stream.Buffer;

/**
 * The base of a group of animation frames: for each transform, its type
 * ({@code flags}, which BitUtil's frame decoders read) and the labels of the
 * vertex groups it applies to.
 * <p>
 * The number of transforms, then their types (a byte each), then for each
 * transform the number of its labels and the labels. These counts and labels
 * take a byte each, or two bytes in the wide form.
 */
public final class ModelHeader {

    /**
     * Index i of flags and of labels describes the same transform.
     */
    public final int[] flags;
    public final int[][] labels;

    /**
     * Reads the plain form, which uses one byte per count and label.
     */
    public ModelHeader(final Buffer buffer) {
        this(buffer, false);
    }

    /**
     * The base of a frame group that is stored apart from its frames; it has
     * the plain form.
     */
    public ModelHeader(final Buffer buffer, final int group) {
        // The group argument plays no part in the reading.
        this(buffer, false);
    }

    public ModelHeader(final Buffer buffer, final boolean wide) {
        // The transform count uses the same width as the labels: 0 to 255 in the plain form, 0 to
        // 65535 in the wide form.
        final int count = wide ? buffer.readUShort() : buffer.readUByte();
        flags = new int[count];
        labels = new int[count][];
        for (int i = 0; i < count; i++) {
            // All of the types come first, before any label counts, so the three loops must stay
            // in this order.
            flags[i] = buffer.readUByte();
        }
        for (int i = 0; i < count; i++) {
            // Every transform's label count is read before any labels, not interleaved with them.
            labels[i] = new int[wide ? buffer.readUShort() : buffer.readUByte()];
        }
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < labels[i].length; j++) {
                labels[i][j] = wide ? buffer.readUShort() : buffer.readUByte();
            }
        }
    }
}
