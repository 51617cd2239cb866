/*
 * Describes world objects by model id, animation sequence, scale, lighting values and recolour
 * pairs, and turns a definition into a cached, recoloured Model. loadAll must run before
 * getDefinition. It fills the shared array in up to three passes: the base archive through
 * readFlags, the edit-mode archive through decode in SECONDARY mode, and a cache-directory file
 * through decodeV2, which replaces only ids 1044 to 1047. Each pass reads one buffer in order, so
 * skipped ids are still decoded into throwaway objects.
 */
package app.scene;

import app.archive.Archive;
import app.config.FloatingTextLayer;
import app.core.Game;
import app.core.Model;
import app.core.cache.Headers;
import app.action.GameAction;
import app.log.Logger2;
import app.resource.IoUtils;
import app.schedule.Task;
import app.sprite.EntityData;
import app.stream.Buffer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class ObjectDefinition {

    public int modelId;
    /**
     * sizeX starts at 0, while the constructor sets sizeY and scaleXZ to 128.
     */
    public int sizeX;
    public int sizeY;
    public int ambient;
    public int contrast;
    /**
     * Position in the definitions array, set by loadAll; both model caches are keyed by it.
     */
    private int index;
    public int scaleXZ;
    /**
     * Stays -1 until opcode 2 supplies an id.
     */
    int sequenceId = -1;
    private static ObjectDefinition[] definitions;
    /**
     * Map kept beside the Headers cache and checked first in toModel; clearCache does not empty
     * it.
     */
    private static final Map<Integer, Model> definitionCache = new HashMap<Integer, Model>();
    public EntityData sequence;
    public static Headers cache = new Headers(30);
    public static int count;
    public static int definitionCount;
    /**
     * Ten entries, as replacementColors has, but toModel applies only indices 0 to 5.
     */
    final int[] colors = new int[10];
    final int[] replacementColors;

    public Model toModel() {
        Model model;
        // The model returned is the cached object itself, so recolours a caller applies to it are
        // seen by every later call for this index.
        if ((model = definitionCache.get(index)) != null) {
            return model;
        } else if ((model = (Model) cache.get(index)) != null) {
            return model;
        } else if ((model = Model.load(modelId)) == null) {
            return null;
        } else {
            int i = 0;
            // A zero colour is skipped rather than ending the loop, unlike in
            // EntityDefinition.build.
            while (i < 6) {
                if (colors[i] != 0) {
                    model.recolor(colors[i], replacementColors[i]);
                }
                i++;
            }
            cache.put(model, index);
            definitionCache.put(index, model);
            return model;
        }
    }

    /**
     * Reads the edit-mode format: model and sequence ids as unsigned shorts, ambient and contrast
     * as single bytes, and opcode 0 ends the record.
     */
    public void decode(Buffer buffer) {
        while (true) {
            int opcode;
            opcode = buffer.readUByte();
            if (opcode == 0) {
                return;
            }
            if (opcode == 1) {
                modelId = buffer.readUShort();
            } else if (opcode == 2) {
                sequenceId = buffer.readUShort();
                // If EntityData.instances has not been set yet, sequenceId is kept but sequence
                // stays null.
                if (EntityData.instances != null) {
                    sequence = EntityData.getInstance(sequenceId);
                }
            } else if (opcode == 4) {
                scaleXZ = buffer.readUShort();
            } else if (opcode == 5) {
                sizeY = buffer.readUShort();
            } else if (opcode == 6) {
                sizeX = buffer.readUShort();
            } else if (opcode == 7) {
                ambient = buffer.readUByte();
            } else if (opcode == 8) {
                contrast = buffer.readUByte();
            } else if (opcode == 40) {
                int amount;
                // A count byte, then that many colour and replacement pairs: a count of 3 fills
                // indices 0 to 2.
                amount = buffer.readUByte();
                int idx = 0;
                while (idx < amount) {
                    colors[idx] = buffer.readUShort();
                    replacementColors[idx++] = buffer.readUShort();
                }
            } else {
                // Only prints the opcode; any payload it has is not skipped.
                System.out.println(Task.decode("") +
                        opcode);
            }
        }
    }

    public static ObjectDefinition getDefinition(int id) {
        // Any id outside the array, such as -1 or definitions.length, falls back to entry 0; the
        // array must have been filled by loadAll and not cleared since.
        if (id < 0 || id >= definitions.length) {
            return definitions[0];
        }

        // In edit mode some ids are remapped
        if (Game.getInstance().getMode() == GameAction.SECONDARY) {
            // In SECONDARY mode id 97 returns definitions[24] and id 100 returns definitions[15];
            // all other ids pass through unchanged.
            switch (id) {
                case 97: id = 24; break;
                case 100: id = 15; break;
            }
        }
        return definitions[id];
    }

    /**
     * Reads definitions.
     *
     * @param archive  archive holding the base definitions
     * @param archive2 archive holding the edit-mode definitions
     */
    public static void loadAll(Archive archive, Archive archive2) {
        byte[] data = archive.getFile(FloatingTextLayer.xorDecode(""));
        Buffer stream = new Buffer(data);
        count = stream.readUShort();
        // Allocated only when null, so after clearCache the next load builds a new array;
        // otherwise the existing objects are decoded again in place.
        if (definitions == null) {
            definitions = new ObjectDefinition[count];
        }
        int idx = 0;
        for (idx = 0; idx < count; idx++) {
            if (definitions[idx] == null)
                definitions[idx] = new ObjectDefinition();
            // index is set before decoding so that toModel caches by array position.
            definitions[idx].index = idx;
            definitions[idx].readFlags(stream);
        }
        if (Game.getInstance().getMode() == GameAction.SECONDARY) {
            byte[] data2 = archive2.getFile(Task.decode(""));
            Buffer stream2 = new Buffer(data2);
            // Each id here is used directly as an index into definitions, so definitionCount must
            // not exceed the base count.
            definitionCount = stream2.readUShort();
            for (int id = 0; id < definitionCount; id++) {
                // Ids 56, 457 and 1019 are decoded into a discarded object, which moves the buffer
                // past their record without changing the stored definition.
                if (isSpecial(id)) {
                    new ObjectDefinition().decode(stream2);
                    continue;
                }
                definitions[id].index = id;
                definitions[id].decode(stream2);
            }
        }

        boolean decodeDH = false;

        if (!decodeDH) {
            byte[] data3 = IoUtils.readFileBytes(Logger2.getCacheDirectory() + FloatingTextLayer.xorDecode(""));
            Buffer stream3 = new Buffer(data3);
            int count = stream3.readUShort();
            for (int id = 0; id < count; id++) {
                if (isDynamic(id)) {
                    // A fresh object replaces the one from earlier passes, so these ids keep
                    // nothing from readFlags or decode.
                    definitions[id] = new ObjectDefinition();
                    definitions[id].index = id;
                    definitions[id].decodeV2(stream3);
                    continue;
                }
                // Other ids are decoded only to keep the buffer aligned with the next record.
                new ObjectDefinition().decodeV2(stream3);
            }
        } else {
            byte[] data4 = IoUtils.readFileBytes(Logger2.getCacheDirectory() + Task.decode(""));
            Buffer stream4 = new Buffer(data4);
            int count = stream4.readUShort();
            try {
                // Decodes the same ids and also writes the id, model id and sequence id to a text
                // file whose base path comes from a system property, with a blank line after each
                // record.
                BufferedWriter writer = new BufferedWriter(new FileWriter(System.getProperty(FloatingTextLayer.xorDecode("")) + Task.decode("")));
                for (int id = 0; id < count; id++) {
                    if (isDynamic(id)) {
                        definitions[id] = new ObjectDefinition();
                        definitions[id].index = id;
                        definitions[id].decodeV2(stream4);

                        writer.write(FloatingTextLayer.xorDecode("") + id);
                        writer.newLine();
                        writer.write(Task.decode("") + definitions[id].modelId);
                        writer.newLine();
                        writer.write(FloatingTextLayer.xorDecode("") + definitions[id].sequenceId);
                        writer.newLine();
                        writer.newLine();

                        continue;
                    }
                    new ObjectDefinition().decodeV2(stream4);
                }
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Drops only the definitions array; both model caches keep their entries.
     */
    public static void clearCache() {
        definitions = null;
    }

    /**
     * Base-archive format: differs from decode only in reading model and sequence ids as four-byte
     * ints.
     */
    public void readFlags(Buffer stream) {
        int opcode;
        while (true) {
            opcode = stream.readUByte();
            if (opcode == 0) {
                return;
            }
            if (opcode == 1) {
                modelId = stream.readInt();
            } else if (opcode == 2) {
                sequenceId = stream.readInt();
                if (EntityData.instances != null) {
                    sequence = EntityData.getInstance(sequenceId);
                }
            } else if (opcode == 4) {
                scaleXZ = stream.readUShort();
            } else if (opcode == 5) {
                sizeY = stream.readUShort();
            } else if (opcode == 6) {
                sizeX = stream.readUShort();
            } else if (opcode == 7) {
                ambient = stream.readUByte();
            } else if (opcode == 8) {
                contrast = stream.readUByte();
            } else if (opcode == 40) {
                int amount;
                amount = stream.readUByte();
                int idx = 0;
                while (idx < amount) {
                    colors[idx] = stream.readUShort();
                    replacementColors[idx++] = stream.readUShort();
                }
            } else {
                System.out.println(Task.decode("") +
                        opcode);
            }
        }
    }

    /**
     * Cache-directory format: like decode, except that ambient and contrast are read as unsigned
     * shorts.
     */
    public void decodeV2(Buffer stream) {
        int opcode;
        while (true) {
            opcode = stream.readUByte();
            if (opcode == 0) {
                return;
            }
            if (opcode == 1) {
                modelId = stream.readUShort();
            } else if (opcode == 2) {
                sequenceId = stream.readUShort();
                if (EntityData.instances != null) {
                    sequence = EntityData.getInstance(sequenceId);
                }
            } else if (opcode == 4) {
                scaleXZ = stream.readUShort();
            } else if (opcode == 5) {
                sizeY = stream.readUShort();
            } else if (opcode == 6) {
                sizeX = stream.readUShort();
            } else if (opcode == 7) {
                ambient = stream.readUShort();
            } else if (opcode == 8) {
                contrast = stream.readUShort();
            } else if (opcode == 40) {
                int amount;
                amount = stream.readUByte();
                int idx = 0;
                while (idx < amount) {
                    colors[idx] = stream.readUShort();
                    replacementColors[idx++] = stream.readUShort();
                }
            } else {
                System.out.println(FloatingTextLayer.xorDecode("") +
                        opcode);
            }
        }
    }

    /**
     * Picks out ids 1044 to 1047, the ones the cache-directory pass replaces.
     */
    private static boolean isDynamic(int i) {
        switch(i) {
            case 1044:
            case 1045:
            case 1046:
            case 1047:
                return true;
        }
        return false;
    }

    ObjectDefinition() {
        replacementColors = new int[10];
        scaleXZ = 128;
        sizeY = 128;
    }

    /**
     * Returns true only in SECONDARY mode, and then only for 56, 457 and 1019.
     */
    private static boolean isSpecial(int i) {
        if (Game.getInstance().getMode() == GameAction.SECONDARY) {
            switch (i) {
                case 56:
                case 457:
                case 1019:
                    return true;
            }
        }
        return false;
    }
}
