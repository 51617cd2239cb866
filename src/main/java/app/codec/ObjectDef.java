/*
 * Decodes scene object definitions from packed opcode streams and turns them into lit, transformed
 * models. Lookups go through findDefinition or getDefinition, which share one 50-slot recycled
 * cache keyed by the inherited level field. findDefinition decodes the index stream with
 * readDefinition and then applies per-id fixes, sends a fixed set of ids to a secondary loader
 * that reads files from the cache directory, and hands everything else to getDefinition, which
 * uses readLegacyDefinition. loadArchives must run first, because it builds the offset tables,
 * buffers, slots and loader. getModel asks buildModel for a cached or newly built model (fetch,
 * animate, rotate, recolour, scale, offset, light) and may then bend it to ground heights.
 */
package app.codec;

import app.core.cache.Headers;
import app.core.Game;
import app.core.Model;
import app.config.Selection;
import app.resource.IoUtils;
import app.log.Logger2;
import app.task.ResourceLoader;
import app.scene.Header;
import app.sprite.BitUtil;
import app.archive.Archive;
import app.stream.Buffer;
import app.twitter.TwitterConstants;
import app.ui.dialog.OptionDialog;
import particle.ParticleSystem;

import java.util.HashSet;
import java.util.Set;

/**
 * Only loadArchives calls the private constructor, and only to fill the 50-entry cache array, so
 * those slots are the only instances. Every lookup hands out one of them. A slot is reset and
 * refilled when the round-robin cursor reaches it again, so a returned definition should be
 * treated as valid only until 50 further cache misses have passed through the shared cursor.
 */
public final class ObjectDef extends Resource {

    /**
     * Game instance read by getVarbitDefinition for its varps array, its debug flag and its
     * overlay font. It has to be assigned before any definition carrying a varbit or varp is
     * resolved, since nothing in this class sets it.
     */
    public static Game client;
    /**
     * Primary definition data read by findDefinition. readDefinition moves this buffer's shared
     * position as it reads, so one decode has to finish before another starts on the same stream.
     */
    public static Buffer indexStream;
    /**
     * Raw models keyed by model id, with 0x10000 added for the mirrored copy. For example, model
     * 500 is stored under 500 and its mirrored form under 66036, so both variants can be cached at
     * once; buildModel is the only reader and writer here.
     */
    public static Headers modelCache;
    /**
     * Entry count of the legacy table, read from the first short of its sizes file. getDefinition
     * folds larger ids to 0, and findDefinition compares against the same value through defCount
     * once loadArchives has copied it there.
     */
    public static int defTotal;
    /**
     * Scale factor along X; 128 is the value resetFields sets and is treated as unscaled, so
     * buildModel scales only when this or scaleY or scaleZ differs from 128. Opcodes 65 to 67 set
     * the three axes.
     */
    public int scaleX;
    public int scaleY;
    public int scaleZ;
    /**
     * Set by opcode 62. buildModel XORs it with rotation > 3, so a mirrored definition placed with
     * rotation 5 ends up drawn unmirrored, while a plain one placed with rotation 5 is mirrored.
     */
    public boolean mirrored;
    /**
     * Set by opcode 22 and cleared for several id ranges in findDefinition. buildModel passes its
     * negation to light, and getModel makes a new Model from the built one when this or
     * contouredGround is set.
     */
    public boolean nonFlatShading;
    /**
     * Holds -1 after resetFields until opcode 75 sets it. Each decoder turns a remaining -1 into 1
     * for solid definitions and 0 otherwise, and buildModel copies modelHeight into heightOffset
     * only when the value is 1.
     */
    public int drawPriority;
    /**
     * Derived after decoding from opcode 19 or from models, actions and label; several per-id
     * overrides in findDefinition set it to true directly, because the derivation has already run
     * by then.
     */
    public boolean hasActions;
    /**
     * Index into client.varps, used as a whole value by getVarbitDefinition when no varbit
     * resolves; 65535 in the data becomes -1, meaning none.
     */
    public int varp;
    /**
     * Parallel to modelIds when opcode 1 supplied the list, giving each model's type value. It is
     * null when opcode 5 supplied a plain list, and then buildModel serves type 10 only and merges
     * every listed model.
     */
    public int[] modelSlots;
    /**
     * Lighting direction component set only by the constructor and untouched by resetFields, so it
     * keeps -45 across every slot reuse; shadeY and shadeZ behave the same way with -155 and -45.
     */
    public int shadeX;
    public int shadeY;
    public boolean wearable;
    public int footprint;
    /**
     * Finished models keyed by definition id, slot index, rotation and animation frame, laid out
     * as computed in buildModel. Any hit is returned as it stands, without recolouring, lighting
     * or transforming again.
     */
    public static Headers largeModelCache;
    /**
     * True after resetFields. Opcode 17 clears it, hollow clears it after decoding, and it decides
     * the default drawPriority; findDefinition can force it back on from the label test.
     */
    public boolean solid;
    /**
     * True after resetFields; cleared by opcode 18, by hollow, and by the per-id overrides that
     * zero model ids.
     */
    public boolean blocksProjectiles;
    public int shadeZ;
    /**
     * Source colours for buildModel's second recolour pass, matched index by index with
     * replacementColors; that pass runs only when this array is non-null.
     */
    private short[] modelColors;
    /**
     * Index into Header.headers used by getVarbitDefinition to pick the varp and bit range; -1
     * when the definition has none.
     */
    public int varbit;
    /**
     * Added to glowLevel to form the first argument of light, so with glowLevel 0 the value passed
     * is 68. resetFields leaves it alone, so it stays at this value for every slot.
     */
    public int baseIndex = 0x44;
    /**
     * Value 16 after resetFields, replaced by the unsigned byte of opcode 28.
     */
    public int cullRange;
    /**
     * Option strings from opcodes 30 to 38, stored at index opcode - 30 in a 10-entry array, with
     * blank entries stored as null. Per-id overrides in findDefinition replace it with 5-entry
     * arrays, so its length is either 10 or 5.
     */
    public String actions[];
    /**
     * Index of the slot claimed most recently. Every cache miss in getDefinition, findDefinition
     * or loadDefinitionFrom advances it by one modulo 50 before using the slot, so all three
     * refill slots in one shared round-robin order.
     */
    public static int cacheCursor;
    /**
     * Signed byte from opcode 29, in the range -128 to 127, added to baseIndex when lighting.
     */
    public byte glowLevel;
    /**
     * Set by opcode 21. getModel then shifts vertex heights to follow the four corner heights it
     * receives, and findDefinition forces the flag off or on for a few listed ids.
     */
    public boolean contouredGround;
    /**
     * Opcode 60 can set it, but both archive lookups then overwrite it with getMapIcon, which
     * yields -1 for unlisted ids. Only definitions decoded by the secondary loader keep an opcode
     * 60 value.
     */
    public int mapSpriteId;
    public int sizeX;
    /**
     * Like mapSpriteId, opcode 68 can set it, but both archive lookups overwrite it from
     * getRenderPriority, leaving -1 for unlisted ids; loader-decoded definitions keep the opcode
     * value.
     */
    public int renderPriority;
    /**
     * Signed byte from opcode 39, multiplied by 10 and added to contrast when lighting, so a bias
     * of -3 lowers the value passed to light by 30.
     */
    public byte contrastBias;
    /**
     * Set by opcode 74. After decoding it clears both solid and blocksProjectiles, whatever
     * opcodes 17 and 18 did.
     */
    public boolean hollow;
    public boolean receiveShadow;
    public static int idTable[];
    /**
     * Maps a variable value to a definition id in getVarbitDefinition. Opcode 77 stores size + 1
     * entries and turns 65535 into -1, which means no definition for that value.
     */
    public int[] varbitTable;
    public int sizeY;
    private short[] replacementColors;
    /**
     * Legacy definition data read by getDefinition at defOffsets[id], sharing one position across
     * calls like indexStream.
     */
    public static Buffer loadStream;
    /**
     * Model ids for buildModel. Values are masked to 16 bits wherever they are loaded, checked or
     * requested, which keeps bit 16 free for the mirror flag that buildModel adds to its
     * modelCache keys.
     */
    public int[] modelIds;
    /**
     * Base contrast added to brightness and contrastBias * 10 when lighting. Only the constructor
     * sets it, so 820 persists through resetFields and every slot reuse.
     */
    public int contrast;
    public int offsetX;
    /**
     * The 50 definition slots shared by getDefinition, findDefinition and loadDefinitionFrom. Each
     * lookup scans all 50 by level before decoding anything, so a hit costs at most 50
     * comparisons.
     */
    public static ObjectDef cache[];
    /**
     * Start of each definition in indexStream, built in loadArchives from cumulative lengths in
     * the index sizes file.
     */
    public static int[] indexOffsets;
    public boolean hasEffects;
    public boolean isWide;
    public int rotation;
    /**
     * Controls repeated model lists in every decoder. When true, each opcode 1 or 5 replaces the
     * earlier list. When false, only the first list in a definition is read, and later ones are
     * skipped by their exact byte length.
     */
    public static boolean legacyFormat;
    /**
     * Start of each definition in loadStream, built the same way as indexOffsets from the legacy
     * sizes file.
     */
    public static int[] defOffsets;
    public static Buffer dataBuffer;
    /**
     * Scratch array of four entries that collects component models before buildModel merges them.
     * It is static and shared, so two merges cannot run at the same time, and entries left from an
     * earlier build are overwritten on the next merge.
     */
    public static final Model modelBuffer[] = new Model[4];
    /**
     * Set to the index count during loadArchives and then overwritten with defTotal.
     * findDefinition's bound check therefore compares against the legacy total, not the index
     * count.
     */
    public static int defCount;
    public int offsetY;
    /**
     * Secondary decoder created in loadArchives. loadDefinitionFrom uses its target buffer,
     * offsets, attach and detach for every id in knownIds.
     */
    private static StepBaseT loader;
    public int offsetZ;
    /**
     * Only the secondary loader stores opcode 19 here. readDefinition and readLegacyDefinition
     * keep it in a local, so after those decodes this field stays at the -1 from resetFields.
     */
    public int kind;
    public static int objectCount;
    /**
     * Header last resolved by getVarbitDefinition, stored as a side effect of that call and
     * overwritten on the next one.
     */
    public Header varbitDef;
    // ids whose definitions are read through the secondary loader
    private static Set<Integer> knownIds = new HashSet<>();

    static {
        // Ids added here skip both archive tables. findDefinition sends them to
        // loadDefinitionFrom, which applies neither getMapIcon nor getRenderPriority, nor the id
        // fixes that follow readDefinition.
        knownIds.add(11698);
        knownIds.add(11699);
        knownIds.add(11700);
        knownIds.add(2047);
        knownIds.add(7834);
        knownIds.add(17118);
        knownIds.add(14674);
        knownIds.add(21761);
        knownIds.add(21762);
        knownIds.add(21766);
        knownIds.add(21767);
        knownIds.add(21768);
        knownIds.add(21769);
        knownIds.add(22495);
        knownIds.add(16490);
        // 7489, 7491, 7493, 7455 and 7459 are the ids that the loader's detach patches with a
        // single replacement model and two recolour pairs; the other listed ids are used as the
        // loader decodes them.
        knownIds.add(7489);
        knownIds.add(7491);
        knownIds.add(2097);
        knownIds.add(7419);
        knownIds.add(26300);
        knownIds.add(7493);
        knownIds.add(2742);
        knownIds.add(7455);
        knownIds.add(7459);
        knownIds.add(7483);
        knownIds.add(14389);
        knownIds.add(14455);
        knownIds.add(14465);
        // Both model caches are created only here, when the class loads. clearCaches sets them to
        // null, and no method in this class assigns them again, so they are constructed with these
        // arguments once per class load.
        largeModelCache = new Headers(120);
        modelCache = new Headers(500);
    }

    /**
     * Lighting defaults set here are not part of resetFields, so they survive every slot reuse.
     * The per-definition fields are filled by resetFields when a lookup first claims the slot.
     */
    private ObjectDef() {
        contrast = 820;
        shadeZ = -45;
        shadeY = -155;
        shadeX = -45;
        kind = -1;
        // level doubles as the cache key. Starting at -1 ensures that an unclaimed slot never
        // matches a lookup for any non-negative id, including id 0.
        level = -1;
    }

    /**
     * Looks up an id in the legacy table. It returns a cached slot whose level equals the id, or
     * claims the next slot, decodes it with readLegacyDefinition from loadStream, and then stamps
     * the fixed map icon and render priority.
     */
    public static ObjectDef getDefinition(int id) {
        // Ids beyond either bound fold to 0. With defTotal 5000 and 5000 offsets, id 5000 passes
        // the first test but fails the second, since the last index is 4999, so definition 0 is
        // loaded under level 0.
        id = id > defTotal || id > defOffsets.length - 1 ? 0 : id;
        // A hit returns the slot as it stands. That includes any per-id changes findDefinition
        // made if that method loaded the same id first, because both methods share the slots and
        // the level key.
        for (int j = 0; j < 50; j++)
            if (cache[j].level == id) {
                return cache[j];
            }
        // Claims the slot after the last one used. With cacheCursor at 49, the next slot is (49 +
        // 1) % 50 = 0, and whatever id it held is replaced.
        cacheCursor = (cacheCursor + 1) % 50;
        ObjectDef def = cache[cacheCursor];
        // Positions the shared legacy stream at this definition's first opcode byte; the offset
        // table gives where each definition starts.
        loadStream.position = defOffsets[id];
        // The slot is tagged before decoding. If readLegacyDefinition throws, the printed stack
        // trace is the only trace, and the slot keeps this id with the fields set up to the
        // failure; later scans return it as is.
        def.level = id;
        // Clearing first is required because the decoder writes only the fields its opcodes name.
        // Without it, a recycled slot would keep the previous id's models, actions and flags, and
        // opcode 1 or 5 would skip its list while modelIds is still non-null.
        def.resetFields();
        try {
            def.readLegacyDefinition(loadStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both tables run after decoding and take precedence over opcodes 60 and 68; ids missing
        // from a table end up with -1 in that field.
        def.mapSpriteId = getMapIcon(id);
        def.renderPriority = getRenderPriority(id);
        return def;
    }

    /**
     * Reports whether every listed model id is available according to Model.isLoaded, and a
     * definition without models counts as ready. Unlike isModelReady, it ignores modelSlots and
     * any requested type, so it checks all models at once.
     */
    public boolean areModelsReady() {
        int j;
        if (modelIds == null)
            return true;
        boolean flag = true;
        // The &= accumulator calls isLoaded for every id, even after one has already reported
        // false, instead of stopping at the first missing model.
        for (j = 0; j < modelIds.length; j++)
            flag &= Model.isLoaded(modelIds[j] & 0xffff);
        return flag;
    }

    /**
     * Builds the lit, transformed model for one type, rotation and frame, or returns null when the
     * type is not offered or a component model is not available yet. nextFrame, cycle and length
     * reach only applyAnimation, on the branch guarded by centredOnGrid.
     */
    private Model buildModel(int modelType, int frame, int nextFrame, int cycle,
                             int length, int rotation) {
        Model model = null;
        // always false: the uncached, blended-transform path is never taken
        boolean centredOnGrid = false;
        long modelHash;
        // Without slots, every listed model is merged into one. With slots, exactly one model is
        // used: the first whose slot value equals modelType.
        if (modelSlots == null) {
            // Plain lists from opcode 5 serve type 10 only, and any other type yields null here;
            // isModelReady reports true for those same types.
            if (modelType != 10)
                return null;
            // Key layout: id shifted left 8, plus rotation, plus frame + 1 in the upper 32 bits.
            // Id 1000, rotation 2 and frame -1 give 256000 + 2 + 0 = 256002, while frame 5 adds 6
            // << 32 on top.
            modelHash = (level << 8) + rotation + ((long) (frame + 1) << 32);
            // A finished model for the same key is returned untouched, so everything below runs
            // once per id, rotation and frame for as long as largeModelCache keeps the entry.
            Model cached = !centredOnGrid ? (Model) largeModelCache.get(modelHash) : null;
            if (cached != null && !centredOnGrid)
                return cached;
            if (modelIds == null)
                return null;
            // A relational operator binds tighter than XOR, so this is mirrored XOR (rotation >
            // 3). Rotations 0 to 3 keep mirrored as it is, and larger rotations invert it.
            boolean flip = mirrored ^ rotation > 3;
            int count = modelIds.length;
            // Each component is fetched from modelCache or loaded. A single missing component
            // aborts the whole build with null, and nothing is stored in largeModelCache in that
            // case.
            for (int i = 0; i < count; i++) {
                int id = modelIds[i];
                // Bit 16 marks the mirrored variant, so mirrored and plain copies of one model sit
                // under different modelCache keys and never replace each other.
                if (flip)
                    id += 0x10000;
                model = !centredOnGrid ? (Model) modelCache.get(id) : null;
                if (model == null) {
                    // Loading uses the masked id, so the mirror flag never reaches Model.load. A
                    // null result means the data is not available yet, and the caller of
                    // buildModel gets null.
                    model = Model.load(id & 0xffff);
                    if (model == null)
                        return null;
                    // Mirroring happens once, before caching. The entry stored under the flagged
                    // key is therefore already mirrored, and later hits skip this step.
                    if (flip)
                        model.mirror();
                    if (!centredOnGrid)
                        modelCache.put(model, id);
                }
                // Components go into the shared modelBuffer only when a merge is needed; a single
                // model is used directly as the base for the result below.
                if (count > 1)
                    modelBuffer[i] = model;
            }
            // Merges the collected components; only the first count entries of modelBuffer are
            // passed along with the count.
            if (count > 1)
                model = new Model(count, modelBuffer);
        } else {
            // Linear scan for the first slot whose type equals modelType. A later slot with the
            // same type is never chosen, and isModelReady checks that same first match.
            int index = -1;
            for (int i = 0; i < modelSlots.length; i++) {
                if (modelSlots[i] == modelType) {
                    index = i;
                    break;
                }
            }
            // The definition offers no model for this type, so nothing is cached and null is
            // returned.
            if (index == -1)
                return null;
            // Adds the slot index, shifted left 3, above the rotation. Id 1000, index 1, rotation
            // 3 and frame -1 give 256000 + 8 + 3 = 256011, which differs from index 0's key of
            // 256003.
            modelHash = (level << 8) + (index << 3) + rotation + ((long) (frame + 1) << 32);
            Model cached = !centredOnGrid ? (Model) largeModelCache.get(modelHash) : null;
            if (cached != null && !centredOnGrid)
                return cached;
            // The same fetch, mirror and cache steps as the plain path, applied to the single
            // chosen model.
            int id = modelIds[index];
            boolean flip = mirrored ^ rotation > 3;
            if (flip)
                id += 0x10000;
            model = !centredOnGrid ? (Model) modelCache.get(id) : null;
            if (model == null) {
                model = Model.load(id & 0xffff);
                if (model == null)
                    return null;
                if (flip)
                    model.mirror();
                if (!centredOnGrid)
                    modelCache.put(model, id);
            }
        }
        // 128 per axis and zero offsets are the neutral values left by resetFields. Each flag
        // feeds both the constructor's third argument and the matching transform step later on.
        boolean scaled = scaleX != 128 || scaleY != 128 || scaleZ != 128;
        boolean translated = offsetX != 0 || offsetY != 0 || offsetZ != 0;
        // The first flag is true only when there are no opcode 40 recolour pairs. The second comes
        // from BitUtil.isNone(frame). The third is true only when no rotation, animation, scale or
        // offset will follow.
        Model result = new Model(counts == null, BitUtil.isNone(frame), rotation == 0 && frame == -1
                && !scaled && !translated, model);
        // frame -1 means a static model. Any other value builds bone groups, applies the frame and
        // then drops the groups.
        if (frame != -1) {
            result.createBones();
            if (centredOnGrid) {
                result.applyAnimation(frame, nextFrame, cycle, length);
            } else
                result.applyTransform(frame);
            // The groups are needed only for the transform step, so they are released before the
            // model is cached in largeModelCache.
            result.vertexGroups = null;
            result.faceGroups = null;
        }
        // Consumes the rotation parameter one step at a time. modelHash was already computed from
        // it, so the cache key still reflects the original value; rotation 3 calls rotate three
        // times and leaves the variable at -1.
        while (rotation-- > 0)
            result.rotate();
        // Applies each recolour pair from opcode 40 in order, with counts[j] as the source colour
        // and values[j] as its replacement. An empty pair array from a count of 0 skips the loop.
        if (counts != null) {
            for (int j4 = 0; j4 < counts.length; j4++)
                result.recolor(counts[j4], values[j4]);

        }
        // The second pass runs only when modelColors is set, pairing it with replacementColors by
        // index.
        if (modelColors != null) {
            for (int j5 = 0; j5 < modelColors.length; j5++)
                result.recolor(modelColors[j5], replacementColors[j5]);
        }
        if (scaled)
            result.scale(scaleX + 2, scaleY + 2, scaleZ + 2);
        // Translation by the signed offsets from opcodes 70 to 72 is the last geometry step, after
        // rotation, recolouring and scaling.
        if (translated)
            result.translate(offsetX, offsetY, offsetZ);
        // Adds 2500 when the game's settings enable bright objects, and missing settings count as
        // off. The value is built into the cached result, so changing the setting does not alter
        // models already held in largeModelCache.
        int brightness = Game.getInstance().settings != null && Game.getInstance().settings.graphics.brightObjects ? 2500 : 0;
        // With default fields the call receives 68 for glow (0x44 + 0) and 820 for contrast. A
        // contrastBias of 3 with bright objects on gives 2500 + 820 + 30 = 3350. The shading flag
        // passed is true unless opcode 22 set nonFlatShading.
        result.light(baseIndex + glowLevel,
                brightness + this.contrast + contrastBias * 10, shadeZ, shadeY, shadeX, !nonFlatShading, false);
        // For drawPriority 1, which decoding gives to solid definitions unless opcode 75 chose
        // another value, heightOffset takes the model's height.
        if (drawPriority == 1) {
            result.heightOffset = result.modelHeight;
        }

        // Stored under the key computed before the transforms, so the next call with the same id,
        // slot, rotation and frame returns this instance directly.
        if (!centredOnGrid) {
            largeModelCache.put(result, modelHash);
        }
        return result;
    }

    /**
     * Uses buildModel's selection rules to tell whether the model for one type can be built now.
     * Plain lists check every component, but only for type 10; slot lists check only the first
     * matching slot; types with nothing to build report true.
     */
    public boolean isModelReady(int modelType) {
        if (modelSlots == null) {
            if (modelIds == null)
                return true;
            if (modelType != 10)
                return true;
            // Every component has to be loaded, because buildModel merges all of them and fails if
            // any one is missing.
            boolean flag = true;
            for (int i = 0; i < modelIds.length; i++)
                flag &= Model.isLoaded(modelIds[i] & 0xffff);

            return flag;
        }
        // Only the first slot with this type is checked, the one buildModel would pick. If none
        // matches, the method returns true even though buildModel returns null for that type.
        for (int i = 0; i < modelSlots.length; i++)
            if (modelSlots[i] == modelType)
                return Model.isLoaded(modelIds[i] & 0xffff);

        return true;
    }

    /**
     * Decodes one definition from the index stream at its current position. The data is a sequence
     * of opcode bytes, each followed by its payload, ending at opcode 0. An opcode not listed
     * reads no payload, so the following bytes are taken as the next opcode.
     */
    private void readDefinition(Buffer stream) {
        // Opcode 19 is kept in this local rather than in the field, and it alone decides whether
        // the derivation after the loop runs.
        int kind = -1;
        do {
            int opcode = stream.readUnsignedByte();
            if (opcode == 0)
                break;
            // Opcode 1: a count byte, then for each model a 16-bit id and an 8-bit slot value;
            // with count 2 that is 6 payload bytes after the count.
            if (opcode == 1) {
                int count = stream.readUnsignedByte();
                if (count > 0) {
                    // An existing list is kept unless legacyFormat is set. The skip below moves
                    // past exactly the count * 3 bytes the list would have used, so later opcodes
                    // stay aligned; after resetFields the first list in a definition is always
                    // read.
                    if (modelIds == null || legacyFormat) {
                        modelSlots = new int[count];
                        modelIds = new int[count];
                        for (int k = 0; k < count; k++) {
                            // Id first, then slot value, for each entry, which is the order the
                            // skip length of three bytes per model assumes.
                            modelIds[k] = stream.readUnsignedShort();
                            modelSlots[k] = stream.readUnsignedByte();
                        }

                    } else {
                        stream.position += count * 3;
                    }
                }
            } else if (opcode == 2)
                label = stream.readString();
            else if (opcode == 3) {
                data = stream.readBytes();
            } else if (opcode == 5) {
                // Opcode 5: a count byte, then 16-bit ids only. Slots are cleared, so buildModel
                // treats this list as type 10 only and merges every entry.
                int count = stream.readUnsignedByte();
                if (count > 0) {
                    if (modelIds == null || legacyFormat) {
                        modelSlots = null;
                        modelIds = new int[count];
                        for (int j = 0; j < count; j++)
                            modelIds[j] = stream.readUnsignedShort();

                    } else {
                        // Skips two bytes per id when a list is already held and legacyFormat is
                        // off, keeping the stream aligned with the next opcode.
                        stream.position += count * 2;
                    }
                }
            } else if (opcode == 14)
                sizeX = stream.readUnsignedByte();
            else if (opcode == 15)
                sizeY = stream.readUnsignedByte();
            else if (opcode == 17)
                solid = false;
            else if (opcode == 18)
                blocksProjectiles = false;
            else if (opcode == 19) {
                // A kind of 1 sets hasActions at once. Any value also suppresses the derivation
                // after the loop, which would otherwise recompute hasActions from models, actions
                // and label.
                kind = stream.readUnsignedByte();
                if (kind == 1)
                    hasActions = true;
            } else if (opcode == 21)
                contouredGround = true;
            else if (opcode == 22)
                nonFlatShading = true;
            else if (opcode == 23)
                hasEffects = true;
            else if (opcode == 24) {
                // 65535 is the marker for no rotation and becomes -1, the same value resetFields
                // sets.
                rotation = stream.readUnsignedShort();
                if (rotation == 65535)
                    rotation = -1;
            } else if (opcode == 28)
                cullRange = stream.readUnsignedByte();
            else if (opcode == 29)
                glowLevel = stream.readSignedByte();
            else if (opcode == 39)
                contrastBias = stream.readSignedByte();
            else if (opcode >= 30 && opcode < 39) {
                if (actions == null)
                    actions = new String[10];
                actions[opcode - 30] = stream.readString();
                // Entries that equal, ignoring case, the text from OptionDialog.decode, or that
                // are empty, are stored as null, so later code only has to test for null.
                if (actions[opcode - 30].equalsIgnoreCase(OptionDialog.decode(""))
                        || actions[opcode - 30].equalsIgnoreCase(""))
                    actions[opcode - 30] = null;
            } else if (opcode == 40) {
                // Opcode 40: a count byte, then pairs of 16-bit source and replacement colours. A
                // count of 0 leaves two empty arrays, which buildModel sees as present but loops
                // over zero times.
                int keys = stream.readUnsignedByte();
                counts = new int[keys];
                values = new int[keys];
                for (int i = 0; i < keys; i++) {
                    counts[i] = stream.readUnsignedShort();
                    values[i] = stream.readUnsignedShort();
                }
            } else if (opcode == 60)
                mapSpriteId = stream.readUnsignedShort();
            else if (opcode == 62)
                mirrored = true;
            else if (opcode == 64)
                receiveShadow = false;
            else if (opcode == 65)
                scaleX = stream.readUnsignedShort();
            else if (opcode == 66)
                scaleY = stream.readUnsignedShort();
            else if (opcode == 67)
                scaleZ = stream.readUnsignedShort();
            else if (opcode == 68)
                renderPriority = stream.readUnsignedShort();
            else if (opcode == 69)
                footprint = stream.readUnsignedByte();
            else if (opcode == 70)
                offsetX = stream.readSignedShort();
            else if (opcode == 71)
                offsetY = stream.readSignedShort();
            else if (opcode == 72)
                offsetZ = stream.readSignedShort();
            else if (opcode == 73)
                isWide = true;
            else if (opcode == 74)
                hollow = true;
            else if (opcode == 75)
                drawPriority = stream.readUnsignedByte();
            else if (opcode == 77) {
                // Opcode 77: varbit and varp, where 65535 means none, then a byte n and n + 1 ids.
                // With n = 2 there are 3 ids, so varbitTable covers variable values 0 to 2.
                varbit = stream.readUnsignedShort();
                if (varbit == 65535)
                    varbit = -1;
                varp = stream.readUnsignedShort();
                if (varp == 65535)
                    varp = -1;
                int size = stream.readUnsignedByte();
                varbitTable = new int[size + 1];
                for (int j = 0; j <= size; j++) {
                    varbitTable[j] = stream.readUnsignedShort();
                    if (varbitTable[j] == 65535)
                        varbitTable[j] = -1;
                }

            }
        } while (true);
        // Runs only when no opcode 19 appeared. hasActions starts true if there are models and
        // either no slots or slot 0 is type 10; it becomes true if any action exists; it ends
        // false when the label is missing or empty, since that test runs last. Models with slot 4,
        // one action and label "x" give true.
        if (kind == -1) {
            hasActions = modelIds != null && (modelSlots == null || modelSlots[0] == 10);
            if (actions != null)
                hasActions = true;
            if (label == null || label.equalsIgnoreCase(""))
                hasActions = false;
        }
        // Hollow overrides whatever opcodes 17 and 18 left, removing both collision flags.
        if (hollow) {
            solid = false;
            blocksProjectiles = false;
        }
        // A drawPriority still at -1 becomes 1 for solid definitions and 0 otherwise; an explicit
        // opcode 75 value, even 0, is kept.
        if (drawPriority == -1)
            drawPriority = solid ? 1 : 0;
    }

    /**
     * Same opcode format as readDefinition, used by getDefinition on the legacy stream. It differs
     * only in the blank-action text it compares against, in testing the label with equals, and in
     * folding the opcode 5 tests into one condition.
     */
    private void readLegacyDefinition(Buffer stream) {
        int kind = -1;
        do {
            int opcode = stream.readUnsignedByte();
            if (opcode == 0)
                break;
            if (opcode == 1) {
                int count = stream.readUnsignedByte();
                if (count > 0) {
                    // Same rule as readDefinition: the first model list wins unless legacyFormat
                    // is set, and the else branch skips three bytes per entry.
                    if (modelIds == null || legacyFormat) {
                        modelSlots = new int[count];
                        modelIds = new int[count];
                        for (int k = 0; k < count; k++) {
                            modelIds[k] = stream.readUnsignedShort();
                            modelSlots[k] = stream.readUnsignedByte();
                        }

                    } else {
                        stream.position += count * 3;
                    }
                }
            } else if (opcode == 2)
                label = stream.readString();
            else if (opcode == 3) {
                data = stream.readBytes();
            } else if (opcode == 5) {
                int count = stream.readUnsignedByte();
                // When count is 0 the else branch runs and skips 0 bytes, so the outcome matches
                // readDefinition's separate tests.
                if (count > 0 && (modelIds == null || legacyFormat)) {
                    modelSlots = null;
                    modelIds = new int[count];
                    for (int j = 0; j < count; j++)
                        modelIds[j] = stream.readUnsignedShort();
                } else {
                    stream.position += count * 2;
                }
            } else if (opcode == 14)
                sizeX = stream.readUnsignedByte();
            else if (opcode == 15)
                sizeY = stream.readUnsignedByte();
            else if (opcode == 17)
                solid = false;
            else if (opcode == 18)
                blocksProjectiles = false;
            else if (opcode == 19) {
                // Kept in the local as in readDefinition, so the field kind stays -1 after a
                // legacy decode.
                kind = stream.readUnsignedByte();
                if (kind == 1)
                    hasActions = true;
            } else if (opcode == 21)
                contouredGround = true;
            else if (opcode == 22)
                nonFlatShading = true;
            else if (opcode == 23)
                hasEffects = true;
            else if (opcode == 24) {
                rotation = stream.readUnsignedShort();
                if (rotation == 65535)
                    rotation = -1;
            } else if (opcode == 28)
                cullRange = stream.readUnsignedByte();
            else if (opcode == 29)
                glowLevel = stream.readSignedByte();
            else if (opcode == 39)
                contrastBias = stream.readSignedByte();
            else if (opcode >= 30 && opcode < 39) {
                if (actions == null)
                    actions = new String[10];
                actions[opcode - 30] = stream.readString();
                // The blank test here uses the text from TwitterConstants.decode instead of the
                // one readDefinition uses; empty strings are nulled in both.
                if (actions[opcode - 30].equalsIgnoreCase(TwitterConstants.decode(""))
                        || actions[opcode - 30].equalsIgnoreCase(""))
                    actions[opcode - 30] = null;
            } else if (opcode == 40) {
                int length = stream.readUnsignedByte();
                counts = new int[length];
                values = new int[length];
                for (int i = 0; i < length; i++) {
                    counts[i] = stream.readUnsignedShort();
                    values[i] = stream.readUnsignedShort();
                }
            } else if (opcode == 60)
                mapSpriteId = stream.readUnsignedShort();
            else if (opcode == 62)
                mirrored = true;
            else if (opcode == 64)
                receiveShadow = false;
            else if (opcode == 65)
                scaleX = stream.readUnsignedShort();
            else if (opcode == 66)
                scaleY = stream.readUnsignedShort();
            else if (opcode == 67)
                scaleZ = stream.readUnsignedShort();
            else if (opcode == 68)
                renderPriority = stream.readUnsignedShort();
            else if (opcode == 69)
                footprint = stream.readUnsignedByte();
            else if (opcode == 70)
                offsetX = stream.readSignedShort();
            else if (opcode == 71)
                offsetY = stream.readSignedShort();
            else if (opcode == 72)
                offsetZ = stream.readSignedShort();
            else if (opcode == 73)
                isWide = true;
            else if (opcode == 74)
                hollow = true;
            else if (opcode == 75)
                drawPriority = stream.readUnsignedByte();
            else if (opcode == 77) {
                varbit = stream.readUnsignedShort();
                if (varbit == 65535)
                    varbit = -1;
                varp = stream.readUnsignedShort();
                if (varp == 65535)
                    varp = -1;
                int size = stream.readUnsignedByte();
                varbitTable = new int[size + 1];
                // Reads size + 1 entries, one more than the count byte states, matching
                // readDefinition and the loader.
                for (int i2 = 0; i2 <= size; i2++) {
                    varbitTable[i2] = stream.readUnsignedShort();
                    if (varbitTable[i2] == 65535)
                        varbitTable[i2] = -1;
                }

            }
        } while (true);
        if (kind == -1) {
            hasActions = modelIds != null && (modelSlots == null || modelSlots[0] == 10);
            if (actions != null)
                hasActions = true;
            // equals here rather than equalsIgnoreCase makes no difference for the empty string.
            if (label == null || label.equals(""))
                hasActions = false;
        }
        if (hollow) {
            solid = false;
            blocksProjectiles = false;
        }
        if (drawPriority == -1)
            drawPriority = solid ? 1 : 0;
    }

    /**
     * Returns the model for one placement. buildModel supplies the cached or newly built model,
     * and for contouredGround definitions the vertex heights are then shifted to follow the four
     * corner heights passed in. Returns null whenever buildModel does.
     */
    public Model getModel(int type, int rotation, int heightSW, int heightSE, int heightNE, int heightNW, int frame, int nextFrame, int cycle, int length) {
        Model model = buildModel(type, frame, nextFrame, cycle,
                length, rotation);
        if (model == null)
            return null;
        // When either flag is set, the height edits below go to the Model produced by this
        // constructor rather than to the variable buildModel returned.
        if (contouredGround || nonFlatShading)
            model = new Model(contouredGround, nonFlatShading, model);
        if (contouredGround) {
            // Integer mean of the four corners; 10, 20, 30 and 40 give 100 / 4 = 25.
            int averageHeight = (heightSE + heightSW + heightNE + heightNW) / 4;
            for (int vert = 0; vert < model.vertexCount; vert++) {
                int vertexX = model.verticesX[vert];
                int z = model.verticesZ[vert];
                // Interpolates along the south edge, where vertexX + 64 maps local coordinates -64
                // to 64 onto 0 to 128. With SW 0, SE 128 and vertexX 0 this gives 0 + 128 * 64 /
                // 128 = 64.
                int x = heightSW + ((heightSE - heightSW) * (vertexX + 64)) / 128;
                // Interpolates the north edge the same way, then blends from south to north by z +
                // 64 over 128. With SW and NW 0, SE and NE 128, and a vertex at 0,0, both edges
                // and the blend give 64; vertexX -64 instead gives 0.
                z = x + (((heightNW + ((heightNE - heightNW) * (vertexX + 64)) / 128) - x) * (z + 64)) / 128;
                // Adds the interpolated height minus the average. In the example above, 64 - 64
                // leaves the vertex unchanged, while vertexX -64 shifts it by 0 - 64 = -64.
                model.verticesY[vert] += z - averageHeight;
            }

            // Bounds depend on the vertex heights just changed, so they are recomputed once after
            // the loop instead of per vertex.
            model.computeBounds();
        }
        return model;
    }

    /**
     * Fixed map icon per definition id, applied by both archive lookups after decoding. Ids not
     * listed return -1, which replaces any opcode 60 value for that id.
     */
    private static int getMapIcon(int id) {
        switch (id) {
            // Several values are shared by more than one id, for example 6 for 2739, 5249, 8720
            // and 40102, so the table maps many ids to one value.
            case 738:
                return 38;
            case 775:
                return 49;
            // 2734 to 2753 map to 1 to 20 in order. 2754 has no entry and so gets -1, and 2755
            // continues at 22.
            case 2734:
                return 1;
            case 2735:
                return 2;
            case 2736:
                return 3;
            case 2737:
                return 4;
            case 2738:
                return 5;
            case 2739:
                return 6;
            case 2740:
                return 7;
            case 2741:
                return 8;
            // 2742 is also in knownIds, so through findDefinition it is decoded by the loader and
            // keeps only what opcode 60 supplied; this value applies only when getDefinition loads
            // it.
            case 2742:
                return 9;
            case 2743:
                return 10;
            case 2744:
                return 11;
            case 2745:
                return 12;
            case 2746:
                return 13;
            case 2747:
                return 14;
            case 2748:
                return 15;
            case 2749:
                return 16;
            case 2750:
                return 17;
            case 2751:
                return 18;
            case 2752:
                return 19;
            case 2753:
                return 20;
            case 2755:
                return 22;
            case 2756:
                return 23;
            case 2757:
                return 24;
            case 2758:
                return 25;
            case 2759:
                return 26;
            case 2760:
                return 27;
            case 2761:
                return 28;
            case 2762:
                return 29;
            case 2763:
                return 30;
            case 2764:
                return 31;
            case 2765:
                return 32;
            case 2766:
                return 33;
            case 2767:
                return 34;
            case 2768:
                return 35;
            case 2769:
                return 36;
            case 2770:
                return 37;
            case 2771:
                return 39;
            case 2772:
                return 40;
            case 2773:
                return 41;
            case 2774:
                return 42;
            case 2775:
                return 43;
            case 2776:
                return 44;
            case 2777:
                return 45;
            case 2778:
                return 46;
            case 2779:
                return 47;
            case 2780:
                return 48;
            case 4709:
                return 50;
            case 5118:
                return 51;
            case 5119:
                return 52;
            case 5120:
                return 54;
            case 5249:
                return 6;
            case 7054:
                return 55;
            case 7389:
                return 56;
            case 8719:
                return 53;
            case 8720:
                return 6;
            case 8721:
                return 58;
            case 8722:
                return 59;
            case 8723:
                return 60;
            // 9393 to 9397 reuse values given to other ids as well: 1, 2, 5, 22 and 38 in order.
            case 9393:
                return 1;
            case 9394:
                return 2;
            case 9395:
                return 5;
            case 9396:
                return 22;
            case 9397:
                return 38;
            case 9678:
                return 39;
            case 10095:
                return 61;
            case 10176:
                return 62;
            case 10462:
                return 39;
            case 15531:
                return 57;
            case 15532:
                return 67;
            case 15533:
                return 68;
            case 15534:
                return 69;
            case 17030:
                return 70;
            case 19750:
                return 63;
            case 19751:
                return 65;
            case 20132:
                return 72;
            case 20989:
                return 73;
            case 21655:
                return 71;
            case 23590:
                return 74;
            case 26219:
                return 75;
            case 27990:
                return 78;
            case 27991:
                return 79;
            case 27992:
                return 80;
            case 27993:
                return 81;
            case 27994:
                return 82;
            case 27996:
                return 84;
            case 28705:
                return 76;
            case 28706:
                return 77;
            case 28775:
                return 92;
            case 29992:
                return 93;
            case 30764:
                return 56;
            case 31451:
                return 51;
            case 38297:
                return 56;
            case 38423:
                return 38;
            case 38428:
                return 95;
            // 38670 to 38682 all return 94.
            case 38670:
                return 94;
            case 38671:
                return 94;
            case 38672:
                return 94;
            case 38673:
                return 94;
            case 38674:
                return 94;
            case 38675:
                return 94;
            case 38676:
                return 94;
            case 38677:
                return 94;
            case 38678:
                return 94;
            case 38679:
                return 94;
            case 38680:
                return 94;
            case 38681:
                return 94;
            case 38682:
                return 94;
            case 40094:
                return 2;
            case 40095:
                return 39;
            case 40096:
                return 21;
            case 40097:
                return 3;
            case 40098:
                return 31;
            case 40099:
                return 40;
            case 40100:
                return 25;
            case 40101:
                return 36;
            case 40102:
                return 6;
            case 40103:
                return 56;
            // 41543 is also listed in getRenderPriority, so a lookup through either archive path
            // sets both fields from the tables.
            case 41543:
                return 74;
        }
        return -1;
    }

    /**
     * Drops the static tables, streams and slots, plus the loader's buffer and offsets. Any lookup
     * or buildModel call afterwards needs loadArchives again, and even then the two model caches
     * stay null, because only the static initializer creates them.
     */
    public static void clearCaches() {
        modelCache = null;
        largeModelCache = null;
        defOffsets = null;
        indexOffsets = null;
        cache = null;
        indexStream = null;
        // The loader object itself stays assigned with empty fields; loadArchives replaces it with
        // a new one.
        loader.target = null;
        loader.offsets = null;
    }

    /**
     * Fixed render priority per definition id, applied by both archive lookups after decoding. Ids
     * not listed return -1, which replaces any opcode 68 value for that id.
     */
    private static int getRenderPriority(int objectId) {
        switch (objectId) {
            // Many ids share a value, so the mapping is many to one, and consecutive id runs often
            // carry the same value.
            case 11:
                return 7;
            case 45:
                return 7;
            case 46:
                return 7;
            case 54:
                return 7;
            case 55:
                return 7;
            case 56:
                return 7;
            case 57:
                return 7;
            case 83:
                return 22;
            case 85:
                return 22;
            case 101:
                return 7;
            case 133:
                return 7;
            case 195:
                return 7;
            case 234:
                return 22;
            case 235:
                return 22;
            case 236:
                return 22;
            case 238:
                return 22;
            case 240:
                return 22;
            case 249:
                return 22;
            case 257:
                return 22;
            case 258:
                return 22;
            case 260:
                return 22;
            case 313:
                return 31;
            case 440:
                return 11;
            case 441:
                return 11;
            case 442:
                return 12;
            case 444:
                return 11;
            case 445:
                return 12;
            case 450:
                return 12;
            case 451:
                return 12;
            case 452:
                return 12;
            case 453:
                return 12;
            case 457:
                return 21;
            case 458:
                return 21;
            case 459:
                return 21;
            case 460:
                return 21;
            case 461:
                return 21;
            case 462:
                return 12;
            case 463:
                return 12;
            case 471:
                return 24;
            case 472:
                return 24;
            case 473:
                return 25;
            case 477:
                return 11;
            case 478:
                return 12;
            case 481:
                return 12;
            case 483:
                return 12;
            case 484:
                return 12;
            case 485:
                return 12;
            case 486:
                return 12;
            case 507:
                return 12;
            case 508:
                return 12;
            case 509:
                return 12;
            case 517:
                return 12;
            case 518:
                return 12;
            case 519:
                return 12;
            case 521:
                return 65;
            case 548:
                return 12;
            case 549:
                return 12;
            case 550:
                return 12;
            // 771 to 774 map to 16 to 19 in order.
            case 771:
                return 16;
            case 772:
                return 17;
            case 773:
                return 18;
            case 774:
                return 19;
            case 796:
                return 46;
            case 797:
                return 46;
            case 798:
                return 46;
            case 799:
                return 46;
            case 800:
                return 46;
            case 801:
                return 46;
            case 802:
                return 46;
            case 803:
                return 46;
            case 879:
                return 8;
            case 880:
                return 8;
            case 993:
                return 70;
            case 1116:
                return 9;
            case 1117:
                return 9;
            case 1118:
                return 9;
            case 1120:
                return 9;
            case 1121:
                return 9;
            case 1122:
                return 6;
            case 1123:
                return 6;
            case 1124:
                return 9;
            case 1125:
                return 9;
            case 1161:
                return 9;
            case 1278:
                return 1;
            case 1280:
                return 1;
            case 1281:
                return 1;
            case 1282:
                return 6;
            case 1283:
                return 6;
            case 1284:
                return 6;
            case 1285:
                return 6;
            case 1286:
                return 27;
            case 1287:
                return 6;
            case 1288:
                return 6;
            case 1289:
                return 27;
            case 1291:
                return 6;
            case 1297:
                return 6;
            case 1298:
                return 9;
            case 1299:
                return 9;
            case 1300:
                return 9;
            case 1301:
                return 5;
            case 1302:
                return 5;
            // 1303, 1304, 1305 and 1314 also get their actions replaced in findDefinition; this
            // table still sets their renderPriority on that path.
            case 1303:
                return 5;
            case 1304:
                return 5;
            case 1305:
                return 5;
            case 1307:
                return 2;
            case 1309:
                return 3;
            case 1311:
                return 5;
            case 1312:
                return 5;
            case 1314:
                return 5;
            case 1318:
                return 1;
            case 1319:
                return 1;
            case 1322:
                return 2;
            case 1323:
                return 6;
            case 1324:
                return 6;
            case 1325:
                return 6;
            case 1334:
                return 6;
            case 1335:
                return 6;
            case 1341:
                return 6;
            case 1342:
                return 6;
            case 1343:
                return 6;
            case 1347:
                return 6;
            case 1349:
                return 6;
            case 1350:
                return 6;
            case 1351:
                return 6;
            case 1352:
                return 6;
            case 1360:
                return 23;
            case 1363:
                return 6;
            case 1364:
                return 6;
            case 1365:
                return 6;
            case 1366:
                return 6;
            case 1367:
                return 6;
            case 1368:
                return 6;
            case 1380:
                return 6;
            case 1381:
                return 6;
            case 1382:
                return 6;
            case 1383:
                return 6;
            case 1384:
                return 6;
            case 1385:
                return 6;
            case 1390:
                return 5;
            case 1391:
                return 5;
            case 1392:
                return 5;
            case 1393:
                return 5;
            case 1394:
                return 5;
            case 1396:
                return 4;
            case 1397:
                return 4;
            case 1403:
                return 4;
            case 1404:
                return 4;
            case 1405:
                return 4;
            case 1406:
                return 4;
            case 1706:
                return 47;
            case 1722:
                return 7;
            case 1723:
                return 7;
            case 1725:
                return 7;
            case 1728:
                return 7;
            case 1729:
                return 7;
            case 1730:
                return 7;
            case 1731:
                return 7;
            case 1733:
                return 7;
            case 1737:
                return 7;
            case 1738:
                return 7;
            case 1739:
                return 7;
            case 1740:
                return 7;
            case 1742:
                return 7;
            case 1743:
                return 7;
            case 1744:
                return 7;
            case 1746:
                return 7;
            case 1747:
                return 7;
            case 1748:
                return 7;
            case 1749:
                return 7;
            case 1750:
                return 7;
            case 1751:
                return 7;
            case 1752:
                return 7;
            case 1754:
                return 7;
            case 1755:
                return 7;
            case 1756:
                return 7;
            case 1757:
                return 7;
            case 2020:
                return 6;
            case 2073:
                return 5;
            case 2074:
                return 5;
            case 2075:
                return 5;
            case 2076:
                return 5;
            case 2077:
                return 5;
            case 2078:
                return 5;
            case 2090:
                return 12;
            case 2091:
                return 12;
            case 2092:
                return 12;
            case 2093:
                return 12;
            case 2094:
                return 12;
            case 2095:
                return 12;
            case 2096:
                return 12;
            // 2097 is in knownIds, so through findDefinition it takes the loader path, where this
            // table is not consulted; only getDefinition applies this value.
            case 2097:
                return 12;
            case 2098:
                return 12;
            case 2099:
                return 12;
            case 2100:
                return 12;
            case 2101:
                return 12;
            case 2102:
                return 12;
            case 2103:
                return 12;
            case 2104:
                return 12;
            case 2105:
                return 12;
            case 2108:
                return 12;
            case 2109:
                return 12;
            case 2113:
                return 7;
            case 2147:
                return 7;
            case 2217:
                return 11;
            case 2237:
                return 5;
            case 2310:
                return 6;
            case 2332:
                return 13;
            case 2352:
                return 69;
            case 2353:
                return 69;
            case 2405:
                return 7;
            case 2408:
                return 7;
            case 2409:
                return 1;
            case 2444:
                return 43;
            case 2445:
                return 43;
            case 2446:
                return 43;
            case 2511:
                return 7;
            case 2512:
                return 7;
            case 2535:
                return 7;
            case 2536:
                return 7;
            case 2577:
                return 5;
            case 2578:
                return 5;
            case 2579:
                return 5;
            case 2580:
                return 5;
            case 2581:
                return 12;
            case 2582:
                return 12;
            case 2590:
                return 7;
            case 2591:
                return 7;
            case 2592:
                return 7;
            case 2605:
                return 7;
            case 2609:
                return 12;
            case 2610:
                return 12;
            case 2611:
                return 12;
            case 2634:
                return 12;
            case 2638:
                return 7;
            case 2641:
                return 7;
            case 2646:
                return 32;
            case 2654:
                return 8;
            case 2670:
                return 4;
            case 2671:
                return 4;
            case 2711:
                return 7;
            case 2796:
                return 7;
            case 2797:
                return 7;
            case 2798:
                return 9;
            case 2799:
                return 9;
            case 2800:
                return 9;
            case 2801:
                return 9;
            case 2802:
                return 9;
            case 2803:
                return 9;
            case 2812:
                return 7;
            case 2816:
                return 11;
            case 2833:
                return 7;
            case 2864:
                return 8;
            case 2884:
                return 7;
            case 2887:
                return 5;
            case 2889:
                return 5;
            case 2890:
                return 5;
            case 2892:
                return 5;
            case 2893:
                return 5;
            case 2894:
                return 5;
            case 2902:
                return 12;
            case 2908:
                return 15;
            case 2909:
                return 15;
            case 2919:
                return 11;
            case 2920:
                return 11;
            case 2921:
                return 11;
            // 2942 also has an override in findDefinition that rewrites its first three actions.
            case 2942:
                return 8;
            case 2965:
                return 11;
            case 2977:
                return 12;
            case 3028:
                return 7;
            case 3029:
                return 7;
            case 3030:
                return 7;
            case 3031:
                return 7;
            case 3036:
                return 6;
            case 3037:
                return 1;
            case 3077:
                return 22;
            case 3079:
                return 22;
            case 3080:
                return 22;
            case 3081:
                return 22;
            case 3082:
                return 22;
            case 3083:
                return 22;
            case 3084:
                return 22;
            case 3085:
                return 22;
            case 3086:
                return 22;
            case 3087:
                return 22;
            case 3088:
                return 22;
            case 3123:
                return 46;
            case 3124:
                return 46;
            case 3144:
                return 22;
            case 3145:
                return 22;
            case 3201:
                return 48;
            case 3202:
                return 49;
            case 3205:
                return 7;
            case 3238:
                return 43;
            case 3262:
                return 43;
            case 3265:
                return 11;
            case 3275:
                return 43;
            case 3276:
                return 43;
            case 3277:
                return 43;
            case 3278:
                return 43;
            case 3279:
                return 43;
            case 3289:
                return 43;
            case 3350:
                return 22;
            case 3357:
                return 22;
            case 3366:
                return 33;
            case 3415:
                return 7;
            case 3416:
                return 7;
            case 3431:
                return 12;
            case 3485:
                return 83;
            case 3493:
                return 82;
            case 3494:
                return 82;
            case 3495:
                return 82;
            case 3496:
                return 82;
            case 3497:
                return 82;
            case 3498:
                return 82;
            case 3499:
                return 82;
            case 3501:
                return 26;
            case 3502:
                return 26;
            case 3503:
                return 26;
            case 3505:
                return 26;
            case 3521:
                return 8;
            case 3522:
                return 46;
            case 3550:
                return 22;
            case 3618:
                return 7;
            case 3715:
                return 12;
            case 3716:
                return 11;
            case 3717:
                return 11;
            case 3718:
                return 12;
            case 3719:
                return 12;
            case 3788:
                return 7;
            case 3789:
                return 7;
            case 3813:
                return 42;
            case 3814:
                return 42;
            case 3815:
                return 42;
            case 3839:
                return 49;
            case 3840:
                return 49;
            case 3841:
                return 49;
            case 3842:
                return 49;
            case 3844:
                return 49;
            case 3845:
                return 49;
            case 3846:
                return 49;
            case 3848:
                return 49;
            case 3850:
                return 49;
            case 3851:
                return 49;
            case 3879:
                return 10;
            case 3880:
                return 10;
            case 3881:
                return 10;
            case 3882:
                return 10;
            case 3883:
                return 9;
            case 3884:
                return 10;
            case 3885:
                return 11;
            case 3886:
                return 6;
            case 3887:
                return 6;
            case 3888:
                return 6;
            case 3889:
                return 6;
            case 3890:
                return 6;
            case 3891:
                return 6;
            case 3892:
                return 11;
            case 3894:
                return 11;
            case 3895:
                return 11;
            case 3896:
                return 11;
            case 3897:
                return 11;
            case 3999:
                return 70;
            case 4048:
                return 6;
            case 4051:
                return 6;
            case 4052:
                return 6;
            case 4053:
                return 6;
            case 4054:
                return 6;
            case 4061:
                return 6;
            case 4093:
                return 37;
            case 4158:
                return 7;
            case 4159:
                return 7;
            case 4160:
                return 7;
            case 4163:
                return 7;
            case 4164:
                return 7;
            case 4204:
                return 22;
            case 4205:
                return 22;
            case 4256:
                return 46;
            case 4257:
                return 46;
            case 4258:
                return 46;
            case 4259:
                return 46;
            case 4260:
                return 46;
            case 4261:
                return 46;
            case 4289:
                return 51;
            case 4290:
                return 51;
            case 4291:
                return 51;
            case 4292:
                return 51;
            case 4293:
                return 51;
            case 4294:
                return 51;
            case 4328:
                return 6;
            case 4329:
                return 6;
            case 4374:
                return 22;
            case 4380:
                return 7;
            case 4381:
                return 30;
            case 4382:
                return 30;
            case 4385:
                return 30;
            case 4386:
                return 30;
            case 4395:
                return 22;
            case 4412:
                return 7;
            case 4413:
                return 7;
            case 4451:
                return 22;
            case 4485:
                return 7;
            case 4493:
                return 7;
            case 4494:
                return 7;
            case 4495:
                return 7;
            case 4496:
                return 7;
            case 4541:
                return 11;
            case 4550:
                return 21;
            case 4551:
                return 21;
            case 4552:
                return 21;
            case 4553:
                return 21;
            case 4554:
                return 21;
            case 4555:
                return 21;
            case 4556:
                return 21;
            case 4557:
                return 21;
            case 4558:
                return 21;
            case 4559:
                return 21;
            case 4560:
                return 21;
            case 4561:
                return 21;
            case 4562:
                return 21;
            case 4563:
                return 21;
            case 4564:
                return 21;
            case 4565:
                return 21;
            case 4566:
                return 21;
            case 4567:
                return 21;
            case 4568:
                return 7;
            case 4569:
                return 7;
            case 4570:
                return 7;
            case 4603:
                return 11;
            case 4604:
                return 11;
            case 4605:
                return 12;
            case 4606:
                return 12;
            case 4615:
                return 21;
            case 4616:
                return 21;
            case 4620:
                return 7;
            case 4622:
                return 7;
            case 4624:
                return 7;
            case 4625:
                return 7;
            case 4626:
                return 7;
            case 4627:
                return 7;
            case 4674:
                return 2;
            case 4729:
                return 6;
            case 4747:
                return 46;
            case 4748:
                return 46;
            case 4749:
                return 5;
            case 4750:
                return 5;
            case 4751:
                return 5;
            case 4752:
                return 5;
            case 4753:
                return 5;
            case 4754:
                return 5;
            case 4755:
                return 7;
            case 4756:
                return 7;
            case 4772:
                return 7;
            case 4778:
                return 7;
            case 4816:
                return 5;
            case 4817:
                return 5;
            case 4818:
                return 5;
            case 4819:
                return 5;
            case 4820:
                return 5;
            case 4821:
                return 5;
            case 4822:
                return 5;
            case 4833:
                return 5;
            case 4834:
                return 5;
            case 4849:
                return 23;
            case 4853:
                return 6;
            case 4854:
                return 6;
            case 4855:
                return 6;
            case 4904:
                return 30;
            case 4905:
                return 30;
            case 4909:
                return 22;
            case 4965:
                return 7;
            case 4966:
                return 7;
            case 4967:
                return 7;
            case 4968:
                return 7;
            case 4969:
                return 7;
            case 4970:
                return 7;
            case 5029:
                return 11;
            case 5030:
                return 11;
            case 5031:
                return 12;
            case 5032:
                return 12;
            case 5036:
                return 6;
            case 5054:
                return 7;
            case 5116:
                return 11;
            case 5117:
                return 11;
            case 5146:
                return 35;
            // 5167 and 5168 also receive a new actions array in findDefinition.
            case 5167:
                return 34;
            case 5168:
                return 34;
            case 5169:
                return 34;
            case 5206:
                return 7;
            case 5207:
                return 7;
            case 5238:
                return 46;
            case 5239:
                return 46;
            case 5250:
                return 7;
            case 5251:
                return 7;
            case 5264:
                return 7;
            case 5281:
                return 7;
            case 5314:
                return 22;
            case 5315:
                return 22;
            case 5316:
                return 22;
            case 5317:
                return 22;
            case 5318:
                return 22;
            case 5449:
                return 21;
            case 5450:
                return 21;
            case 5452:
                return 21;
            case 5455:
                return 46;
            case 5456:
                return 46;
            case 5458:
                return 46;
            case 5459:
                return 46;
            case 5493:
                return 7;
            case 5511:
                return 25;
            case 5512:
                return 24;
            case 5513:
                return 11;
            case 5514:
                return 11;
            case 5515:
                return 12;
            case 5516:
                return 12;
            case 5554:
                return 3;
            case 5558:
                return 46;
            case 5847:
                return 11;
            case 5885:
                return 6;
            case 5946:
                return 7;
            case 5950:
                return 11;
            case 5951:
                return 11;
            case 5952:
                return 12;
            case 5953:
                return 12;
            case 5977:
                return 22;
            case 5978:
                return 22;
            case 5979:
                return 22;
            case 5980:
                return 22;
            case 6085:
                return 7;
            case 6086:
                return 7;
            case 6087:
                return 7;
            case 6088:
                return 7;
            case 6089:
                return 7;
            case 6090:
                return 7;
            case 6212:
                return 6;
            case 6232:
                return 8;
            case 6242:
                return 7;
            case 6243:
                return 7;
            case 6244:
                return 7;
            case 6245:
                return 7;
            case 6260:
                return 7;
            case 6261:
                return 7;
            case 6277:
                return 4;
            case 6280:
                return 7;
            case 6281:
                return 7;
            case 6372:
                return 7;
            case 6419:
                return 7;
            case 6436:
                return 7;
            case 6439:
                return 7;
            case 6450:
                return 7;
            case 6497:
                return 7;
            case 6498:
                return 7;
            case 6499:
                return 7;
            case 6500:
                return 7;
            case 6501:
                return 7;
            case 6502:
                return 7;
            case 6503:
                return 7;
            case 6504:
                return 7;
            case 6584:
                return 11;
            case 6585:
                return 11;
            case 6586:
                return 12;
            case 6587:
                return 12;
            case 6645:
                return 7;
            case 6651:
                return 46;
            case 6652:
                return 46;
            case 6653:
                return 46;
            case 6660:
                return 51;
            case 6669:
                return 12;
            case 6670:
                return 12;
            case 6671:
                return 12;
            case 6702:
                return 7;
            case 6703:
                return 7;
            case 6704:
                return 7;
            case 6705:
                return 7;
            case 6706:
                return 7;
            case 6707:
                return 7;
            case 6806:
                return 11;
            case 6807:
                return 11;
            case 6808:
                return 12;
            case 6809:
                return 12;
            case 6842:
                return 7;
            case 6843:
                return 34;
            case 6844:
                return 34;
            case 6848:
                return 34;
            case 6850:
                return 34;
            case 6851:
                return 34;
            case 6852:
                return 34;
            case 6856:
                return 51;
            case 6857:
                return 51;
            case 6858:
                return 51;
            case 6883:
                return 34;
            case 6899:
                return 36;
            case 6921:
                return 36;
            case 6922:
                return 36;
            case 6923:
                return 36;
            case 6924:
                return 36;
            case 6925:
                return 36;
            case 6943:
                return 12;
            case 6944:
                return 12;
            case 6945:
                return 12;
            case 6946:
                return 12;
            case 6947:
                return 12;
            case 6948:
                return 12;
            case 7056:
                return 7;
            case 7057:
                return 7;
            case 7397:
                return 5;
            case 7398:
                return 5;
            case 7399:
                return 3;
            case 7400:
                return 3;
            case 7401:
                return 3;
            case 7402:
                return 3;
            case 7527:
                return 70;
            case 8487:
                return 3;
            case 8488:
                return 3;
            case 8501:
                return 3;
            case 8744:
                return 7;
            case 8745:
                return 7;
            case 8746:
                return 7;
            case 8785:
                return 7;
            case 8950:
                return 11;
            case 8951:
                return 11;
            case 8952:
                return 12;
            case 8956:
                return 7;
            case 8966:
                return 7;
            case 8974:
                return 1;
            case 9034:
                return 1;
            case 9036:
                return 1;
            case 9079:
                return 22;
            case 9080:
                return 22;
            case 9081:
                return 22;
            case 9084:
                return 7;
            // 9126 to 9137 map to 52 to 63 in order, and 9138 drops back to 7.
            case 9126:
                return 52;
            case 9127:
                return 53;
            case 9128:
                return 54;
            case 9129:
                return 55;
            case 9130:
                return 56;
            case 9131:
                return 57;
            case 9132:
                return 58;
            case 9133:
                return 59;
            case 9134:
                return 60;
            case 9135:
                return 61;
            case 9136:
                return 62;
            case 9137:
                return 63;
            case 9138:
                return 7;
            case 9289:
                return 22;
            case 9470:
                return 7;
            case 9471:
                return 7;
            case 9512:
                return 22;
            case 9513:
                return 46;
            case 9540:
                return 46;
            case 9541:
                return 46;
            case 9543:
                return 46;
            case 9558:
                return 7;
            case 9559:
                return 7;
            case 9582:
                return 7;
            case 9584:
                return 7;
            case 9661:
                return 6;
            case 9663:
                return 6;
            case 9666:
                return 6;
            case 9669:
                return 24;
            case 9670:
                return 24;
            case 9671:
                return 25;
            case 9672:
                return 25;
            case 9708:
                return 24;
            case 9709:
                return 25;
            case 9710:
                return 12;
            case 9711:
                return 24;
            case 9713:
                return 25;
            case 9714:
                return 12;
            case 9716:
                return 12;
            case 9717:
                return 12;
            case 9718:
                return 12;
            case 9719:
                return 12;
            case 9720:
                return 12;
            case 9722:
                return 12;
            case 9723:
                return 24;
            case 9724:
                return 25;
            case 9725:
                return 12;
            case 9978:
                return 7;
            case 9979:
                return 7;
            case 10015:
                return 7;
            case 10016:
                return 7;
            case 10017:
                return 7;
            case 10018:
                return 7;
            case 10036:
                return 7;
            case 10082:
                return 1;
            case 10083:
                return 1;
            case 10136:
                return 7;
            case 10137:
                return 7;
            case 10139:
                return 5;
            case 10140:
                return 5;
            case 10141:
                return 5;
            case 10167:
                return 7;
            case 10168:
                return 7;
            case 10177:
                return 7;
            case 10193:
                return 7;
            case 10194:
                return 7;
            case 10195:
                return 7;
            case 10196:
                return 7;
            case 10197:
                return 7;
            case 10198:
                return 7;
            case 10199:
                return 7;
            case 10200:
                return 7;
            case 10201:
                return 7;
            case 10202:
                return 7;
            case 10203:
                return 7;
            case 10204:
                return 7;
            case 10205:
                return 7;
            case 10206:
                return 7;
            case 10207:
                return 7;
            case 10208:
                return 7;
            case 10209:
                return 7;
            case 10210:
                return 7;
            case 10211:
                return 7;
            case 10212:
                return 7;
            case 10213:
                return 7;
            case 10214:
                return 7;
            case 10215:
                return 7;
            case 10216:
                return 7;
            case 10217:
                return 7;
            case 10218:
                return 7;
            case 10219:
                return 7;
            case 10220:
                return 7;
            case 10221:
                return 7;
            case 10222:
                return 7;
            case 10223:
                return 7;
            case 10224:
                return 7;
            case 10225:
                return 7;
            case 10226:
                return 7;
            case 10227:
                return 7;
            case 10228:
                return 7;
            case 10229:
                return 7;
            case 10230:
                return 7;
            case 10287:
                return 7;
            case 10288:
                return 7;
            case 10308:
                return 7;
            case 10322:
                return 7;
            case 10493:
                return 7;
            case 10494:
                return 7;
            case 10522:
                return 22;
            case 10525:
                return 7;
            case 10526:
                return 7;
            case 10554:
                return 7;
            case 10560:
                return 7;
            case 10585:
                return 24;
            case 10586:
                return 25;
            case 10587:
                return 25;
            case 10700:
                return 7;
            case 10707:
                return 7;
            case 10708:
                return 7;
            case 10850:
                return 7;
            case 10853:
                return 25;
            case 10944:
                return 24;
            case 10945:
                return 24;
            case 10948:
                return 24;
            case 10949:
                return 25;
            case 11041:
                return 7;
            case 11042:
                return 7;
            case 11084:
                return 11;
            case 11085:
                return 11;
            case 11086:
                return 12;
            case 11087:
                return 12;
            case 11093:
                return 24;
            case 11094:
                return 24;
            case 11095:
                return 25;
            case 11096:
                return 25;
            case 11099:
                return 11;
            case 11100:
                return 11;
            case 11101:
                return 12;
            case 11102:
                return 12;
            case 11105:
                return 24;
            case 11106:
                return 24;
            case 11107:
                return 25;
            case 11108:
                return 25;
            case 11113:
                return 6;
            case 11179:
                return 12;
            case 11180:
                return 12;
            case 11181:
                return 12;
            case 11182:
                return 12;
            case 11183:
                return 12;
            case 11184:
                return 12;
            case 11185:
                return 12;
            case 11186:
                return 24;
            case 11187:
                return 25;
            case 11188:
                return 12;
            case 11189:
                return 24;
            case 11190:
                return 25;
            case 11191:
                return 25;
            case 11192:
                return 12;
            case 11193:
                return 12;
            case 11194:
                return 12;
            case 11195:
                return 12;
            case 11251:
                return 22;
            case 11356:
                return 64;
            case 11398:
                return 66;
            case 11511:
                return 7;
            case 11552:
                return 24;
            case 11553:
                return 25;
            case 11554:
                return 25;
            case 11555:
                return 24;
            case 11556:
                return 25;
            case 11557:
                return 25;
            case 11593:
                return 46;
            case 11594:
                return 46;
            case 11595:
                return 46;
            case 11596:
                return 46;
            case 11597:
                return 46;
            case 11724:
                return 7;
            case 11725:
                return 7;
            case 11727:
                return 7;
            case 11728:
                return 7;
            case 11729:
                return 7;
            case 11731:
                return 7;
            case 11732:
                return 7;
            case 11733:
                return 7;
            case 11734:
                return 7;
            case 11735:
                return 7;
            case 11736:
                return 7;
            case 11737:
                return 7;
            case 11739:
                return 7;
            case 11740:
                return 7;
            case 11741:
                return 7;
            case 11742:
                return 7;
            case 11782:
                return 11;
            case 11783:
                return 11;
            case 11784:
                return 11;
            case 11785:
                return 11;
            case 11786:
                return 12;
            case 11787:
                return 12;
            case 11788:
                return 12;
            case 11856:
                return 22;
            case 11857:
                return 22;
            case 11888:
                return 7;
            case 11889:
                return 7;
            case 11890:
                return 7;
            case 11930:
                return 24;
            case 11931:
                return 25;
            case 11932:
                return 25;
            case 11933:
                return 24;
            case 11934:
                return 25;
            case 11935:
                return 25;
            case 11936:
                return 12;
            case 11937:
                return 12;
            case 11938:
                return 12;
            case 11939:
                return 12;
            case 11941:
                return 12;
            case 11942:
                return 12;
            case 11943:
                return 12;
            case 11944:
                return 12;
            case 11946:
                return 25;
            case 11947:
                return 25;
            case 11948:
                return 24;
            case 11949:
                return 25;
            case 11950:
                return 25;
            case 11951:
                return 24;
            case 11952:
                return 25;
            case 11953:
                return 25;
            case 11954:
                return 24;
            case 11955:
                return 25;
            case 11956:
                return 25;
            case 11957:
                return 24;
            case 11958:
                return 25;
            case 11959:
                return 25;
            case 11960:
                return 24;
            case 11961:
                return 25;
            case 11962:
                return 25;
            case 11963:
                return 24;
            case 11964:
                return 25;
            case 12112:
                return 7;
            case 12113:
                return 7;
            case 12231:
                return 22;
            case 12239:
                return 9;
            case 12265:
                return 7;
            case 12389:
                return 7;
            case 12390:
                return 7;
            case 12391:
                return 7;
            case 12436:
                return 46;
            case 12437:
                return 46;
            case 12474:
                return 41;
            case 12475:
                return 41;
            case 12476:
                return 41;
            case 12536:
                return 7;
            case 12537:
                return 7;
            case 12538:
                return 7;
            case 12558:
                return 5;
            case 12559:
                return 5;
            case 12560:
                return 5;
            case 12732:
                return 6;
            case 12733:
                return 6;
            case 12764:
                return 7;
            case 12779:
                return 7;
            case 12812:
                return 12;
            case 12813:
                return 12;
            case 12814:
                return 12;
            case 12815:
                return 12;
            case 12895:
                return 6;
            case 12924:
                return 11;
            case 12925:
                return 11;
            case 12926:
                return 12;
            case 12927:
                return 12;
            case 12936:
                return 46;
            case 12937:
                return 46;
            case 12938:
                return 46;
            case 12939:
                return 46;
            case 12940:
                return 46;
            case 13141:
                return 22;
            case 13497:
                return 7;
            case 13498:
                return 7;
            case 13499:
                return 7;
            case 13500:
                return 7;
            case 13501:
                return 7;
            case 13502:
                return 7;
            case 13503:
                return 7;
            case 13505:
                return 7;
            case 13697:
                return 22;
            case 13725:
                return 22;
            case 13835:
                return 46;
            case 13836:
                return 46;
            case 13837:
                return 46;
            case 13851:
                return 26;
            case 13852:
                return 26;
            case 13853:
                return 26;
            case 13855:
                return 26;
            case 13865:
                return 46;
            case 13878:
                return 7;
            case 13879:
                return 7;
            case 13881:
                return 22;
            case 13901:
                return 7;
            case 13932:
                return 7;
            case 13999:
                return 7;
            case 14000:
                return 7;
            case 14249:
                return 22;
            case 14250:
                return 22;
            case 14251:
                return 22;
            case 14254:
                return 22;
            case 14255:
                return 22;
            case 14256:
                return 46;
            case 14257:
                return 46;
            case 14304:
                return 46;
            case 14305:
                return 46;
            case 14306:
                return 46;
            case 14307:
                return 46;
            case 14309:
                return 1;
            case 14315:
                return 46;
            case 14316:
                return 46;
            case 14437:
                return 65;
            case 14438:
                return 65;
            case 14440:
                return 46;
            case 14441:
                return 46;
            case 14442:
                return 46;
            case 14521:
                return 6;
            case 14568:
                return 6;
            case 14569:
                return 6;
            case 14570:
                return 6;
            case 14571:
                return 6;
            case 14597:
                return 6;
            case 14598:
                return 6;
            case 14599:
                return 6;
            case 14600:
                return 6;
            case 14640:
                return 6;
            case 14642:
                return 6;
            case 14738:
                return 6;
            case 14745:
                return 7;
            case 14746:
                return 7;
            case 14747:
                return 7;
            case 14748:
                return 7;
            case 14759:
                return 6;
            case 14760:
                return 6;
            case 14761:
                return 6;
            case 14832:
                return 12;
            case 14833:
                return 12;
            case 14834:
                return 12;
            case 14850:
                return 12;
            case 14851:
                return 12;
            case 14852:
                return 12;
            case 14853:
                return 12;
            case 14854:
                return 12;
            case 14855:
                return 12;
            case 14856:
                return 12;
            case 14857:
                return 12;
            case 14858:
                return 12;
            case 14859:
                return 12;
            case 14860:
                return 12;
            case 14862:
                return 12;
            case 14863:
                return 12;
            case 14864:
                return 12;
            case 14892:
                return 24;
            case 14893:
                return 24;
            case 14894:
                return 24;
            case 14895:
                return 24;
            case 14896:
                return 24;
            case 14897:
                return 24;
            case 14898:
                return 24;
            case 14899:
                return 24;
            case 14902:
                return 24;
            case 14903:
                return 25;
            case 14904:
                return 24;
            case 14905:
                return 25;
            case 14906:
                return 24;
            case 14907:
                return 25;
            case 14913:
                return 12;
            case 14914:
                return 12;
            case 14915:
                return 12;
            case 14916:
                return 12;
            case 15062:
                return 1;
            case 15115:
                return 7;
            case 15116:
                return 7;
            case 15149:
                return 11;
            case 15150:
                return 11;
            case 15151:
                return 12;
            case 15152:
                return 12;
            case 15246:
                return 12;
            case 15247:
                return 12;
            case 15248:
                return 12;
            case 15249:
                return 12;
            case 15250:
                return 12;
            case 15251:
                return 12;
            case 15477:
                return 64;
            case 15478:
                return 64;
            case 15479:
                return 64;
            case 15480:
                return 64;
            case 15481:
                return 64;
            case 15482:
                return 64;
            case 15503:
                return 24;
            case 15504:
                return 25;
            case 15505:
                return 25;
            case 15506:
                return 31;
            case 15507:
                return 31;
            case 15508:
                return 31;
            case 15510:
                return 22;
            case 15511:
                return 22;
            case 15512:
                return 22;
            case 15513:
                return 22;
            case 15576:
                return 12;
            case 15577:
                return 12;
            case 15578:
                return 12;
            case 15579:
                return 12;
            case 15580:
                return 12;
            case 15581:
                return 12;
            case 15582:
                return 24;
            case 15583:
                return 25;
            case 15584:
                return 12;
            case 15638:
                return 7;
            case 15746:
                return 7;
            case 15747:
                return 7;
            case 15790:
                return 7;
            case 15802:
                return 22;
            case 15896:
                return 7;
            case 15898:
                return 7;
            case 15899:
                return 7;
            case 15901:
                return 7;
            case 15948:
                return 5;
            case 15949:
                return 5;
            case 15951:
                return 5;
            case 15952:
                return 5;
            case 15954:
                return 5;
            case 15955:
                return 5;
            case 15961:
                return 5;
            case 15964:
                return 5;
            case 15965:
                return 5;
            case 15966:
                return 5;
            case 15967:
                return 5;
            case 15968:
                return 5;
            case 15969:
                return 5;
            case 15970:
                return 5;
            case 15971:
                return 5;
            case 15972:
                return 46;
            case 15973:
                return 46;
            case 15974:
                return 46;
            case 15975:
                return 46;
            case 15976:
                return 46;
            case 15977:
                return 46;
            case 15996:
                return 64;
            case 16048:
                return 7;
            case 16049:
                return 7;
            case 16078:
                return 7;
            case 16079:
                return 7;
            case 16080:
                return 7;
            case 16081:
                return 7;
            case 16112:
                return 7;
            case 16113:
                return 7;
            case 16114:
                return 7;
            case 16115:
                return 7;
            case 16146:
                return 7;
            case 16147:
                return 7;
            case 16148:
                return 7;
            case 16149:
                return 7;
            case 16174:
                return 7;
            case 16265:
                return 1;
            case 16283:
                return 12;
            case 16284:
                return 11;
            case 16286:
                return 22;
            case 16288:
                return 22;
            case 16290:
                return 22;
            case 16318:
                return 22;
            case 16361:
                return 67;
            case 16362:
                return 67;
            case 16450:
                return 7;
            case 16535:
                return 25;
            case 16536:
                return 25;
            case 16556:
                return 7;
            case 16557:
                return 7;
            case 16599:
                return 66;
            case 16604:
                return 66;
            case 16638:
                return 66;
            case 16639:
                return 6;
            case 16640:
                return 7;
            case 16652:
                return 22;
            case 16732:
                return 7;
            case 16733:
                return 7;
            case 16734:
                return 7;
            case 16735:
                return 7;
            case 16736:
                return 7;
            case 16807:
                return 46;
            case 16907:
                return 22;
            case 16945:
                return 7;
            case 16946:
                return 7;
            case 16947:
                return 7;
            case 16948:
                return 7;
            case 16959:
                return 7;
            case 16960:
                return 7;
            case 16961:
                return 7;
            case 16962:
                return 7;
            case 16963:
                return 22;
            case 16966:
                return 22;
            case 16988:
                return 46;
            case 16989:
                return 46;
            case 16990:
                return 46;
            case 16991:
                return 46;
            case 16994:
                return 46;
            case 16995:
                return 46;
            case 16997:
                return 46;
            case 16998:
                return 24;
            case 16999:
                return 25;
            case 17000:
                return 25;
            case 17001:
                return 24;
            case 17002:
                return 25;
            case 17003:
                return 25;
            case 17004:
                return 24;
            case 17005:
                return 25;
            case 17006:
                return 25;
            case 17007:
                return 24;
            case 17008:
                return 25;
            case 17009:
                return 25;
            case 17026:
                return 24;
            case 17027:
                return 25;
            case 17028:
                return 12;
            case 17103:
                return 46;
            case 17104:
                return 46;
            case 17105:
                return 46;
            case 17106:
                return 46;
            case 17122:
                return 7;
            case 17143:
                return 7;
            case 17148:
                return 7;
            case 17149:
                return 7;
            case 17154:
                return 7;
            case 17155:
                return 7;
            case 17159:
                return 7;
            case 17160:
                return 7;
            case 17214:
                return 22;
            case 17313:
                return 9;
            case 17314:
                return 9;
            case 17315:
                return 9;
            case 17388:
                return 24;
            case 17389:
                return 25;
            case 17390:
                return 12;
            case 17439:
                return 14;
            case 17443:
                return 14;
            case 17721:
                return 22;
            case 17722:
                return 22;
            case 17723:
                return 22;
            case 17724:
                return 22;
            case 17824:
                return 22;
            case 17913:
                return 22;
            case 17974:
                return 7;
            case 17975:
                return 7;
            case 17986:
                return 7;
            case 17999:
                return 7;
            case 18000:
                return 7;
            case 18001:
                return 7;
            case 18002:
                return 7;
            case 18036:
                return 7;
            case 18049:
                return 7;
            case 18050:
                return 7;
            case 18115:
                return 7;
            case 18116:
                return 7;
            case 18119:
                return 43;
            case 18137:
                return 6;
            case 18192:
                return 46;
            case 18193:
                return 46;
            case 18194:
                return 46;
            case 18195:
                return 46;
            case 18196:
                return 46;
            case 18197:
                return 46;
            case 18198:
                return 46;
            case 18230:
                return 7;
            case 18231:
                return 7;
            case 18233:
                return 7;
            case 18266:
                return 7;
            case 18322:
                return 7;
            case 18324:
                return 7;
            case 18325:
                return 7;
            case 18427:
                return 7;
            case 18448:
                return 22;
            case 18597:
                return 7;
            case 18598:
                return 7;
            case 18599:
                return 7;
            case 18610:
                return 7;
            case 18833:
                return 7;
            case 18834:
                return 7;
            case 18875:
                return 4;
            case 18892:
                return 24;
            case 18893:
                return 24;
            case 18894:
                return 25;
            case 18903:
                return 7;
            case 18904:
                return 7;
            case 18925:
                return 22;
            case 18926:
                return 22;
            case 18927:
                return 22;
            case 18928:
                return 22;
            case 18929:
                return 22;
            case 18930:
                return 22;
            case 18931:
                return 22;
            case 18932:
                return 22;
            case 18952:
                return 12;
            case 18953:
                return 12;
            case 18954:
                return 12;
            case 18991:
                return 12;
            case 18992:
                return 12;
            case 18993:
                return 12;
            case 18994:
                return 12;
            case 18995:
                return 12;
            case 18996:
                return 12;
            case 18997:
                return 12;
            case 18998:
                return 12;
            case 18999:
                return 12;
            case 19000:
                return 12;
            case 19001:
                return 12;
            case 19002:
                return 12;
            case 19003:
                return 12;
            case 19004:
                return 12;
            case 19005:
                return 12;
            case 19009:
                return 12;
            case 19010:
                return 12;
            case 19011:
                return 12;
            case 19012:
                return 12;
            case 19013:
                return 12;
            case 19014:
                return 12;
            case 19015:
                return 12;
            case 19016:
                return 12;
            case 19017:
                return 12;
            case 19018:
                return 12;
            case 19019:
                return 12;
            case 19020:
                return 12;
            case 19021:
                return 12;
            case 19022:
                return 12;
            case 19023:
                return 12;
            case 19024:
                return 12;
            case 19025:
                return 12;
            case 19026:
                return 12;
            case 19027:
                return 12;
            case 19028:
                return 12;
            case 19029:
                return 12;
            case 19030:
                return 12;
            case 19031:
                return 12;
            case 19033:
                return 12;
            case 19034:
                return 12;
            case 19035:
                return 12;
            case 19040:
                return 7;
            case 19056:
                return 46;
            case 19057:
                return 46;
            case 19058:
                return 46;
            case 19059:
                return 46;
            case 19061:
                return 46;
            case 19087:
                return 46;
            case 19088:
                return 46;
            case 19147:
                return 46;
            case 19149:
                return 46;
            case 19150:
                return 46;
            case 19151:
                return 46;
            case 19152:
                return 46;
            case 19154:
                return 46;
            case 19166:
                return 1;
            case 19167:
                return 1;
            case 19205:
                return 71;
            case 19206:
                return 71;
            case 19207:
                return 71;
            case 19208:
                return 71;
            case 19209:
                return 71;
            case 19210:
                return 71;
            case 19211:
                return 71;
            case 19212:
                return 71;
            case 19213:
                return 71;
            case 19214:
                return 71;
            case 19215:
                return 71;
            case 19216:
                return 71;
            case 19217:
                return 71;
            case 19218:
                return 71;
            case 19219:
                return 71;
            case 19220:
                return 9;
            case 19221:
                return 9;
            case 19222:
                return 70;
            case 19388:
                return 4;
            case 19389:
                return 4;
            case 19390:
                return 25;
            case 19391:
                return 4;
            case 19392:
                return 4;
            case 19393:
                return 25;
            case 19394:
                return 4;
            case 19395:
                return 4;
            case 19396:
                return 25;
            case 19397:
                return 25;
            case 19398:
                return 4;
            case 19399:
                return 4;
            case 19400:
                return 25;
            case 19401:
                return 4;
            case 19402:
                return 25;
            case 19418:
                return 22;
            case 19422:
                return 22;
            case 19427:
                return 9;
            case 19428:
                return 9;
            case 19429:
                return 9;
            case 19652:
                return 68;
            case 19653:
                return 68;
            case 19654:
                return 68;
            case 19655:
                return 68;
            case 19656:
                return 68;
            case 19657:
                return 68;
            case 19658:
                return 68;
            case 19659:
                return 68;
            case 19660:
                return 68;
            case 19661:
                return 68;
            case 19663:
                return 68;
            case 19664:
                return 68;
            case 19666:
                return 68;
            case 19667:
                return 68;
            case 19668:
                return 68;
            case 19669:
                return 68;
            case 19671:
                return 68;
            case 19672:
                return 68;
            case 19674:
                return 68;
            case 19675:
                return 68;
            case 19676:
                return 68;
            case 19677:
                return 68;
            case 19679:
                return 68;
            case 19680:
                return 68;
            case 19683:
                return 67;
            case 19684:
                return 67;
            case 19685:
                return 67;
            case 19686:
                return 67;
            case 19687:
                return 67;
            case 19688:
                return 67;
            case 19689:
                return 67;
            case 19690:
                return 69;
            case 19691:
                return 69;
            case 19693:
                return 22;
            case 19813:
                return 20;
            case 19814:
                return 20;
            case 19816:
                return 20;
            case 19817:
                return 20;
            case 19818:
                return 20;
            case 19819:
                return 20;
            case 19841:
                return 22;
            case 19842:
                return 22;
            case 19849:
                return 25;
            case 19851:
                return 71;
            case 20194:
                return 7;
            case 20227:
                return 7;
            case 20269:
                return 22;
            case 20277:
                return 7;
            case 20278:
                return 7;
            case 20280:
                return 7;
            case 20281:
                return 7;
            case 20284:
                return 7;
            case 20285:
                return 7;
            case 20286:
                return 7;
            case 20287:
                return 7;
            case 20372:
                return 6;
            case 20396:
                return 22;
            case 20397:
                return 22;
            case 20987:
                return 7;
            case 21054:
                return 22;
            case 21055:
                return 22;
            case 21056:
                return 22;
            case 21057:
                return 22;
            case 21203:
                return 22;
            case 21205:
                return 22;
            case 21206:
                return 22;
            case 21275:
                return 12;
            case 21276:
                return 12;
            case 21277:
                return 12;
            case 21278:
                return 12;
            case 21279:
                return 12;
            case 21280:
                return 12;
            case 21281:
                return 12;
            case 21282:
                return 12;
            case 21283:
                return 12;
            case 21284:
                return 12;
            case 21285:
                return 12;
            case 21286:
                return 12;
            case 21287:
                return 12;
            case 21288:
                return 12;
            case 21289:
                return 12;
            case 21293:
                return 12;
            case 21294:
                return 12;
            case 21295:
                return 12;
            case 21296:
                return 12;
            case 21297:
                return 12;
            case 21298:
                return 12;
            case 21306:
                return 22;
            case 21307:
                return 22;
            case 21308:
                return 22;
            case 21309:
                return 22;
            case 21310:
                return 22;
            case 21311:
                return 22;
            case 21312:
                return 22;
            case 21313:
                return 22;
            case 21314:
                return 22;
            case 21315:
                return 22;
            case 21316:
                return 22;
            case 21317:
                return 22;
            case 21318:
                return 22;
            case 21319:
                return 22;
            case 21395:
                return 7;
            case 21396:
                return 7;
            case 21470:
                return 22;
            case 21512:
                return 7;
            case 21513:
                return 7;
            case 21514:
                return 7;
            case 21515:
                return 7;
            case 21520:
                return 22;
            case 21550:
                return 5;
            case 21578:
                return 7;
            case 21689:
                return 9;
            case 21690:
                return 9;
            case 21691:
                return 9;
            case 21692:
                return 9;
            case 21693:
                return 9;
            case 21694:
                return 9;
            case 21711:
                return 9;
            case 21712:
                return 9;
            case 21713:
                return 9;
            case 21714:
                return 9;
            case 21715:
                return 9;
            case 21716:
                return 9;
            case 21733:
                return 9;
            case 21734:
                return 9;
            case 21735:
                return 9;
            case 21736:
                return 9;
            case 21737:
                return 9;
            case 21738:
                return 9;
            case 21755:
                return 9;
            case 21756:
                return 9;
            case 21757:
                return 9;
            case 21758:
                return 9;
            case 21759:
                return 9;
            case 21760:
                return 9;
            case 21871:
                return 7;
            case 21872:
                return 7;
            case 21924:
                return 5;
            case 21929:
                return 22;
            case 22121:
                return 7;
            case 22122:
                return 7;
            case 22164:
                return 7;
            case 22172:
                return 7;
            case 22173:
                return 7;
            case 22180:
                return 22;
            case 22181:
                return 22;
            case 22230:
                return 22;
            case 22231:
                return 22;
            case 22250:
                return 7;
            case 22252:
                return 7;
            case 22274:
                return 7;
            case 22275:
                return 7;
            case 22300:
                return 31;
            case 22301:
                return 9;
            case 22352:
                return 7;
            case 22353:
                return 7;
            case 22354:
                return 7;
            case 22365:
                return 7;
            case 22366:
                return 7;
            case 22367:
                return 7;
            case 22368:
                return 7;
            case 22369:
                return 7;
            case 22370:
                return 7;
            case 22371:
                return 7;
            case 22372:
                return 7;
            case 22432:
                return 7;
            case 22433:
                return 7;
            case 22434:
                return 7;
            case 22494:
                return 9;
            // 22495 is in knownIds, so this value is applied only when getDefinition loads it, not
            // through findDefinition.
            case 22495:
                return 9;
            case 22533:
                return 46;
            case 22534:
                return 46;
            case 22535:
                return 46;
            case 22546:
                return 22;
            case 22547:
                return 22;
            case 22550:
                return 11;
            case 22551:
                return 12;
            case 22600:
                return 7;
            case 22666:
                return 7;
            case 22667:
                return 7;
            case 22864:
                return 36;
            case 22865:
                return 36;
            case 22931:
                return 7;
            case 22932:
                return 7;
            case 22933:
                return 7;
            case 22934:
                return 7;
            case 22935:
                return 7;
            case 22936:
                return 7;
            case 22937:
                return 7;
            case 22938:
                return 7;
            case 22939:
                return 7;
            case 22940:
                return 7;
            case 22941:
                return 7;
            case 22942:
                return 7;
            case 23074:
                return 7;
            case 23118:
                return 7;
            case 23137:
                return 9;
            case 23138:
                return 9;
            case 23139:
                return 9;
            case 23274:
                return 22;
            case 23279:
                return 7;
            case 23376:
                return 7;
            case 23377:
                return 7;
            case 23381:
                return 27;
            case 23504:
                return 7;
            case 23531:
                return 7;
            case 23532:
                return 7;
            case 23584:
                return 7;
            case 23585:
                return 7;
            case 23613:
                return 74;
            case 23617:
                return 22;
            case 23618:
                return 22;
            case 23619:
                return 22;
            case 23620:
                return 22;
            case 23625:
                return 9;
            case 23626:
                return 9;
            case 23627:
                return 9;
            case 23628:
                return 9;
            case 23629:
                return 9;
            case 23630:
                return 9;
            case 23740:
                return 22;
            case 23741:
                return 22;
            case 23854:
                return 73;
            case 23855:
                return 73;
            case 23907:
                return 22;
            case 23908:
                return 22;
            case 23909:
                return 22;
            case 23910:
                return 22;
            case 24073:
                return 7;
            case 24074:
                return 7;
            case 24075:
                return 7;
            case 24156:
                return 11;
            case 24157:
                return 11;
            case 24158:
                return 12;
            case 24159:
                return 12;
            case 24300:
                return 11;
            case 24349:
                return 7;
            case 24350:
                return 7;
            case 24352:
                return 7;
            case 24353:
                return 7;
            case 24354:
                return 7;
            case 24355:
                return 7;
            case 24356:
                return 7;
            case 24357:
                return 7;
            case 24358:
                return 7;
            case 24359:
                return 7;
            case 24360:
                return 7;
            case 24361:
                return 7;
            case 24362:
                return 7;
            case 24363:
                return 7;
            case 24364:
                return 7;
            case 24365:
                return 7;
            case 24366:
                return 7;
            case 24367:
                return 7;
            case 24427:
                return 7;
            case 24428:
                return 7;
            case 24562:
                return 75;
            case 24563:
                return 22;
            case 24564:
                return 22;
            case 24672:
                return 7;
            case 24673:
                return 7;
            case 24687:
                return 7;
            case 24717:
                return 7;
            case 24718:
                return 7;
            case 24795:
                return 7;
            case 24796:
                return 7;
            case 24819:
                return 7;
            case 24918:
                return 7;
            case 24919:
                return 7;
            case 24925:
                return 7;
            case 24926:
                return 7;
            case 25016:
                return 31;
            case 25017:
                return 31;
            case 25018:
                return 31;
            case 25019:
                return 31;
            case 25020:
                return 31;
            case 25024:
                return 31;
            case 25025:
                return 31;
            case 25026:
                return 31;
            case 25027:
                return 31;
            case 25028:
                return 31;
            case 25038:
                return 7;
            case 25045:
                return 7;
            case 25158:
                return 11;
            case 25159:
                return 11;
            case 25160:
                return 12;
            case 25174:
                return 6;
            case 25183:
                return 6;
            case 25184:
                return 6;
            case 25191:
                return 5;
            case 25253:
                return 46;
            case 25254:
                return 46;
            case 25255:
                return 46;
            case 25256:
                return 46;
            case 25257:
                return 46;
            case 25258:
                return 46;
            case 25259:
                return 46;
            case 25260:
                return 46;
            case 25336:
                return 7;
            case 25337:
                return 7;
            case 25338:
                return 7;
            case 25339:
                return 7;
            case 25340:
                return 7;
            case 25368:
                return 12;
            case 25369:
                return 12;
            case 25370:
                return 12;
            case 25371:
                return 12;
            case 25372:
                return 12;
            case 25373:
                return 12;
            case 25430:
                return 7;
            case 25434:
                return 7;
            case 25436:
                return 7;
            case 25437:
                return 7;
            case 25510:
                return 22;
            case 25511:
                return 22;
            case 25512:
                return 22;
            case 25529:
                return 22;
            case 25530:
                return 22;
            case 25531:
                return 22;
            case 25589:
                return 69;
            case 25604:
                return 7;
            case 25606:
                return 7;
            case 25617:
                return 46;
            case 25631:
                return 46;
            case 25632:
                return 46;
            case 25662:
                return 7;
            case 25663:
                return 7;
            case 25665:
                return 12;
            case 25668:
                return 9;
            case 25670:
                return 9;
            case 25682:
                return 7;
            case 25683:
                return 7;
            case 25786:
                return 7;
            case 25787:
                return 7;
            case 25797:
                return 46;
            case 25801:
                return 7;
            case 25843:
                return 7;
            case 25844:
                return 7;
            case 25935:
                return 7;
            case 25938:
                return 7;
            case 25939:
                return 7;
            case 25940:
                return 7;
            case 25941:
                return 7;
            case 25953:
                return 22;
            case 26017:
                return 7;
            case 26051:
                return 7;
            case 26106:
                return 7;
            case 26107:
                return 7;
            case 26118:
                return 7;
            case 26144:
                return 7;
            case 26145:
                return 7;
            case 26146:
                return 7;
            case 26147:
                return 7;
            case 26148:
                return 7;
            case 26149:
                return 7;
            case 26150:
                return 7;
            case 26151:
                return 7;
            case 26169:
                return 72;
            case 26170:
                return 72;
            case 26197:
                return 7;
            case 26199:
                return 7;
            case 26201:
                return 6;
            case 26204:
                return 6;
            case 26208:
                return 7;
            case 26290:
                return 11;
            case 26323:
                return 11;
            case 26324:
                return 11;
            case 26325:
                return 11;
            case 26327:
                return 11;
            case 26328:
                return 11;
            case 26329:
                return 11;
            case 26334:
                return 11;
            case 26337:
                return 11;
            case 26386:
                return 22;
            case 26387:
                return 22;
            case 26388:
                return 22;
            case 26389:
                return 22;
            case 26390:
                return 22;
            case 26391:
                return 22;
            case 26409:
                return 11;
            case 26429:
                return 22;
            case 26430:
                return 22;
            case 26431:
                return 22;
            case 26432:
                return 22;
            case 26435:
                return 22;
            case 26436:
                return 22;
            case 26437:
                return 22;
            case 26438:
                return 22;
            case 26517:
                return 7;
            case 26518:
                return 7;
            case 26519:
                return 7;
            case 26806:
                return 7;
            case 26850:
                return 7;
            case 26982:
                return 7;
            case 26983:
                return 7;
            case 27242:
                return 7;
            case 27243:
                return 7;
            case 27262:
                return 1;
            case 27263:
                return 1;
            case 27264:
                return 1;
            case 27265:
                return 1;
            case 27668:
                return 7;
            case 27669:
                return 7;
            case 27693:
                return 22;
            case 27694:
                return 22;
            case 27695:
                return 22;
            case 27697:
                return 22;
            case 27770:
                return 46;
            case 27791:
                return 22;
            case 27792:
                return 22;
            case 27808:
                return 22;
            case 27809:
                return 22;
            case 27810:
                return 22;
            case 27812:
                return 22;
            case 27813:
                return 22;
            case 27814:
                return 22;
            case 27897:
                return 22;
            case 27898:
                return 22;
            case 27940:
                return 22;
            case 27941:
                return 22;
            case 27949:
                return 22;
            case 27950:
                return 22;
            case 27966:
                return 22;
            case 27974:
                return 22;
            case 27987:
                return 22;
            case 28094:
                return 7;
            case 28096:
                return 22;
            case 28097:
                return 22;
            case 28098:
                return 22;
            case 28099:
                return 22;
            case 28100:
                return 22;
            case 28101:
                return 22;
            case 28102:
                return 22;
            case 28104:
                return 22;
            case 28559:
                return 68;
            case 28561:
                return 68;
            case 28562:
                return 68;
            case 28564:
                return 68;
            case 28565:
                return 68;
            case 28572:
                return 7;
            case 28652:
                return 7;
            case 28653:
                return 7;
            case 28675:
                return 7;
            case 28676:
                return 7;
            case 28714:
                return 7;
            case 28737:
                return 7;
            case 28740:
                return 7;
            case 28741:
                return 7;
            case 28742:
                return 7;
            case 28743:
                return 7;
            case 28750:
                return 68;
            case 28751:
                return 68;
            case 28935:
                return 71;
            case 28936:
                return 71;
            case 28937:
                return 71;
            case 28938:
                return 71;
            case 28939:
                return 71;
            case 28940:
                return 71;
            case 28942:
                return 71;
            case 28943:
                return 71;
            case 28944:
                return 71;
            case 28945:
                return 71;
            case 28951:
                return 2;
            case 28952:
                return 2;
            case 28953:
                return 2;
            case 29102:
                return 46;
            case 29161:
                return 71;
            case 29162:
                return 71;
            case 29163:
                return 71;
            case 29215:
                return 12;
            case 29216:
                return 12;
            case 29217:
                return 12;
            case 29218:
                return 12;
            case 29219:
                return 12;
            case 29220:
                return 12;
            case 29221:
                return 12;
            case 29222:
                return 12;
            case 29223:
                return 12;
            case 29224:
                return 12;
            case 29225:
                return 12;
            case 29226:
                return 12;
            case 29227:
                return 12;
            case 29229:
                return 12;
            case 29230:
                return 12;
            case 29231:
                return 12;
            case 29233:
                return 12;
            case 29235:
                return 12;
            case 29236:
                return 12;
            case 29355:
                return 7;
            case 29358:
                return 7;
            case 29525:
                return 22;
            case 29526:
                return 22;
            case 29527:
                return 22;
            case 29528:
                return 22;
            case 29529:
                return 22;
            case 29547:
                return 11;
            case 29548:
                return 11;
            case 29549:
                return 11;
            case 29590:
                return 7;
            case 29654:
                return 7;
            case 29655:
                return 7;
            case 29658:
                return 7;
            case 29659:
                return 7;
            case 29662:
                return 7;
            case 29663:
                return 7;
            case 29666:
                return 7;
            case 29667:
                return 7;
            case 29670:
                return 7;
            case 29671:
                return 7;
            case 29729:
                return 7;
            case 29807:
                return 12;
            case 29884:
                return 86;
            case 29885:
                return 85;
            case 29886:
                return 86;
            case 29934:
                return 68;
            case 29935:
                return 68;
            case 29936:
                return 68;
            case 29937:
                return 68;
            case 30002:
                return 46;
            case 30167:
                return 11;
            case 30168:
                return 11;
            case 30169:
                return 12;
            case 30170:
                return 12;
            case 30171:
                return 12;
            case 30172:
                return 12;
            case 30173:
                return 12;
            case 30174:
                return 12;
            case 30175:
                return 12;
            case 30176:
                return 12;
            case 30177:
                return 12;
            case 30178:
                return 12;
            case 30252:
                return 46;
            case 30275:
                return 7;
            case 30290:
                return 11;
            case 30489:
                return 7;
            case 30575:
                return 7;
            case 30576:
                return 84;
            case 30722:
                return 7;
            case 30723:
                return 7;
            case 30724:
                return 7;
            case 30725:
                return 7;
            case 30732:
                return 7;
            case 30733:
                return 7;
            case 30795:
                return 6;
            case 30863:
                return 7;
            case 30942:
                return 7;
            case 30943:
                return 7;
            case 30944:
                return 7;
            case 31002:
                return 7;
            case 31057:
                return 6;
            case 31059:
                return 12;
            case 31060:
                return 12;
            case 31061:
                return 12;
            case 31157:
                return 22;
            case 31158:
                return 22;
            case 31159:
                return 22;
            case 31167:
                return 12;
            case 31168:
                return 12;
            case 31169:
                return 12;
            case 31170:
                return 12;
            case 31173:
                return 12;
            case 31174:
                return 12;
            case 31251:
                return 24;
            case 31252:
                return 24;
            case 31253:
                return 24;
            case 31254:
                return 24;
            case 31321:
                return 22;
            case 31322:
                return 22;
            case 31434:
                return 7;
            case 31454:
                return 22;
            case 31455:
                return 22;
            case 31462:
                return 22;
            case 31463:
                return 22;
            case 31464:
                return 22;
            case 31465:
                return 22;
            case 31466:
                return 22;
            case 31467:
                return 22;
            case 31468:
                return 22;
            case 31469:
                return 22;
            case 31470:
                return 22;
            case 31471:
                return 22;
            case 31472:
                return 22;
            case 31473:
                return 22;
            case 31474:
                return 22;
            case 31475:
                return 22;
            case 31476:
                return 22;
            case 31477:
                return 22;
            case 31478:
                return 22;
            case 31479:
                return 22;
            case 31480:
                return 22;
            case 31481:
                return 22;
            case 31482:
                return 22;
            case 31483:
                return 22;
            case 31484:
                return 22;
            case 31485:
                return 22;
            case 31486:
                return 22;
            case 31487:
                return 22;
            case 31488:
                return 22;
            case 31489:
                return 22;
            case 31490:
                return 22;
            case 31491:
                return 22;
            case 31492:
                return 22;
            case 31493:
                return 22;
            case 31494:
                return 22;
            case 31495:
                return 22;
            case 31496:
                return 22;
            case 31497:
                return 22;
            case 31498:
                return 22;
            case 31533:
                return 22;
            case 31534:
                return 22;
            case 31535:
                return 22;
            case 31539:
                return 22;
            case 31562:
                return 41;
            case 31563:
                return 41;
            case 31564:
                return 41;
            case 31650:
                return 46;
            case 31651:
                return 46;
            case 31717:
                return 22;
            case 31718:
                return 22;
            case 31744:
                return 46;
            case 31748:
                return 46;
            case 31749:
                return 46;
            case 32015:
                return 7;
            case 32016:
                return 7;
            case 32017:
                return 7;
            case 32048:
                return 7;
            case 32250:
                return 46;
            case 32270:
                return 7;
            case 32271:
                return 7;
            case 32294:
                return 27;
            case 32307:
                return 6;
            case 32426:
                return 12;
            case 32427:
                return 12;
            case 32428:
                return 12;
            case 32429:
                return 24;
            case 32430:
                return 25;
            case 32431:
                return 25;
            case 32432:
                return 12;
            case 32433:
                return 12;
            case 32434:
                return 12;
            case 32435:
                return 12;
            case 32436:
                return 12;
            case 32437:
                return 12;
            case 32438:
                return 12;
            case 32439:
                return 12;
            case 32440:
                return 12;
            case 32441:
                return 12;
            case 32442:
                return 12;
            case 32443:
                return 12;
            case 32444:
                return 12;
            case 32445:
                return 12;
            case 32446:
                return 12;
            case 32447:
                return 12;
            case 32448:
                return 12;
            case 32449:
                return 12;
            case 32450:
                return 12;
            case 32451:
                return 12;
            case 32452:
                return 12;
            case 32774:
                return 43;
            case 32775:
                return 43;
            case 32776:
                return 43;
            case 32777:
                return 43;
            case 32778:
                return 43;
            case 32779:
                return 43;
            case 32780:
                return 43;
            case 32781:
                return 43;
            case 32782:
                return 43;
            case 32783:
                return 43;
            case 32891:
                return 6;
            case 32893:
                return 6;
            case 32895:
                return 6;
            case 33078:
                return 12;
            case 33079:
                return 12;
            case 33080:
                return 6;
            case 33081:
                return 6;
            case 33082:
                return 6;
            case 33184:
                return 7;
            case 33221:
                return 25;
            case 33222:
                return 24;
            case 33223:
                return 25;
            case 33246:
                return 7;
            case 33400:
                return 12;
            case 33401:
                return 12;
            case 33402:
                return 12;
            case 33638:
                return 22;
            case 33698:
                return 22;
            case 33699:
                return 22;
            case 33700:
                return 22;
            case 33701:
                return 22;
            case 33702:
                return 22;
            case 33703:
                return 22;
            case 33704:
                return 22;
            case 33705:
                return 22;
            case 33706:
                return 22;
            case 33707:
                return 22;
            case 33708:
                return 22;
            case 33709:
                return 22;
            case 33710:
                return 22;
            case 33711:
                return 22;
            case 33734:
                return 22;
            case 33735:
                return 22;
            case 33736:
                return 22;
            case 33737:
                return 22;
            case 33738:
                return 22;
            case 33739:
                return 22;
            case 33842:
                return 70;
            case 33958:
                return 22;
            case 33961:
                return 46;
            case 33977:
                return 7;
            case 34040:
                return 7;
            case 34041:
                return 7;
            case 34061:
                return 25;
            case 34085:
                return 46;
            case 34086:
                return 46;
            case 34087:
                return 46;
            case 34088:
                return 46;
            case 34089:
                return 46;
            case 34090:
                return 46;
            case 34091:
                return 46;
            case 34092:
                return 46;
            case 34093:
                return 46;
            case 34095:
                return 46;
            case 34150:
                return 46;
            case 34264:
                return 46;
            case 34265:
                return 46;
            case 34266:
                return 46;
            case 34267:
                return 46;
            case 34268:
                return 46;
            case 34278:
                return 22;
            case 34279:
                return 46;
            case 34292:
                return 43;
            case 34293:
                return 43;
            case 34294:
                return 43;
            case 34388:
                return 7;
            case 34390:
                return 7;
            case 34394:
                return 7;
            case 34396:
                return 7;
            case 34397:
                return 7;
            case 34398:
                return 7;
            case 34432:
                return 7;
            case 34498:
                return 7;
            case 34499:
                return 7;
            case 34548:
                return 7;
            case 34550:
                return 7;
            case 34567:
                return 7;
            case 34568:
                return 7;
            case 34683:
                return 22;
            case 34684:
                return 22;
            case 34685:
                return 22;
            case 34686:
                return 22;
            case 34687:
                return 22;
            case 34688:
                return 22;
            case 34689:
                return 22;
            case 34690:
                return 22;
            case 34691:
                return 22;
            case 34692:
                return 22;
            case 34693:
                return 22;
            case 34694:
                return 22;
            case 34695:
                return 22;
            case 34696:
                return 22;
            case 34697:
                return 22;
            case 34698:
                return 22;
            case 34719:
                return 22;
            case 34720:
                return 22;
            case 34721:
                return 22;
            case 34722:
                return 22;
            case 34723:
                return 22;
            case 34724:
                return 22;
            case 34776:
                return 70;
            case 34785:
                return 7;
            case 34788:
                return 7;
            case 34829:
                return 7;
            case 34837:
                return 22;
            case 34871:
                return 7;
            case 34872:
                return 7;
            case 34873:
                return 7;
            case 34874:
                return 7;
            case 34875:
                return 7;
            case 34876:
                return 7;
            case 34921:
                return 22;
            case 34978:
                return 7;
            case 35053:
                return 11;
            case 35055:
                return 11;
            case 35056:
                return 11;
            case 35057:
                return 11;
            case 35059:
                return 11;
            case 35060:
                return 11;
            case 35061:
                return 11;
            case 35062:
                return 11;
            case 35078:
                return 34;
            case 35079:
                return 34;
            case 35080:
                return 34;
            case 35081:
                return 34;
            case 35082:
                return 34;
            case 35085:
                return 34;
            case 35125:
                return 7;
            case 35294:
                return 22;
            case 35416:
                return 4;
            case 35417:
                return 4;
            case 35418:
                return 4;
            case 35419:
                return 4;
            case 35420:
                return 4;
            case 35421:
                return 4;
            case 35422:
                return 4;
            case 35423:
                return 4;
            case 35424:
                return 4;
            case 35425:
                return 4;
            case 35426:
                return 4;
            case 35427:
                return 4;
            case 35428:
                return 4;
            case 35429:
                return 4;
            case 35430:
                return 4;
            case 35533:
                return 7;
            case 35534:
                return 7;
            case 35535:
                return 9;
            case 35536:
                return 9;
            case 35537:
                return 9;
            case 35538:
                return 9;
            case 35556:
                return 22;
            case 35557:
                return 22;
            case 35558:
                return 22;
            case 35559:
                return 22;
            case 35561:
                return 22;
            case 35578:
                return 22;
            case 35596:
                return 22;
            case 35598:
                return 22;
            case 35599:
                return 22;
            case 35603:
                return 22;
            case 35672:
                return 7;
            case 35673:
                return 7;
            case 35781:
                return 7;
            case 35782:
                return 7;
            case 35783:
                return 7;
            case 36004:
                return 22;
            case 36306:
                return 7;
            case 36307:
                return 21;
            case 36308:
                return 21;
            case 36347:
                return 7;
            case 36349:
                return 7;
            case 36363:
                return 7;
            case 36365:
                return 7;
            case 36409:
                return 22;
            case 36435:
                return 22;
            case 36436:
                return 22;
            case 36644:
                return 7;
            case 36645:
                return 7;
            case 36646:
                return 7;
            case 36695:
                return 8;
            case 36705:
                return 9;
            case 36706:
                return 9;
            case 36714:
                return 34;
            case 36715:
                return 34;
            case 36764:
                return 22;
            case 36768:
                return 7;
            case 36769:
                return 7;
            case 36770:
                return 7;
            case 36771:
                return 7;
            case 36772:
                return 7;
            case 36773:
                return 7;
            case 36774:
                return 7;
            case 36775:
                return 7;
            case 36776:
                return 7;
            case 36777:
                return 7;
            case 36778:
                return 7;
            case 36791:
                return 7;
            case 36792:
                return 7;
            case 36793:
                return 7;
            case 36794:
                return 7;
            case 36795:
                return 7;
            case 36796:
                return 7;
            case 36797:
                return 7;
            case 36891:
                return 6;
            case 36945:
                return 7;
            case 36960:
                return 7;
            case 36961:
                return 7;
            case 36962:
                return 7;
            case 36963:
                return 7;
            case 36964:
                return 7;
            case 36965:
                return 7;
            case 36966:
                return 7;
            case 36968:
                return 7;
            case 36969:
                return 7;
            case 36984:
                return 7;
            case 36985:
                return 7;
            case 36986:
                return 7;
            case 36987:
                return 7;
            case 36988:
                return 7;
            case 36989:
                return 7;
            case 36990:
                return 7;
            case 36991:
                return 7;
            case 37023:
                return 7;
            case 37055:
                return 22;
            case 37056:
                return 22;
            case 37057:
                return 22;
            case 37059:
                return 22;
            case 37060:
                return 22;
            case 37064:
                return 22;
            case 37065:
                return 22;
            case 37066:
                return 22;
            case 37067:
                return 22;
            case 37097:
                return 46;
            case 37137:
                return 46;
            case 37139:
                return 46;
            case 37140:
                return 46;
            case 37208:
                return 12;
            case 37304:
                return 12;
            case 37305:
                return 12;
            case 37306:
                return 12;
            case 37307:
                return 12;
            case 37308:
                return 12;
            case 37309:
                return 12;
            case 37310:
                return 12;
            case 37312:
                return 12;
            case 37334:
                return 27;
            case 37368:
                return 6;
            case 37427:
                return 46;
            case 37428:
                return 46;
            case 37429:
                return 46;
            case 37430:
                return 46;
            case 37454:
                return 7;
            case 37478:
                return 1;
            case 37479:
                return 1;
            case 37480:
                return 3;
            case 37481:
                return 6;
            case 37482:
                return 27;
            case 37483:
                return 6;
            case 37493:
                return 7;
            case 37494:
                return 7;
            case 37495:
                return 7;
            case 37496:
                return 7;
            case 37497:
                return 7;
            case 37498:
                return 7;
            case 37502:
                return 7;
            case 37503:
                return 7;
            case 37624:
                return 7;
            case 37625:
                return 7;
            case 37636:
                return 7;
            case 37637:
                return 12;
            case 37638:
                return 12;
            case 37639:
                return 12;
            case 37642:
                return 12;
            case 37643:
                return 12;
            case 37644:
                return 12;
            case 37645:
                return 12;
            case 37646:
                return 12;
            case 37647:
                return 12;
            case 37648:
                return 12;
            case 37649:
                return 12;
            case 37650:
                return 12;
            case 37652:
                return 1;
            case 37653:
                return 6;
            case 37669:
                return 24;
            case 37670:
                return 12;
            case 37683:
                return 7;
            case 37684:
                return 7;
            case 37700:
                return 24;
            case 37701:
                return 25;
            case 37702:
                return 12;
            case 37705:
                return 46;
            case 37718:
                return 22;
            case 37719:
                return 22;
            case 37720:
                return 22;
            case 37721:
                return 22;
            case 37722:
                return 22;
            case 37723:
                return 22;
            case 37822:
                return 3;
            case 37824:
                return 3;
            case 37952:
                return 6;
            case 37953:
                return 6;
            case 37954:
                return 6;
            case 37955:
                return 6;
            case 37956:
                return 6;
            case 37957:
                return 6;
            case 37958:
                return 6;
            case 37959:
                return 6;
            case 37960:
                return 6;
            case 37961:
                return 6;
            case 37962:
                return 6;
            case 37963:
                return 6;
            case 38012:
                return 7;
            case 38221:
                return 7;
            case 38222:
                return 7;
            case 38380:
                return 1;
            case 38381:
                return 1;
            case 38382:
                return 6;
            case 38383:
                return 27;
            case 38429:
                return 87;
            case 38431:
                return 87;
            case 38432:
                return 87;
            case 38433:
                return 87;
            case 38435:
                return 87;
            case 38436:
                return 87;
            case 38437:
                return 87;
            case 38439:
                return 87;
            case 38440:
                return 87;
            case 38441:
                return 87;
            case 38442:
                return 87;
            case 38443:
                return 87;
            case 38444:
                return 87;
            case 38445:
                return 87;
            case 38446:
                return 87;
            case 38711:
                return 22;
            case 38712:
                return 22;
            case 38713:
                return 22;
            case 38714:
                return 22;
            case 38715:
                return 22;
            case 38719:
                return 6;
            case 38720:
                return 6;
            case 38721:
                return 6;
            case 38722:
                return 6;
            case 38723:
                return 6;
            case 38727:
                return 12;
            case 38728:
                return 12;
            case 38729:
                return 12;
            case 38730:
                return 6;
            case 38761:
                return 7;
            case 38762:
                return 7;
            case 38845:
                return 6;
            case 38846:
                return 6;
            case 38847:
                return 6;
            case 38848:
                return 6;
            case 38849:
                return 6;
            case 38850:
                return 6;
            case 38854:
                return 7;
            case 38855:
                return 7;
            case 38856:
                return 7;
            case 38870:
                return 6;
            case 38872:
                return 6;
            case 38874:
                return 6;
            case 38875:
                return 6;
            case 38878:
                return 6;
            case 38880:
                return 6;
            case 38881:
                return 6;
            case 38883:
                return 6;
            case 38884:
                return 6;
            case 38886:
                return 6;
            case 38887:
                return 6;
            case 38888:
                return 6;
            case 38889:
                return 6;
            case 38892:
                return 6;
            case 38895:
                return 6;
            case 38896:
                return 6;
            case 38897:
                return 6;
            case 38898:
                return 6;
            case 38900:
                return 6;
            case 38910:
                return 6;
            case 38911:
                return 6;
            case 38912:
                return 6;
            case 38914:
                return 6;
            case 39191:
                return 7;
            case 39273:
                return 7;
            case 39274:
                return 7;
            case 39275:
                return 7;
            case 39289:
                return 6;
            case 39329:
                return 7;
            case 39330:
                return 7;
            case 39331:
                return 7;
            case 39420:
                return 22;
            case 39421:
                return 22;
            case 39422:
                return 22;
            case 39430:
                return 1;
            case 39431:
                return 12;
            case 39442:
                return 7;
            case 39444:
                return 7;
            case 39468:
                return 7;
            case 39508:
                return 70;
            case 39509:
                return 70;
            case 39743:
                return 22;
            case 39744:
                return 22;
            case 39745:
                return 22;
            case 39746:
                return 22;
            case 39747:
                return 22;
            case 39748:
                return 22;
            case 39749:
                return 22;
            case 39750:
                return 22;
            case 39916:
                return 22;
            case 39918:
                return 22;
            case 39919:
                return 22;
            case 39922:
                return 22;
            case 39923:
                return 22;
            case 39925:
                return 22;
            case 39926:
                return 22;
            case 39927:
                return 22;
            case 39952:
                return 22;
            case 39953:
                return 22;
            case 39954:
                return 22;
            case 39955:
                return 22;
            case 39957:
                return 22;
            case 39958:
                return 22;
            case 40013:
                return 46;
            case 40014:
                return 46;
            case 40015:
                return 46;
            case 40016:
                return 46;
            case 40057:
                return 7;
            case 40058:
                return 7;
            case 40059:
                return 7;
            case 40114:
                return 7;
            case 40261:
                return 7;
            case 40262:
                return 7;
            case 40359:
                return 7;
            case 40360:
                return 7;
            case 40932:
                return 7;
            case 40933:
                return 7;
            case 40957:
                return 7;
            case 41007:
                return 7;
            case 41078:
                return 7;
            case 41079:
                return 7;
            case 41121:
                return 7;
            case 41122:
                return 7;
            case 41165:
                return 7;
            case 41212:
                return 7;
            case 41281:
                return 7;
            case 41282:
                return 7;
            case 41425:
                return 7;
            case 41435:
                return 7;
            case 41436:
                return 7;
            case 41458:
                return 7;
            case 41512:
                return 46;
            case 41513:
                return 46;
            case 41514:
                return 46;
            case 41515:
                return 46;
            case 41516:
                return 46;
            case 41531:
                return 46;
            case 41533:
                return 46;
            case 41534:
                return 46;
            case 41535:
                return 46;
            case 41536:
                return 46;
            case 41543:
                return 46;
            case 41563:
                return 22;
            case 41564:
                return 92;
            case 41566:
                return 92;
            case 41568:
                return 92;
            case 41570:
                return 92;
            case 41572:
                return 92;
            case 41574:
                return 92;
            case 41576:
                return 92;
            case 41578:
                return 92;
            case 41579:
                return 66;
            case 41580:
                return 66;
            case 41625:
                return 66;
            case 41627:
                return 92;
            case 41629:
                return 92;
            case 41631:
                return 92;
            case 41633:
                return 92;
            case 41635:
                return 92;
            case 41637:
                return 92;
            case 41661:
                return 22;
            case 41691:
                return 88;
            case 41693:
                return 90;
            case 41694:
                return 91;
            case 41696:
                return 90;
            case 41697:
                return 91;
            case 41698:
                return 89;
            case 41699:
                return 90;
            case 41700:
                return 91;
            case 41701:
                return 88;
            case 41702:
                return 88;
            case 41703:
                return 88;
            case 41713:
                return 27;
            case 41779:
                return 22;
            case 41857:
                return 5;
            case 41858:
                return 5;
            case 41859:
                return 5;
            case 41860:
                return 6;
            case 41863:
                return 6;
            case 41864:
                return 6;
        }
        return -1;
    }

    /**
     * Prepares everything the lookups need: the two data buffers, their offset tables, the 50
     * empty slots, and the secondary loader, which reads its own files right away. It must run
     * before getDefinition, findDefinition or loadDefinitionFrom, which all read these fields.
     */
    public static void loadArchives(Archive archive) {
        // Four files come from the archive: index data and index sizes for findDefinition, then
        // legacy data and legacy sizes for getDefinition. Their names come from the decode
        // helpers.
        indexStream = new Buffer(archive.getFile(OptionDialog.decode("")));
        Buffer indexSizes = new Buffer(archive.getFile(TwitterConstants.decode("")));
        loadStream = new Buffer(archive.getFile(OptionDialog.decode("")));
        Buffer defSizes = new Buffer(archive.getFile(TwitterConstants.decode("")));
        // Each sizes file starts with a 16-bit count, followed by one 16-bit length per
        // definition.
        defCount = indexSizes.readUnsignedShort();
        defTotal = defSizes.readUnsignedShort();
        indexOffsets = new int[defCount];
        // Offsets start at 2 because the data file also begins with a 2-byte count. With lengths 5
        // and 7, the first three offsets are 2, 7 and 14.
        int i = 2;
        for (int j = 0; j < defCount; j++) {
            indexOffsets[j] = i;
            i += indexSizes.readUnsignedShort();
        }

        // defCount now takes the legacy total, so the index table's own count survives only as
        // indexOffsets.length.
        defCount = defTotal;
        defOffsets = new int[defCount];
        // Same cumulative build for the legacy table, again starting after the 2-byte count.
        i = 2;
        for (int k = 0; k < defCount; k++) {
            defOffsets[k] = i;
            i += defSizes.readUnsignedShort();
        }

        // Every slot starts with level -1 from the constructor, so none matches until a lookup
        // claims it.
        cache = new ObjectDef[50];
        for (int l = 0; l < 50; l++)
            cache[l] = new ObjectDef();

        // Anonymous StepBaseT for the secondary format. reset loads its files and offsets, attach
        // decodes opcodes through advance, and detach patches a few ids afterwards;
        // loadDefinitionFrom calls them in that order.
        loader = new StepBaseT() {

            @Override
            protected void detach(ObjectDef def) {
                // Keys on level, which loadDefinitionFrom sets before attach; ids without a case
                // are left as decoded.
                switch (def.level) {
                    case 7455:
                        // Each patched id gets the single model 3184 and two recolour pairs with
                        // the same sources, 10299 and 24, differing only in the second replacement
                        // value. modelSlots is left as decoded.
                        def.modelIds = new int[]{3184};
                        def.values = new int[]{7580, 2576};
                        def.counts = new int[] {10299, 24};
                        return;
                    case 7459:
                        def.modelIds = new int[]{3184};
                        def.values = new int[]{7580, 43297};
                        def.counts = new int[] {10299, 24};
                        return;

                    case 7489:
                        def.modelIds = new int[]{3184};
                        def.values = new int[]{7580, 10508};
                        def.counts = new int[] {10299, 24};
                        return;

                    case 7491:
                        def.modelIds = new int[]{3184};
                        def.values = new int[]{7580, 8128};
                        def.counts = new int[] {10299, 24};
                        return;

                    case 7493:
                        def.modelIds = new int[]{3184};
                        def.values = new int[]{7580, 21662};
                        def.counts = new int[] {10299, 24};
                        return;

                }
            }

            @Override
            protected void advance(ObjectDef def, int opcode) {
                // Handles one opcode with the same payload layout as readDefinition, reading from
                // the loader's target buffer and writing into the given definition.
                if (opcode == 1) {
                    int count = target.readUnsignedByte();
                    if (count > 0) {
                        // Same first-list-wins rule as the archive decoders, controlled by the
                        // same static legacyFormat flag.
                        if (def.modelIds == null || legacyFormat) {
                            def.modelSlots = new int[count];
                            def.modelIds = new int[count];
                            for (int k = 0; k < count; k++) {
                                def.modelIds[k] = target.readUnsignedShort();
                                def.modelSlots[k] = target.readUnsignedByte();
                            }

                        } else {
                            target.position += count * 3;
                        }
                    }
                } else if (opcode == 2)
                    def.label = target.readString();
                else if (opcode == 3) {
                    def.data = target.readBytes();
                } else if (opcode == 5) {
                    int count = target.readUnsignedByte();
                    if (count > 0) {
                        if (def.modelIds == null || legacyFormat) {
                            def.modelSlots = null;
                            def.modelIds = new int[count];
                            for (int j = 0; j < count; j++)
                                def.modelIds[j] = target.readUnsignedShort();

                        } else {
                            target.position += count * 2;
                        }
                    }
                } else if (opcode == 14)
                    def.sizeX = target.readUnsignedByte();
                else if (opcode == 15)
                    def.sizeY = target.readUnsignedByte();
                else if (opcode == 17)
                    def.solid = false;
                else if (opcode == 18)
                    def.blocksProjectiles = false;
                else if (opcode == 19) {
                    // Unlike readDefinition, opcode 19 is stored in the field, which attach then
                    // checks to decide whether to derive hasActions.
                    def.kind = target.readUnsignedByte();
                    if (def.kind == 1)
                        def.hasActions = true;
                } else if (opcode == 21)
                    def.contouredGround = true;
                else if (opcode == 22)
                    def.nonFlatShading = true;
                else if (opcode == 23)
                    def.hasEffects = true;
                else if (opcode == 24) {
                    def.rotation = target.readUnsignedShort();
                    if (def.rotation == 65535)
                        def.rotation = -1;
                } else if (opcode == 28)
                    def.cullRange = target.readUnsignedByte();
                else if (opcode == 29)
                    def.glowLevel = target.readSignedByte();
                else if (opcode == 39)
                    def.contrastBias = target.readSignedByte();
                else if (opcode >= 30 && opcode < 35) {
                    if (def.actions == null)
                        def.actions = new String[10];
                    def.actions[opcode - 30] = target.readString();
                    // The blank test uses the text from Selection.decryptString; matching or empty
                    // entries become null.
                    if (def.actions[opcode - 30].equalsIgnoreCase(Selection.decryptString(""))
                            || def.actions[opcode - 30].equalsIgnoreCase(""))
                        def.actions[opcode - 30] = null;
                } else if (opcode == 40) {
                    int keys = target.readUnsignedByte();
                    def.counts = new int[keys];
                    def.values = new int[keys];
                    for (int i = 0; i < keys; i++) {
                        def.counts[i] = target.readUnsignedShort();
                        def.values[i] = target.readUnsignedShort();
                    }
                } else if (opcode == 60)
                    def.mapSpriteId = target.readUnsignedShort();
                else if (opcode == 62)
                    def.mirrored = true;
                else if (opcode == 64)
                    def.receiveShadow = false;
                else if (opcode == 65)
                    def.scaleX = target.readUnsignedShort();
                else if (opcode == 66)
                    def.scaleY = target.readUnsignedShort();
                else if (opcode == 67)
                    def.scaleZ = target.readUnsignedShort();
                else if (opcode == 68)
                    def.renderPriority = target.readUnsignedShort();
                else if (opcode == 69)
                    def.footprint = target.readUnsignedByte();
                else if (opcode == 70)
                    def.offsetX = target.readSignedShort();
                else if (opcode == 71)
                    def.offsetY = target.readSignedShort();
                else if (opcode == 72)
                    def.offsetZ = target.readSignedShort();
                else if (opcode == 73)
                    def.isWide = true;
                else if (opcode == 74)
                    def.hollow = true;
                else if (opcode == 75)
                    def.drawPriority = target.readUnsignedByte();
                else if (opcode == 77) {
                    def.varbit = target.readUnsignedShort();
                    if (def.varbit == 65535)
                        def.varbit = -1;
                    def.varp = target.readUnsignedShort();
                    if (def.varp == 65535)
                        def.varp = -1;
                    int size = target.readUnsignedByte();
                    // size + 1 entries, as in the other decoders, with 65535 turned into -1.
                    def.varbitTable = new int[size + 1];
                    for (int j = 0; j <= size; j++) {
                        def.varbitTable[j] = target.readUnsignedShort();
                        if (def.varbitTable[j] == 65535)
                            def.varbitTable[j] = -1;
                    }

                }
            }

            @Override
            protected void reset() {
                // Reads two files from the cache directory, named by the decode helpers. The first
                // holds a 16-bit count and per-definition lengths; the second holds the definition
                // data that becomes target.
                Buffer type_buf = new Buffer(IoUtils.readFileBytes((new StringBuilder(String.valueOf(
                        Logger2.getCacheDirectory())).append(ParticleSystem.decryptString("")).toString())));
                target = new Buffer(IoUtils.readFileBytes((new StringBuilder(String.valueOf(
                        Logger2.getCacheDirectory())).append(Selection.decryptString("")).toString())));

                // frame holds the definition count here, and offsets is sized from it, so valid
                // types run from 0 to count - 1.
                frame = type_buf.readUnsignedShort();
                offsets = new int[frame];
                // Cumulative offsets starting after the 2-byte count, as in loadArchives; lengths
                // 4 and 9 yield 2, 6 and 15.
                int offset = 2;
                for (int type = 0; type < frame; type++) {
                    offsets[type] = offset;
                    offset += type_buf.readUnsignedShort();
                }

            }

            // Decodes one definition from target at its current position through advance, then
            // applies the same post-processing as readDefinition.
            @Override
            protected void attach(ObjectDef t) {
                int opcode;
                do {
                    opcode = target.readUnsignedByte();
                    if (opcode == 0)
                        break;
                    advance(t, opcode);
                    // In this format opcode 77 closes the definition: decoding stops right after
                    // the variable table, even without a 0 byte.
                    if (opcode == 77)
                        break;
                } while (true);

                // Because advance stores opcode 19 in kind, this derivation is skipped for
                // definitions that carried it, as the local does in the other decoders.
                if (t.kind == -1) {
                    t.hasActions = t.modelIds != null && (t.modelSlots == null || t.modelSlots[0] == 10);
                    if (t.actions != null)
                        t.hasActions = true;
                    if (t.label == null || t.label.equalsIgnoreCase(""))
                        t.hasActions = false;
                }
                if (t.hollow) {
                    t.solid = false;
                    t.blocksProjectiles = false;
                }
                if (t.drawPriority == -1)
                    t.drawPriority = t.solid ? 1 : 0;
            }
        };
        // Reads the loader's files at once, during loadArchives rather than on first use.
        loader.reset();
    }

    /**
     * Resolves which definition to show for the current variable state. It reads a value from a
     * varbit (a bit range of a varp) or directly from a varp, then uses it as an index into
     * varbitTable. Returns null when there is no value, the value is out of range, or the entry is
     * -1.
     */
    public ObjectDef getVarbitDefinition() {
        // -1 stays when neither source applies, and the range test below rejects it.
        int varTypeData = -1;
        // The varbit path is taken only when the id fits Header.headers; otherwise the plain varp
        // is tried.
        if (varbit != -1 && Header.headers.length > varbit) {
            varbitDef = Header.headers[varbit];
            int varpIndex = varbitDef.varp;
            int minBitIdx = varbitDef.lowBit;
            int maxBitIdx = varbitDef.highBit;
            // Extracts bits lowBit up to highBit: the varp value is shifted right by lowBit and
            // masked with Game.bitMasks[highBit - lowBit]. A value of 176 with lowBit 4 becomes 11
            // before the mask.
            int bitMask = Game.bitMasks[maxBitIdx - minBitIdx];
            varTypeData = (client.varps[varpIndex] >> minBitIdx) & bitMask;
            // In debug mode, the varp index, bit range and extracted value are drawn at (50, 50),
            // with text from the decode helpers between them.
            if (client.isDebugEnabled()) {
                client.overlayFont.drawString(varbitDef.varp + OptionDialog.decode("") + varbitDef.lowBit + TwitterConstants.decode("") + varbitDef.highBit + OptionDialog.decode("") + varTypeData, 50, 50);
            }

        } else if (varp != -1) {
            // Without a usable varbit, the whole varp value is the index.
            varTypeData = client.varps[varp];
        }
        // -1 from neither source fails the first test, so varbitTable is read only when a variable
        // exists, and opcode 77 always sets the table together with the variable ids.
        if (varTypeData >= 0 && varTypeData < varbitTable.length && varbitTable[varTypeData] != -1)
            return findDefinition(varbitTable[varTypeData]);
        return null;
    }

    /**
     * Main lookup. knownIds go to the secondary loader, 7517 redirects to 8576, ids within the
     * index table other than 30963 are decoded from indexStream with per-id fixes, and anything
     * else goes to getDefinition.
     */
    public static ObjectDef findDefinition(int type) {
        if (knownIds.contains(type))
            return loadDefinitionFrom(loader, type);
        switch (type) {
            case 7517:
                // Resolved as 8576 by recursion, so the slot returned has level 8576, not 7517.
                return findDefinition(8576);
            default:
                // An id equal to indexOffsets.length passes this test and is folded to 0 below;
                // 30963 and larger ids take getDefinition instead.
                if (type <= indexOffsets.length && type != 30963) {
                    // defCount holds defTotal after loadArchives, so an id past the legacy total
                    // also folds to 0, even when the index table has an entry for it.
                    if (type > defCount || type > indexOffsets.length - 1)
                        type = 0;
                    // A cached slot is returned before any of the fixes below, so those fixes run
                    // once per decode. A slot filled by getDefinition for the same id comes back
                    // without them.
                    for (int i = 0; i < 50; i++)
                        if (cache[i].level == type) {
                            return cache[i];
                        }
                    // Same round-robin claim as getDefinition, on the same cursor and slots.
                    cacheCursor = (cacheCursor + 1) % 50;
                    ObjectDef def = cache[cacheCursor];
                    indexStream.position = indexOffsets[type];
                    def.level = type;
                    // Reset and decode as in getDefinition, but through readDefinition and without
                    // a try block, so a decode exception reaches the caller.
                    def.resetFields();
                    def.readDefinition(indexStream);
                    // Same table stamps as the legacy path, so opcode 60 and 68 values are
                    // replaced here too.
                    def.mapSpriteId = getMapIcon(type);
                    def.renderPriority = getRenderPriority(type);
                    // Ids 5000 to 5500 and 12314 to 12541 inclusive lose the opcode 22 shading
                    // flag.
                    if (type >= 5000 && type <= 5500)
                        def.nonFlatShading = false;
                    if (type >= 12314 && type <= 12541)
                        def.nonFlatShading = false;
                    // These ids lose contouredGround, and 26420 to 26422 gain it, regardless of
                    // opcode 21.
                    if (type == 21273 || type == 1278 || type == 1281 || type == 1308 || type == 1406 || type == 1276 || type == 1282)
                        def.contouredGround = false;
                    if (type == 26420 || type == 26421 || type == 26422)
                        def.contouredGround = true;
                    // per-object overrides applied after decoding
                    switch (type) {
                        // 103, 104, 171 and 172 each get an empty label, one replacement model and
                        // a 5-entry actions array with only index 4 set. hasActions keeps the
                        // value derived during decoding, since that step ran before this override.
                        case 103:
                            def.label = "";
                            def.modelIds = new int[]{38315};
                            def.actions = new String[5];
                            def.actions[4] = OptionDialog.decode("");
                            break;
                        case 104:
                            def.label = "";
                            def.modelIds = new int[]{38284};
                            def.actions = new String[5];
                            def.actions[4] = TwitterConstants.decode("");
                            break;
                        case 171:
                            def.label = "";
                            def.modelIds = new int[]{38279};
                            def.actions = new String[5];
                            def.actions[4] = OptionDialog.decode("");
                            break;
                        case 172:
                            def.label = "";
                            def.modelIds = new int[]{38290};
                            def.actions = new String[5];
                            def.actions[4] = TwitterConstants.decode("");
                            break;
                        // Every id in this group has its model ids set to 0 and both collision
                        // flags cleared. The loop relies on the decoded definition having a model
                        // list.
                        case 307:
                        case 632:
                        case 872:
                        case 5610:
                        case 10325:
                        case 10326:
                        case 11484:
                        case 12282:
                        case 12293:
                        case 14233:
                        case 14235:
                        case 14923:
                        case 14951:
                        case 14953:
                        case 14962:
                        case 14963:
                        case 14965:
                        case 15514:
                        case 15516:
                        case 17099:
                        case 17455:
                        case 17470:
                        case 17471:
                        case 17472:
                        case 18312:
                        case 23271:
                        case 23632:
                        case 23940:
                        case 23941:
                        case 23942:
                        case 23943:
                        case 23944:
                        case 23980:
                        case 23983:
                        case 23987:
                        case 24026:
                        case 24265:
                        case 24266:
                        case 24267:
                        case 24268:
                        case 24269:
                        case 24270:
                        case 24381:
                        case 26808:
                        case 26917:
                        case 26935:
                        case 26937:
                        case 26939:
                        case 26941:
                        case 26954:
                        case 26955:
                        case 26958:
                        case 26959:
                        case 26963:
                        case 26966:
                        case 26970:
                        case 27005:
                            for (int i = 0; i < def.modelIds.length; i++)
                                def.modelIds[i] = 0;
                            def.blocksProjectiles = false;
                            def.solid = false;
                            break;
                        // A fresh 5-entry array replaces any decoded actions, so only index 0
                        // remains for these ids.
                        case 1303:
                        case 1304:
                        case 1305:
                        case 1314:
                        case 1326:
                            def.actions = new String[5];
                            def.actions[0] = TwitterConstants.decode("");
                            break;
                        // Two actions at indexes 0 and 1; the rest of the 5 entries are null.
                        case 1395:
                            def.actions = new String[5];
                            def.actions[0] = TwitterConstants.decode("");
                            def.actions[1] = OptionDialog.decode("");
                            break;
                        case 1402:
                            def.actions = new String[5];
                            def.actions[0] = OptionDialog.decode("");
                            break;
                        // 1596 and 1597 also set hasActions directly, because the derivation that
                        // would have seen the new action already ran.
                        case 1596:
                        case 1597:
                            def.actions = new String[5];
                            def.actions[0] = OptionDialog.decode("");
                            def.hasActions = true;
                            break;
                        case 2732:
                            def.actions = new String[5];
                            def.actions[0] = TwitterConstants.decode("");
                            break;
                        case 2942:
                            def.actions = new String[5];
                            def.actions[0] = OptionDialog.decode("");
                            def.actions[1] = TwitterConstants.decode("");
                            def.actions[2] = OptionDialog.decode("");
                            break;
                        case 3378:
                        case 10608:
                        case 15725:
                        case 30962:
                        case 35471:
                            def.actions = new String[5];
                            def.actions[0] = TwitterConstants.decode("");
                            break;
                        case 4130:
                            // Clearing the label after decoding leaves hasActions as it was
                            // derived, since the label check ran inside readDefinition.
                            def.label = "";
                            break;
                        // Writes into the decoded actions array, so 4483 needs at least one action
                        // opcode in its data. Index 2 then matches the test after the switch and
                        // is replaced by the OptionDialog text.
                        case 4483:
                            def.actions[2] = TwitterConstants.decode("");
                            break;
                        case 5167:
                        case 5168:
                            def.actions = new String[5];
                            def.actions[0] = TwitterConstants.decode("");
                            break;
                        case 10658:
                            def.label = "";
                            // data becomes the bytes of the decoded text in the platform default
                            // charset, which is what getBytes without arguments uses.
                            def.data = OptionDialog.decode("").getBytes();
                            def.actions = new String[5];
                            def.actions[0] = TwitterConstants.decode("");
                            def.hasActions = true;
                            break;
                        // 11000 is rebuilt almost entirely: empty label, new data, a 2 by 1 size,
                        // the single model 65274 and one action, with hasActions set explicitly.
                        case 11000:
                            def.label = "";
                            def.data = OptionDialog.decode("").getBytes();
                            def.sizeX = 2;
                            def.sizeY = 1;
                            def.modelIds = new int[1];
                            def.modelIds[0] = 65274;
                            def.actions = new String[5];
                            def.actions[0] = TwitterConstants.decode("");
                            def.hasActions = true;
                            break;
                        case 11698:
                            def.label = "";
                            def.modelIds = new int[1];
                            def.modelIds[0] = 5013;
                            if (def.values != null) {
                                def.values = new int[def.values.length];
                                def.counts = new int[def.counts.length];
                            }
                            break;
                        case 11699:
                            def.label = "";
                            def.modelIds = new int[1];
                            def.modelIds[0] = 1424;
                            if (def.values != null) {
                                def.values = new int[def.values.length];
                                def.counts = new int[def.counts.length];
                            }
                            break;
                        case 12267:
                            def.actions = new String[5];
                            def.actions[0] = TwitterConstants.decode("");
                            break;
                        case 13384:
                        case 13386:
                        case 13388:
                            def.actions = new String[5];
                            def.actions[0] = TwitterConstants.decode("");
                            break;
                        // 13636 to 13638 overwrite index 0 of the decoded array, and 13640 to
                        // 13642 below remove index 4, so both groups rely on decoded actions.
                        case 13636:
                        case 13637:
                        case 13638:
                            def.actions[0] = OptionDialog.decode("");
                            break;
                        case 13640:
                        case 13641:
                        case 13642:
                            def.actions[4] = null;
                            break;
                        case 14435:
                            def.actions = new String[5];
                            def.label = "";
                            def.actions[0] = OptionDialog.decode("");
                            break;
                        case 14826:
                        case 14827:
                        case 14828:
                        case 14829:
                        case 14830:
                        case 14831:
                            def.actions = new String[5];
                            def.actions[0] = TwitterConstants.decode("");
                            def.hasActions = true;
                            break;
                        // Only the shading flag changes for these ids, undoing opcode 22. 26421
                        // and 26422 also had contouredGround forced on above.
                        case 23261:
                        case 23262:
                        case 23263:
                        case 23264:
                        case 23265:
                        case 23266:
                        case 23267:
                        case 23268:
                        case 25620:
                        case 25621:
                        case 25622:
                        case 25623:
                        case 25624:
                        case 26341:
                        case 26421:
                        case 26422:
                        case 30240:
                        case 32683:
                        case 33758:
                        case 33759:
                        case 33760:
                        case 41752:
                            def.nonFlatShading = false;
                            break;
                        // 23614 and 31162 get two actions, an empty label and hasActions forced
                        // true.
                        case 23614:
                        case 31162:
                            def.actions = new String[5];
                            def.actions[0] = OptionDialog.decode("");
                            def.actions[1] = TwitterConstants.decode("");
                            def.label = "";
                            def.hasActions = true;
                            break;
                        case 25014:
                            def.actions = new String[5];
                            def.actions[0] = OptionDialog.decode("");
                            break;
                        case 26379:
                            def.label = "";
                            def.actions = new String[5];
                            def.actions[1] = TwitterConstants.decode("");
                            def.hasActions = true;
                            break;
                        // 26413 keeps its collision flags while its model ids are zeroed, unlike
                        // the larger group above.
                        case 26413:
                            for (int i = 0; i < def.modelIds.length; i++)
                                def.modelIds[i] = 0;
                            break;
                        // 26420 combines the contouredGround forced above with shading turned off
                        // and a single action.
                        case 26420:
                            def.nonFlatShading = false;
                            def.actions = new String[5];
                            def.actions[0] = OptionDialog.decode("");
                            break;
                        case 29853:
                        case 29854:
                            def.actions = new String[5];
                            def.actions[0] = OptionDialog.decode("");
                            def.actions[1] = TwitterConstants.decode("");
                            def.actions[2] = OptionDialog.decode("");
                            break;
                        case 30205:
                            def.label = "";
                            def.actions = new String[5];
                            // An empty string is stored as is at index 0. The blank-to-null step
                            // exists only in the decoders, so this entry stays non-null.
                            def.actions[0] = "";
                            def.actions[1] = TwitterConstants.decode("");
                            def.data = OptionDialog.decode("").getBytes();
                            break;
                        case 31150:
                        case 31151:
                            def.label = "";
                            def.actions = new String[5];
                            def.actions[0] = TwitterConstants.decode("");
                            def.actions[1] = OptionDialog.decode("");
                            def.hasActions = true;
                            break;
                        case 31156:
                            def.actions = new String[5];
                            def.actions[0] = TwitterConstants.decode("");
                            def.label = "";
                            def.hasActions = true;
                            break;
                        case 31160:
                        case 31161:
                            def.nonFlatShading = false;
                            break;
                        // A one-entry array holds model id 0, and both collision flags are
                        // cleared.
                        case 40257:
                            def.modelIds = new int[1];
                            def.blocksProjectiles = false;
                            def.solid = false;
                            break;
                        case 41612:
                            def.actions = new String[5];
                            def.actions[0] = TwitterConstants.decode("");
                            def.label = "";
                            def.hasActions = true;
                            break;
                        case 41613:
                            def.actions = new String[5];
                            def.actions[0] = OptionDialog.decode("");
                            def.label = "";
                            def.hasActions = true;
                            break;
                        case 42219:
                            def.actions = new String[5];
                            def.actions[0] = OptionDialog.decode("");
                            break;
                        default:
                            break;
                    }
                    // Runs after all overrides. A label whose lower case contains the OptionDialog
                    // text, or id 49018, forces solid on; && binds before ||, so 49018 is solid
                    // even with a null label.
                    if (def.label != null && def.label.toLowerCase().contains(OptionDialog.decode("")) || def.level == 49018)
                        def.solid = true;
                    // A third action equal to the TwitterConstants text is swapped for the
                    // OptionDialog text; the length check guards arrays shorter than 3.
                    if (def.actions != null && def.actions.length >= 3 && def.actions[2] != null
                            && def.actions[2].equals(TwitterConstants.decode("")))
                        def.actions[2] = OptionDialog.decode("");
                    return def;
                }
                // Ids past the index table, and 30963, are read from the legacy table, which folds
                // out-of-range ids to 0.
                return getDefinition(type);
        }
    }

    /**
     * Queues every model id, masked to 16 bits, on the ResourceLoader with 0 as the first
     * argument; a definition without models queues nothing.
     */
    public void addModelsTo(ResourceLoader builder) {
        if (modelIds == null)
            return;
        for (int i = 0; i < modelIds.length; i++)
            builder.request(0, modelIds[i] & 0xffff);

    }

    /**
     * Restores every decoded field to its default before a slot is refilled. Fields set only in
     * the constructor or declaration (contrast, shadeX, shadeY, shadeZ, baseIndex), and
     * modelColors, are not touched, so they keep whatever they held.
     */
    private void resetFields() {
        // Null model lists let the first opcode 1 or 5 in the next decode be read rather than
        // skipped.
        modelIds = null;
        modelSlots = null;
        label = null;
        data = null;
        counts = null;
        values = null;
        // A definition without opcodes 14, 15, 17 or 18 keeps size 1 by 1 with solid and
        // blocksProjectiles true.
        sizeY = 1;
        sizeX = 1;
        solid = true;
        blocksProjectiles = true;
        hasActions = false;
        kind = -1;
        contouredGround = false;
        nonFlatShading = false;
        hasEffects = false;
        // -1 matches the value opcode 24 produces for 65535.
        rotation = -1;
        cullRange = 16;
        glowLevel = 0;
        contrastBias = 0;
        actions = null;
        mapSpriteId = -1;
        renderPriority = -1;
        mirrored = false;
        receiveShadow = true;
        scaleX = 128;
        scaleY = 128;
        scaleZ = 128;
        footprint = 0;
        offsetX = 0;
        offsetY = 0;
        offsetZ = 0;
        isWide = false;
        hollow = false;
        // -1 marks drawPriority as unset, for the decoders to resolve from solid.
        drawPriority = -1;
        varbit = -1;
        varp = -1;
        varbitTable = null;
    }

    /**
     * Cache-aware decode through a StepBaseT. It reuses a slot whose level is type, or claims the
     * next round-robin slot, resets it, positions the loader's target at offsets[type], decodes
     * with attach and lets detach patch it. mapSpriteId and renderPriority are not taken from the
     * fixed tables here.
     */
    public static ObjectDef loadDefinitionFrom(StepBaseT c, int type) {
        for (int i = 0; i < 50; i++)
            if (cache[i].level == type) {
                return cache[i];
            }

        cacheCursor = (cacheCursor + 1) % 50;
        ObjectDef def = cache[cacheCursor];
        def.level = type;
        def.resetFields();
        // offsets[type] has to exist, so type must be below the definition count the loader read
        // in reset.
        c.target.position = c.offsets[type];
        // attach runs before detach, so the patches overwrite decoded values rather than being
        // overwritten by them.
        c.attach(def);
        c.detach(def);
        return def;
    }

}
