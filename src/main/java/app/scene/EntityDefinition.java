/*
 * Decodes model variants from an opcode stream and builds recoloured models from them. load reads
 * a file from the cache directory, takes a variant count from its first unsigned short, and
 * decodes each variant in turn from the same buffer. It then sets the first recolour pair of every
 * variant to 55232 to 6798. build merges the listed models and buildEquipModel merges up to five
 * equipment models, and both apply recolour pairs until the first zero colour; the two has-all
 * methods report whether Model.isLoaded holds for every id that the matching build would load.
 */
package app.scene;

import app.archive.Archive;
import app.codec.Resource;
import app.core.Model;
import app.core.OsDetector;
import app.log.Logger2;
import app.resource.IoUtils;
import app.stream.Buffer;

/**
 * Definition of a model variant with its recolour pairs.
 */
public final class EntityDefinition {
    /**
     * Parallel with replacementColors, six entries each from the constructor; colour colors[i] is
     * replaced by replacementColors[i], and a 0 here ends the recolour pass.
     */
    public int[] colors;
    public int[] replacementColors;
    public static int defaultIndex = 0;
    public static int kindCount;
    public static EntityDefinition[] variants;
    private int[] modelList;
    /**
     * Five equipment model ids; -1 marks an empty slot and is skipped both when checking and when
     * loading.
     */
    private final int[] equipIds = {-1, -1, -1, -1, -1};
    public static int SLOT_HEAD = 1;
    public static int SLOT_BACK = 2;
    public static int SLOT_BODY = 3;
    public static int SLOT_LEGS = 4;
    public static int SLOT_FEET = 5;
    public static int SLOT_HANDS = 6;
    public static int SLOT_LEGS_ALT = 7;
    public static int SLOT_CAPE = 8;
    public static int SLOT_FEET_ALT = 9;
    public static int SLOT_AMMO = 10;
    public static int SLOT_NECK = 11;
    public static int SLOT_RING = 12;
    public static int SLOT_SHIELD = 13;
    public boolean hasModel;
    public int group = -1;

    /**
     * A variant with no model list counts as ready; otherwise every id is checked, with no early
     * exit.
     */
    public boolean hasAllModels() {
        if (modelList == null) {
            return true;
        }
        boolean result = true;
        for (int i = 0; i < modelList.length; i++) {
            if (!Model.isLoaded(modelList[i])) {
                result = false;
            }
        }
        return result;
    }

    public boolean hasAllEquipModels() {
        boolean result = true;
        for (int i = 0; i < 5; i++) {
            if (equipIds[i] != -1 && !Model.isLoaded(equipIds[i])) {
                result = false;
            }
        }
        return result;
    }

    private void decodeFields(Buffer buffer) {
        while (true) {
            int opcode = buffer.readUByte();
            if (opcode == 0) {
                break;
            }
            if (opcode == 1) {
                group = buffer.readUByte();
            } else if (opcode == 2) {
                // A count byte, then that many unsigned shorts: a count of 2 followed by two
                // shorts gives a two-entry list.
                modelList = new int[buffer.readUByte()];
                int i = 0;
                while (i < modelList.length) {
                    modelList[i++] = buffer.readUShort();
                }
            } else if (opcode == 3) {
                hasModel = true;
            } else if (opcode >= 40 && opcode < 50) {
                // The index is the opcode minus 40, so opcode 43 writes colors[3]; the 50 and 60
                // ranges below map to their arrays the same way.
                colors[opcode - 40] = buffer.readUShort();
            } else if (opcode >= 50 && opcode < 60) {
                replacementColors[opcode - 50] = buffer.readUShort();
            } else if (opcode >= 60 && opcode < 70) {
                equipIds[opcode - 60] = buffer.readUShort();
            } else {
                // An unknown opcode is only printed; none of its payload is skipped, so the next
                // byte is read as an opcode.
                System.out.println(OsDetector.xorReverse("") + opcode);
            }
        }
    }

    public static void load(Archive archive) {
        byte[] definitions = IoUtils.readFileBytes(Logger2.getCacheDirectory() + Resource.unscramble(""));
        Buffer stream = new Buffer(definitions);
        kindCount = stream.readUShort();
        // The array is allocated only on the first call; later calls decode again into the
        // existing objects.
        if (variants == null) {
            variants = new EntityDefinition[kindCount];
        }
        for (int id = 0; id < kindCount; id++) {
            if (variants[id] == null) {
                variants[id] = new EntityDefinition();
            }
            // All variants share one buffer, so each must be decoded in order up to its 0
            // terminator for the next one to start at the right byte.
            variants[id].decodeFields(stream);
            variants[id].colors[0] = 55232;
            variants[id].replacementColors[0] = 6798;
        }
    }

    public Model build() {
        if (modelList == null) {
            return null;
        }
        Model[] model = new Model[modelList.length];
        for (int i = 0; i < modelList.length; i++) {
            model[i] = Model.load(modelList[i]);
        }
        Model result;
        // A single model is used as it is; two or more are merged into one new Model.
        if (model.length == 1)
            result = model[0];
        else
            result = new Model(model.length, model);

        int idx = 0;
        while (true) {
            if (idx >= 6) {
                return result;
            }
            if (colors[idx] == 0) {
                return result;
            }
            result.recolor(colors[idx], replacementColors[idx++]);
        }
    }

    public Model buildEquipModel() {
        Model[] model = new Model[5];
        int count = 0;
        for (int idx = 0; idx < 5; idx++) {
            if (equipIds[idx] != -1) {
                model[count++] = Model.load(equipIds[idx]);
            }
        }
        // count is the number of leading slots of model that were filled; the slots after it stay
        // null.
        Model result = new Model(count, model);
        int i = 0;
        while (true) {
            if (i >= 6) {
                // Both exit paths apply 55232 to 6798 last, after the variant's own pairs.
                result.recolor(55232, 6798);
                return result;
            }
            if (colors[i] == 0)
                break;
            result.recolor(colors[i], replacementColors[i++]);
        }
        result.recolor(55232, 6798);
        return result;
    }

    private EntityDefinition() {
        colors = new int[6];
        replacementColors = new int[6];
        hasModel = false;
    }
}
