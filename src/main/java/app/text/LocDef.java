/*
 * Decodes a character appearance from a Buffer and builds renderable Models from it, either from
 * twelve part slots or from an NPC definition. decodeFrom must run first: it fills the slot ids,
 * recolour indices, sequence fields and a 64-bit cacheKey, and sets loaded, and until then
 * getModel and getBaseModel return null. buildModel assembles parts from EntityDefinition variants
 * or FrameSource entries, then recolours, lights and scales them and stores the result in the
 * static modelCache, which every instance shares. It then applies the current sequence frames to
 * Model.shared. getModel adds an effect attachment and a timed overlay on top, while getBaseModel
 * builds an unanimated, uncached variant with no lighting calls.
 */
package app.text;

import app.core.Game;
import app.core.Model;
import app.core.cache.Headers;
import app.codec.FrameSource;
import app.codec.NpcDefinition;
import app.resource.ColorUtils;
import app.resource.TextUtil;
import app.scene.EntityDefinition;
import app.scene.ObjectDefinition;
import app.sprite.BitUtil;
import app.sprite.EntityData;
import app.stream.Buffer;

/**
 * Appearance built from twelve model slots, or from an NPC definition when npcDefinition is set. A
 * slot id of 256..511 selects EntityDefinition.variants[id - 256], 512 and up selects FrameSource
 * entry id - 512, and anything lower adds no part.
 */
public final class LocDef extends Metrics {

    public static final int TYPE_DECOR = 9;
    public static final int TYPE_WALL_DECOR = 13;
    public static final int TYPE_ROOF = 5;
    public static final int TYPE_FLOOR_DECOR = 12;
    public static final int TYPE_FLOOR = 7;
    public int ambientLight;
    public NpcDefinition npcDefinition;
    public int mapIcon;
    /**
     * One cache shared by every instance, keyed by cacheKey, with override offsets added while an
     * active sequence replaces slots 3 or 5.
     */
    public static Headers modelCache;
    public String name;
    public int contourLevel;
    public int groupId;
    public int sizeY;
    public boolean loaded;
    public int rawLevel;
    /**
     * Key of the last model this instance built, or -1; buildModel falls back to it while some
     * parts are not ready yet.
     */
    public long cacheKeyAlt;
    /**
     * startCycle and endCycle bound the Game.currentCycle window in which getModel merges
     * overlayModel.
     */
    public int endCycle;
    public int sizeX;
    /**
     * Five palette indices, one per Game.colorPalettes row; 0 means that row is not recoloured.
     */
    public final int[] recolorIndices;
    public int shapeType;
    public int scaleY;
    public int startCycle;
    public int scaleX = 132;
    /**
     * When set, buildModel returns the cached model with no frames applied, and getModel skips the
     * effect and overlay.
     */
    public boolean rawOnly;

    public int[] sequenceIds;
    public static final int TYPE_WALL = 4;
    /**
     * Four packed HSB colours decoded with slot id 21281, passed to FrameSource builds; null when
     * there are none.
     */
    private int[] colorCache;
    public int posZAlt;
    public static final int DEFAULT_TYPE = 0;
    /**
     * Raw slot ids as decoded, 0 for an empty slot; decodeFrom zeroes ids beyond the loaded
     * tables.
     */
    public final int[] modelIds;
    public int heightOffset;
    public int modelOffset;
    public int minimapColor;
    public int lightness;
    public static final int TYPE_MODEL = 1;
    /**
     * -1 means no mirroring; any other value, read from the stream with the custom colours, makes
     * buildModel mirror the model.
     */
    public int mirrorFlags;
    public static final int TYPE_SPLIT = 2;
    public int flags;
    public int scaleZ;
    /**
     * Read first from the stream, passed to FrameSource readiness and build calls, and added as
     * the lowest bit of cacheKey.
     */
    public int seed;
    public long animTimestamp;
    public int posY;
    public int mapscene;
    public static final int TYPE_INTERACTIVE = 3;
    public int posX;
    public boolean dynamicLoc;
    /**
     * Extra model that getModel merges between startCycle and endCycle, offset by posX, posY, posZ
     * and posZAlt relative to the world position.
     */
    public Model overlayModel;
    /** The overlay's facing: 0, 512, 1024 or 1536. */
    public int rotation;
    public int posZ;
    public static final int MAX_CACHE_LEVEL = 10;
    /**
     * 64-bit key built at the end of decodeFrom from the slot ids, recolour indices and seed.
     */
    public long cacheKey;

    /**
     * Returns the animated model for the current state, or null while parts are missing and no
     * earlier build can be used. A built model is cached by key, and the returned object is
     * Model.shared with frames applied, or the cached model itself when rawOnly is set.
     */
    public Model buildModel() {
        if (npcDefinition != null) {
            // NPC path: only one frame key is passed, from the active sequence or else the
            // movement sequence, and -1 means no frame.
            int l = -1;
            // The active sequence counts only once its delay has reached 0; until then the
            // movement sequence drives the frame.
            if (super.animationId >= 0 && super.animationDelay == 0) {
                EntityData mapSequence = EntityData.getInstance(super.animationId);
                l = mapSequence.entryKeys[super.animationFrame];
            } else if (super.movementAnimationId >= 0) {
                EntityData mapSequence = EntityData.getInstance(super.movementAnimationId);
                l = mapSequence.entryKeys[super.movementFrame];
            }

            return npcDefinition.getAnimatedModel(-1, -1, -1, -1, l, -1, -1, -1, null);
        }

        long key = cacheKey;
        int focusId = -1;
        int focusChainId = -1;
        int focusSourceIndex = -1;
        int focusFrameIndex = -1;
        int intersectId = -1;
        int intersectIndex = -1;
        int intersectChainId = -1;
        int intersectChainIndex = -1;

        int slotFiveOverride = -1;
        int slotThreeOverride = -1;

        if (super.animationId >= 0 && super.animationDelay == 0) {
            EntityData sequence = EntityData.getInstance(super.animationId);
            focusId = sequence.entryKeys[super.animationFrame];
            // A next frame of -1 leaves focusChainId at -1, so no following frame is given for
            // interpolation.
            focusChainId = super.animationNextFrame != -1 ? sequence.entryKeys[super.animationNextFrame] : -1;
            focusSourceIndex = super.animationCycle;
            focusFrameIndex = super.animationFrameLength;

            // The movement sequence is layered on only when it differs from standAnimationId; otherwise only
            // the active sequence is applied.
            if (super.movementAnimationId >= 0 && super.movementAnimationId != super.standAnimationId) {
                EntityData sequence2 = EntityData.getInstance(super.movementAnimationId);
                if (sequence2 != null) {
                    intersectId = sequence2.entryKeys[super.movementFrame];
                    intersectChainId = super.movementNextFrame != -1 ? sequence2.entryKeys[super.movementNextFrame] : -1;
                    intersectIndex = super.movementCycle;
                    intersectChainIndex = super.movementFrameLength;
                }
            }

            if (sequence.slotFiveOverride >= 0) {
                slotFiveOverride = sequence.slotFiveOverride;
                // Each override changes the key so that a replaced slot gets its own cache entry;
                // e.g. override 600 over modelIds[5] = 520 adds 80 << 40.
                key += (long) (slotFiveOverride - modelIds[5]) << 40;
            }

            if (sequence.slotThreeOverride >= 0) {
                slotThreeOverride = sequence.slotThreeOverride;
                key += (long) (slotThreeOverride - modelIds[3]) << 48;
            }
        } else if (super.movementAnimationId >= 0) {
            EntityData sequence = EntityData.getInstance(super.movementAnimationId);
            if (sequence != null) {
                focusId = sequence.entryKeys[super.movementFrame];
                focusChainId = super.movementNextFrame != -1 ? sequence.entryKeys[super.movementNextFrame] : -1;
                focusSourceIndex = super.movementCycle;
                focusFrameIndex = super.movementFrameLength;
            }
        }

        // Every slot is checked for readiness only on a cache miss; a hit skips the check
        // entirely.
        Model model = (Model) modelCache.get(key);
        if (model == null) {
            boolean flag = false;

            for (int j = 0; j < 12; j++) {
                int modelId = modelIds[j];
                if (slotThreeOverride >= 0 && j == 3) {
                    modelId = slotThreeOverride;
                }

                if (slotFiveOverride >= 0 && j == 5) {
                    modelId = slotFiveOverride;
                }

                // Any variant lacking models, or any FrameSource entry not ready for this seed,
                // marks the set unready.
                if (modelId >= 256 && modelId < 512 && !EntityDefinition.variants[modelId - 256].hasAllModels()) {
                    flag = true;
                }

                if (modelId >= 512 && !FrameSource.lookup(modelId - 512).isReady(seed)) {
                    flag = true;
                }

                // A slot holding 21281 clears the flag as of that slot, so only later slots can
                // still mark the set unready.
                if (modelId == 21281) {
                    flag = false;
                    model = null;
                }
            }

            if (flag) {
                // While parts load, the model from the last successful build is reused; on a first
                // build with missing parts the method returns null.
                if (cacheKeyAlt != -1L) {
                    model = (Model) modelCache.get(cacheKeyAlt);
                }

                if (model == null) {
                    return null;
                }
            }
        }

        if (model == null) {
            Model parts[] = new Model[12];
            int k = 0;

            // With the preview panel showing this appearance and holding no RGB colours, the
            // custom colours are dropped before building.
            if (Game.previewPanel.subject == this && Game.previewPanel.rgbColors == null) {
                colorCache = null;
            }

            // k counts only the parts actually built, so empty slots and null builds leave no gaps
            // in parts.
            for (int i1 = 0; i1 < parts.length; i1++) {
                int modelId = modelIds[i1];
                if (slotThreeOverride >= 0 && i1 == 3) {
                    modelId = slotThreeOverride;
                }

                if (slotFiveOverride >= 0 && i1 == 5) {
                    modelId = slotFiveOverride;
                }

                if (modelId >= 256 && modelId < 512) {
                    Model part = EntityDefinition.variants[modelId - 256].build();

                    if (part != null) {
                        parts[k++] = part;
                    }
                }

                if (modelId >= 512) {
                    Model part = FrameSource.lookup(modelId - 512).build(i1, colorCache, seed);

                    if (part != null) {
                        parts[k++] = part;
                    }
                }
            }

            model = new Model(k, parts);

            // Each nonzero index swaps the row's first palette colour for the chosen one; row 1
            // also recolours with altPalette.
            for (int l2 = 0; l2 < 5; l2++) {
                if (recolorIndices[l2] != 0) {
                    model.recolor(Game.colorPalettes[l2][0], Game.colorPalettes[l2][recolorIndices[l2]]);

                    if (l2 == 1) {
                        model.recolor(Game.altPalette[0], Game.altPalette[recolorIndices[l2]]);
                    }
                }
            }

            if (mirrorFlags != -1) {
                model.mirror();
            }

            model.createBones();
            // the lighting setup depends on the client's display option
            if (!Game.getInstance().settings.display.enhancedLighting) {
                model.light(64, 850, -30, -50, -30, true, true);
            } else {
                model.light(78, 2000, -30, -400, -30, true, true);
            }
            // The sizeX and sizeY defaults of 132 are set by the constructor, while scaleX is 132
            // from its initialiser.
            model.scale(scaleX, sizeY, sizeX);
            modelCache.put(model, key);
            // Recording the key lets a later unready build fall back to this model.
            cacheKeyAlt = key;
        }

        if (rawOnly) {
            return model;
        }

        Model shared = Model.shared;
        // The second argument is true only when BitUtil.isNone holds for both focusId and
        // intersectId.
        shared.merge(model, BitUtil.isNone(focusId) & BitUtil.isNone(intersectId));

        // With two sequences the active sequence's labelMask blends both frames; with one, its
        // frame is applied directly.
        if (focusId != -1 && intersectId != -1) {
            // The blend uses the active sequence's labelMask with the movement frame and the
            // active frame.
            shared.animate(EntityData.getInstance(super.animationId).labelMask, intersectId, focusId, super.animationId, 0);
        } else if (focusId != -1) {
            shared.applyAnimation(focusId, focusChainId, focusSourceIndex, focusFrameIndex);
        }

        shared.computeBounds();
        // The groups are cleared once frames are applied and bounds computed.
        shared.vertexGroups = null;
        shared.faceGroups = null;
        return shared;
    }

    /**
     * Returns null until decodeFrom has run or while buildModel cannot produce a model. It also
     * copies the model height to the superclass.
     */
    @Override
    public Model getModel() {
        if (!loaded) {
            return null;
        }

        Model model = buildModel();

        if (model == null) {
            return null;
        }

        super.modelHeight = model.modelHeight;
        model.ready = true;

        if (rawOnly) {
            return model;
        }

        // An effect is drawn only when both its id and its frame are set; its definition's model
        // is raised by effectHeight and animated separately.
        if (effectId != -1 && effectFrame != -1) {
            ObjectDefinition locDef = ObjectDefinition.getDefinition(effectId);
            Model attachment = locDef.toModel();

            attachment = new Model(true, BitUtil.isNone(effectFrame), false, attachment);
            attachment.translate(0, -effectHeight, 0);
            attachment.createBones();
            // The frame key is read without a bounds check, whereas the next frame is used only
            // when it lies inside entryKeys.
            int k = locDef.sequence.entryKeys[effectFrame];

            int i1 = -1;
            if (effectNextFrame != -1 && effectNextFrame < locDef.sequence.entryKeys.length) {
                i1 = locDef.sequence.entryKeys[effectNextFrame];
            }

            attachment.applyAnimation(k, i1, super.effectCycle, effectFrameLength);
            attachment.vertexGroups = null;
            attachment.faceGroups = null;

            // Scale only when either value differs from 128; e.g. scaleXZ 150 and sizeY 128 scale
            // by 170, 148, 170.
            if (locDef.scaleXZ != 128 || locDef.sizeY != 128) {
                attachment.scale(locDef.scaleXZ + 20, locDef.sizeY + 20, locDef.scaleXZ + 20);
            }

            // The attachment's lighting is the base values offset by the definition's ambient and
            // contrast.
            attachment.light(64 + locDef.ambient, 850 + locDef.contrast, -30, -50, -30, true, true);
            Model parts[] = { model, attachment };
            // The base model and the attachment are joined into a new two-part Model.
            model = new Model(2, parts);
        }

        if (overlayModel != null) {
            // Once the window has passed the overlay is dropped; the check below then fails in the
            // same call, since currentCycle is at or past endCycle.
            if (Game.currentCycle >= endCycle) {
                overlayModel = null;
            }

            if (Game.currentCycle >= startCycle && Game.currentCycle < endCycle) {
                Model overlay = overlayModel;
                // The overlay object is shared, so it is shifted and turned in place for the merge
                // and restored afterwards.
                overlay.translate(posX - worldX, posY - posZ, posZAlt - worldY);

                // Each facing gets four rotate() calls in total across the two chains, e.g. 512
                // gets three here and one after the merge, 1024 gets two and two.
                if (rotation == 512) {
                    overlay.rotate();
                    overlay.rotate();
                    overlay.rotate();
                } else if (rotation == 1024) {
                    overlay.rotate();
                    overlay.rotate();
                } else if (rotation == 1536) {
                    overlay.rotate();
                }

                Model parts[] = { model, overlay };
                model = new Model(parts.length, parts);

                // turn the shared overlay back and undo the offset
                if (rotation == 512) {
                    overlay.rotate();
                } else if (rotation == 1024) {
                    overlay.rotate();
                    overlay.rotate();
                } else if (rotation == 1536) {
                    overlay.rotate();
                    overlay.rotate();
                    overlay.rotate();
                }

                overlay.translate(worldX - posX, posZ - posY, worldY - posZAlt);
            }
        }

        model.ready = true;
        return model;
    }

    /**
     * Reads one appearance record from the start of the buffer, in this order: seed, flags, height
     * offset, the slots, and recolours plus sequence ids unless an NPC is used. It then reads the
     * name, scale, minimap colour, shape type, ambient light and an optional timestamp, sets
     * loaded and rebuilds cacheKey.
     */
    public void decodeFrom(Buffer stream) {
        // Reading always restarts at position 0, whatever the buffer position was on entry.
        stream.position = 0;
        seed = stream.readUByte();
        flags = stream.readUByte();
        heightOffset = stream.readUByte();
        npcDefinition = null;
        // NPC mode and group are reset so that nothing carries over from a previous decode.
        groupId = 0;
        for (int j = 0; j < 12; j++) {
            // A zero byte means an empty slot; otherwise two bytes form the id, e.g. 2 then 4 give
            // (2 << 8) + 4 = 516, FrameSource entry 4.
            int k = stream.readUByte();

            if (k == 0) {
                modelIds[j] = 0;
            } else {
                k = (k << 8) + stream.readUByte();

                modelIds[j] = k;

                // slot 1 with id 21281 may carry four custom colours
                if (j == 1 && modelIds[j] == 21281) {
                    // A flag of 1 is followed by twelve hue, saturation and brightness bytes and
                    // then a four-byte mirrorFlags.
                    int flag = stream.readUByte();

                    if (flag == 1) {
                        int hue1 = stream.readUByte();
                        int sat1 = stream.readUByte();
                        int bri1 = stream.readUByte();
                        int hue2 = stream.readUByte();
                        int sat2 = stream.readUByte();
                        int bri2 = stream.readUByte();
                        int hue3 = stream.readUByte();
                        int sat3 = stream.readUByte();
                        int bri3 = stream.readUByte();
                        int hue4 = stream.readUByte();
                        int sat4 = stream.readUByte();
                        int bri4 = stream.readUByte();

                        mirrorFlags = stream.readInt();

                        int packed[] = new int[4];
                        packed[0] = ColorUtils.packHsb(hue1, sat1, bri1);
                        packed[1] = ColorUtils.packHsb(hue2, sat2, bri2);
                        packed[2] = ColorUtils.packHsb(hue3, sat3, bri3);
                        packed[3] = ColorUtils.packHsb(hue4, sat4, bri4);

                        // The panel is refreshed only when the packed colours changed, or when
                        // none were stored before.
                        boolean differs = false;
                        if (colorCache != null) {
                            for (int i = 0; i < colorCache.length; i++) {
                                if (colorCache[i] != packed[i]) {
                                    differs = true;
                                    break;
                                }
                            }
                        } else {
                            differs = true;
                        }
                        colorCache = packed;

                        if (Game.previewPanel != null && differs) {
                            Game.previewPanel.refresh();
                            if (Game.previewPanel.subject == this) {
                                int rgbColors[] = new int[4];
                                rgbColors[0] = ColorUtils.rgbStringToInt(hue1, sat1, bri1);
                                rgbColors[1] = ColorUtils.rgbStringToInt(hue2, sat2, bri2);
                                rgbColors[2] = ColorUtils.rgbStringToInt(hue3, sat3, bri3);
                                rgbColors[3] = ColorUtils.rgbStringToInt(hue4, sat4, bri4);
                                Game.previewPanel.rgbColors = rgbColors;
                                Game.previewPanel.packedColors = colorCache;
                            }
                        }
                    } else if(Game.previewPanel != null && Game.previewPanel.subject == this) {
                        sequenceIds = null;
                        Game.previewPanel.subject.sequenceIds = null;
                        Game.previewPanel.rgbColors = null;
                        Game.previewPanel.packedColors = null;
                        Game.previewPanel.refresh();
                    }
                } else if (j == 1 && modelIds[j] != 21281 && colorCache != null) {
                    colorCache = null;
                }

                // 65535 in the first slot switches to an NPC definition
                if (j == 0 && modelIds[0] == 65535) {
                    // The NPC id follows at once and the slot loop stops, so slots 1 to 11 keep
                    // whatever they held before.
                    npcDefinition = NpcDefinition.getDefinition(stream.readUShort());
                    break;
                }

                if (j == 0 && modelIds[0] != 65535) {
                    npcDefinition = null;
                }

                // Ids past the loaded tables become 0, e.g. 512 + frameCount, so later lookups
                // stay in range.
                if (modelIds[j] >= 512 && modelIds[j] - 512 >= FrameSource.frameCount) {
                    modelIds[j] = 0;
                } else if (modelIds[j] >= 256 && modelIds[j] < 512
                        && modelIds[j] - 256 >= EntityDefinition.variants.length) {
                    modelIds[j] = 0;
                }

                // The group of the last FrameSource slot with a nonzero group wins; groupId stays
                // 0 if there is none.
                if (modelIds[j] >= 512 && modelIds[j] - 512 < FrameSource.frameCount) {
                    int group = FrameSource.lookup(modelIds[j] - 512).groupId;

                    if (group != 0) {
                        groupId = group;
                    }
                }
            }
        }

        // Recolour bytes exist only for slot-based appearances; an index outside its palette row
        // becomes 0, meaning no recolour.
        if (npcDefinition == null) {
            for (int l = 0; l < 5; l++) {
                int l1 = stream.readUByte();
                if (l1 < 0 || l1 >= Game.colorPalettes[l].length) {
                    l1 = 0;
                }
                recolorIndices[l] = l1;
            }
        }

        if (npcDefinition == null) {
            // Each id is an unsigned short, and 65535 is turned into -1 for none.
            super.standAnimationId = stream.readUShort();
            if (super.standAnimationId == 65535) {
                super.standAnimationId = -1;
            }
            super.lastPointer = stream.readUShort();
            if (super.lastPointer == 65535) {
                super.lastPointer = -1;
            }
            super.hoverId = stream.readUShort();
            if (super.hoverId == 65535) {
                super.hoverId = -1;
            }
            super.focusId = stream.readUShort();
            if (super.focusId == 65535) {
                super.focusId = -1;
            }
            super.cursorIndex = stream.readUShort();
            if (super.cursorIndex == 65535) {
                super.cursorIndex = -1;
            }
            super.lastTouchId = stream.readUShort();
            if (super.lastTouchId == 65535) {
                super.lastTouchId = -1;
            }
            super.lastRef = stream.readUShort();
            if (super.lastRef == 65535) {
                super.lastRef = -1;
            }
        } else {
            // For an NPC the sequence fields come from its definition; lastRef reuses the walk
            // animation.
            super.standAnimationId = npcDefinition.standAnimation;
            super.lastPointer = npcDefinition.size;
            super.hoverId = npcDefinition.walkAnimation;
            super.focusId = npcDefinition.turnAroundAnimation;
            super.cursorIndex = npcDefinition.turnAnimation;
            super.lastTouchId = npcDefinition.rotateAnimation;
            super.lastRef = npcDefinition.walkAnimation;
        }

        // The name arrives as a long, is decoded with TextUtil and title-cased.
        name = TextUtil.toTitleCase(TextUtil.encodeBase37(stream.readLong()));
        scaleY = stream.readUByte();
        minimapColor = stream.readShort();
        shapeType = stream.readByte();
        // Only shape type 8 carries the extra rawLevel byte.
        if (shapeType == 8) {
            rawLevel = stream.readUByte();
        }
        ambientLight = stream.readUByte();
        // A nonzero flag byte is followed by an eight-byte timestamp; otherwise animTimestamp is
        // -1.
        if (stream.readUByte() != 0) {
            animTimestamp = stream.readLong();
        } else {
            animTimestamp = -1L;
        }
        loaded = true;
        // cache key from the slot ids, recolour indices and seed
        cacheKey = 0L;
        for (int i = 0; i < 12; i++) {
            // Each of the twelve slots takes four bits, adding id - 256 for ids of 256 and up;
            // e.g. id 260 adds 4 in its nibble, and larger ids spill into higher bits.
            cacheKey <<= 4;
            if (modelIds[i] >= 256) {
                cacheKey += modelIds[i] - 256;
            }
        }
        // Higher bits of the first two slot ids are folded in again, shifted down by 4 and 8 bits.
        if (modelIds[0] >= 256) {
            cacheKey += modelIds[0] - 256 >> 4;
        }
        if (modelIds[1] >= 256) {
            cacheKey += modelIds[1] - 256 >> 8;
        }
        // Three bits per recolour index and one bit for seed follow, so the key is shifted 64 bits
        // in all.
        for (int j = 0; j < 5; j++) {
            cacheKey <<= 3;
            cacheKey += recolorIndices[j];
        }
        cacheKey <<= 1;
        cacheKey += seed;
    }

    /**
     * Defaults: 132 sizes, no mirroring, no fallback key and not loaded, so no model can be built
     * before decodeFrom.
     */
    public LocDef() {
        sizeX = 132;
        sizeY = 132;
        sequenceIds = new int[4];
        mirrorFlags = -1;
        cacheKeyAlt = -1L;
        rawOnly = false;
        recolorIndices = new int[5];
        loaded = false;
        modelIds = new int[12];
    }

    /**
     * Builds the plain appearance: the NPC definition's model, or the slot parts recoloured, with
     * no sequence frames, mirroring, lighting, scaling or caching. Returns null before loading or
     * while any part is missing.
     */
    public Model getBaseModel() {
        if (!loaded) {
            return null;
        }
        if (npcDefinition != null) {
            return npcDefinition.getModel();
        }
        boolean flag = false;
        for (int i = 0; i < 12; i++) {
            int j = modelIds[i];
            // Readiness uses the equipment and base checks, unlike buildModel, and an unready part
            // returns null without any fallback.
            if (j >= 256 && j < 512 && !EntityDefinition.variants[j - 256].hasAllEquipModels()) {
                flag = true;
            }
            if (j >= 512 && !FrameSource.lookup(j - 512).isLoaded(seed)) {
                flag = true;
            }
        }
        if (flag) {
            return null;
        }
        Model parts[] = new Model[12];
        int k = 0;
        for (int l = 0; l < 12; l++) {
            int i1 = modelIds[l];
            if (i1 >= 256 && i1 < 512) {
                Model part = EntityDefinition.variants[i1 - 256].buildEquipModel();
                if (part != null) {
                    parts[k++] = part;
                }
            }
            if (i1 >= 512) {
                // Slot index and custom colours are passed along just as in buildModel.
                Model part = FrameSource.lookup(i1 - 512).buildBase(l, colorCache, seed);
                if (part != null) {
                    parts[k++] = part;
                }
            }
        }

        // The same palette recolouring as in buildModel is applied.
        Model model = new Model(k, parts);
        for (int j1 = 0; j1 < 5; j1++) {
            if (recolorIndices[j1] != 0) {
                model.recolor(Game.colorPalettes[j1][0], Game.colorPalettes[j1][recolorIndices[j1]]);
                if (j1 == 1) {
                    model.recolor(Game.altPalette[0], Game.altPalette[recolorIndices[j1]]);
                }
            }
        }

        return model;
    }

    @Override
    public boolean hasRenderer() {
        return loaded;
    }

    static {
        // Created once at class load and shared by all instances.
        modelCache = new Headers(320);
    }
}
