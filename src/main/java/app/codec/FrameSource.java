package app.codec;

import app.archive.Archive;
import app.core.Model;
import app.core.cache.Headers;
import app.graphics.Rasterizer;
import app.graphics.Rasterizer2;
import app.graphics.Sprite;
import app.stream.Buffer;

/**
 * The definitions of the items: the model that shows an item in the
 * inventory and on the ground, the models it is worn as, its recolours.
 * <p>
 * The entry "items" of the archive holds the number of items (2 bytes) and
 * each item's record: opcodes with their values, up to a 0. 1 the model (2
 * bytes); 2 the name (a line); 3 the sprite's zoom (2 bytes); 4 the sprite's
 * pitch and yaw (2 bytes each); 5 the sprite's offsets x and y (signed, 2
 * bytes each); 6 and 7 the models worn, for each of the two seeds, and 8 and
 * 9 the head models (a count byte, then 2 bytes each); 10 the stack variants
 * (a count byte, then each variant's item and the amount from which it
 * shows, 2 bytes each); 11 the group (a byte); 12 the description (a
 * line); 13 the template the item is drawn on and the item it stands for (2
 * bytes each); 14 a second template (2 bytes); 15 the item is blocked (no
 * value); 40 the recolours (a count byte, then each colour and its
 * replacement, 2 bytes each).
 */
public final class FrameSource extends Resource {
    public static int frameCount;
    private static FrameSource[] definitions;
    /** Whether each item is blocked: kept out of the item search and the stake panel, by id. */
    public static boolean[] blockedTypes;
    /** The lit models of the items, by id. */
    private static final Headers models = new Headers(50);

    public int modelId = -1;
    public int zoom = 2000;
    public int pitch;
    public int yaw;
    public int offsetX;
    public int offsetY;
    public int groupId;
    public String description;
    /** The templates the item is drawn on (-1 none), and the item it stands for. */
    public int templateId = -1;
    public int otherTemplateId = -1;
    public int linkedId = -1;
    private final int[][] wornModels = new int[2][];
    private final int[][] headModels = new int[2][];
    private int[] stackIds;
    private int[] stackAmounts;

    public static void loadAll(final Archive archive) {
        final Buffer buffer = new Buffer(archive.getFile("items"));
        frameCount = buffer.readUShort();
        definitions = new FrameSource[frameCount];
        blockedTypes = new boolean[frameCount];
        for (int id = 0; id < frameCount; id++) {
            definitions[id] = new FrameSource();
            // level holds the item's id. It must be set before decode, which marks
            // blockedTypes[level] and later keys the model cache.
            definitions[id].level = id;
            definitions[id].decode(buffer);
        }
    }

    /**
     * @return the item, or null when there is no such item
     */
    public static FrameSource lookup(final int id) {
        // Out-of-range ids, negative ones included, give null instead of throwing.
        return id >= 0 && id < frameCount ? definitions[id] : null;
    }

    private void decode(final Buffer buffer) {
        // A record ends at opcode 0. Opcodes not listed here read no value.
        for (int opcode; (opcode = buffer.readUByte()) != 0;) {
            if (opcode == 1) {
                modelId = buffer.readUShort();
            } else if (opcode == 2) {
                label = buffer.readString();
            } else if (opcode == 3) {
                zoom = buffer.readUShort();
            } else if (opcode == 4) {
                pitch = buffer.readUShort();
                yaw = buffer.readUShort();
            } else if (opcode == 5) {
                offsetX = buffer.readShort();
                offsetY = buffer.readShort();
            } else if (opcode >= 6 && opcode <= 9) {
                // opcode % 2 picks the seed: 6 and 8 fill seed 0, 7 and 9 fill seed 1. Those below
                // 8 are worn models, the rest head models.
                final int[] ids = new int[buffer.readUByte()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = buffer.readUShort();
                }
                (opcode < 8 ? wornModels : headModels)[opcode % 2] = ids;
            } else if (opcode == 10) {
                // loadModel scans the variants from the last one, so amounts listed rising make
                // the largest threshold reached win.
                stackIds = new int[buffer.readUByte()];
                stackAmounts = new int[stackIds.length];
                for (int i = 0; i < stackIds.length; i++) {
                    stackIds[i] = buffer.readUShort();
                    stackAmounts[i] = buffer.readUShort();
                }
            } else if (opcode == 11) {
                groupId = buffer.readUByte();
            } else if (opcode == 12) {
                description = buffer.readString();
            } else if (opcode == 13) {
                templateId = buffer.readUShort();
                linkedId = buffer.readUShort();
            } else if (opcode == 14) {
                otherTemplateId = buffer.readUShort();
            } else if (opcode == 15) {
                blockedTypes[level] = true;
            } else if (opcode == 40) {
                // counts holds the colours to find and values their replacements, pair by pair.
                counts = new int[buffer.readUByte()];
                values = new int[counts.length];
                for (int i = 0; i < counts.length; i++) {
                    counts[i] = buffer.readUShort();
                    values[i] = buffer.readUShort();
                }
            }
        }
    }

    /**
     * @return whether the models the item is worn as are here
     */
    public boolean isReady(final int seed) {
        // seed must be 0 or 1. A seed with no models counts as loaded.
        return allLoaded(wornModels[seed]);
    }

    /**
     * @return whether the item's head models are here
     */
    public boolean isLoaded(final int seed) {
        return allLoaded(headModels[seed]);
    }

    private static boolean allLoaded(final int[] ids) {
        boolean loaded = true;
        // A null list skips the loop and counts as loaded.
        for (int i = 0; ids != null && i < ids.length; i++) {
            loaded &= Model.isLoaded(ids[i]);
        }
        return loaded;
    }

    /**
     * @return the model the item is worn as in the equipment slot, recoloured
     *         to the colours given (or to its own), or null when it is not worn
     */
    public Model build(final int slot, final int[] colours, final int seed) {
        // slot is not used here. Null when the item has no worn models for that seed.
        return join(wornModels[seed], colours);
    }

    /**
     * @return the item's head model, as {@link #build} its worn one
     */
    public Model buildBase(final int slot, final int[] colours, final int seed) {
        return join(headModels[seed], colours);
    }

    private Model join(final int[] ids, final int[] colours) {
        if (ids == null) {
            return null;
        }
        final Model[] parts = new Model[ids.length];
        for (int i = 0; i < ids.length; i++) {
            parts[i] = Model.load(ids[i]);
        }
        final Model model = new Model(parts.length, parts);
        recolor(model, colours);
        return model;
    }

    private void recolor(final Model model, final int[] colours) {
        for (int i = 0; counts != null && i < counts.length; i++) {
            // Colours given replace the item's own by index. Past their end, the item's own
            // replacement is used.
            model.recolor(counts[i], colours != null && i < colours.length ? colours[i] : values[i]);
        }
    }

    /**
     * @return the lit model that shows that amount of the item, kept in the
     *         cache given or else the items' own, or null while it is not here
     */
    public Model loadModel(final long amount, Headers cache) {
        // The variant is drawn as amount 1, so only its own variants with a threshold of 1 or less
        // apply to it.
        for (int i = stackIds == null ? -1 : stackIds.length - 1; i >= 0; i--) {
            if (amount >= stackAmounts[i]) {
                return lookup(stackIds[i]).loadModel(1, cache);
            }
        }
        if (cache == null) {
            cache = models;
        }
        // The key is the item's id, also in a cache the caller gives.
        Model model = (Model) cache.get(level);
        // A model that is not here yet is not cached, so the next call tries again.
        if (model == null && (model = Model.load(modelId)) != null) {
            recolor(model, null);
            model.light(64, 850, -30, -50, -30, true, true);
            cache.put(model, level);
        }
        return model;
    }

    /**
     * @return the item's sprite for that amount, 32 pixels square, or null
     *         while its model is not here; the last two are not used here
     */
    public static Sprite getFrame(final int id, final long amount, final int unused, final Object unusedToo) {
        final FrameSource item = lookup(id);
        final Model model = item == null ? null : item.loadModel(amount, null);
        if (model == null) {
            return null;
        }
        // The rasterizer's buffers, clip and centre are saved here and all put back after drawing,
        // so the frame carries on unchanged.
        final Sprite sprite = new Sprite(32, 32);
        // draw into the sprite, then give the frame back its pixels, clip and centre
        final int[] pixels = Rasterizer2.pixels;
        final float[] depth = Rasterizer2.depthBuffer;
        final int width = Rasterizer2.width;
        final int height = Rasterizer2.height;
        final int left = Rasterizer2.clipLeft;
        final int top = Rasterizer2.clipTop;
        final int right = Rasterizer2.clipRight;
        final int bottom = Rasterizer2.clipBottom;
        final int centerX = Rasterizer.centerX;
        final int centerY = Rasterizer.centerY;
        // A fresh depth buffer each call, so nothing drawn before shows through the sprite.
        Rasterizer2.bindBuffers(32, 32, sprite.pixels, new float[32 * 32]);
        Rasterizer.centerX = 16;
        Rasterizer.centerY = 16;
        // The zoom is split by the pitch in 16-bit fixed point: zoom 2000 with a sine entry of
        // 32768 gives 2000 * 32768 >> 16 = 1000.
        model.draw(item.yaw, 0, item.pitch, item.offsetX,
                (item.zoom * Model.sinTable[item.pitch] >> 16) + item.offsetY,
                item.zoom * Model.cosTable[item.pitch] >> 16);
        Rasterizer2.bindBuffers(width, height, pixels, depth);
        // The saved clip is set again after the buffers are rebound.
        Rasterizer2.setClip(left, top, right, bottom);
        Rasterizer.centerX = centerX;
        Rasterizer.centerY = centerY;
        return sprite;
    }
}
