/*
 * Holds a table of entry records and builds it from several binary sources. Each record is a list
 * of packed integer keys with per-entry lengths and a few small settings. loadAll fills the shared
 * static instances array in a fixed order: the main archive table, fixed key arrays for a few ids,
 * an overlay archive in SECONDARY mode, the fillTables key writes, and then two cache files. The
 * cache passes rebuild only the ids in the two flag sets and mark each record's key high halves in
 * BitUtil's loadFormatA and loadFormatB arrays. Each of the four readers walks an opcode stream
 * that ends at a zero byte, and they differ mainly in how opcode 1 lays out keys and lengths.
 * getInstance maps an id to a record, remapping some ids in SECONDARY mode and falling back to
 * record 808, and frameLength fills in missing lengths lazily through BitUtil.
 */
package app.sprite;

import app.action.GameAction;
import app.archive.Archive;
import app.core.Game;
import app.log.Logger2;
import app.resource.IoUtils;
import app.stream.Buffer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Each instance is one record parsed from an opcode stream. Every reader starts from the
 * constructor defaults and overwrites only the fields whose opcodes appear, then resolves typeCode
 * and category and makes sure at least one entry exists. Records sit in the static instances array
 * at their own index. The static methods share that array, entryTotal and recordCount as global
 * state, so loadAll must run before getInstance can return records.
 */
public class EntityData {
    /**
     * Shared record table indexed by id. loadAll sizes it to entryTotal only while it is still
     * null, so a later call reuses the first array and its objects. The cache passes may swap
     * single slots for fresh objects. getInstance returns slot 808 whenever the requested id is
     * out of range or its slot is null.
     */
    public static EntityData[] instances;
    /**
     * Record count read from the first two bytes of the main archive table. getInstance treats any
     * id at or above this value as out of range. Example: with 1000 records, ids 0 to 999 are
     * looked up directly and id 1000 falls back.
     */
    public static int entryTotal;
    public static int spareValue;
    /**
     * Ids whose records the first cache pass in loadAll rebuilds with readLegacyEntries, marking
     * their key high halves in BitUtil.loadFormatA. Filled once in the static block.
     */
    public static final Set<Integer> stateFlagIds = new HashSet<Integer>();
    /**
     * Ids whose records the second cache pass rebuilds with readPackedEntries, marking their key
     * high halves in BitUtil.loadFormatB. Filled in the static block.
     */
    public static final Set<Integer> altStateFlagIds = new HashSet<Integer>();
    /**
     * Position of this record in instances. loadAll sets it whenever it creates an object for a
     * slot; the readers never set it.
     */
    public int index;
    /**
     * Set by opcode 2 as an unsigned short, so it is 0 to 65535 when present; -1 means the stream
     * never supplied one.
     */
    public int groupId = -1;
    /**
     * Number of entries that opcode 1 allocates in entryKeys, extraIds and frameLengths. After
     * parsing it is at least 1: the readers insert a single placeholder entry when opcode 1 is
     * absent or gives a count of 0.
     */
    public int entryCount;
    /**
     * One 32-bit key per entry, of which getKeySet uses only the upper 16 bits. Readers build each
     * key either from a full int or from a low and a high unsigned short. loadAll and fillTables
     * overwrite some records' keys with fixed values.
     */
    public int[] entryKeys;
    /**
     * Runs parallel to entryKeys; every reader in this class fills each slot with -1.
     */
    public int[] extraIds;
    /**
     * Per-entry length, parallel to entryKeys. A stored 0 means the length is not yet known:
     * frameLength then asks BitUtil for it and caches the answer here. The placeholder entry
     * stores -1 instead.
     */
    public int[] frameLengths;
    /**
     * Null unless opcode 3 appears; then it holds the bytes read plus one trailing slot set to
     * 9999999. Whether it is present decides whether the default typeCode and category become 2 or
     * 0.
     */
    public int[] labelMask;
    /**
     * Turned on by opcode 4, which carries no payload; none of the readers ever turns it back off.
     */
    public boolean looping = false;
    /**
     * Defaults to 5; opcode 5 replaces it with an unsigned byte.
     */
    public int width;
    /**
     * Default -1 from the constructor; opcode 6 replaces it with an unsigned short.
     */
    public int slotFiveOverride;
    /**
     * Default -1 from the constructor; opcode 7 replaces it with an unsigned short.
     */
    public int slotThreeOverride;
    /**
     * Default 99; opcode 8 replaces it with an unsigned byte, so it stays within 0 to 255 when
     * given.
     */
    public int rankLimit;
    /**
     * Stays -1 until the readers resolve it: opcode 10 supplies it, and otherwise it becomes 2
     * when labelMask is present or 0 when it is not.
     */
    public int category;
    /**
     * Default 2; opcode 11 replaces it with an unsigned byte.
     */
    public int priority;
    /**
     * Supplied by opcode 9, otherwise resolved by the same labelMask rule as category.
     */
    public int typeCode;

    /**
     * The -1 values for typeCode and category mark them as not given; each reader tests for -1
     * after its opcode loop to choose 0 or 2. The other defaults stay in force for any opcode the
     * stream leaves out.
     */
    public EntityData() {
        width = 5;
        slotFiveOverride = -1;
        slotThreeOverride = -1;
        rankLimit = 99;
        typeCode = -1;
        category = -1;
        priority = 2;
    }

    /**
     * Joins groupId, looping, width, the two override fields, rankLimit, category and priority in
     * that order; index and the entry arrays are not included.
     */
    @Override
    public String toString() {
        return new StringBuilder("").append(groupId).append("").append(looping).append("").append(width).append("").append(slotFiveOverride).append("").append(slotThreeOverride).append("").append(rankLimit).append("").append(category).append("").append(priority).append("").toString();
    }

    static {
        // Both sets are filled once when the class initializes, before loadAll can run. Adding an
        // id that is already present leaves a set unchanged, so each repeated id in this block is
        // held only once.
        stateFlagIds.add(5061);
        stateFlagIds.add(5460);
        stateFlagIds.add(5461);
        stateFlagIds.add(5462);
        stateFlagIds.add(5358);
        stateFlagIds.add(6648);
        stateFlagIds.add(3151);
        stateFlagIds.add(5070);
        stateFlagIds.add(5358);
        stateFlagIds.add(1721);
        stateFlagIds.add(2405);
        stateFlagIds.add(2406);
        stateFlagIds.add(2407);
        stateFlagIds.add(2408);
        stateFlagIds.add(2413);
        stateFlagIds.add(2414);
        stateFlagIds.add(1828);
        stateFlagIds.add(1829);
        stateFlagIds.add(5069);
        stateFlagIds.add(5072);
        stateFlagIds.add(5073);
        stateFlagIds.add(5806);
        stateFlagIds.add(5807);
        stateFlagIds.add(5070);
        // The second set is kept apart from the first because loadAll reads its records from a
        // different cache file, using readPackedEntries and its entry layout.
        altStateFlagIds.add(4484);
        altStateFlagIds.add(4485);
        altStateFlagIds.add(4486);
        altStateFlagIds.add(4487);
        altStateFlagIds.add(4488);
        altStateFlagIds.add(6560);
        altStateFlagIds.add(6561);
        altStateFlagIds.add(1688);
        altStateFlagIds.add(2417);
        altStateFlagIds.add(4527);
        altStateFlagIds.add(4528);
        altStateFlagIds.add(4529);
        altStateFlagIds.add(4530);
        altStateFlagIds.add(4531);
        altStateFlagIds.add(4532);
        altStateFlagIds.add(4533);
        altStateFlagIds.add(4534);
        altStateFlagIds.add(7097);
        altStateFlagIds.add(7124);
        altStateFlagIds.add(7125);
        altStateFlagIds.add(6772);
        altStateFlagIds.add(6773);
        altStateFlagIds.add(6774);
        altStateFlagIds.add(7177);
        altStateFlagIds.add(7178);
        altStateFlagIds.add(303);
        altStateFlagIds.add(304);
        altStateFlagIds.add(305);
        altStateFlagIds.add(306);
        altStateFlagIds.add(307);
    }

    /**
     * Returns the length of one entry. A frame outside the array gives 0. A stored 0 triggers a
     * lookup through BitUtil.getFrame on that entry's key, and a length found there is written
     * back, so a successful lookup happens only once. A result that is still 0 is raised to 1.
     * Every in-range frame therefore returns at least 1, unless its stored value is negative: the
     * placeholder entry's -1 is returned as -1.
     */
    public int frameLength(int frame) {
        // Both bounds are checked, so a negative frame or one past the end of the array returns 0
        // instead of throwing.
        if (frame >= frameLengths.length || frame < 0) {
            return 0;
        }

        int id;

        // The assignment inside the test both loads the stored value into id and checks it for 0.
        if ((id = frameLengths[frame]) == 0) {
            BitUtil entity;
            // When getFrame returns null, frameLengths keeps its 0 and the next call repeats the
            // lookup.
            if ((entity = BitUtil.getFrame(entryKeys[frame])) != null) {
                // The chained assignment caches the found length and also uses it as this call's
                // result. Example: stored 0 and a BitUtil length of 7, so 7 is stored and
                // returned, and later calls return 7 without a lookup.
                id = frameLengths[frame] = entity.length;
            }
        }
        // A length of 0, whether stored or found, becomes 1 only in the return value; the array
        // keeps the 0. Example: getFrame returns null, id stays 0, and the call returns 1.
        if (id == 0) {
            id = 1;
        }
        return id;
    }

    /**
     * Parses one record of the second cache file. Under opcode 1 each entry is three unsigned
     * shorts in a row: the low key half, the length, then the high key half. This reader has no
     * case for opcode 12, so a 12 goes to the unknown-opcode branch. The end-of-record defaults
     * match those of the other readers.
     */
    private void readPackedEntries(Buffer buf) {
        int op;

        // Opcodes are read one byte at a time until a 0 byte ends the record. Each known branch
        // consumes exactly its own payload, so after the loop the buffer sits at the start of the
        // next record, and loadAll depends on that for its sequential passes.
        while ((op = buf.readUnsignedByte()) != 0) {
            if (op == 1) {
                // A repeated opcode 1 replaces all three arrays, so any entries read earlier in
                // this record are dropped.
                entryCount = buf.readUnsignedShort();
                entryKeys = new int[entryCount];
                extraIds = new int[entryCount];
                frameLengths = new int[entryCount];

                for (int i = 0; i < entryCount; i++) {
                    entryKeys[i] = buf.readUnsignedShort();
                    frameLengths[i] = buf.readUnsignedShort();
                    extraIds[i] = -1;
                    // The high half is added only after the length short is read, which keeps each
                    // entry's three shorts in stream order. Example: low 5 and high 2 give 2 *
                    // 65536 + 5 = 131077. A high half of 32768 or more shifts into the sign bit
                    // and makes the key negative.
                    entryKeys[i] += buf.readUnsignedShort() << 16;
                }
            } else if (op == 2) {
                groupId = buf.readUnsignedShort();
            } else if (op == 3) {
                // The byte gives how many values follow, and the array gets one extra slot.
                // Example: a count of 2 reads two bytes into slots 0 and 1 and leaves slot 2 for
                // the fixed value.
                labelMask = new int[buf.readUnsignedByte() + 1];

                for (int i = 0; i < labelMask.length - 1; i++) {
                    labelMask[i] = buf.readUnsignedByte();
                }

                // The last slot is always set, even when the count byte is 0 and that slot is the
                // only one.
                labelMask[labelMask.length - 1] = 9999999;
            } else if (op == 4) {
                looping = true;
            } else if (op == 5) {
                width = buf.readUnsignedByte();
            } else if (op == 6) {
                slotFiveOverride = buf.readUnsignedShort();
            } else if (op == 7) {
                slotThreeOverride = buf.readUnsignedShort();
            } else if (op == 8) {
                rankLimit = buf.readUnsignedByte();
            } else if (op == 9) {
                typeCode = buf.readUnsignedByte();
            } else if (op == 10) {
                category = buf.readUnsignedByte();
            } else if (op == 11) {
                priority = buf.readUnsignedByte();
            } else {
                // An unknown opcode is printed and skipped without reading any payload, so
                // whatever bytes followed it are read next as opcodes.
                System.out.println(new StringBuilder().append("").append(op).toString());
            }
        }

        // With no usable opcode 1, one placeholder entry with -1 in all three arrays is created,
        // so entry 0 always exists; getKeySet yields -1 for it.
        if (entryCount == 0) {
            entryCount = 1;
            entryKeys = new int[1];
            entryKeys[0] = -1;
            extraIds = new int[1];
            extraIds[0] = -1;
            frameLengths = new int[1];
            frameLengths[0] = -1;
        }

        // A typeCode still at -1 means opcode 9 was absent: it becomes 2 when a labelMask was read
        // and 0 otherwise.
        if (typeCode == -1) {
            if (labelMask != null) {
                typeCode = 2;
            } else {
                typeCode = 0;
            }
        }

        // category follows the same rule for opcode 10. Example: a record that has opcode 3 but
        // neither 9 nor 10 ends with typeCode 2 and category 2.
        if (category == -1) {
            if (labelMask != null) {
                category = 2;
            } else {
                category = 0;
            }

        }
    }

    /**
     * Looks up a record by id. An id at or beyond entryTotal is printed and answered with
     * instances[808]. In SECONDARY mode some ids are then redirected to other slots, and a null
     * slot is also printed and answered with slot 808. Callers must pass a non-negative id,
     * because only the upper bound is tested.
     */
    public static EntityData getInstance(int id) {
        // Valid ids run from 0 to entryTotal - 1, so an id equal to entryTotal already counts as
        // out of range.
        if (id > entryTotal - 1) {
            System.out.println(new StringBuilder("").append(id).append("").toString());
            return instances[808];
        }
        // The range check above sees the id before this remap. Several ids share one target: 12251
        // and 14249 both become 89, and 11968, 11969 and 11970 all become 1658.
        if (Game.getInstance().getMode() == GameAction.SECONDARY) {
            // ids remapped to their counterparts in this mode
            switch (id) {
                case 386: {
                    id = 422;
                    break;
                }

                case 12251:
                case 14249: {
                    id = 89;
                    break;
                }
                case 12254:
                case 14248: {
                    id = 92;
                    break;
                }
                case 12252:
                case 14247: {
                    id = 91;
                    break;
                }
                case 12259:
                case 14246: {
                    id = 81;
                    break;
                }
                case 9276: {
                    id = 2652;
                    break;
                }
                case 9279: {
                    id = 2654;
                    break;
                }
                case 9278: {
                    id = 2653;
                    break;
                }
                case 9277: {
                    id = 2655;
                    break;
                }
                case 9300: {
                    id = 2656;
                    break;
                }
                case 5443: {
                    id = 3146;
                    break;
                }
                case 5444: {
                    id = 3148;
                    break;
                }
                case 5446: {
                    id = 3147;
                    break;
                }
                case 11979: {
                    id = 7049;
                    break;
                }
                case 11980: {
                    id = 7048;
                    break;
                }
                case 12024: {
                    id = 819;
                    break;
                }
                case 2261: {
                    id = 2304;
                    break;
                }
                case 12030: {
                    id = 404;
                    break;
                }
                case 12003: {
                    id = 2067;
                    break;
                }
                case 12016: {
                    id = 824;
                    break;
                }
                case 12002: {
                    id = 2066;
                    break;
                }
                case 15071: {
                    id = 451;
                    break;
                }
                case 15072: {
                    id = 400;
                    break;
                }
                case 12021:
                case 11973: {
                    id = 808;
                    break;
                }
                case 11975: {
                    id = 1660;
                    break;
                }
                case 11976: {
                    id = 1661;
                    break;
                }
                case 11974: {
                    id = 1659;
                    break;
                }
                case 793: {
                    id = 13850;
                    break;
                }
                case 11968:
                case 11969:
                case 11970: {
                    id = 1658;
                    break;
                }
                case 12004: {
                    id = 424;
                }
            }
        }


        // A null slot gets the same printed fallback as an out-of-range id. Example: in SECONDARY
        // mode, id 386 reads slot 422, and if that slot were null the call would return slot 808.
        if (instances[id] == null) {
            System.out.println(new StringBuilder("").append(id).append("").toString());
            return instances[808];
        }
        return instances[id];
    }

    /**
     * Builds the whole table. Order matters because each step can overwrite the ones before it:
     * main records, then fixed key arrays for ids 618 to 623, then the overlay in SECONDARY mode,
     * then fillTables, then two cache passes that replace whole objects for flagged ids. Every
     * pass reads its buffer strictly in sequence, so unwanted records are still parsed, into
     * throwaway objects, to move past them.
     */
    public static void loadAll(Archive mediaArchive, Archive dataArchive) {
        final byte[] data;
        final Buffer buf;
        data = mediaArchive.getFile("");
        buf = new Buffer(data);
        // The first unsigned short is the record count, which caps the table at 65535 records; the
        // records follow back to back.
        entryTotal = buf.readUnsignedShort();

        // The array is allocated only on the first call; a later call keeps it even if the new
        // count differs.
        if (instances == null) {
            instances = new EntityData[entryTotal];
        }

        // Existing objects are reused, and readSimpleEntries assigns only the fields whose opcodes
        // appear. On a repeat call, values such as looping or an already resolved typeCode
        // therefore carry over from the earlier pass.
        for (int i = 0; i < entryTotal; i++) {
            if (instances[i] == null) {
                instances[i] = new EntityData();
                instances[i].index = i;
            }

            instances[i].readSimpleEntries(buf);

            // After parsing, ids 618 to 623 get fixed entryKeys. For 618 to 621 only entryKeys is
            // replaced, so frameLengths and extraIds keep what the stream gave; 622 and 623 also
            // get an empty frameLengths.
            if (i == 618) {
                instances[i].entryKeys = new int[0];
            } else if (i == 619) {
                instances[i].entryKeys = new int[]{19267664, 19267675, 19267686, 19267691, 19267692, 19267693, 19267694, 19267695, 19267696, 19267665, 19267666, 19267667, 19267668, 19267669, 19267670, 19267671, 19267672, 19267673, 19267674, 19267676, 19267677, 19267678, 19267679, 19267668, 19267669, 19267670, 19267671, 19267672, 19267673, 19267674, 19267676, 19267677, 19267678, 19267679, 19267680, 19267681, 19267682, 19267683, 19267684, 19267685, 19267687, 19267688, 19267689, 19267690};
            } else if (i == 620) {
                instances[i].entryKeys = new int[]{19267697, 19267708, 19267719, 19267724, 19267725, 19267726, 19267727, 19267728, 19267729, 19267698, 19267699, 19267700, 19267701, 19267702, 19267703, 19267704, 19267705, 19267706, 19267707, 19267709, 19267710, 19267711, 19267712, 19267701, 19267702, 19267703, 19267704, 19267705, 19267706, 19267707, 19267709, 19267710, 19267711, 19267712, 19267713, 19267714, 19267715, 19267716, 19267717, 19267718, 19267720, 19267721, 19267722, 19267723};
            } else if (i == 621) {
                instances[i].entryKeys = new int[]{19267697, 19267708, 19267719, 19267724, 19267725, 19267726, 19267727, 19267728, 19267729, 19267698, 19267699, 19267700, 19267701, 19267702, 19267703, 19267704, 19267705, 19267706, 19267707, 19267709, 19267710, 19267711, 19267712, 19267701, 19267702, 19267703, 19267704, 19267705, 19267706, 19267707, 19267709, 19267710, 19267711, 19267712, 19267713, 19267714, 19267715, 19267716, 19267717, 19267718, 19267720, 19267721, 19267722, 19267723};
            } else if (i == 622) {
                // For 622, entryCount is set to 19 while both arrays are empty. frameLength then
                // returns 0 for every frame, and getKeySet returns an empty set.
                instances[i].entryCount = 19;
                instances[i].entryKeys = new int[0];
                instances[i].frameLengths = new int[0];
            } else if (i == 623) {
                instances[i].entryKeys = new int[0];
                instances[i].frameLengths = new int[0];
            }
        }
        // The overlay runs only in SECONDARY mode and after the fixed arrays above, so an overlay
        // record carrying opcode 1 for one of those ids replaces them again.
        if (Game.getInstance().getMode() == GameAction.SECONDARY){

            final byte[] overlayData = dataArchive.getFile("");
            final Buffer overlayBuf = new Buffer(overlayData);
            // The leading short gives recordCount. Every id from 0 up to that count must already
            // have an object in instances, because records that are not excluded are parsed into
            // the existing object.
            recordCount = overlayBuf.readUnsignedShort();

            // Example: with recordCount 3 and id 1 excluded, record 0 updates instances[0], record
            // 1 is parsed and dropped, and record 2 updates instances[2].
            for (int id = 0; id < recordCount; id++) {
                if (isExcludedId(id)) {
                    // excluded records are read and discarded
                    new EntityData().readSplitEntries(overlayBuf);
                    continue;
                }
                // Parsing into the existing object merges the overlay. Fields the overlay record
                // omits keep their main-table values, and typeCode and category stay as the main
                // pass resolved them unless opcode 9 or 10 appears.
                instances[id].readSplitEntries(overlayBuf);
            }
        }
        // fillTables writes into entryKeys arrays in place after both archive passes, so neither
        // archive pass can overwrite its values. None of the ids it touches is in stateFlagIds or
        // altStateFlagIds, so the cache passes below leave them alone as well.
        fillTables();
        if (true) {
            // The first cache file is read whole from a path under the cache directory; its
            // leading unsigned short gives the number of records it holds.
            final byte[] stateData = IoUtils.readFileBytes(new StringBuilder().append(Logger2.getCacheDirectory()).append("").toString());
            final Buffer stateBuf = new Buffer(stateData);
            final int stateCount = stateBuf.readUnsignedShort();

            // Every record must be parsed in order because the buffer has no index; only flagged
            // ids keep the result.
            for (int i = 0; i < stateCount; i++) {
                if (stateFlagIds.contains(i)) {
                    // A flagged id gets a fresh object, so nothing from the archive passes
                    // survives for it, and fields absent from this record fall back to constructor
                    // defaults. Example: id 2414 is skipped by the overlay in SECONDARY mode and
                    // then rebuilt here.
                    instances[i] = new EntityData();
                    instances[i].index = i;
                    instances[i].readLegacyEntries(stateBuf);
                    // Each distinct high key half of the rebuilt record is marked true in
                    // BitUtil.loadFormatA; getKeySet has already removed duplicates.
                    final Iterator<Integer> keys = instances[i].getKeySet().iterator();
                    while (keys.hasNext()) {
                        final int key = keys.next();
                        BitUtil.loadFormatA[key] = true;
                    }
                    continue;
                }
                // Parsing into an unused object only moves stateBuf past this record.
                new EntityData().readLegacyEntries(stateBuf);
            }

            // The second cache file is read the same way, but its records are parsed with
            // readPackedEntries because their entry layout differs.
            final byte[] altStateData = IoUtils.readFileBytes(new StringBuilder().append(Logger2.getCacheDirectory()).append("").toString());
            final Buffer altStateBuf = new Buffer(altStateData);
            final int altStateCount = altStateBuf.readUnsignedShort();

            // The loop stops 13 records short of the count, so the last 13 records are never read.
            // Example: a count of 100 parses ids 0 to 86.
            for (int i = 0; i < altStateCount - 13; i++) {
                if (altStateFlagIds.contains(i)) {
                    // As in the first pass, a flagged id is replaced by a fresh object rather than
                    // merged into the existing one.
                    instances[i] = new EntityData();
                    instances[i].index = i;
                    instances[i].readPackedEntries(altStateBuf);
                    final Iterator<Integer> keys = instances[i].getKeySet().iterator();
                    while (keys.hasNext()) {
                        final int key = keys.next();
                        // Marks go to loadFormatB here, not to loadFormatA as in the first pass.
                        BitUtil.loadFormatB[key] = true;
                    }
                    continue;
                }
                // Unflagged records are parsed only to move altStateBuf forward.
                new EntityData().readPackedEntries(altStateBuf);
            }
            return;
        }
        // same loading as above, but also dumping the keys to files
        final byte[] data2 = IoUtils.readFileBytes(new StringBuilder().append(Logger2.getCacheDirectory()).append("").toString());
        final Buffer buf2 = new Buffer(data2);
        final int count = buf2.readUnsignedShort();

        try {
            final BufferedWriter writer = new BufferedWriter(new FileWriter(new StringBuilder().append(System.getProperty("")).append("").toString()));
            for (int i = 0; i < count; i++) {
                if (stateFlagIds.contains(i)) {
                    instances[i] = new EntityData();
                    instances[i].index = i;
                    instances[i].readLegacyEntries(buf2);
                    writer.write(new StringBuilder("").append(i).toString());
                    writer.newLine();
                    final Iterator<Integer> written = instances[i].getKeySet().iterator();
                    while (written.hasNext()) {
                        final int key = written.next();
                        writer.write(new StringBuilder("").append(key).toString());
                        writer.newLine();
                    }
                    writer.newLine();
                    final Iterator<Integer> keys = instances[i].getKeySet().iterator();
                    while (keys.hasNext()) {
                        final int key = keys.next();
                        BitUtil.loadFormatA[key] = true;
                    }
                } else {
                    new EntityData().readLegacyEntries(buf2);
                }
            }
            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        final byte[] data3 = IoUtils.readFileBytes(new StringBuilder().append(Logger2.getCacheDirectory()).append("").toString());
        final Buffer buf3 = new Buffer(data3);
        final int count2 = buf3.readUnsignedShort();

        try {
            final BufferedWriter writer = new BufferedWriter(new FileWriter(new StringBuilder().append(System.getProperty("")).append("").toString()));
            for (int i = 0; i < count2 - 13; i++) {
                if (altStateFlagIds.contains(i)) {
                    instances[i] = new EntityData();
                    instances[i].index = i;
                    instances[i].readPackedEntries(buf3);
                    writer.write(new StringBuilder("").append(i).toString());
                    writer.newLine();
                    final Iterator<Integer> written = instances[i].getKeySet().iterator();
                    while (written.hasNext()) {
                        final int key = written.next();
                        writer.write(new StringBuilder("").append(key).toString());
                        writer.newLine();
                    }
                    writer.newLine();
                    final Iterator<Integer> keys = instances[i].getKeySet().iterator();
                    while (keys.hasNext()) {
                        final int key = keys.next();
                        BitUtil.loadFormatB[key] = true;
                    }
                } else {
                    new EntityData().readPackedEntries(buf3);
                }
            }
            writer.close();
            return;
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Writes fixed keys into chosen slots of existing entryKeys arrays for a fixed list of
     * records. It replaces single slots rather than whole arrays, so each target array must
     * already be long enough; only record 1342 checks its length, and only before slots 9 to 15.
     * frameLengths and the other fields are left unchanged.
     */
    private static void fillTables() {
        // Records 6942 to 6947 get 16, 13, 21, 18, 27 and 32 keys written in turn, each starting
        // at slot 0; any slots past these keep the values they were loaded with.
        instances[6942].entryKeys[0] = 79167891;
        instances[6942].entryKeys[1] = 79167834;
        instances[6942].entryKeys[2] = 79167826;
        instances[6942].entryKeys[3] = 79167916;
        instances[6942].entryKeys[4] = 79167883;
        instances[6942].entryKeys[5] = 79167832;
        instances[6942].entryKeys[6] = 79167790;
        instances[6942].entryKeys[7] = 79167833;
        instances[6942].entryKeys[8] = 79167865;
        instances[6942].entryKeys[9] = 79167864;
        instances[6942].entryKeys[10] = 79167909;
        instances[6942].entryKeys[11] = 79167928;
        instances[6942].entryKeys[12] = 79167920;
        instances[6942].entryKeys[13] = 79167818;
        instances[6942].entryKeys[14] = 79167823;
        instances[6942].entryKeys[15] = 79167853;
        instances[6943].entryKeys[0] = 79167924;
        instances[6943].entryKeys[1] = 79167876;
        instances[6943].entryKeys[2] = 79167810;
        instances[6943].entryKeys[3] = 79167786;
        instances[6943].entryKeys[4] = 79167847;
        instances[6943].entryKeys[5] = 79167910;
        instances[6943].entryKeys[6] = 79167914;
        instances[6943].entryKeys[7] = 79167795;
        instances[6943].entryKeys[8] = 79167901;
        instances[6943].entryKeys[9] = 79167803;
        instances[6943].entryKeys[10] = 79167775;
        instances[6943].entryKeys[11] = 79167878;
        instances[6943].entryKeys[12] = 79167812;
        instances[6944].entryKeys[0] = 79167904;
        instances[6944].entryKeys[1] = 79167780;
        instances[6944].entryKeys[2] = 79167839;
        instances[6944].entryKeys[3] = 79167895;
        instances[6944].entryKeys[4] = 79167869;
        instances[6944].entryKeys[5] = 79167905;
        instances[6944].entryKeys[6] = 79167893;
        instances[6944].entryKeys[7] = 79167906;
        instances[6944].entryKeys[8] = 79167852;
        instances[6944].entryKeys[9] = 79167887;
        instances[6944].entryKeys[10] = 79167820;
        instances[6944].entryKeys[11] = 79167822;
        instances[6944].entryKeys[12] = 79167866;
        instances[6944].entryKeys[13] = 79167789;
        instances[6944].entryKeys[14] = 79167842;
        instances[6944].entryKeys[15] = 79167813;
        instances[6944].entryKeys[16] = 79167843;
        instances[6944].entryKeys[17] = 79167814;
        instances[6944].entryKeys[18] = 79167793;
        instances[6944].entryKeys[19] = 79167917;
        instances[6944].entryKeys[20] = 79167841;
        instances[6945].entryKeys[0] = 79167787;
        instances[6945].entryKeys[1] = 79167781;
        instances[6945].entryKeys[2] = 79167900;
        instances[6945].entryKeys[3] = 79167894;
        instances[6945].entryKeys[4] = 79167819;
        instances[6945].entryKeys[5] = 79167921;
        instances[6945].entryKeys[6] = 79167851;
        instances[6945].entryKeys[7] = 79167776;
        instances[6945].entryKeys[8] = 79167779;
        instances[6945].entryKeys[9] = 79167785;
        instances[6945].entryKeys[10] = 79167784;
        instances[6945].entryKeys[11] = 79167837;
        instances[6945].entryKeys[12] = 79167794;
        instances[6945].entryKeys[13] = 79167831;
        instances[6945].entryKeys[14] = 79167857;
        instances[6945].entryKeys[15] = 79167925;
        instances[6945].entryKeys[16] = 79167846;
        instances[6945].entryKeys[17] = 79167849;
        instances[6946].entryKeys[0] = 79167850;
        instances[6946].entryKeys[1] = 79167848;
        instances[6946].entryKeys[2] = 79167896;
        instances[6946].entryKeys[3] = 79167882;
        instances[6946].entryKeys[4] = 79167915;
        instances[6946].entryKeys[5] = 79167809;
        instances[6946].entryKeys[6] = 79167827;
        instances[6946].entryKeys[7] = 79167817;
        instances[6946].entryKeys[8] = 79167791;
        instances[6946].entryKeys[9] = 79167778;
        instances[6946].entryKeys[10] = 79167798;
        instances[6946].entryKeys[11] = 79167885;
        instances[6946].entryKeys[12] = 79167807;
        instances[6946].entryKeys[13] = 79167875;
        instances[6946].entryKeys[14] = 79167912;
        instances[6946].entryKeys[15] = 79167801;
        instances[6946].entryKeys[16] = 79167884;
        instances[6946].entryKeys[17] = 79167816;
        instances[6946].entryKeys[18] = 79167811;
        instances[6946].entryKeys[19] = 79167782;
        instances[6946].entryKeys[20] = 79167871;
        instances[6946].entryKeys[21] = 79167872;
        instances[6946].entryKeys[22] = 79167829;
        instances[6946].entryKeys[23] = 79167927;
        instances[6946].entryKeys[24] = 79167845;
        instances[6946].entryKeys[25] = 79167836;
        instances[6946].entryKeys[26] = 79167873;
        instances[6947].entryKeys[0] = 79167892;
        instances[6947].entryKeys[1] = 79167861;
        instances[6947].entryKeys[2] = 79167899;
        instances[6947].entryKeys[3] = 79167889;
        instances[6947].entryKeys[4] = 79167868;
        instances[6947].entryKeys[5] = 79167855;
        instances[6947].entryKeys[6] = 79167838;
        instances[6947].entryKeys[7] = 79167859;
        instances[6947].entryKeys[8] = 79167867;
        instances[6947].entryKeys[9] = 79167922;
        instances[6947].entryKeys[10] = 79167902;
        instances[6947].entryKeys[11] = 79167877;
        instances[6947].entryKeys[12] = 79167888;
        instances[6947].entryKeys[13] = 79167913;
        instances[6947].entryKeys[14] = 79167824;
        instances[6947].entryKeys[15] = 79167797;
        instances[6947].entryKeys[16] = 79167911;
        instances[6947].entryKeys[17] = 79167830;
        instances[6947].entryKeys[18] = 79167860;
        instances[6947].entryKeys[19] = 79167880;
        instances[6947].entryKeys[20] = 79167918;
        instances[6947].entryKeys[21] = 79167828;
        instances[6947].entryKeys[22] = 79167777;
        instances[6947].entryKeys[23] = 79167903;
        instances[6947].entryKeys[24] = 79167890;
        instances[6947].entryKeys[25] = 79167863;
        instances[6947].entryKeys[26] = 79167874;
        instances[6947].entryKeys[27] = 79167805;
        instances[6947].entryKeys[28] = 79167919;
        instances[6947].entryKeys[29] = 79167806;
        instances[6947].entryKeys[30] = 79167897;
        instances[6947].entryKeys[31] = 79167879;
        // Record 11989 gets keys in slots 0 to 29 and record 11980 in slots 0 to 24.
        instances[11989].entryKeys[0] = 114491869;
        instances[11989].entryKeys[1] = 114491423;
        instances[11989].entryKeys[2] = 114491632;
        instances[11989].entryKeys[3] = 114491541;
        instances[11989].entryKeys[4] = 114491902;
        instances[11989].entryKeys[5] = 114491950;
        instances[11989].entryKeys[6] = 114491523;
        instances[11989].entryKeys[7] = 114491404;
        instances[11989].entryKeys[8] = 114491785;
        instances[11989].entryKeys[9] = 114491714;
        instances[11989].entryKeys[10] = 114491440;
        instances[11989].entryKeys[11] = 114491660;
        instances[11989].entryKeys[12] = 114491441;
        instances[11989].entryKeys[13] = 114491777;
        instances[11989].entryKeys[14] = 114491733;
        instances[11989].entryKeys[15] = 114491618;
        instances[11989].entryKeys[16] = 114491430;
        instances[11989].entryKeys[17] = 114491687;
        instances[11989].entryKeys[18] = 114491456;
        instances[11989].entryKeys[19] = 114491904;
        instances[11989].entryKeys[20] = 114491608;
        instances[11989].entryKeys[21] = 114491768;
        instances[11989].entryKeys[22] = 114491858;
        instances[11989].entryKeys[23] = 114491594;
        instances[11989].entryKeys[24] = 114491543;
        instances[11989].entryKeys[25] = 114491926;
        instances[11989].entryKeys[26] = 114491692;
        instances[11989].entryKeys[27] = 114491486;
        instances[11989].entryKeys[28] = 114491795;
        instances[11989].entryKeys[29] = 114491475;
        instances[11980].entryKeys[0] = 114491447;
        instances[11980].entryKeys[1] = 114491628;
        instances[11980].entryKeys[2] = 114491930;
        instances[11980].entryKeys[3] = 114491652;
        instances[11980].entryKeys[4] = 114491918;
        instances[11980].entryKeys[5] = 114491588;
        instances[11980].entryKeys[6] = 114491639;
        instances[11980].entryKeys[7] = 114491505;
        instances[11980].entryKeys[8] = 114491559;
        instances[11980].entryKeys[9] = 114491804;
        instances[11980].entryKeys[10] = 114491422;
        instances[11980].entryKeys[11] = 114491736;
        instances[11980].entryKeys[12] = 114491578;
        instances[11980].entryKeys[13] = 114491684;
        instances[11980].entryKeys[14] = 114491800;
        instances[11980].entryKeys[15] = 114491544;
        instances[11980].entryKeys[16] = 114491396;
        instances[11980].entryKeys[17] = 114491539;
        instances[11980].entryKeys[18] = 114491898;
        instances[11980].entryKeys[19] = 114491455;
        instances[11980].entryKeys[20] = 114491508;
        instances[11980].entryKeys[21] = 114491480;
        instances[11980].entryKeys[22] = 114491493;
        instances[11980].entryKeys[23] = 114491584;
        instances[11980].entryKeys[24] = 114491447;
        // Records 6752 to 6757 each receive the same sequence of 83 keys in slots 0 to 82, so
        // afterwards their first 83 entries hold identical keys.
        instances[6752].entryKeys[0] = 13566416;
        instances[6752].entryKeys[1] = 13566532;
        instances[6752].entryKeys[2] = 13566506;
        instances[6752].entryKeys[3] = 13566534;
        instances[6752].entryKeys[4] = 13566418;
        instances[6752].entryKeys[5] = 13566477;
        instances[6752].entryKeys[6] = 13566501;
        instances[6752].entryKeys[7] = 13566481;
        instances[6752].entryKeys[8] = 13566508;
        instances[6752].entryKeys[9] = 13566421;
        instances[6752].entryKeys[10] = 13566518;
        instances[6752].entryKeys[11] = 13566487;
        instances[6752].entryKeys[12] = 13566522;
        instances[6752].entryKeys[13] = 13566480;
        instances[6752].entryKeys[14] = 13566420;
        instances[6752].entryKeys[15] = 13566554;
        instances[6752].entryKeys[16] = 13566483;
        instances[6752].entryKeys[17] = 13566545;
        instances[6752].entryKeys[18] = 13566447;
        instances[6752].entryKeys[19] = 13566491;
        instances[6752].entryKeys[20] = 13566497;
        instances[6752].entryKeys[21] = 13566419;
        instances[6752].entryKeys[22] = 13566505;
        instances[6752].entryKeys[23] = 13566485;
        instances[6752].entryKeys[24] = 13566543;
        instances[6752].entryKeys[25] = 13566384;
        instances[6752].entryKeys[26] = 13566473;
        instances[6752].entryKeys[27] = 13566388;
        instances[6752].entryKeys[28] = 13566539;
        instances[6752].entryKeys[29] = 13566397;
        instances[6752].entryKeys[30] = 13566410;
        instances[6752].entryKeys[31] = 13566546;
        instances[6752].entryKeys[32] = 13566531;
        instances[6752].entryKeys[33] = 13566439;
        instances[6752].entryKeys[34] = 13566391;
        instances[6752].entryKeys[35] = 13566524;
        instances[6752].entryKeys[36] = 13566454;
        instances[6752].entryKeys[37] = 13566500;
        instances[6752].entryKeys[38] = 13566435;
        instances[6752].entryKeys[39] = 13566536;
        instances[6752].entryKeys[40] = 13566449;
        instances[6752].entryKeys[41] = 13566565;
        instances[6752].entryKeys[42] = 13566440;
        instances[6752].entryKeys[43] = 13566577;
        instances[6752].entryKeys[44] = 13566475;
        instances[6752].entryKeys[45] = 13566515;
        instances[6752].entryKeys[46] = 13566528;
        instances[6752].entryKeys[47] = 13566560;
        instances[6752].entryKeys[48] = 13566425;
        instances[6752].entryKeys[49] = 13566490;
        instances[6752].entryKeys[50] = 13566455;
        instances[6752].entryKeys[51] = 13566396;
        instances[6752].entryKeys[52] = 13566540;
        instances[6752].entryKeys[53] = 13566465;
        instances[6752].entryKeys[54] = 13566579;
        instances[6752].entryKeys[55] = 13566578;
        instances[6752].entryKeys[56] = 13566484;
        instances[6752].entryKeys[57] = 13566392;
        instances[6752].entryKeys[58] = 13566492;
        instances[6752].entryKeys[59] = 13566386;
        instances[6752].entryKeys[60] = 13566507;
        instances[6752].entryKeys[61] = 13566400;
        instances[6752].entryKeys[62] = 13566403;
        instances[6752].entryKeys[63] = 13566493;
        instances[6752].entryKeys[64] = 13566471;
        instances[6752].entryKeys[65] = 13566459;
        instances[6752].entryKeys[66] = 13566551;
        instances[6752].entryKeys[67] = 13566527;
        instances[6752].entryKeys[68] = 13566467;
        instances[6752].entryKeys[69] = 13566482;
        instances[6752].entryKeys[70] = 13566535;
        instances[6752].entryKeys[71] = 13566408;
        instances[6752].entryKeys[72] = 13566405;
        instances[6752].entryKeys[73] = 13566564;
        instances[6752].entryKeys[74] = 13566443;
        instances[6752].entryKeys[75] = 13566464;
        instances[6752].entryKeys[76] = 13566442;
        instances[6752].entryKeys[77] = 13566426;
        instances[6752].entryKeys[78] = 13566502;
        instances[6752].entryKeys[79] = 13566406;
        instances[6752].entryKeys[80] = 13566453;
        instances[6752].entryKeys[81] = 13566566;
        instances[6752].entryKeys[82] = 13566525;
        instances[6753].entryKeys[0] = 13566416;
        instances[6753].entryKeys[1] = 13566532;
        instances[6753].entryKeys[2] = 13566506;
        instances[6753].entryKeys[3] = 13566534;
        instances[6753].entryKeys[4] = 13566418;
        instances[6753].entryKeys[5] = 13566477;
        instances[6753].entryKeys[6] = 13566501;
        instances[6753].entryKeys[7] = 13566481;
        instances[6753].entryKeys[8] = 13566508;
        instances[6753].entryKeys[9] = 13566421;
        instances[6753].entryKeys[10] = 13566518;
        instances[6753].entryKeys[11] = 13566487;
        instances[6753].entryKeys[12] = 13566522;
        instances[6753].entryKeys[13] = 13566480;
        instances[6753].entryKeys[14] = 13566420;
        instances[6753].entryKeys[15] = 13566554;
        instances[6753].entryKeys[16] = 13566483;
        instances[6753].entryKeys[17] = 13566545;
        instances[6753].entryKeys[18] = 13566447;
        instances[6753].entryKeys[19] = 13566491;
        instances[6753].entryKeys[20] = 13566497;
        instances[6753].entryKeys[21] = 13566419;
        instances[6753].entryKeys[22] = 13566505;
        instances[6753].entryKeys[23] = 13566485;
        instances[6753].entryKeys[24] = 13566543;
        instances[6753].entryKeys[25] = 13566384;
        instances[6753].entryKeys[26] = 13566473;
        instances[6753].entryKeys[27] = 13566388;
        instances[6753].entryKeys[28] = 13566539;
        instances[6753].entryKeys[29] = 13566397;
        instances[6753].entryKeys[30] = 13566410;
        instances[6753].entryKeys[31] = 13566546;
        instances[6753].entryKeys[32] = 13566531;
        instances[6753].entryKeys[33] = 13566439;
        instances[6753].entryKeys[34] = 13566391;
        instances[6753].entryKeys[35] = 13566524;
        instances[6753].entryKeys[36] = 13566454;
        instances[6753].entryKeys[37] = 13566500;
        instances[6753].entryKeys[38] = 13566435;
        instances[6753].entryKeys[39] = 13566536;
        instances[6753].entryKeys[40] = 13566449;
        instances[6753].entryKeys[41] = 13566565;
        instances[6753].entryKeys[42] = 13566440;
        instances[6753].entryKeys[43] = 13566577;
        instances[6753].entryKeys[44] = 13566475;
        instances[6753].entryKeys[45] = 13566515;
        instances[6753].entryKeys[46] = 13566528;
        instances[6753].entryKeys[47] = 13566560;
        instances[6753].entryKeys[48] = 13566425;
        instances[6753].entryKeys[49] = 13566490;
        instances[6753].entryKeys[50] = 13566455;
        instances[6753].entryKeys[51] = 13566396;
        instances[6753].entryKeys[52] = 13566540;
        instances[6753].entryKeys[53] = 13566465;
        instances[6753].entryKeys[54] = 13566579;
        instances[6753].entryKeys[55] = 13566578;
        instances[6753].entryKeys[56] = 13566484;
        instances[6753].entryKeys[57] = 13566392;
        instances[6753].entryKeys[58] = 13566492;
        instances[6753].entryKeys[59] = 13566386;
        instances[6753].entryKeys[60] = 13566507;
        instances[6753].entryKeys[61] = 13566400;
        instances[6753].entryKeys[62] = 13566403;
        instances[6753].entryKeys[63] = 13566493;
        instances[6753].entryKeys[64] = 13566471;
        instances[6753].entryKeys[65] = 13566459;
        instances[6753].entryKeys[66] = 13566551;
        instances[6753].entryKeys[67] = 13566527;
        instances[6753].entryKeys[68] = 13566467;
        instances[6753].entryKeys[69] = 13566482;
        instances[6753].entryKeys[70] = 13566535;
        instances[6753].entryKeys[71] = 13566408;
        instances[6753].entryKeys[72] = 13566405;
        instances[6753].entryKeys[73] = 13566564;
        instances[6753].entryKeys[74] = 13566443;
        instances[6753].entryKeys[75] = 13566464;
        instances[6753].entryKeys[76] = 13566442;
        instances[6753].entryKeys[77] = 13566426;
        instances[6753].entryKeys[78] = 13566502;
        instances[6753].entryKeys[79] = 13566406;
        instances[6753].entryKeys[80] = 13566453;
        instances[6753].entryKeys[81] = 13566566;
        instances[6753].entryKeys[82] = 13566525;
        instances[6754].entryKeys[0] = 13566416;
        instances[6754].entryKeys[1] = 13566532;
        instances[6754].entryKeys[2] = 13566506;
        instances[6754].entryKeys[3] = 13566534;
        instances[6754].entryKeys[4] = 13566418;
        instances[6754].entryKeys[5] = 13566477;
        instances[6754].entryKeys[6] = 13566501;
        instances[6754].entryKeys[7] = 13566481;
        instances[6754].entryKeys[8] = 13566508;
        instances[6754].entryKeys[9] = 13566421;
        instances[6754].entryKeys[10] = 13566518;
        instances[6754].entryKeys[11] = 13566487;
        instances[6754].entryKeys[12] = 13566522;
        instances[6754].entryKeys[13] = 13566480;
        instances[6754].entryKeys[14] = 13566420;
        instances[6754].entryKeys[15] = 13566554;
        instances[6754].entryKeys[16] = 13566483;
        instances[6754].entryKeys[17] = 13566545;
        instances[6754].entryKeys[18] = 13566447;
        instances[6754].entryKeys[19] = 13566491;
        instances[6754].entryKeys[20] = 13566497;
        instances[6754].entryKeys[21] = 13566419;
        instances[6754].entryKeys[22] = 13566505;
        instances[6754].entryKeys[23] = 13566485;
        instances[6754].entryKeys[24] = 13566543;
        instances[6754].entryKeys[25] = 13566384;
        instances[6754].entryKeys[26] = 13566473;
        instances[6754].entryKeys[27] = 13566388;
        instances[6754].entryKeys[28] = 13566539;
        instances[6754].entryKeys[29] = 13566397;
        instances[6754].entryKeys[30] = 13566410;
        instances[6754].entryKeys[31] = 13566546;
        instances[6754].entryKeys[32] = 13566531;
        instances[6754].entryKeys[33] = 13566439;
        instances[6754].entryKeys[34] = 13566391;
        instances[6754].entryKeys[35] = 13566524;
        instances[6754].entryKeys[36] = 13566454;
        instances[6754].entryKeys[37] = 13566500;
        instances[6754].entryKeys[38] = 13566435;
        instances[6754].entryKeys[39] = 13566536;
        instances[6754].entryKeys[40] = 13566449;
        instances[6754].entryKeys[41] = 13566565;
        instances[6754].entryKeys[42] = 13566440;
        instances[6754].entryKeys[43] = 13566577;
        instances[6754].entryKeys[44] = 13566475;
        instances[6754].entryKeys[45] = 13566515;
        instances[6754].entryKeys[46] = 13566528;
        instances[6754].entryKeys[47] = 13566560;
        instances[6754].entryKeys[48] = 13566425;
        instances[6754].entryKeys[49] = 13566490;
        instances[6754].entryKeys[50] = 13566455;
        instances[6754].entryKeys[51] = 13566396;
        instances[6754].entryKeys[52] = 13566540;
        instances[6754].entryKeys[53] = 13566465;
        instances[6754].entryKeys[54] = 13566579;
        instances[6754].entryKeys[55] = 13566578;
        instances[6754].entryKeys[56] = 13566484;
        instances[6754].entryKeys[57] = 13566392;
        instances[6754].entryKeys[58] = 13566492;
        instances[6754].entryKeys[59] = 13566386;
        instances[6754].entryKeys[60] = 13566507;
        instances[6754].entryKeys[61] = 13566400;
        instances[6754].entryKeys[62] = 13566403;
        instances[6754].entryKeys[63] = 13566493;
        instances[6754].entryKeys[64] = 13566471;
        instances[6754].entryKeys[65] = 13566459;
        instances[6754].entryKeys[66] = 13566551;
        instances[6754].entryKeys[67] = 13566527;
        instances[6754].entryKeys[68] = 13566467;
        instances[6754].entryKeys[69] = 13566482;
        instances[6754].entryKeys[70] = 13566535;
        instances[6754].entryKeys[71] = 13566408;
        instances[6754].entryKeys[72] = 13566405;
        instances[6754].entryKeys[73] = 13566564;
        instances[6754].entryKeys[74] = 13566443;
        instances[6754].entryKeys[75] = 13566464;
        instances[6754].entryKeys[76] = 13566442;
        instances[6754].entryKeys[77] = 13566426;
        instances[6754].entryKeys[78] = 13566502;
        instances[6754].entryKeys[79] = 13566406;
        instances[6754].entryKeys[80] = 13566453;
        instances[6754].entryKeys[81] = 13566566;
        instances[6754].entryKeys[82] = 13566525;
        instances[6755].entryKeys[0] = 13566416;
        instances[6755].entryKeys[1] = 13566532;
        instances[6755].entryKeys[2] = 13566506;
        instances[6755].entryKeys[3] = 13566534;
        instances[6755].entryKeys[4] = 13566418;
        instances[6755].entryKeys[5] = 13566477;
        instances[6755].entryKeys[6] = 13566501;
        instances[6755].entryKeys[7] = 13566481;
        instances[6755].entryKeys[8] = 13566508;
        instances[6755].entryKeys[9] = 13566421;
        instances[6755].entryKeys[10] = 13566518;
        instances[6755].entryKeys[11] = 13566487;
        instances[6755].entryKeys[12] = 13566522;
        instances[6755].entryKeys[13] = 13566480;
        instances[6755].entryKeys[14] = 13566420;
        instances[6755].entryKeys[15] = 13566554;
        instances[6755].entryKeys[16] = 13566483;
        instances[6755].entryKeys[17] = 13566545;
        instances[6755].entryKeys[18] = 13566447;
        instances[6755].entryKeys[19] = 13566491;
        instances[6755].entryKeys[20] = 13566497;
        instances[6755].entryKeys[21] = 13566419;
        instances[6755].entryKeys[22] = 13566505;
        instances[6755].entryKeys[23] = 13566485;
        instances[6755].entryKeys[24] = 13566543;
        instances[6755].entryKeys[25] = 13566384;
        instances[6755].entryKeys[26] = 13566473;
        instances[6755].entryKeys[27] = 13566388;
        instances[6755].entryKeys[28] = 13566539;
        instances[6755].entryKeys[29] = 13566397;
        instances[6755].entryKeys[30] = 13566410;
        instances[6755].entryKeys[31] = 13566546;
        instances[6755].entryKeys[32] = 13566531;
        instances[6755].entryKeys[33] = 13566439;
        instances[6755].entryKeys[34] = 13566391;
        instances[6755].entryKeys[35] = 13566524;
        instances[6755].entryKeys[36] = 13566454;
        instances[6755].entryKeys[37] = 13566500;
        instances[6755].entryKeys[38] = 13566435;
        instances[6755].entryKeys[39] = 13566536;
        instances[6755].entryKeys[40] = 13566449;
        instances[6755].entryKeys[41] = 13566565;
        instances[6755].entryKeys[42] = 13566440;
        instances[6755].entryKeys[43] = 13566577;
        instances[6755].entryKeys[44] = 13566475;
        instances[6755].entryKeys[45] = 13566515;
        instances[6755].entryKeys[46] = 13566528;
        instances[6755].entryKeys[47] = 13566560;
        instances[6755].entryKeys[48] = 13566425;
        instances[6755].entryKeys[49] = 13566490;
        instances[6755].entryKeys[50] = 13566455;
        instances[6755].entryKeys[51] = 13566396;
        instances[6755].entryKeys[52] = 13566540;
        instances[6755].entryKeys[53] = 13566465;
        instances[6755].entryKeys[54] = 13566579;
        instances[6755].entryKeys[55] = 13566578;
        instances[6755].entryKeys[56] = 13566484;
        instances[6755].entryKeys[57] = 13566392;
        instances[6755].entryKeys[58] = 13566492;
        instances[6755].entryKeys[59] = 13566386;
        instances[6755].entryKeys[60] = 13566507;
        instances[6755].entryKeys[61] = 13566400;
        instances[6755].entryKeys[62] = 13566403;
        instances[6755].entryKeys[63] = 13566493;
        instances[6755].entryKeys[64] = 13566471;
        instances[6755].entryKeys[65] = 13566459;
        instances[6755].entryKeys[66] = 13566551;
        instances[6755].entryKeys[67] = 13566527;
        instances[6755].entryKeys[68] = 13566467;
        instances[6755].entryKeys[69] = 13566482;
        instances[6755].entryKeys[70] = 13566535;
        instances[6755].entryKeys[71] = 13566408;
        instances[6755].entryKeys[72] = 13566405;
        instances[6755].entryKeys[73] = 13566564;
        instances[6755].entryKeys[74] = 13566443;
        instances[6755].entryKeys[75] = 13566464;
        instances[6755].entryKeys[76] = 13566442;
        instances[6755].entryKeys[77] = 13566426;
        instances[6755].entryKeys[78] = 13566502;
        instances[6755].entryKeys[79] = 13566406;
        instances[6755].entryKeys[80] = 13566453;
        instances[6755].entryKeys[81] = 13566566;
        instances[6755].entryKeys[82] = 13566525;
        instances[6756].entryKeys[0] = 13566416;
        instances[6756].entryKeys[1] = 13566532;
        instances[6756].entryKeys[2] = 13566506;
        instances[6756].entryKeys[3] = 13566534;
        instances[6756].entryKeys[4] = 13566418;
        instances[6756].entryKeys[5] = 13566477;
        instances[6756].entryKeys[6] = 13566501;
        instances[6756].entryKeys[7] = 13566481;
        instances[6756].entryKeys[8] = 13566508;
        instances[6756].entryKeys[9] = 13566421;
        instances[6756].entryKeys[10] = 13566518;
        instances[6756].entryKeys[11] = 13566487;
        instances[6756].entryKeys[12] = 13566522;
        instances[6756].entryKeys[13] = 13566480;
        instances[6756].entryKeys[14] = 13566420;
        instances[6756].entryKeys[15] = 13566554;
        instances[6756].entryKeys[16] = 13566483;
        instances[6756].entryKeys[17] = 13566545;
        instances[6756].entryKeys[18] = 13566447;
        instances[6756].entryKeys[19] = 13566491;
        instances[6756].entryKeys[20] = 13566497;
        instances[6756].entryKeys[21] = 13566419;
        instances[6756].entryKeys[22] = 13566505;
        instances[6756].entryKeys[23] = 13566485;
        instances[6756].entryKeys[24] = 13566543;
        instances[6756].entryKeys[25] = 13566384;
        instances[6756].entryKeys[26] = 13566473;
        instances[6756].entryKeys[27] = 13566388;
        instances[6756].entryKeys[28] = 13566539;
        instances[6756].entryKeys[29] = 13566397;
        instances[6756].entryKeys[30] = 13566410;
        instances[6756].entryKeys[31] = 13566546;
        instances[6756].entryKeys[32] = 13566531;
        instances[6756].entryKeys[33] = 13566439;
        instances[6756].entryKeys[34] = 13566391;
        instances[6756].entryKeys[35] = 13566524;
        instances[6756].entryKeys[36] = 13566454;
        instances[6756].entryKeys[37] = 13566500;
        instances[6756].entryKeys[38] = 13566435;
        instances[6756].entryKeys[39] = 13566536;
        instances[6756].entryKeys[40] = 13566449;
        instances[6756].entryKeys[41] = 13566565;
        instances[6756].entryKeys[42] = 13566440;
        instances[6756].entryKeys[43] = 13566577;
        instances[6756].entryKeys[44] = 13566475;
        instances[6756].entryKeys[45] = 13566515;
        instances[6756].entryKeys[46] = 13566528;
        instances[6756].entryKeys[47] = 13566560;
        instances[6756].entryKeys[48] = 13566425;
        instances[6756].entryKeys[49] = 13566490;
        instances[6756].entryKeys[50] = 13566455;
        instances[6756].entryKeys[51] = 13566396;
        instances[6756].entryKeys[52] = 13566540;
        instances[6756].entryKeys[53] = 13566465;
        instances[6756].entryKeys[54] = 13566579;
        instances[6756].entryKeys[55] = 13566578;
        instances[6756].entryKeys[56] = 13566484;
        instances[6756].entryKeys[57] = 13566392;
        instances[6756].entryKeys[58] = 13566492;
        instances[6756].entryKeys[59] = 13566386;
        instances[6756].entryKeys[60] = 13566507;
        instances[6756].entryKeys[61] = 13566400;
        instances[6756].entryKeys[62] = 13566403;
        instances[6756].entryKeys[63] = 13566493;
        instances[6756].entryKeys[64] = 13566471;
        instances[6756].entryKeys[65] = 13566459;
        instances[6756].entryKeys[66] = 13566551;
        instances[6756].entryKeys[67] = 13566527;
        instances[6756].entryKeys[68] = 13566467;
        instances[6756].entryKeys[69] = 13566482;
        instances[6756].entryKeys[70] = 13566535;
        instances[6756].entryKeys[71] = 13566408;
        instances[6756].entryKeys[72] = 13566405;
        instances[6756].entryKeys[73] = 13566564;
        instances[6756].entryKeys[74] = 13566443;
        instances[6756].entryKeys[75] = 13566464;
        instances[6756].entryKeys[76] = 13566442;
        instances[6756].entryKeys[77] = 13566426;
        instances[6756].entryKeys[78] = 13566502;
        instances[6756].entryKeys[79] = 13566406;
        instances[6756].entryKeys[80] = 13566453;
        instances[6756].entryKeys[81] = 13566566;
        instances[6756].entryKeys[82] = 13566525;
        instances[6757].entryKeys[0] = 13566416;
        instances[6757].entryKeys[1] = 13566532;
        instances[6757].entryKeys[2] = 13566506;
        instances[6757].entryKeys[3] = 13566534;
        instances[6757].entryKeys[4] = 13566418;
        instances[6757].entryKeys[5] = 13566477;
        instances[6757].entryKeys[6] = 13566501;
        instances[6757].entryKeys[7] = 13566481;
        instances[6757].entryKeys[8] = 13566508;
        instances[6757].entryKeys[9] = 13566421;
        instances[6757].entryKeys[10] = 13566518;
        instances[6757].entryKeys[11] = 13566487;
        instances[6757].entryKeys[12] = 13566522;
        instances[6757].entryKeys[13] = 13566480;
        instances[6757].entryKeys[14] = 13566420;
        instances[6757].entryKeys[15] = 13566554;
        instances[6757].entryKeys[16] = 13566483;
        instances[6757].entryKeys[17] = 13566545;
        instances[6757].entryKeys[18] = 13566447;
        instances[6757].entryKeys[19] = 13566491;
        instances[6757].entryKeys[20] = 13566497;
        instances[6757].entryKeys[21] = 13566419;
        instances[6757].entryKeys[22] = 13566505;
        instances[6757].entryKeys[23] = 13566485;
        instances[6757].entryKeys[24] = 13566543;
        instances[6757].entryKeys[25] = 13566384;
        instances[6757].entryKeys[26] = 13566473;
        instances[6757].entryKeys[27] = 13566388;
        instances[6757].entryKeys[28] = 13566539;
        instances[6757].entryKeys[29] = 13566397;
        instances[6757].entryKeys[30] = 13566410;
        instances[6757].entryKeys[31] = 13566546;
        instances[6757].entryKeys[32] = 13566531;
        instances[6757].entryKeys[33] = 13566439;
        instances[6757].entryKeys[34] = 13566391;
        instances[6757].entryKeys[35] = 13566524;
        instances[6757].entryKeys[36] = 13566454;
        instances[6757].entryKeys[37] = 13566500;
        instances[6757].entryKeys[38] = 13566435;
        instances[6757].entryKeys[39] = 13566536;
        instances[6757].entryKeys[40] = 13566449;
        instances[6757].entryKeys[41] = 13566565;
        instances[6757].entryKeys[42] = 13566440;
        instances[6757].entryKeys[43] = 13566577;
        instances[6757].entryKeys[44] = 13566475;
        instances[6757].entryKeys[45] = 13566515;
        instances[6757].entryKeys[46] = 13566528;
        instances[6757].entryKeys[47] = 13566560;
        instances[6757].entryKeys[48] = 13566425;
        instances[6757].entryKeys[49] = 13566490;
        instances[6757].entryKeys[50] = 13566455;
        instances[6757].entryKeys[51] = 13566396;
        instances[6757].entryKeys[52] = 13566540;
        instances[6757].entryKeys[53] = 13566465;
        instances[6757].entryKeys[54] = 13566579;
        instances[6757].entryKeys[55] = 13566578;
        instances[6757].entryKeys[56] = 13566484;
        instances[6757].entryKeys[57] = 13566392;
        instances[6757].entryKeys[58] = 13566492;
        instances[6757].entryKeys[59] = 13566386;
        instances[6757].entryKeys[60] = 13566507;
        instances[6757].entryKeys[61] = 13566400;
        instances[6757].entryKeys[62] = 13566403;
        instances[6757].entryKeys[63] = 13566493;
        instances[6757].entryKeys[64] = 13566471;
        instances[6757].entryKeys[65] = 13566459;
        instances[6757].entryKeys[66] = 13566551;
        instances[6757].entryKeys[67] = 13566527;
        instances[6757].entryKeys[68] = 13566467;
        instances[6757].entryKeys[69] = 13566482;
        instances[6757].entryKeys[70] = 13566535;
        instances[6757].entryKeys[71] = 13566408;
        instances[6757].entryKeys[72] = 13566405;
        instances[6757].entryKeys[73] = 13566564;
        instances[6757].entryKeys[74] = 13566443;
        instances[6757].entryKeys[75] = 13566464;
        instances[6757].entryKeys[76] = 13566442;
        instances[6757].entryKeys[77] = 13566426;
        instances[6757].entryKeys[78] = 13566502;
        instances[6757].entryKeys[79] = 13566406;
        instances[6757].entryKeys[80] = 13566453;
        instances[6757].entryKeys[81] = 13566566;
        instances[6757].entryKeys[82] = 13566525;
        // Record 64 gets keys in slots 0 to 17 and record 67 in slots 0 to 30.
        instances[64].entryKeys[0] = 198574315;
        instances[64].entryKeys[1] = 198574262;
        instances[64].entryKeys[2] = 198574313;
        instances[64].entryKeys[3] = 198574484;
        instances[64].entryKeys[4] = 198574550;
        instances[64].entryKeys[5] = 198574510;
        instances[64].entryKeys[6] = 198574523;
        instances[64].entryKeys[7] = 198574388;
        instances[64].entryKeys[8] = 198574352;
        instances[64].entryKeys[9] = 198574339;
        instances[64].entryKeys[10] = 198574116;
        instances[64].entryKeys[11] = 198574340;
        instances[64].entryKeys[12] = 198574097;
        instances[64].entryKeys[13] = 198574185;
        instances[64].entryKeys[14] = 198574516;
        instances[64].entryKeys[15] = 198574164;
        instances[64].entryKeys[16] = 198574507;
        instances[64].entryKeys[17] = 198574328;
        instances[67].entryKeys[0] = 198574534;
        instances[67].entryKeys[1] = 198574292;
        instances[67].entryKeys[2] = 198574206;
        instances[67].entryKeys[3] = 198574535;
        instances[67].entryKeys[4] = 198574464;
        instances[67].entryKeys[5] = 198574174;
        instances[67].entryKeys[6] = 198574172;
        instances[67].entryKeys[7] = 198574384;
        instances[67].entryKeys[8] = 198574107;
        instances[67].entryKeys[9] = 198574528;
        instances[67].entryKeys[10] = 198574541;
        instances[67].entryKeys[11] = 198574467;
        instances[67].entryKeys[12] = 198574296;
        instances[67].entryKeys[13] = 198574533;
        instances[67].entryKeys[14] = 198574390;
        instances[67].entryKeys[15] = 198574442;
        instances[67].entryKeys[16] = 198574429;
        instances[67].entryKeys[17] = 198574187;
        instances[67].entryKeys[18] = 198574425;
        instances[67].entryKeys[19] = 198574466;
        instances[67].entryKeys[20] = 198574415;
        instances[67].entryKeys[21] = 198574345;
        instances[67].entryKeys[22] = 198574189;
        instances[67].entryKeys[23] = 198574458;
        instances[67].entryKeys[24] = 198574177;
        instances[67].entryKeys[25] = 198574367;
        instances[67].entryKeys[26] = 198574414;
        instances[67].entryKeys[27] = 198574208;
        instances[67].entryKeys[28] = 198574412;
        instances[67].entryKeys[29] = 198574165;
        instances[67].entryKeys[30] = 198574195;
        // Slots 0 to 8 of record 1342 are written unconditionally, so its array must hold at least
        // 9 entries.
        instances[1342].entryKeys[0] = 42598409;
        instances[1342].entryKeys[1] = 42598410;
        instances[1342].entryKeys[2] = 42598411;
        instances[1342].entryKeys[3] = 42598412;
        instances[1342].entryKeys[4] = 42598413;
        instances[1342].entryKeys[5] = 42598414;
        instances[1342].entryKeys[6] = 42598415;
        instances[1342].entryKeys[7] = 42598416;
        instances[1342].entryKeys[8] = 42598417;
        // Slots 9 to 15 are written only when the array holds more than 9 entries; with exactly 9
        // the method ends after slot 8.
        if (instances[1342].entryKeys.length > 9) {
            instances[1342].entryKeys[9] = 42598495;
            instances[1342].entryKeys[10] = 42598536;
            instances[1342].entryKeys[11] = 42598515;
            instances[1342].entryKeys[12] = 42598530;
            instances[1342].entryKeys[13] = 42598493;
            instances[1342].entryKeys[14] = 42598534;
            instances[1342].entryKeys[15] = 42598507;
        }
    }

    /**
     * Parses one record of the main archive table. Under opcode 1 it reads all keys first as full
     * 4-byte ints, then all lengths as unsigned bytes, so lengths here range from 0 to 255. Opcode
     * 12 reads one int and discards it. The end-of-record defaults are the same as in
     * readPackedEntries.
     */
    private void readSimpleEntries(Buffer buf) {
        int op;

        // Same stopping rule as the other readers: a 0 opcode ends the record and leaves the
        // buffer at the start of the next one.
        while ((op = buf.readUnsignedByte()) != 0) {
            if (op == 1) {
                entryCount = buf.readUnsignedShort();
                entryKeys = new int[entryCount];
                extraIds = new int[entryCount];
                frameLengths = new int[entryCount];

                for (int i = 0; i < entryCount; i++) {
                    // Keys are whole ints here, so no shifting is needed. The whole key block must
                    // be read before the length block begins.
                    entryKeys[i] = buf.readInt();
                    extraIds[i] = -1;
                }

                for (int i = 0; i < entryCount; i++) {
                    // A length byte of 0 leaves the value for frameLength to resolve later through
                    // BitUtil.
                    frameLengths[i] = buf.readUnsignedByte();
                }
            } else if (op == 2) {
                groupId = buf.readUnsignedShort();
            } else if (op == 3) {
                labelMask = new int[buf.readUnsignedByte() + 1];

                for (int i = 0; i < labelMask.length - 1; i++) {
                    labelMask[i] = buf.readUnsignedByte();
                }

                labelMask[labelMask.length - 1] = 9999999;
            } else if (op == 4) {
                looping = true;
            } else if (op == 5) {
                width = buf.readUnsignedByte();
            } else if (op == 6) {
                slotFiveOverride = buf.readUnsignedShort();
            } else if (op == 7) {
                slotThreeOverride = buf.readUnsignedShort();
            } else if (op == 8) {
                rankLimit = buf.readUnsignedByte();
            } else if (op == 9) {
                typeCode = buf.readUnsignedByte();
            } else if (op == 10) {
                category = buf.readUnsignedByte();
            } else if (op == 11) {
                priority = buf.readUnsignedByte();
            } else if (op == 12) {
                // The int is read only so the next opcode is taken from the right position; its
                // value is not kept.
                buf.readInt();
            } else {
                System.out.println(new StringBuilder("").append(op).toString());
            }
        }

        // When no opcode 1 supplied entries, the same single placeholder entry with -1 everywhere
        // is created.
        if (entryCount == 0) {
            entryCount = 1;
            entryKeys = new int[1];
            entryKeys[0] = -1;
            extraIds = new int[1];
            extraIds[0] = -1;
            frameLengths = new int[1];
            frameLengths[0] = -1;
        }

        // These defaults apply only while the value is still -1. On an object reused by a repeat
        // loadAll call, the earlier resolved value stays unless opcode 9 or 10 replaces it.
        if (typeCode == -1) {
            if (labelMask != null) {
                typeCode = 2;
            } else {
                typeCode = 0;
            }
        }

        if (category == -1) {
            if (labelMask != null) {
                category = 2;
            } else {
                category = 0;
            }

        }
    }

    /**
     * Parses one record of the first cache file. Its byte layout, including the two-block opcode 1
     * and the discarded int of opcode 12, matches readSimpleEntries, so both consume the same
     * bytes for the same record.
     */
    private void readLegacyEntries(Buffer buf) {
        int op;

        while ((op = buf.readUnsignedByte()) != 0) {
            if (op == 1) {
                entryCount = buf.readUnsignedShort();
                entryKeys = new int[entryCount];
                extraIds = new int[entryCount];
                frameLengths = new int[entryCount];

                for (int i = 0; i < entryCount; i++) {
                    entryKeys[i] = buf.readInt();
                    extraIds[i] = -1;
                }

                for (int i = 0; i < entryCount; i++) {
                    frameLengths[i] = buf.readUnsignedByte();
                }
            } else if (op == 2) {
                groupId = buf.readUnsignedShort();
            } else if (op == 3) {
                labelMask = new int[buf.readUnsignedByte() + 1];

                for (int i = 0; i < labelMask.length - 1; i++) {
                    labelMask[i] = buf.readUnsignedByte();
                }

                labelMask[labelMask.length - 1] = 9999999;
            } else if (op == 4) {
                looping = true;
            } else if (op == 5) {
                width = buf.readUnsignedByte();
            } else if (op == 6) {
                slotFiveOverride = buf.readUnsignedShort();
            } else if (op == 7) {
                slotThreeOverride = buf.readUnsignedShort();
            } else if (op == 8) {
                rankLimit = buf.readUnsignedByte();
            } else if (op == 9) {
                typeCode = buf.readUnsignedByte();
            } else if (op == 10) {
                category = buf.readUnsignedByte();
            } else if (op == 11) {
                priority = buf.readUnsignedByte();
            } else if (op == 12) {
                buf.readInt();
            } else {
                System.out.println(new StringBuilder("").append(op).toString());
            }
        }

        // After the loop the record always has at least one entry and resolved values for typeCode
        // and category, as with the other readers.
        if (entryCount == 0) {
            entryCount = 1;
            entryKeys = new int[1];
            entryKeys[0] = -1;
            extraIds = new int[1];
            extraIds[0] = -1;
            frameLengths = new int[1];
            frameLengths[0] = -1;
        }

        if (typeCode == -1) {
            if (labelMask != null) {
                typeCode = 2;
            } else {
                typeCode = 0;
            }
        }

        if (category == -1) {
            if (labelMask != null) {
                category = 2;
            } else {
                category = 0;
            }

        }
    }

    /**
     * Parses one record of the overlay archive used in SECONDARY mode. Opcode 1 stores three
     * separate blocks of unsigned shorts: all lengths, then all low key halves, then all high key
     * halves. The rest of the opcode handling, including the discarded int of opcode 12, matches
     * readSimpleEntries.
     */
    private void readSplitEntries(Buffer buf) {
        int op;

        // The opcode numbers here are the same as in the main table, so only the opcode 1 layout
        // decides which reader a buffer needs.
        while ((op = buf.readUnsignedByte()) != 0) {
            if (op == 1) {
                entryCount = buf.readUnsignedShort();
                entryKeys = new int[entryCount];
                extraIds = new int[entryCount];
                frameLengths = new int[entryCount];

                for (int i = 0; i < entryCount; i++) {
                    // Lengths come first in this layout and are shorts, so they range from 0 to
                    // 65535.
                    frameLengths[i] = buf.readUnsignedShort();
                    extraIds[i] = -1;
                }

                for (int i = 0; i < entryCount; i++) {
                    // Low halves are stored as they are until the next block supplies the high
                    // halves.
                    entryKeys[i] = buf.readUnsignedShort();
                }

                // the high halves of the keys follow in a separate block
                for (int i = 0; i < entryCount; i++) {
                    // Example: low 5 from the second block and high 2 from the third give 2 *
                    // 65536 + 5 = 131077. A high half of 32768 or more makes the key negative.
                    entryKeys[i] = (buf.readUnsignedShort() << 16) + entryKeys[i];
                }
            } else if (op == 2) {
                groupId = buf.readUnsignedShort();
            } else if (op == 3) {
                labelMask = new int[buf.readUnsignedByte() + 1];

                for (int i = 0; i < labelMask.length - 1; i++) {
                    labelMask[i] = buf.readUnsignedByte();
                }

                labelMask[labelMask.length - 1] = 9999999;
            } else if (op == 4) {
                looping = true;
            } else if (op == 5) {
                width = buf.readUnsignedByte();
            } else if (op == 6) {
                slotFiveOverride = buf.readUnsignedShort();
            } else if (op == 7) {
                slotThreeOverride = buf.readUnsignedShort();
            } else if (op == 8) {
                rankLimit = buf.readUnsignedByte();
            } else if (op == 9) {
                typeCode = buf.readUnsignedByte();
            } else if (op == 10) {
                category = buf.readUnsignedByte();
            } else if (op == 11) {
                priority = buf.readUnsignedByte();
            } else if (op == 12) {
                buf.readInt();
            } else {
                System.out.println(new StringBuilder("").append(op).toString());
            }
        }

        // Records without opcode 1 still end with one placeholder entry, so frameLength and
        // getKeySet have an entry to read.
        if (entryCount == 0) {
            entryCount = 1;
            entryKeys = new int[1];
            entryKeys[0] = -1;
            extraIds = new int[1];
            extraIds[0] = -1;
            frameLengths = new int[1];
            frameLengths[0] = -1;
        }

        if (typeCode == -1) {
            if (labelMask != null) {
                typeCode = 2;
            } else {
                typeCode = 0;
            }
        }

        if (category == -1) {
            if (labelMask != null) {
                category = 2;
            } else {
                category = 0;
            }

        }
    }

    /**
     * Decides whether an overlay record is parsed and dropped instead of merged. It returns true
     * only in SECONDARY mode and only for the listed ids; in any other mode every id gives false.
     * loadAll calls it only inside its own SECONDARY branch, so the mode test here repeats that
     * condition.
     */
    private static boolean isExcludedId(int id) {
        if (Game.getInstance().getMode() == GameAction.SECONDARY) {
            switch (id) {
                case 6319:
                case 6320:
                case 6321:
                case 6354:
                case 6355:
                case 6951:
                case 6983:
                case 7270:
                case 5713:
                case 5748:
                case 5752:
                case 2716:
                case 21:
                case 27:
                case 2033:
                case 2034:
                case 2036:
                case 2920:
                case 2921:
                case 3706:
                case 3608:
                case 3606:
                case 2414:
                case 849:
                case 850:
                case 851:
                case 852:
                case 853:
                case 445:
                    return true;
            }
        }
        return false;
    }

    /**
     * Collects the distinct upper 16 bits of the keys, looping over frameLengths.length rather
     * than entryKeys.length, so the two arrays must be at least as long as each other in that
     * direction. The shift is arithmetic: the placeholder key -1 gives -1 and negative keys give
     * negative values. Example: keys 131077 and 131080 both give 2, so the set is {2}.
     */
    public Set<Integer> getKeySet() {
        final Set<Integer> set = new HashSet<Integer>();
        for (int i = 0; i < frameLengths.length; i++) {
            set.add(entryKeys[i] >> 16);
        }
        return set;
    }

    /**
     * Number of overlay records; in this class only the SECONDARY branch of loadAll sets it, from
     * the overlay's leading short, and its default is 0.
     */
    public static int recordCount;
}
