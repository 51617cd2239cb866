/*
 * Decodes NPC definitions from opcode-tagged binary records and builds renderable models from
 * them. Records come from three kinds of source: the main data archive (entryOffsets with decode),
 * an alternate archive read only in SECONDARY mode (altOffsets with decodeStream), and two
 * StepBaseM loaders that read file pairs from the cache directory for fixed id sets. getDefinition
 * routes an id to one of these, and every path writes a freshly decoded object into one shared
 * 50-slot ring cache before applying hard-coded per-id patches. initArchives must run before any
 * lookup, because it builds the offset tables, the ring and both loaders. Base models are
 * assembled from modelIds, recolored, lit and kept in modelCache keyed by the definition's id.
 */
package app.codec;

import app.archive.Archive;
import app.core.cache.Headers;
import app.codec.blocks.CollisionMap;
import app.text.PropertyKeys;
import app.core.Game;
import app.core.Model;
import app.action.GameAction;
import app.log.Logger2;
import app.core.OsDetector;
import app.resource.ColorUtils;
import app.resource.IoUtils;
import app.resource.ZipUtils;
import app.scene.Header;
import app.sprite.BitUtil;
import app.stream.Buffer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class NpcDefinition extends Resource {

	/**
	 * Signed byte from opcode 100, added to the base light level in getAnimatedModel (64 normally,
	 * 78 in low detail).
	 */
	private int ambient;
	public String description;
	public String[] actions;
	public int walkAnimation;
	public int turnAroundAnimation;
	public int zoomLevel;
	/**
	 * Starts at -1 and is changed only by opcode 17, which also maps 65535 to -1.
	 */
	public int rotateAnimation = -1;
	public int turnAnimation;
	/**
	 * Part ids for getModel; while this is null, getModel returns null.
	 */
	public int[] chatheadModels;
	/**
	 * Part ids merged into the base model by getAnimatedModel.
	 */
	public int[] modelIds;
	/**
	 * Variant ids indexed by the value getVarbitChild reads; when non-null, getModel and
	 * getAnimatedModel delegate to the chosen variant instead of using this definition's own
	 * parts.
	 */
	public int[] children;
	public boolean minimapVisible;
	public boolean renderAlways;
	public int standAnimation;
	public int headIcon;
	/**
	 * Stored already multiplied by 5 (opcode 101), so a byte of 4 becomes 20 and is added to 850
	 * or 3000 when lighting.
	 */
	private int contrast;
	public boolean clickable;
	/**
	 * Defaults to 32; overwritten by opcode 103.
	 */
	public int size;
	/**
	 * Defaults to 1; getAnimatedModel sets fitsOnSingleTile on the result only when this is 1.
	 */
	public byte tileSize;
	/**
	 * -1 means no varbit; otherwise an index into Header.headers used by getVarbitChild.
	 */
	private int varbit;
	/**
	 * Used by getVarbitChild as a direct varps index whenever the varbit path is not taken; -1
	 * means no variant.
	 */
	private int varp;
	/**
	 * 128 is the unscaled value; getAnimatedModel calls scale only if this or scaleY differs from
	 * 128, and uses this for both X and Z.
	 */
	private int scaleXZ;
	private int scaleY;

	/**
	 * Main record data; loadDefinition moves its position to entryOffsets[id] before each decode.
	 */
	private static Buffer dataArchive;
	private static Buffer altDataArchive;
	/**
	 * First ushort of the main index file, read in initArchives; lookups below this bound scan the
	 * ring cache first.
	 */
	public static int entryCount;
	public static int altEntryCount;
	/**
	 * Start offset of each main record, sized entryCount + 500 in initArchives.
	 */
	static private int[] entryOffsets;
	static private int[] altOffsets;
	/**
	 * Ring of the 50 most recently decoded definitions from every source, matched by their level
	 * field.
	 */
	private static NpcDefinition[] cache;
	/**
	 * Checked before the ring by every lookup and returned as-is when a slot is non-null; sized
	 * entryCount + 500.
	 */
	private static NpcDefinition[] directCache;
	/**
	 * Advanced before each write, wrapping modulo 50, so the first decode after start lands in
	 * slot 1.
	 */
	static private int nextCacheSlot;
	/**
	 * Supplies the varps array that getVarbitChild reads.
	 */
	public static Game client;
	/**
	 * Base models keyed by definition id, filled in getAnimatedModel.
	 */
	public static Headers modelCache;
	/**
	 * Serves the ids in primaryLoaderIds through forType.
	 */
	private static StepBaseM primaryLoader;
	/**
	 * Serves the ids in secondaryLoaderIds through forType, and every id dumped by dumpToFile.
	 */
	private static StepBaseM storeLoader;
	/**
	 * Checked before secondaryLoaderIds in getDefinition, so an id in both sets would use the
	 * primary loader.
	 */
	private static Set<Integer> primaryLoaderIds = new HashSet<Integer>();
	private static Set<Integer> secondaryLoaderIds = new HashSet<Integer>();

	static {
		// ids resolved through the primary loader
		primaryLoaderIds.add(2042);
		primaryLoaderIds.add(2043);
		primaryLoaderIds.add(2044);
		primaryLoaderIds.add(2045);
		primaryLoaderIds.add(2046);
		primaryLoaderIds.add(2047);
		primaryLoaderIds.add(498);
		primaryLoaderIds.add(499);
		primaryLoaderIds.add(494);
		primaryLoaderIds.add(2158);
		// ids resolved through the store loader
		secondaryLoaderIds.add(5862);
		secondaryLoaderIds.add(5863);
		secondaryLoaderIds.add(964);
		secondaryLoaderIds.add(388);
		secondaryLoaderIds.add(5886);
		secondaryLoaderIds.add(5887);
		secondaryLoaderIds.add(5888);
		secondaryLoaderIds.add(5889);
		secondaryLoaderIds.add(5890);
		secondaryLoaderIds.add(5891);
		secondaryLoaderIds.add(5883);
		secondaryLoaderIds.add(5884);
		secondaryLoaderIds.add(6715);
		secondaryLoaderIds.add(6716);
		secondaryLoaderIds.add(6717);
		secondaryLoaderIds.add(6718);
		secondaryLoaderIds.add(6719);
		secondaryLoaderIds.add(6720);
		secondaryLoaderIds.add(6721);
		secondaryLoaderIds.add(315);
		secondaryLoaderIds.add(300);
		secondaryLoaderIds.add(6604);
		secondaryLoaderIds.add(2850);
		// Created in the static initializer, so it exists before initArchives runs; clearCaches
		// sets it to null.
		modelCache = new Headers(150);
	}

	/**
	 * Defaults use -1 for "none" in animations, varbit and varp, and 128 for unscaled; level -1
	 * means the 50 placeholder slots made by initArchives match no real id during ring scans.
	 */
	private NpcDefinition() {
		varbit = -1;
		turnAroundAnimation = -1;
		varp = -1;
		zoomLevel = -1;
		walkAnimation = -1;
		tileSize = 1;
		headIcon = -1;
		standAnimation = -1;
		level = -1;
		size = 32;
		turnAnimation = -1;
		clickable = true;
		scaleXZ = 128;
		scaleY = 128;
		minimapVisible = true;
		renderAlways = false;
	}
	
	/**
	 * Builds the model from chatheadModels, delegating to the variant when children is set. It
	 * returns null while any part is not loaded, so the caller can try again later. The result is
	 * not cached here, and each call rebuilds it from the part models.
	 */
	public Model getModel() {
		if (children != null){
			NpcDefinition child;
			if ((child = getVarbitChild()) == null) {
				// With no usable variant, nothing is drawn for this definition.
				return null;
		
	}else{
			return child.getModel();
		}}
		boolean isUnloaded = false;

		if (chatheadModels == null)
			return null;
		for (int i = 0; i < chatheadModels.length; i++)
			if (!Model.isLoaded(chatheadModels[i]))
				isUnloaded = true;
		// All parts must be loaded together; a partial model is never returned.
		if (isUnloaded)
			return null;
		Model models[] = new Model[chatheadModels.length];
		for (int j = 0; j < chatheadModels.length; j++)
			models[j] = Model
					.load(chatheadModels[j]);
		Model model;
		// A single part is used directly instead of being merged into a new Model.
		if (models.length == 1) {
			model = models[0];
		} else {
			model = new Model(
					models.length,
					models);
		}
		// values and counts are parallel arrays filled by opcode 40; each values[k] is passed with
		// counts[k] to recolor, so counts must be at least as long as values.
		if (values != null) {
			for (int k = 0; k < values.length; k++)
				model.recolor(values[k], counts[k]);

		}
		return model;
	}

	/**
	 * Returns the single shared Model.shared instance, so the result is overwritten by the next
	 * call and must be used before then. The base model is built once per id and cached; frame
	 * arguments then select between a two-frame animate, a single applyAnimation or no animation.
	 * ignored1 and ignored2 are passed on to a variant but not read here.
	 */
	public Model getAnimatedModel(int frameA, int frameB, int ignored1, int ignored2, int secondFrame, int nextFrame,
			int cycle, int length, int[] transformations) {
		if (children != null) {
			NpcDefinition child;
			if ((child = getVarbitChild()) == null)
				return null;
			return child.getAnimatedModel(frameA, frameB, ignored1,
					ignored2, secondFrame, nextFrame, cycle, length,
					transformations);
		}

		// Keyed by level, so patches applied to a definition after its base model is cached do not
		// change that model until the entry leaves modelCache.
		Model model = (Model) modelCache.get(level);
		if (model == null) {
			boolean loaded = false;

			// If any part is still loading, null is returned and nothing is cached, so a later
			// call retries the whole build.
			for (int i = 0; i < modelIds.length; i++)
				if (!Model.isLoaded(modelIds[i]))
					loaded = true;
			if (loaded)
				return null;
			Model models[] = new Model[modelIds.length];
			for (int index = 0; index < modelIds.length; index++)
				models[index] = Model.load(modelIds[index]);
			if (models.length == 1) {
				model = models[0];
			} else {
				model = new Model(models.length, models);
			}
			if (values != null) {
				for (int i2 = 0; i2 < values.length; i2++)
					model.recolor(values[i2], counts[i2]);

			}
			// Bones are created before lighting and before the model is cached, so the cached copy
			// already carries them.
			model.createBones();
			// Example: with ambient 10 and contrast 20, normal detail lights with 74 and 870,
			// while low detail uses 88 and 3020 and a different second direction value (-400
			// instead of -50).
			if (!Game.getInstance().settings.display.lowDetail) {
				model.light(64 + ambient, 850 + contrast, -30, -50, -30, true, true);
			} else {
				model.light(78 + ambient, 3000 + contrast, -30, -400, -30, true,
						true);
			}
			modelCache.put(model, level);
		}

		// The shared instance is refilled from the cached base model on each call; the merge flag
		// is the non-short-circuit & of BitUtil.isNone for secondFrame and frameA.
		Model model_1 = Model.shared;
		model_1.merge(model, BitUtil.isNone(secondFrame)
				& BitUtil.isNone(frameA));
		// Both frames set uses animate with the transformations; only secondFrame set uses
		// applyAnimation with nextFrame, cycle and length; otherwise the pose stays as merged.
		if (secondFrame != -1 && frameA != -1)
			model_1.animate(transformations, frameA, secondFrame, 0, 0);
		else if (secondFrame != -1)
			model_1.applyAnimation(secondFrame, nextFrame, cycle, length);
		// Example: scaleXZ 50 and scaleY 50 call scale(50, 50, 50); the default pair 128, 128
		// skips the call.
		if (scaleXZ != 128 || scaleY != 128)
			model_1.scale(scaleXZ, scaleY,
					scaleXZ);
		model_1.computeBounds();
		// The groups are cleared only after animation has used them and bounds have been computed.
		model_1.vertexGroups = null;
		model_1.faceGroups = null;
		if (tileSize == 1)
			model_1.fitsOnSingleTile = true;
		return model_1;
	}

	/**
	 * Routes an id to a source in this order: primary loader set, store loader set, alternate
	 * archive (SECONDARY mode and id below altEntryCount), then the main archive. The two loader
	 * paths go through forType, which does not call applyOverrides; the last two paths do.
	 */
	public static NpcDefinition getDefinition(int id) {
		if (primaryLoaderIds.contains(id)) {
			return forType(primaryLoader, id);
		}
		if (secondaryLoaderIds.contains(id)) {
			return forType(storeLoader, id);
		}
		if (Game.getInstance().getMode() == GameAction.SECONDARY && id < altEntryCount)
			return getCachedDefinition(id);
		return loadDefinition(id);
	}

	/**
	 * Copies only the listed fields, and arrays by reference, so the copy shares modelIds, actions
	 * and chatheadModels with other; recolor arrays, level, varbit, varp and children are left as
	 * they were.
	 */
	public void copyFrom(NpcDefinition other) {
		label = other.label;
		modelIds = other.modelIds;
		tileSize = other.tileSize;
		scaleXZ = other.scaleXZ;
		standAnimation = other.standAnimation;
		walkAnimation = other.walkAnimation;
		actions = other.actions;
		zoomLevel = other.zoomLevel;
		scaleY = other.scaleY;
		renderAlways = other.renderAlways;
		chatheadModels = other.chatheadModels;
	}

	/**
	 * Builds every lookup structure and must run before any lookup. Each index file starts with a
	 * ushort count followed by one ushort length per record; offsets begin at 2 and each adds the
	 * previous length, so lengths 10 and 7 give offsets 2 and 12. The loaders are created and
	 * reset last, so their slot tables are ready when this returns.
	 */
	public static void initArchives(Archive upd, Archive upd2) {

		dataArchive = new Buffer(upd
				.getFile(PropertyKeys.decode("")));
		Buffer s = new Buffer(upd
				.getFile(CollisionMap.xorDecode("")));
		entryCount = s.readUShort();
		// Both main tables get 500 extra slots beyond the records listed in the index.
		directCache = new NpcDefinition[entryCount + 500];
		entryOffsets = new int[entryCount + 500];
		int off = 2;
		for (int i = 0; i < entryCount; i++) {
			entryOffsets[i] = off;
			off += s.readUShort();

		}

		// Placeholders (level -1) fill the ring so scans never meet a null slot before 50 decodes
		// have happened.
		cache = new NpcDefinition[50];
		for (int i = 0; i < cache.length; i++) {
			cache[i] = new NpcDefinition();
		}


		// The alternate archive is read only in SECONDARY mode, which is also the only mode in
		// which getDefinition sends ids to getCachedDefinition.
		if (Game.getInstance().getMode() == GameAction.SECONDARY) {
			altDataArchive = new Buffer(
					upd2.getFile(PropertyKeys.decode("")));
			Buffer buffer_1 = new Buffer(upd2.getFile(CollisionMap.xorDecode("")));
			altEntryCount = buffer_1.readUShort();
			// Sized exactly altEntryCount, without the 500-slot margin of the main table.
			altOffsets = new int[altEntryCount];
			int i = 2;
			for (int j = 0; j < altEntryCount; j++) {
				altOffsets[j] = i;
				i += buffer_1.readUShort();
			}

		}
		
		// Reads the primary loader's index and data files from the cache directory, and decodes
		// records with the same opcode set as decode, except that opcode 3 reads raw bytes.
		primaryLoader = new StepBaseM() {
			@Override
			protected void reset() {
				Buffer d = new Buffer(IoUtils.readFileBytes(
						new StringBuilder(String.valueOf(Logger2.getCacheDirectory())).append(
								ZipUtils.unscrambleText("")).toString()));
				handler = new Buffer(IoUtils.readFileBytes(
						new StringBuilder(String.valueOf(Logger2.getCacheDirectory())).append(
								IoUtils.unscrambleText("")).toString()));
				// The record count is kept in the loader's index field and sizes slots.
				index = d.readUShort();
				slots = new int[index];
				int offset = 2;
				for (int n = 0; n < index; n++) {
					slots[n] = offset;
					offset += d.readUShort();
				}
			}

			// Reads opcodes from the handler's current position until a 0 byte; forType sets that
			// position to the record's slot before calling this.
			@Override
			protected void attach(NpcDefinition point) {
				int opcode;
				while ((opcode = handler.readUByte()) != 0)
					apply(point, opcode);
			}

			@Override
			protected void apply(NpcDefinition def, int opcode) {
				// Each case consumes exactly the bytes its opcode owns, so later opcodes in the
				// same record stay aligned.
				switch (opcode) {
				case 1:
					int j = handler.readUByte();
					def.modelIds = new int[j];
					for (int k = 0; k < j; k++)
						def.modelIds[k] = handler.readUShort();
					break;
				case 2:
					def.label = handler.readString();
					break;
				case 3:
					def.description = new String(handler.readBytes());
					break;
				case 12:
					def.tileSize = handler.readByte();
					break;
				case 13:
					def.standAnimation = handler.readUShort();
					break;
				case 14:
					def.walkAnimation = handler.readUShort();
					break;
				case 17:
					def.walkAnimation = handler.readUShort();
					def.turnAroundAnimation = handler.readUShort();
					def.turnAnimation = handler.readUShort();
					def.rotateAnimation = handler.readUShort();
					// 65535 is the unsigned form of -1 in a ushort, so each of the four ids maps
					// back to the "none" value.
					if (def.walkAnimation == 65535)
						def.walkAnimation = -1;
					if (def.turnAroundAnimation == 65535)
						def.turnAroundAnimation = -1;
					if (def.turnAnimation == 65535)
						def.turnAnimation = -1;
					if (def.rotateAnimation == 65535)
						def.rotateAnimation = -1;
					break;
				case 30:
				case 31:
				case 32:
				case 33:
				case 34:
				case 35:
				case 36:
				case 37:
				case 38:
				case 39:
					// The first action opcode allocates five slots; each opcode fills slot opcode
					// - 30, and a string equal to the decoded text (ignoring case) clears the slot
					// to null.
					if (def.actions == null)
						def.actions = new String[5];
					def.actions[opcode - 30] = handler.readString();
					if (def.actions[opcode - 30]
							.equalsIgnoreCase(ZipUtils.unscrambleText("")))
						def.actions[opcode - 30] = null;
					break;
				case 40:
					// Pairs are read interleaved, value then count, for the byte-sized count of
					// entries.
					int i1 = handler.readUByte();
					def.values = new int[i1];
					def.counts = new int[i1];
					for (int i = 0; i < i1; i++) {
						def.values[i] = handler.readUShort();
						def.counts[i] = handler.readUShort();
					}
					break;
				case 60:
					int k1 = handler.readUByte();
					def.chatheadModels = new int[k1];
					for (int i = 0; i < k1; i++)
						def.chatheadModels[i] = handler.readUShort();
					break;
				// Opcodes 90 to 92 read a ushort and drop it so the stream stays aligned.
				case 90:
					handler.readUShort();
					break;
				case 91:
					handler.readUShort();
					break;
				case 92:
					handler.readUShort();
					break;
				case 93:
					def.minimapVisible = false;
					break;
				case 95:
					def.zoomLevel = handler.readUShort();
					break;
				case 97:
					def.scaleXZ = handler.readUShort();
					break;
				case 98:
					def.scaleY = handler.readUShort();
					break;
				case 99:
					def.renderAlways = true;
					break;
				case 100:
					def.ambient = handler.readByte();
					break;
				case 101:
					def.contrast = handler.readByte() * 5;
					break;
				case 102:
					def.headIcon = handler.readUShort();
					break;
				case 103:
					def.size = handler.readUShort();
					break;
				case 106:
					def.varbit = handler.readUShort();
					if (def.varbit == 65535)
						def.varbit = -1;
					def.varp = handler.readUShort();
					if (def.varp == 65535)
						def.varp = -1;
					// The stored byte is one less than the number of children, so a byte of 2
					// yields three child ids.
					int j1 = handler.readUByte();
					def.children = new int[j1 + 1];
					for (int j1_ = 0; j1_ <= j1; j1_++) {
						def.children[j1_] = handler.readUShort();
						if (def.children[j1_] == 65535)
							def.children[j1_] = -1;
					}
					break;
				case 107:
					def.clickable = false;
					break;
				default:
					// An unknown opcode is printed with a prefix and no further bytes are read for
					// it.
					System.out.println(new StringBuilder(IoUtils
							.unscrambleText("")).append(opcode).toString());
				}
			}

			// Patches applied after decoding, matched by the definition's level, which forType
			// sets to the requested id.
			@Override
			protected void detach(NpcDefinition def) {
				switch (def.level) {
				case 2158:
					def.modelIds = new int[] { 4030, 4032, 6978, 8270 };
					break;
				}

			}

		};
		primaryLoader.reset();

		// Reads the store loader's own index and data files from the cache directory. Its decoder
		// takes only action opcodes 30 to 34 and has no case for opcode 3, which therefore falls
		// to the default branch.
		storeLoader = new StepBaseM() {
			@Override
			protected void reset() {
				Buffer d = new Buffer(IoUtils.readFileBytes(
						new StringBuilder(String.valueOf(Logger2.getCacheDirectory())).append(
								ColorUtils.unscrambleText("")).toString()));
				handler = new Buffer(
						IoUtils.readFileBytes(new StringBuilder(String.valueOf(Logger2
								.getCacheDirectory())).append(
								OsDetector.xorReverse("")).toString()));
				// Same offset scheme as the main index: offsets start at 2 and grow by each
				// record's ushort length.
				int count = d.readUShort();
				slots = new int[count];
				int offset = 2;
				for (int n = 0; n < count; n++) {
					slots[n] = offset;
					offset += d.readUShort();
				}

			}

			@Override
			protected void attach(NpcDefinition point) {
				int opcode;
				while ((opcode = handler.readUByte()) != 0)
					apply(point, opcode);
			}

			@Override
			protected void apply(NpcDefinition def, int opcode) {
				switch (opcode) {
				case 1:
					int j = handler.readUByte();
					def.modelIds = new int[j];
					for (int k = 0; k < j; k++)
						def.modelIds[k] = handler.readUShort();
					break;
				case 2:
					def.label = handler.readString();
					break;
				case 12:
					def.tileSize = handler.readByte();
					break;
				case 13:
					def.standAnimation = handler.readUShort();
					break;
				case 14:
					def.walkAnimation = handler.readUShort();
					break;
				case 17:
					def.walkAnimation = handler.readUShort();
					def.turnAroundAnimation = handler.readUShort();
					def.turnAnimation = handler.readUShort();
					def.rotateAnimation = handler.readUShort();
					if (def.walkAnimation == 65535)
						def.walkAnimation = -1;
					if (def.turnAroundAnimation == 65535)
						def.turnAroundAnimation = -1;
					if (def.turnAnimation == 65535)
						def.turnAnimation = -1;
					if (def.rotateAnimation == 65535)
						def.rotateAnimation = -1;
					break;
				case 30:
				case 31:
				case 32:
				case 33:
				case 34:
					if (def.actions == null)
						def.actions = new String[5];
					def.actions[opcode - 30] = handler.readString();
					if (def.actions[opcode - 30]
							.equalsIgnoreCase(ColorUtils.unscrambleText("")))
						def.actions[opcode - 30] = null;
					break;
				case 40:
					int i1 = handler.readUByte();
					def.values = new int[i1];
					def.counts = new int[i1];
					for (int i = 0; i < i1; i++) {
						def.values[i] = handler.readUShort();
						def.counts[i] = handler.readUShort();
					}
					break;
				case 60:
					int k1 = handler.readUByte();
					def.chatheadModels = new int[k1];
					for (int i = 0; i < k1; i++)
						def.chatheadModels[i] = handler.readUShort();
					break;
				case 90:
					handler.readUShort();
					break;
				case 91:
					handler.readUShort();
					break;
				case 92:
					handler.readUShort();
					break;
				case 93:
					def.minimapVisible = false;
					break;
				case 95:
					def.zoomLevel = handler.readUShort();
					break;
				case 97:
					def.scaleXZ = handler.readUShort();
					break;
				case 98:
					def.scaleY = handler.readUShort();
					break;
				case 99:
					def.renderAlways = true;
					break;
				case 100:
					def.ambient = handler.readByte();
					break;
				case 101:
					def.contrast = handler.readByte() * 5;
					break;
				case 102:
					def.headIcon = handler.readUShort();
					break;
				case 103:
					def.size = handler.readUShort();
					break;
				case 106:
					def.varbit = handler.readUShort();
					if (def.varbit == 65535)
						def.varbit = -1;
					def.varp = handler.readUShort();
					if (def.varp == 65535)
						def.varp = -1;
					int j1 = handler.readUByte();
					def.children = new int[j1 + 1];
					for (int j1_ = 0; j1_ <= j1; j1_++) {
						def.children[j1_] = handler.readUShort();
						if (def.children[j1_] == 65535)
							def.children[j1_] = -1;
					}
					break;
				case 107:
					def.clickable = false;
					break;
				default:
					System.out.println(new StringBuilder(OsDetector
							.xorReverse("")).append(opcode).toString());
				}
			}

			// Patches for three store-loader ids, applied after decoding.
			@Override
			protected void detach(NpcDefinition def) {
				switch (def.level) {
				case 300:
					def.label = "Blood Trader";
					
					def.actions = new String[]{ColorUtils.unscrambleText(""), null, OsDetector.xorReverse(""), ColorUtils.unscrambleText(""), OsDetector.xorReverse("")};
					// With values empty, the recolor loops in getModel and getAnimatedModel apply
					// none of these counts, since they run only over values.length.
					def.values = new int[] {
						};
					def.counts = new int[] { 926, 0, 0, 0, 0, 0, 933, 0,
						926, 926, 0 };
					break;
				case 6716:
					def.standAnimation = 1913;
					def.walkAnimation = 1912;
					break;
				case 6717:
					def.standAnimation = 9952;
					def.walkAnimation = 7719;
					break;
				}

			}

		};
		// Resetting straight away fills the slot table before any forType call uses it.
		storeLoader.reset();
	}

	/**
	 * Makes this definition a copy of other at a given tile size, with a reduced scale, other's
	 * recolors, a prefixed lower-case label, a single first action and no minimap dot. The scale
	 * is chosen from other's id, then possibly overridden by this definition's own id. other.label
	 * must be non-null because it is lower-cased.
	 */
	public void copyAs(NpcDefinition other, byte tileSize) {
		copyFrom(other);
		this.tileSize = tileSize;
		switch (other.level) {
		case 3847:
		case 6260:
			scaleXZ = 42;
			scaleY = 42;
			break;
		case 8133:
			scaleXZ = 35;
			scaleY = 35;
			break;
		case 8549:
			scaleXZ = 55;
			scaleY = 55;
			break;
		case 13447:
			scaleXZ = 70;
			scaleY = 70;
			break;
		case 14301:
			scaleXZ = 90;
			scaleY = 90;
			break;
		default:
			scaleXZ = 50;
			scaleY = 50;
		}
		// This switch runs second and wins: copying 8133 first gives 35, but if this id is 1562
		// the result is 25; copying 3847 into 1557 keeps 42.
		switch (this.level) {
		case 1562:
			scaleXZ = 25;
			scaleY = 25;
			break;
		case 1083:
			scaleXZ = 50;
			scaleY = 50;
			break;
		case 1075:
			scaleXZ = 100;
			scaleY = 100;
			break;
		case 1076:
			scaleXZ = 35;
			scaleY = 35;
			break;
		case 1070:
			scaleXZ = 100;
			scaleY = 100;
			break;
		case 1074:
			scaleXZ = 100;
			scaleY = 100;
			break;
		case 2048:
		case 2049:
		case 2050:
			scaleXZ = 28;
			scaleY = 28;
			break;
		case 1079:
		case 1084:
		case 1082:
		case 1081:
		case 1080:
		case 1078:
		case 1073:
		case 1072:
			scaleXZ = 80;
			scaleY = 80;
			break;
		case 209:
			scaleXZ = 75;
			scaleY = 75;
			break;
		}
		// Recolor arrays are shared by reference with other.
		this.values = other.values;
		this.counts = other.counts;
		this.label = new StringBuilder(PropertyKeys.decode("")).append(
				other.label.toLowerCase()).toString();
		this.actions = new String[5];
		actions[0] = CollisionMap.xorDecode("");
		minimapVisible = false;
	}

	/**
	 * Joins the animation ids, tileSize, scales and model ids with decoded separators; tileSize is
	 * appended right after turnAroundAnimation with no separator between them.
	 */
	@Override
	public String toString() {
		return new StringBuilder().append(PropertyKeys.decode(""))
				.append(standAnimation).append(CollisionMap.xorDecode(""))
				.append(walkAnimation).append(PropertyKeys.decode(""))
				.append(rotateAnimation).append(CollisionMap.xorDecode(""))
				.append(turnAnimation).append(PropertyKeys.decode("")).append(turnAroundAnimation).append(tileSize)
				.append(CollisionMap.xorDecode("")).append(scaleXZ).append(PropertyKeys.decode(""))
				.append(scaleY).append(CollisionMap.xorDecode("")).append(Arrays.toString(modelIds))
				.append(PropertyKeys.decode("")).toString();
	}

	/**
	 * Decodes a main-archive record from the buffer's current position until a 0 opcode. Unlike
	 * decodeStream, opcode 3 is read as a string; unknown opcodes are skipped without reading any
	 * bytes. Only fields named by opcodes change, so constructor defaults remain for the rest.
	 */
	public void decode(Buffer buffer) {
		while (true) {
			int opcode = buffer.readUByte();
			if (opcode == 0)
				break;
			if (opcode == 1) {
				int j = buffer.readUByte();
				modelIds = new int[j];
				for (int k = 0; k < j; k++)
					modelIds[k] = buffer.readUShort();
			} else if (opcode == 2)
				label = buffer.readString();
			else if (opcode == 3)
				description = buffer.readString();
			else if (opcode == 12)
				tileSize = buffer.readByte();
			else if (opcode == 13)
				standAnimation = buffer.readUShort();
			else if (opcode == 14)
				walkAnimation = buffer.readUShort();
			else if (opcode == 17) {
				walkAnimation = buffer.readUShort();
				turnAroundAnimation = buffer.readUShort();
				turnAnimation = buffer.readUShort();
				rotateAnimation = buffer.readUShort();
				if (walkAnimation == 65535)
					walkAnimation = -1;
				if (turnAroundAnimation == 65535)
					turnAroundAnimation = -1;
				if (turnAnimation == 65535)
					turnAnimation = -1;
				if (rotateAnimation == 65535)
					rotateAnimation = -1;
			} else if (opcode >= 30 && opcode < 40) {
				if (actions == null)
					actions = new String[5];
				actions[opcode - 30] = buffer.readString();
				if (actions[opcode - 30].equalsIgnoreCase(CollisionMap.xorDecode("")))
					actions[opcode - 30] = null;
			} else if (opcode == 40) {
				// counts is allocated before values here, but both are filled in the same
				// interleaved order as in the loaders.
				int i1 = buffer.readUByte();
				counts = new int[i1];
				values = new int[i1];
				for (int j1 = 0; j1 < i1; j1++) {
					values[j1] = buffer.readUShort();
					counts[j1] = buffer.readUShort();
				}
			} else if (opcode == 60) {
				int k1 = buffer.readUByte();
				chatheadModels = new int[k1];
				for (int l1 = 0; l1 < k1; l1++)
					chatheadModels[l1] = buffer.readUShort();
			} else if (opcode == 90)
				buffer.readUShort();
			else if (opcode == 91)
				buffer.readUShort();
			else if (opcode == 92)
				buffer.readUShort();
			else if (opcode == 93)
				minimapVisible = false;
			else if (opcode == 95)
				zoomLevel = buffer.readUShort();
			else if (opcode == 97)
				scaleXZ = buffer.readUShort();
			else if (opcode == 98)
				scaleY = buffer.readUShort();
			else if (opcode == 99)
				renderAlways = true;
			else if (opcode == 100)
				ambient = buffer.readByte();
			else if (opcode == 101)
				contrast = buffer.readByte() * 5;
			else if (opcode == 102)
				headIcon = buffer.readUShort();
			else if (opcode == 103)
				size = buffer.readUShort();
			else if (opcode == 106) {
				varbit = buffer.readUShort();
				if (varbit == 65535)
					varbit = -1;
				varp = buffer.readUShort();
				if (varp == 65535)
					varp = -1;
				// The byte is one less than the child count, so this reads j + 1 ids and maps
				// 65535 to -1.
				int j = buffer.readUByte();
				children = new int[j + 1];
				for (int k = 0; k <= j; k++) {
					children[k] = buffer.readUShort();
					if (children[k] == 65535)
						children[k] = -1;
				}
			} else if (opcode == 107)
				clickable = false;
		}
	}

	/**
	 * Decodes a record through a StepBaseM loader. The ids 2158 and 300 read the records of 1616
	 * and 316, but the definition keeps the requested id in level, so ring lookups and detach
	 * patches use that id. The result does not go through applyOverrides.
	 */
	public static NpcDefinition forType(StepBaseM loader, int id) {
		int originalId = id;
		// these ids are read from the entry of another id
		if (id == 2158) {
			id = 1616;
		} else if (id == 300) {
			id = 316;
		}

		if (id < directCache.length && directCache[id] != null)
			return directCache[id];

		// The ring scan is gated on the main archive's entryCount, not on the loader's slot count.
		if (id < entryCount) {
			for (int k = 0; k < 50; k++)
				if (cache[k].level == originalId)
					return cache[k];

		}
		// Example: with nextCacheSlot at 49, the new definition goes into slot 0 and evicts
		// whatever was there.
		nextCacheSlot = (nextCacheSlot + 1) % 50;
		NpcDefinition definition = cache[nextCacheSlot] = new NpcDefinition();
		definition.level = originalId;
		// The aliased id picks the slot, so 2158 reads from slots[1616].
		loader.handler.position = loader.slots[id];
		loader.attach(definition);
		loader.detach(definition);
		return definition;
	}

	/**
	 * Applies hard-coded changes by id to a definition decoded from the main or alternate archive,
	 * and returns the same object. An if/else chain runs first, then a range rule for 4021 to
	 * 4095, then a switch, so one id can be changed by more than one stage. Many cases call
	 * getDefinition for a base id, which runs that id's own overrides first and may evict ring
	 * entries.
	 */
	public static NpcDefinition applyOverrides(NpcDefinition def) {
		
		// A label matching the decoded text, ignoring case, takes its models, scale and tile size
		// from definition 8841.
		if (def.label != null && def.label.toLowerCase().equals(PropertyKeys.decode(""))) {
			NpcDefinition base = getDefinition(8841);
			def.modelIds = base.modelIds;
			def.scaleXZ = base.scaleXZ;
			def.scaleY = base.scaleY;
			def.tileSize = base.tileSize;
		} else if (def.level == 8084 || def.level == 638 | def.level == 649
				|| def.level == 8270 || def.level == 705 || def.level == 6527
				|| def.level == 3103 || def.level == 2253 || def.level == 12377
				|| def.level == 8486 || def.level == 12379 || def.level == 4906
				|| def.level == 847 || def.level == 2467 || def.level == 970
				|| def.level == 1396 || def.level == 308) {
					def.actions = new String[5];
			def.actions[0] = CollisionMap.xorDecode("");
			def.actions[2] = PropertyKeys.decode("");
		} else if (def.level == 290) {
			def.actions = new String[5];
			def.actions[0] = CollisionMap.xorDecode("");
			def.actions[2] = PropertyKeys.decode("");
		} else if (def.level == 1775) {
			def.label = "King Roland";
			def.actions = new String[5];
			def.actions[0] = CollisionMap.xorDecode("");
			def.actions[2] = PropertyKeys.decode("");
			def.actions[3] = CollisionMap.xorDecode("");
			// These ids require the decoded record to carry at least two recolor counts.
			def.counts[0] = 0;
			def.counts[1] = 0;
		} else if (def.level == 1776) {
			def.label = "Queen Maggie";
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
			def.actions[3] = PropertyKeys.decode("");
			def.counts[0] = 0;
			def.counts[1] = 0;
		} else if (def.level == 13932) {
			def.actions = new String[5];
			def.actions[0] = CollisionMap.xorDecode("");
		} else if (def.level == 14035 || def.level == 14036) {
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			if (def.level == 14036) {
				def.zoomLevel = 175;
				def.actions = new String[5];
				def.actions[0] = CollisionMap.xorDecode("");
				def.actions[1] = PropertyKeys.decode("");
			}
		} else if (def.level == 7387 || def.level == 9142) {
			def.actions = new String[5];
			def.actions[0] = CollisionMap.xorDecode("");
			def.actions[2] = PropertyKeys.decode("");
			def.actions[3] = CollisionMap.xorDecode("");
		} else if (def.level == 14000) {
			def.label = "Glacor";
			def.modelIds = new int[] { 58940 };
			def.tileSize = 3;
			def.scaleXZ = 475;
			def.standAnimation = 10867;
			def.walkAnimation = 10901;
			def.actions = new String[5];
			def.actions[1] = PropertyKeys.decode("");
			def.zoomLevel = 475;
			def.scaleY = 123;
			def.renderAlways = true;
		} else if (def.level == 14001) {
			def.label = "Unstable glacyte";
			def.modelIds = new int[] { 58942 };
			def.standAnimation = 10867;
			def.walkAnimation = 10901;
			def.actions = new String[5];
			def.actions[1] = CollisionMap.xorDecode("");
			def.zoomLevel = 101;
			def.renderAlways = false;
		} else if (def.level == 14002) {
			def.label = "Sapping glacyte";
			def.modelIds = new int[] { 58939 };
			def.standAnimation = 10867;
			def.walkAnimation = 10901;
			def.actions = new String[5];
			def.actions[1] = PropertyKeys.decode("");
			def.zoomLevel = 101;
			def.renderAlways = true;
		} else if (def.level == 14003) {
			def.label = "Enduring glacyte";
			def.modelIds = new int[] { 58937 };
			def.standAnimation = 10867;
			def.walkAnimation = 10901;
			def.actions = new String[5];
			def.actions[1] = CollisionMap.xorDecode("");
			def.zoomLevel = 101;
			def.renderAlways = true;
		} else if (def.level == 3373 || def.level == 3374 || def.level == 3380
				|| def.level == 3399 || def.level == 3705) {
			def.walkAnimation = 6395;
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
		} else if (def.level == 4750) {
			// copyFrom brings over the base's models, animations and actions, but not its recolor
			// arrays.
			NpcDefinition base = getDefinition(273);
			def.copyFrom(base);
			def.label = "";
		} else if (def.level == 4751) {
			NpcDefinition base = getDefinition(1011);
			def.copyFrom(base);
			def.label = "Pestilence";
		} else if (def.level == 4752) {
			NpcDefinition base = getDefinition(1003);
			def.copyFrom(base);
			def.label = "Famine";
			def.standAnimation = 808;
			def.walkAnimation = 819;
			def.values = base.values;
			def.counts = base.counts;
			def.tileSize = 1;
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
		}
		else if (def.level == 1544) {
			def.copyAs(getDefinition(3200), (byte) 1);
		} else if (def.level == 1545) {
			def.copyAs(getDefinition(50), (byte) 2);
			def.label = "Prince black dragon";
		} else if (def.level == 1546) {
			def.copyAs(getDefinition(6260), (byte) 1);
		} else if (def.level == 1547) {
			def.copyAs(getDefinition(6222), (byte) 3);
		} else if (def.level == 1548) {
			def.copyAs(getDefinition(6247), (byte) 1);
		} else if (def.level == 1549) {
			def.copyAs(getDefinition(13447), (byte) 1);
		} else if (def.level == 1550) {
			def.copyAs(getDefinition(3478), (byte) 1);
		} else if (def.level == 1551) {
			def.copyAs(getDefinition(7133), (byte) 1);
		} else if (def.level == 1552) {
			def.copyAs(getDefinition(8352), (byte) 1);
		} else if (def.level == 1553) {
			def.copyAs(getDefinition(3340), (byte) 1);
			def.label = "Baby mole";
		} else if (def.level == 1554) {
			def.copyAs(getDefinition(3334), (byte) 1);
		} else if (def.level == 1555) {
			def.copyAs(getDefinition(8549), (byte) 1);
		} else if (def.level == 1556) {
			def.copyAs(getDefinition(14301), (byte) 1);
		} else if (def.level == 1557) {
			def.copyAs(getDefinition(3847), (byte) 3);
			// Walking reuses the standing animation copied from 3847.
			def.walkAnimation = def.standAnimation;
		} else if (def.level == 1558) {
			def.copyAs(getDefinition(8528), (byte) 1);
		} else if (def.level == 1559) {
			def.copyAs(getDefinition(8133), (byte) 3);
		} else if (def.level == 1560) {
			def.copyAs(getDefinition(51), (byte) 2);
		} else if (def.level == 1561) {
			def.copyAs(getDefinition(9463), (byte) 1);
		} else if (def.level == 1562) {
			def.copyAs(getDefinition(6203), (byte) 1);
		} else if (def.level == 945) {
			def.label = "Northreach guide";
		} else if (def.level == 1605) {
			// Reads 5080 directly from the main archive, skipping the routing of getDefinition.
			NpcDefinition base = NpcDefinition.loadDefinition(5080);
			def.copyFrom(base);
			def.label = "Wild chinchompa";
			def.zoomLevel = 12;
			def.values = new int[]{};
			def.counts = new int[]{7343,0,7339,7343,0};
		}
		

		// Runs after the chain for every id in the range, and needs actions to be non-null at this
		// point.
		if(def.level >= 4021 && def.level <= 4095) {
			def.actions[0] = CollisionMap.xorDecode("");
		}
		
		// Runs after the chain and the range rule. For the pet ids handled here, copyAs's second
		// switch uses this definition's id, so 1072 copying 2862 ends at scale 80 rather than the
		// default 50.
		switch (def.level) {
		case 209:
			def.copyAs(getDefinition(14297), (byte) 1);
			def.label = "";
			def.zoomLevel = 0;
			break;
		case 461:
			def.label = "Runes Store";
			break;
		case 4172:
			def.modelIds = new int[1];
			def.modelIds[0] = 28293;
			def.label = "Scorpia";
			def.actions = new String[5];
			def.actions[1] = PropertyKeys.decode("");
			NpcDefinition base = getDefinition(107);
			def.standAnimation = base.standAnimation;
			def.walkAnimation = base.walkAnimation;
			def.scaleXZ = 200;
			def.scaleY = 200;
			def.zoomLevel = 225;
			def.tileSize = 3;
			break;
		case 4173:
			def.modelIds = new int[2];
			def.modelIds[0] = 28294;
			def.modelIds[1] = 28295;

			def.label = "Venenatis";
			def.actions = new String[5];
			def.actions[1] = CollisionMap.xorDecode("");
			def.scaleXZ = 200;
			def.scaleY = 200;

			// base was declared in the 4172 case; a switch body is one scope in Java, and each
			// later case assigns it before reading it.
			base = getDefinition(60);
			def.standAnimation = base.standAnimation;
			def.walkAnimation = base.walkAnimation;

			def.zoomLevel = 464;
			def.tileSize = 4;
			break;
		case 4174:
			def.label = "Callisto";
			def.zoomLevel = 470;
			def.modelIds = new int[1];
			def.modelIds[0] = 28298;

			base = getDefinition(105);
			def.standAnimation = base.standAnimation;
			def.walkAnimation = base.walkAnimation;
			def.actions = base.actions;
			def.scaleXZ = 90;
			def.scaleY = 80;

			def.tileSize = 3;
			break;
		case 4175:
			def.modelIds = new int[1];
			def.modelIds[0] = 28299;

			def.label = "";
			def.actions = new String[5];
			def.actions[1] = CollisionMap.xorDecode("");

			base = getDefinition(90);
			def.standAnimation = base.standAnimation;
			def.walkAnimation = base.walkAnimation;

			def.zoomLevel = 464;
			// Adds to whatever scale the record decoded, so the default 128 becomes 163.
			def.scaleXZ += 35;
			def.scaleY += 35;

			def.tileSize = 2;
			break;
		case 4176:
			def.modelIds = new int[1];
			def.modelIds[0] = 28299;

			def.label = "";
			def.actions = new String[5];
			def.actions[1] = PropertyKeys.decode("");

			base = getDefinition(90);
			def.standAnimation = base.standAnimation;
			def.walkAnimation = base.walkAnimation;

			def.scaleXZ += 35;
			def.scaleY += 35;

			def.zoomLevel = 464;
			def.tileSize = 2;

			def.values = new int[] {};
			def.counts = new int[] {};
			break;
		case 4504:
			def.label = "Hardcore iron-man expert";
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
			break;
		case 683:
			def.label = "Bow Store";
			break;
		case 6527:
			def.label = "Weapon Store";
			break;
		case 638:
			def.label = "Herblore & Potion Store";
			break;
		case 534:
			def.label = "Skilling Store";
			break;
		case 1658:
			def.label = "Magic Store";
			break;
		case 649:
			def.label = "Ranged Weapons";
			break;
		case 8084:
			def.label = "Ranged Equipment";
			break;
		case 6537:
			def.actions = new String[5];
			def.actions[0] = CollisionMap.xorDecode("");
			def.actions[2] = PropertyKeys.decode("");
			def.actions[3] = CollisionMap.xorDecode("");
			break;
		case 6524:
			def.label = "Bob Barter";
			// Clears one action of the decoded list, so actions must be non-null for this id.
			def.actions[2] = null;
			break;
		case 6334:
			def.copyAs(getDefinition(5666), (byte) 1);
			def.label = "Mini-chest";
			break;
		case 3001:
			def.label = "Lottery Host";
			def.actions = new String[5];
			def.actions[0] = CollisionMap.xorDecode("");
			def.actions[2] = PropertyKeys.decode("");
			break;
		case 11277:
			def.label = "Achievement Master";
			def.description = "The mighty achievement master!";
			def.actions = new String[5];
			def.actions[0] = CollisionMap.xorDecode("");
			def.actions[2] = PropertyKeys.decode("");
			break;
		case 1281:
			def.label = "Quick-set seller";
			break;
		case 2575:
			def.label = "Pure Store";
			def.zoomLevel = 0;
			break;
	    case 9119:  
	        def.actions = new String[5];
            def.actions[0] = PropertyKeys.decode("");
            break;
		case 6335:
			// copyAsSized takes the scale from its arguments instead of the lookup tables in
			// copyAs.
			def.copyAsSized(getDefinition(10141), (byte) 2, 35, 35);
			def.label = "Bul-lak the Smacker";
			break;
		case 6336:
			def.copyAsSized(getDefinition(9964), (byte) 2, 35, 35);
			def.label = "Gluttonous maximus jr.";
			break;
		case 6337:
			def.copyAsSized(getDefinition(9780), (byte) 1, 80, 80);
			def.label = "Mininaut";
			break;
		case 6338:
			def.copyAsSized(getDefinition(9752), (byte) 1, 25, 25);
			def.label = "Sunset-gazer khighorahk";
			break;
		case 6339:
			def.copyAsSized(getDefinition(10127), (byte) 1, 80, 80);
			break;
		case 6340:
			def.copyAsSized(getDefinition(12841), (byte) 1, 40, 40);
			def.label = "Kal'gor the battlemonger";
			break;
		case 6341:
			def.copyAsSized(getDefinition(8596), (byte) 1, 25, 25);
			break;
		case 6342:
			def.copyAsSized(getDefinition(8597), (byte) 1, 25, 25);
			break;
		case 6343:
			// getDefinition(4172) returns the definition already patched by the 4172 case above,
			// so this copy takes those models, animations and scale.
			def.copyAsSized(getDefinition(4172), (byte) 1, 40, 40);
			def.label = "Scorpia's offspring";
			break;
		case 6344:
			def.copyAsSized(getDefinition(4173), (byte) 1, 50, 50);
			def.label = "Venenatis spiderling";
			break;
		case 6345:
			def.copyAsSized(getDefinition(4174), (byte) 1, 50, 50);
			def.label = "Callisto cub";
			break;
		case 6346:
			def.copyAsSized(getDefinition(4175), (byte) 1, 50, 50);
			def.label = "";
			break;
		case 4904:
			// Writes into the decoded action list, so actions must be non-null for this id.
			def.actions[3] = CollisionMap.xorDecode("");
			break;
		case 13618:
		case 8275:
		case 8274:
		case 8273:
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
			def.actions[3] = PropertyKeys.decode("");
			def.actions[4] = CollisionMap.xorDecode("");
			break;
		case 1072:
			def.copyAs(getDefinition(2862), (byte) 1);
			def.label = "Grim Reaper Jr.";
			def.actions = new String[5];
			def.actions[0] = CollisionMap.xorDecode("");
			def.actions[2] = PropertyKeys.decode("");
			def.minimapVisible = false;
			def.clickable = true;
			def.zoomLevel = 0;
			def.walkAnimation = 1663;
			break;
		case 1024:
			def.copyAs(getDefinition(6270), (byte) 1);
			def.label = "Baby-menkfish";
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
			def.minimapVisible = false;
			def.clickable = true;
			break;
		case 1025:
			def.copyAs(getDefinition(9467), (byte) 1);
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.minimapVisible = false;
			def.clickable = true;
			def.zoomLevel = 0;
			break;
		case 1026:
			def.copyAs(getDefinition(9465), (byte) 1);
			def.actions = new String[5];
			def.actions[0] = CollisionMap.xorDecode("");
			def.minimapVisible = false;
			def.clickable = true;
			def.zoomLevel = 0;
			break;
		case 1023:
			def.copyFrom(getDefinition(6270));
			def.label = "Corvin";
			def.zoomLevel = 9990;
			def.actions = new String[5];
			def.actions[1] = CollisionMap.xorDecode("");
			def.actions[2] = PropertyKeys.decode("");
			def.actions[3] = CollisionMap.xorDecode("");
			break;
		case 1068:
			def.copyAs(getDefinition(1158), (byte) 1);
			def.label = "Kalphite princess";
			def.actions = new String[5];
			def.actions[0] = CollisionMap.xorDecode("");
			def.actions[2] = PropertyKeys.decode("");
			def.minimapVisible = false;
			def.clickable = true;
			def.zoomLevel = 0;
			break;
		case 1069:
			def.copyAs(getDefinition(1160), (byte) 1);
			def.label = "Kalphite princess";
			def.actions = new String[5];
			def.actions[0] = CollisionMap.xorDecode("");
			def.actions[2] = PropertyKeys.decode("");
			def.minimapVisible = false;
			def.clickable = true;
			def.zoomLevel = 0;
			break;
		case 1070:
			def.copyAs(getDefinition(10703), (byte) 1);
			def.label = "Death-spawn";
			def.actions = new String[5];
			def.actions[0] = CollisionMap.xorDecode("");
			def.actions[2] = PropertyKeys.decode("");
			def.minimapVisible = false;
			def.clickable = true;
			def.zoomLevel = 0;
			break;
		case 1073:
			def.copyAs(getDefinition(3622), (byte) 1);
			def.label = "Undead zombie";
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
			def.minimapVisible = false;
			def.clickable = true;
			def.zoomLevel = 0;
			break;
		case 1074:
			def.copyAs(getDefinition(10698), (byte) 1);
			def.label = "Night-crawler";
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.minimapVisible = false;
			def.clickable = true;
			def.zoomLevel = 0;
			break;
		case 1075:
			def.copyAs(getDefinition(9928), (byte) 1);
			def.label = "Luminescent-icefiend";
			def.actions = new String[5];
			def.actions[0] = CollisionMap.xorDecode("");
			def.minimapVisible = false;
			def.clickable = true;
			def.zoomLevel = 0;
			break;
		case 1076:
			def.copyAs(getDefinition(11886), (byte) 1);
			def.label = "";
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.minimapVisible = false;
			def.clickable = true;
			def.zoomLevel = 0;
			break;
		case 1078:
			def.copyAs(getDefinition(14278), (byte) 1);
			def.label = "Armoured zombie";
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
			def.minimapVisible = false;
			def.clickable = true;
			def.zoomLevel = 0;
			break;
		case 1079:
			def.copyAs(getDefinition(14213), (byte) 1);
			def.label = "Pirate zombie";
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
			def.minimapVisible = false;
			def.clickable = true;
			def.zoomLevel = 0;
			break;
		case 1080:
			def.copyAs(getDefinition(14213), (byte) 1);
			def.label = "Zombie farmer";
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
			def.minimapVisible = false;
			def.clickable = true;
			def.zoomLevel = 0;
			break;
		case 1081:
			def.copyAs(getDefinition(6680), (byte) 1);
			def.label = "Zombie protester";
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
			def.minimapVisible = false;
			def.clickable = true;
			def.zoomLevel = 0;
			break;
		case 1082:
			def.copyAs(getDefinition(5626), (byte) 1);
			def.label = "Zombie monk";
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
			def.minimapVisible = false;
			def.clickable = true;
			def.zoomLevel = 0;
			break;
		case 1083:
			def.copyAs(getDefinition(3066), (byte) 1);
			def.label = "Zombie Champion";
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
			def.minimapVisible = false;
			def.clickable = true;
			def.zoomLevel = 0;
			break;
		case 1084:
			def.copyAs(getDefinition(2843), (byte) 1);
			def.label = "Zombie swab";
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
			def.minimapVisible = false;
			def.clickable = true;
			def.zoomLevel = 0;
			break;
		case 1289:
			def.label = "PvM Master";
			def.actions = new String[5];
			def.actions[0] = CollisionMap.xorDecode("");
			def.actions[2] = PropertyKeys.decode("");
			break;
		case 2048:
			def.copyAs(getDefinition(2042), (byte) 2);
			def.label = "Pet snakeling";
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
			def.minimapVisible = false;
			def.clickable = true;
			break;
		case 2049:
			def.copyAs(getDefinition(2043), (byte) 2);
			def.label = "Pet snakeling";
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
			def.minimapVisible = false;
			break;
		case 2050:
			def.copyAs(getDefinition(2044), (byte) 2);
			def.label = "Pet snakeling";
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
			def.minimapVisible = false;
			break;
		case 872:
			def.label = "Time Sage";
			def.actions = new String[5];
			def.actions[0] = CollisionMap.xorDecode("");
			def.actions[2] = PropertyKeys.decode("");
			break;
		case 5132:
			def.label = "Tamsin's dodo";
			break;
		case 7966:
			def.walkAnimation = 819;
			break;
		case 8239:
			def.actions[2] = PropertyKeys.decode("");
			break;
		case 8270:
			def.label = "Defence Store";
			break;
		case 9433:
			def.label = "Name changer";
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
			break;
		case 11366:
			def.actions = new String[5];
			def.actions[0] = PropertyKeys.decode("");
			def.actions[2] = CollisionMap.xorDecode("");
			def.actions[3] = PropertyKeys.decode("");
			def.label = "Fairy impling hunter";
			break;
		case 14696:
			def.label = "Ganodermic beast";
			def.modelIds = new int[] { 13888 };
			def.tileSize = 3;
			def.standAnimation = 15464;
			def.walkAnimation = 32767;
			def.actions = new String[5];
			def.actions[1] = CollisionMap.xorDecode("");
			def.zoomLevel = 280;
			break;
		case 14698:
			def.label = "Ganodermic runt";
			def.modelIds = new int[] { 13895 };
			def.standAnimation = 15475;
			def.walkAnimation = 32767;
			def.actions = new String[5];
			def.actions[1] = PropertyKeys.decode("");
			def.zoomLevel = 140;
			break;
		}
		return def;
	}


	/**
	 * Writes every store-loader record for ids 0 to 7094 to a text file whose path joins a system
	 * property with a decoded suffix: label, id, actions, model ids and the five animation ids,
	 * then a blank line. Each id goes through forType, so the dump also refills the shared ring
	 * cache, and every id must have a slot in the store loader's table.
	 */
	public static void dumpToFile() throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(new StringBuilder()
				.append(System.getProperty(CollisionMap.xorDecode(""))).append(PropertyKeys.decode(""))
				.toString()));
		for (int id = 0; id < 7095; id++) {
			NpcDefinition def = forType(storeLoader, id);
			if (def == null) {
				continue;
			}
			writer.write(new StringBuilder().append(CollisionMap.xorDecode("")).append(def.label)
					.toString());
			writer.newLine();
			writer.write(new StringBuilder().append(PropertyKeys.decode("")).append(def.level)
					.toString());
			writer.newLine();
			writer.write(new StringBuilder().append(CollisionMap.xorDecode(""))
					.append(Arrays.toString(def.actions)).toString());
			writer.newLine();
			writer.write(new StringBuilder().append(PropertyKeys.decode(""))
					.append(Arrays.toString(def.modelIds)).toString());
			writer.newLine();
			writer.write(new StringBuilder().append(CollisionMap.xorDecode("")).append(def.standAnimation)
					.append(PropertyKeys.decode("")).append(def.walkAnimation)
					.append(CollisionMap.xorDecode("")).append(def.turnAroundAnimation)
					.append(PropertyKeys.decode("")).append(def.turnAnimation)
					.append(CollisionMap.xorDecode("")).append(def.rotateAnimation)
					.append(PropertyKeys.decode("")).toString());
			writer.newLine();
			writer.newLine();
		}
		// Closed only after the loop finishes; an exception part-way leaves the writer open.
		writer.close();
	}

	/**
	 * Picks the variant definition from the current variable state. With a varbit in range, it
	 * reads the bits lowBit to highBit of that varbit's varp; otherwise it reads varps[varp]
	 * whole, and varp -1 means no variant. A value outside children, or a child of -1, gives null;
	 * otherwise the child goes through getDefinition and its routing and patches.
	 */
	public NpcDefinition getVarbitChild() {
		int childId;
		if (varbit != -1 && varbit < Header. headers. length) {
			try {
			
			Header varBit = Header. headers[varbit];
			int masterIndex = varBit.varp;
			int lsb = varBit.lowBit;
			int msb = varBit.highBit;
			int bit = Game.bitMasks[msb - lsb];
			// >> binds tighter than &, so this is (varps[masterIndex] >> lsb) & bit; a stored
			// value of 80 with lowBit 4 shifts to 5 before masking.
			childId = client.varps[masterIndex] >> lsb & bit;
			} catch(Exception e) {
				childId = -1;
				e.printStackTrace();
			}
		} else {
			childId = varp == -1 ? -1 : client.varps[varp]; 

		}
		if (childId < 0 || childId >= children.length || children[childId] == -1)
			return null;
		return getDefinition(children[childId]);
	}

	/**
	 * Like copyAs, but the caller sets both scales and the label gets a different decoded prefix;
	 * def.label must be non-null.
	 */
	public void copyAsSized(NpcDefinition def, byte tileSize, int scaleX, int scaleY) {
		copyFrom(def);
		this.tileSize = tileSize;
		this.values = def.values;
		this.counts = def.counts;
		this.scaleXZ = scaleX;
		this.scaleY = scaleY;
		this.label = new StringBuilder().append(CollisionMap.xorDecode(""))
				.append(def.label.toLowerCase()).toString();
		this.actions = new String[5];
		actions[0] = PropertyKeys.decode("");
	}

	/**
	 * Decodes an alternate-archive record. It matches decode except that opcode 3 is built from
	 * raw bytes with new String(byte[]), which uses the platform default charset.
	 */
	public void decodeStream(Buffer buffer) {
		while (true) {
			int opcode = buffer.readUByte();
			if (opcode == 0)
				break;
			if (opcode == 1) {
				int j = buffer.readUByte();
				modelIds = new int[j];
				for (int k = 0; k < j; k++)
					modelIds[k] = buffer.readUShort();
			} else if (opcode == 2)
				label = buffer.readString();
			else if (opcode == 3)
				description = new String(buffer.readBytes());
			else if (opcode == 12)
				tileSize = buffer.readByte();
			else if (opcode == 13)
				standAnimation = buffer.readUShort();
			else if (opcode == 14)
				walkAnimation = buffer.readUShort();
			else if (opcode == 17) {
				walkAnimation = buffer.readUShort();
				turnAroundAnimation = buffer.readUShort();
				turnAnimation = buffer.readUShort();
				rotateAnimation = buffer.readUShort();
				if (walkAnimation == 65535)
					walkAnimation = -1;
				if (turnAroundAnimation == 65535)
					turnAroundAnimation = -1;
				if (turnAnimation == 65535)
					turnAnimation = -1;
				if (rotateAnimation == 65535)
					rotateAnimation = -1;
			} else if (opcode >= 30 && opcode < 40) {
				if (actions == null)
					actions = new String[5];
				actions[opcode - 30] = buffer.readString();
				if (actions[opcode - 30].equalsIgnoreCase(CollisionMap.xorDecode("")))
					actions[opcode - 30] = null;
			} else if (opcode == 40) {
				int i1 = buffer.readUByte();
				counts = new int[i1];
				values = new int[i1];
				for (int j1 = 0; j1 < i1; j1++) {
					values[j1] = buffer.readUShort();
					counts[j1] = buffer.readUShort();
				}
			} else if (opcode == 60) {
				int k1 = buffer.readUByte();
				chatheadModels = new int[k1];
				for (int l1 = 0; l1 < k1; l1++)
					chatheadModels[l1] = buffer.readUShort();
			} else if (opcode == 90)
				buffer.readUShort();
			else if (opcode == 91)
				buffer.readUShort();
			else if (opcode == 92)
				buffer.readUShort();
			else if (opcode == 93)
				minimapVisible = false;
			else if (opcode == 95)
				zoomLevel = buffer.readUShort();
			else if (opcode == 97)
				scaleXZ = buffer.readUShort();
			else if (opcode == 98)
				scaleY = buffer.readUShort();
			else if (opcode == 99)
				renderAlways = true;
			else if (opcode == 100)
				ambient = buffer.readByte();
			else if (opcode == 101)
				contrast = buffer.readByte() * 5;
			else if (opcode == 102)
				headIcon = buffer.readUShort();
			else if (opcode == 103)
				size = buffer.readUShort();
			else if (opcode == 106) {
				varbit = buffer.readUShort();
				if (varbit == 65535)
					varbit = -1;
				varp = buffer.readUShort();
				if (varp == 65535)
					varp = -1;
				int j = buffer.readUByte();
				children = new int[j + 1];
				for (int k = 0; k <= j; k++) {
					children[k] = buffer.readUShort();
					if (children[k] == 65535)
						children[k] = -1;
				}
			} else if (opcode == 107)
				clickable = false;
		}
	}

	/**
	 * Releases the main-archive structures and the model cache; afterwards loadDefinition and
	 * getAnimatedModel cannot work until they are rebuilt. initArchives rebuilds the tables and
	 * the ring but does not recreate modelCache; the alternate archive, directCache and loaders
	 * are left untouched.
	 */
	public static void clearCaches() {
		modelCache = null;
		entryOffsets = null;
		cache = null;
		dataArchive = null;
	}

	/**
	 * Decodes from the main archive: directCache first, then the ring scan for ids below
	 * entryCount, then a fresh decode at entryOffsets[id]. The ring is shared by all sources, so a
	 * ring hit may be a definition decoded from another source under the same id. Two ids are
	 * patched here before applyOverrides runs.
	 */
	public static NpcDefinition loadDefinition(int id) {
		if (id < directCache.length && directCache[id] != null)
			return directCache[id];
		if (id < entryCount) {
			for (int k = 0; k < 50; k++)
				if (cache[k].level == id)
					return cache[k];

		}
		nextCacheSlot = (nextCacheSlot + 1) % 50;
		NpcDefinition definition = cache[nextCacheSlot] = new NpcDefinition();
		definition.level = id;
		dataArchive.position = entryOffsets[id];
		definition.decode(dataArchive);
		// These patches run before applyOverrides, so later copies of 6203 (as for 1562) see the
		// patched values.
		switch (definition.level) {
		case 4056:
			definition.label = "";
			definition.actions = new String[5];
			definition.actions[0] = PropertyKeys.decode("");
			definition.modelIds = new int[] { 14407 };
			definition.standAnimation = 5804;
			definition.walkAnimation = 5068;
			definition.zoomLevel = 115;
			definition.scaleXZ = 100;
			definition.scaleY = 100;
			definition.tileSize = 3;
			break;
		case 6203:
			// Leaves the definition with no model parts.
			definition.modelIds = new int[] {};	
			definition.standAnimation = 6943;
			definition.walkAnimation = 6942;
			definition.rotateAnimation = -1;
			definition.turnAnimation = -1;
			definition.turnAroundAnimation = -1;
			definition.scaleXZ = 110;
			definition.scaleY = 110;
			definition.tileSize = 4;
			break;
		}

		return applyOverrides(definition);
	}

	/**
	 * Decodes from the alternate archive, except that the listed ids are always sent to
	 * loadDefinition and the main archive. The ring scan is gated on altEntryCount, and new
	 * definitions go into the same ring as the other paths.
	 */
	public static NpcDefinition getCachedDefinition(int id) {
		switch (id) {
		// these ids are always taken from the primary data archive
		case 51:
		case 3334:
		case 1750:
		case 1775:
		case 1776:
		case 3399:
		case 3478:
		case 6267:
		case 122:
		case 3603:
		case 100:
		case 101:
		case 705:
		case 1627:
		case 1628:
		case 1631:
		case 1630:
		case 1623:
		case 2467:
		case 2759:
		case 3380:
		case 3374:
		case 3373:
		case 3705:
		case 390:
		case 392:
			return loadDefinition(id);
		}
		if (id < directCache.length && directCache[id] != null)
			return directCache[id];
		if (id < altEntryCount) {
			for (int k = 0; k < 50; k++)
				if (cache[k].level == id)
					return cache[k];

		}
		nextCacheSlot = (nextCacheSlot + 1) % 50;
		NpcDefinition definition = cache[nextCacheSlot] = new NpcDefinition();
		definition.level = id;
		// altOffsets exists only after initArchives ran in SECONDARY mode, which getDefinition
		// also requires before calling here.
		altDataArchive.position = altOffsets[id];
		definition.decodeStream(altDataArchive);

		return applyOverrides(definition);
	}
}
