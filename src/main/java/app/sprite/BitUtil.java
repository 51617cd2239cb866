/*
 * Decodes groups of per-frame transform data from byte arrays in several layouts and keeps the
 * results in a static table keyed by (group << 16) + file id. loadFrames picks a layout, and each
 * loader then reads a ModelHeader whose flags array classifies each slot. Each model gets a slot
 * count, then per slot a mask byte whose low three bits say which of three values follow. Entries
 * are staged in shared 500-long scratch arrays and then copied into arrays sized to the entry
 * count. getFrame and findFrame read the table and ask the resource loader for a group whose entry
 * is missing.
 */
package app.sprite;

import app.core.MessageStrings;
import app.core.Game;
import app.codec.blocks.CollisionMap;
import app.stream.Buffer;
import app.action.GameAction;

import java.util.Hashtable;

public final class BitUtil {

    /**
     * Key is (group << 16) + file id, so for example group 3, file 5 is 0x30005. loadFramesOld,
     * loadFramesAlt, loadFramesPlain and loadFramesPacked write it, and getFrame and findFrame
     * read it.
     */
    public static Hashtable<Integer,BitUtil> frames = new Hashtable<Integer,BitUtil>();
    /**
     * Indexed by group id. loadFrames checks a group against this array first, and only for ids
     * below 2000, sending flagged groups to loadFramesOld.
     */
    public static final boolean[] loadFormatA = new boolean[2000];
    /**
     * Checked second by loadFrames, only for ids below 2000, sending flagged groups to
     * loadFramesAlt.
     */
    public static final boolean[] loadFormatB = new boolean[2000];

    /**
     * Filled only by loadFramesTable, indexed by the id read from its table section.
     */
    public static BitUtil[] allFrames = new BitUtil[50000];

    /**
     * Equals the length of each of the four arrays below.
     */
    public int transformCount;
    /**
     * Slot numbers into header.flags in ascending order, since an inserted slot always lies
     * between the previous entry and the current one.
     */
    public int[] transformIndices;
    /**
     * transformX, transformY and transformZ run parallel to transformIndices and hold the first,
     * second and third value of each entry.
     */
    public int[] transformX;
    public int[] transformY;
    public int[] transformZ;
    /**
     * Set only by loadFramesTable, from one byte per model in the sizes section.
     */
    public int length;
    /**
     * Shared by every model of a group, except in loadFramesAlt, which reads a header for each
     * model.
     */
    public ModelHeader header;

    // Returns the model, or requests its group (high 16 bits of the id) and returns null when it is not loaded yet.
    public static BitUtil getFrame(final int id){
        // The group is the high 16 bits, so id 0x30005 gives group 3. The lookup itself uses the
        // full id.
        final int f = id >> 16;
        BitUtil b = frames.get(id);
        if(b == null)
            Game.getInstance().resourceLoader.request(1, f);
        return b;
    }

    /**
     * Section order is table, flags, values, sizes, then header. The table section takes
     * tableLength + 2 bytes. With lengths 10, 20, 30 and 5, flags start at 12, values at 32, sizes
     * at 62 and the header at 67.
     */
    public static void loadFramesTable(final byte[] array, int n) {
        if (array != null && array.length > 0 && n > 0){
            // The last 8 bytes hold the lengths of the data sections.
            Buffer trailer = new Buffer(array);
            trailer.position = array.length - 8;
            int tableLength = trailer.readUnsignedShort();
            int flagsLength = trailer.readUnsignedShort();
            int valuesLength = trailer.readUnsignedShort();
            int sizesLength = trailer.readUnsignedShort();
            int cursor = 0;
            Buffer tableData = new Buffer(array);
            tableData.position = cursor;
            cursor += tableLength + 2;
            Buffer flagData = new Buffer(array);
            flagData.position = cursor;
            cursor += flagsLength;
            Buffer valueData = new Buffer(array);
            valueData.position = cursor;
            cursor += valuesLength;
            Buffer sizeData = new Buffer(array);
            sizeData.position = cursor;
            cursor += sizesLength;
            Buffer headerData = new Buffer(array);
            headerData.position = cursor;

            ModelHeader modelHeader = new ModelHeader(headerData, true);

            // Model count, read from the start of the table section. The other three sections are
            // read in step with it.
            int i = tableData.readUnsignedShort();
            int id = 0;

            int[] indices = new int[500];
            int[] valuesA = new int[500];
            int[] valuesB = new int[500];
            int[] valuesC = new int[500];

            int start = 0;
            for (int modelIndex = start; modelIndex < i; modelIndex++) {
                int id1 = tableData.readUnsignedShort();
                // Stored only in allFrames, under the id from the table. n is only tested for
                // being positive.
                BitUtil importedModel = allFrames[id1] = new BitUtil();
                importedModel.length = sizeData.readUnsignedByte();
                importedModel.header = modelHeader;
                // Number of slots to read masks for. The slot number is used directly as an index
                // into modelHeader.flags.
                int j = tableData.readUnsignedByte();

                int lastIndex = -1;
                int entries = 0;
                int first = entries;
                cursor = first;
                while (cursor < j) {
                    // A zero mask skips the slot: it produces no entry and reads no values.
                    int mask = flagData.readUnsignedByte();
                    if (mask > 0) {
                        // Before a slot whose flag is nonzero, the nearest earlier slot with flag
                        // 0 that lies after the last entry is added with zero values. With flags
                        // [0,0,5], lastIndex -1 and a mask on slot 2, the scan starts at slot 1
                        // and adds it first, then adds slot 2.
                        if (modelHeader.flags[cursor] != 0) {
                            for (int prev = cursor - 1; prev > lastIndex; prev--) {
                                if (modelHeader.flags[prev] == 0) {
                                    indices[entries] = prev;
                                    valuesA[entries] = 0;
                                    valuesB[entries] = 0;
                                    valuesC[entries] = 0;
                                    entries++;
                                    break;
                                }
                            }
                        }
                        indices[entries] = cursor;
                        int defaultValue = 0;
                        // Values missing from the mask default to 128 on slots whose flag is 3,
                        // and to 0 on all other slots.
                        if (modelHeader.flags[cursor] == 3)
                            defaultValue = 128;
                        // This format and the packed one read values with readSmart, while the
                        // Old, Alt and Plain loaders use readSignedSmart.
                        if ((mask & 0x1) != 0)
                            valuesA[entries] = valueData.readSmart();
                        else
                            valuesA[entries] = defaultValue;
                        if ((mask & 0x2) != 0)
                            valuesB[entries] = valueData.readSmart();
                        else
                            valuesB[entries] = defaultValue;
                        if ((mask & 0x4) != 0)
                            valuesC[entries] = valueData.readSmart();
                        else
                            valuesC[entries] = defaultValue;
                        // Moving lastIndex up stops a later scan from inserting this slot, or any
                        // earlier one, a second time.
                        lastIndex = cursor;
                        entries++;
                    }
                    cursor++;
                }
                // The scratch arrays are reused across models, so only the first entries are
                // copied. Values left over from a longer earlier model are never carried into the
                // result.
                importedModel.transformCount = entries;
                importedModel.transformIndices = new int[entries];
                importedModel.transformX = new int[entries];
                importedModel.transformY = new int[entries];
                importedModel.transformZ = new int[entries];
                // id is still 0 here, so the copy starts at entry 0.
                cursor = id;
                while (cursor < entries) {
                    importedModel.transformIndices[cursor] = indices[cursor];
                    importedModel.transformX[cursor] = valuesA[cursor];
                    importedModel.transformY[cursor] = valuesB[cursor];
                    // The increment sits in the last statement, so the three copies before it use
                    // the same index.
                    importedModel.transformZ[cursor] = valuesC[cursor++];
                }
            }
        }
    }

    // The hex form of the id holds the group in all but the last four digits and the model id in those four.
    public static BitUtil findFrame(int param1) {
        // With 0x2A0007 the hex text is "2a0007": the group is 0x2a = 42 and the file is 0x0007 =
        // 7, giving key (42 << 16) + 7.
        System.out.println(idText(param1));
        try {
            final String str1 = Integer.toHexString(param1);
            // If the hex text has four digits or fewer, this substring is empty or has a negative
            // end. The parse or substring then throws, the catch below reports it, and the method
            // returns null.
            param1 = Integer.parseInt(str1.substring(0, str1.length()-4), 16);
            int modelId = Integer.parseInt(str1.substring(str1.length()-4), 16);
            BitUtil result = frames.get((param1 << 16) + modelId);

            System.out.println(frameText(param1, modelId));
            if(result != null){
                return result;
            }
            // The group is requested only on a miss. The caller still gets null on this call.
            Game.getInstance().resourceLoader.request(1, param1);
        } catch (Exception e) {
            // Any failure, a malformed id included, is printed and ends in a null result.
            e.printStackTrace();
        }
        return null;
    }

    private static String frameText(final int group,final int file){
        // The result is the decoded prefix, the group, the decoded separator and then the file
        // number.
        final StringBuilder builder = new StringBuilder(CollisionMap.xorDecode(""));
        builder.append(group);
        builder.append(MessageStrings.decode(""));
        builder.append(file);
        return builder.toString();
    }

    private static String idText(int id){
        // The result is the decoded prefix followed by the raw id.
        final StringBuilder builder = new StringBuilder(MessageStrings.decode(""));
        builder.append(id);
        return builder.toString();
    }

    public static boolean isNone(int i) {
        // Only -1 counts as none; every other value, negative ones included, returns false.
        if (i == -1)
            return true;
        return false;
    }

    public static void loadFrames(byte data[], int id) {
        try {
            // Format A is checked before B, so a group flagged in both arrays loads as the old
            // layout.
            if (id < loadFormatA.length && loadFormatA[id]) {
                loadFramesOld(data, id);
                return;
            }
            if (id < loadFormatB.length && loadFormatB[id]) {
                loadFramesAlt(data, id);
                return;
            }
            // In SECONDARY mode, group ids up to 1845 use the packed layout, apart from the listed
            // exceptions, which fall through to the checks below.
            if (Game.getInstance().getMode() == GameAction.SECONDARY && id <= 1845 && id != 1124 && id != 1290 && id != 1490 && id != 1475 && id != 1477 && id != 1210) {
                loadFramesPacked(data, id);
                return;
            }
            // Group 182 stores nothing, so getFrame keeps returning null for it and requests it
            // again on each call.
            if(id == 182){
                return;
            }else {
                loadFramesPlain(data, id);
                return;
            }
        } catch (Exception e) {
            // A failure while parsing is only printed. Models put into frames before the failure
            // stay there.
            e.printStackTrace();
            return;
        }
    }

    public static void loadFramesOld(final byte[] array, final int n) {
        // The header comes first in the same stream, followed by the model count. Each model then
        // has an unsigned short id, a slot count byte, and per slot a mask followed directly by
        // that slot's values.
        Buffer buffer = new Buffer(array);
        if (array != null && array.length > 0) {
            ModelHeader modelHeader = new ModelHeader(buffer);
            int modelCount = buffer.readUnsignedShort();
            int[] indices = new int[500];
            int[] valuesA = new int[500];
            int[] valuesB = new int[500];
            int[] valuesC = new int[500];
            int cursor = 0;
            for (int modelIndex = cursor; modelIndex < modelCount; modelIndex++) {
                int modelId = buffer.readUnsignedShort();
                BitUtil model = new BitUtil();
                // The key combines the group passed in with the id read from the stream.
                frames.put((n << 16) + modelId, model);
                model.header = modelHeader;
                int i = buffer.readUnsignedByte();
                int entries = 0;
                int lastIndex = -1;
                int first = entries;
                cursor = first;
                while (cursor < i) {
                    int mask = buffer.readUnsignedByte();
                    if (mask > 0) {
                        // Same insertion rule as in loadFramesTable: the nearest flag-0 slot after
                        // lastIndex is added first with zero values.
                        if (modelHeader.flags[cursor] != 0) {
                            for (int prev = cursor - 1; prev > lastIndex; prev--) {
                                if (modelHeader.flags[prev] == 0) {
                                    indices[entries] = prev;
                                    valuesA[entries] = 0;
                                    valuesB[entries] = 0;
                                    valuesC[entries] = 0;
                                    entries++;
                                    break;
                                }
                            }
                        }
                        indices[entries] = cursor;
                        int defaultValue = 0;
                        // Flag 3 slots default missing values to 128.
                        if (modelHeader.flags[cursor] == 3)
                            defaultValue = 128;
                        if ((mask & 0x1) != 0)
                            valuesA[entries] = buffer.readSignedSmart();
                        else
                            valuesA[entries] = defaultValue;
                        if ((mask & 0x2) != 0)
                            valuesB[entries] = buffer.readSignedSmart();
                        else
                            valuesB[entries] = defaultValue;
                        if ((mask & 0x4) != 0)
                            valuesC[entries] = buffer.readSignedSmart();
                        else
                            valuesC[entries] = defaultValue;
                        lastIndex = cursor;
                        entries++;
                    }
                    cursor++;
                }
                // Only the first entries of the shared scratch arrays belong to this model.
                model.transformCount = entries;
                model.transformIndices = new int[entries];
                model.transformX = new int[entries];
                model.transformY = new int[entries];
                model.transformZ = new int[entries];
                cursor = 0;
                while (cursor < entries) {
                    model.transformIndices[cursor] = indices[cursor];
                    model.transformX[cursor] = valuesA[cursor];
                    model.transformY[cursor] = valuesB[cursor];
                    // The increment happens after all four arrays are written for this index.
                    model.transformZ[cursor] = valuesC[cursor++];
                }
            }
        }
    }

    // Each model carries its own header; models are keyed by their position in the group.
    public static void loadFramesAlt(final byte[] array,int n) {
        Buffer buffer = new Buffer(array);
        if(array == null || array.length <= 0)
            return;

        // Each model here starts with its own header, read straight from the stream, then its slot
        // count and masks.
        int count = buffer.readUnsignedShort();
        int[] indices = new int[500];
        int[] valuesA = new int[500];
        int[] valuesB = new int[500];
        int[] valuesC = new int[500];
        int cursor = 0;
        for(int modelIndex = cursor; modelIndex < count; modelIndex++){
            // The header is read right before the model's slot data, so the stream has to
            // alternate header and model for every model.
            ModelHeader header = new ModelHeader(buffer, true);
            BitUtil model = new BitUtil();
            // The key uses the model's position in the group rather than an id read from the data.
            frames.put((n<<16)+modelIndex,model);
            model.header = header;
            int faces = buffer.readUnsignedByte();
            int entries = 0;
            int lastIndex = -1;
            int first = entries;
            cursor = first;
            while(cursor < faces){
                int mask = buffer.readUnsignedByte();
                if(mask > 0){
                    // Checked against this model's own header flags, with the same insertion rule
                    // as the other loaders.
                    if(header.flags[cursor] != 0){
                        for(int prev = cursor-1;prev>lastIndex;prev--){
                            if(header.flags[prev] == 0){
                                indices[entries] = prev;
                                valuesA[entries] = 0;
                                valuesB[entries] = 0;
                                valuesC[entries] = 0;
                                entries++;
                                break;
                            }
                        }
                    }
                    indices[entries] = cursor;
                    int defaultValue = 0;
                    // Flag 3 slots default missing values to 128.
                    if(header.flags[cursor] == 3)
                        defaultValue = 128;
                    if((mask & 0x1) != 0)
                        valuesA[entries] = buffer.readSignedSmart();
                    else
                        valuesA[entries] = defaultValue;
                    if((mask & 0x2) != 0)
                        valuesB[entries] = buffer.readSignedSmart();
                    else
                        valuesB[entries] = defaultValue;
                    if((mask & 0x4) != 0)
                        valuesC[entries] = buffer.readSignedSmart();
                    else
                        valuesC[entries] = defaultValue;
                    lastIndex = cursor;
                    entries++;
                }
                cursor++;
            }
            // Only the first entries of the scratch arrays are copied into this model.
            model.transformCount = entries;
            model.transformIndices = new int[entries];
            model.transformX = new int[entries];
            model.transformY = new int[entries];
            model.transformZ = new int[entries];
            cursor = 0;
            while(cursor < entries){
                model.transformIndices[cursor] = indices[cursor];
                model.transformX[cursor] = valuesA[cursor];
                model.transformY[cursor] = valuesB[cursor];
                model.transformZ[cursor] = valuesC[cursor++];
            }
        }
    }

    public static void clear() {
        // Once this runs, frames must be assigned a new table before getFrame or any loader uses
        // it again.
        frames = null;
    }

    /**
     * Same layout as loadFramesOld, but values read for some flag types are scaled down before
     * they are stored.
     */
    public static void loadFramesPlain(final byte[] array, final int n) {
        Buffer buffer = new Buffer(array);
        if (array != null && array.length > 0) {
            ModelHeader modelHeader = new ModelHeader(buffer);
            int count = buffer.readUnsignedShort();
            int[] indices = new int[500];
            int[] valuesA = new int[500];
            int[] valuesB = new int[500];
            int[] valuesC = new int[500];
            int id = 0;
            for (int modelIndex = id; modelIndex < count; modelIndex++) {
                int modelId = buffer.readUnsignedShort();
                BitUtil model = new BitUtil();
                // The key combines the group passed in with the id read from the stream.
                frames.put((n << 16) + modelId, model);
                model.header = modelHeader;
                int faces = buffer.readUnsignedByte();
                int entries = 0;
                int lastIndex = -1;
                int first = entries;
                id = first;
                while (id < faces) {
                    int mask = buffer.readUnsignedByte();
                    if (mask > 0) {
                        // Same insertion rule: an earlier flag-0 slot after lastIndex is added
                        // first with zero values.
                        if (modelHeader.flags[id] != 0) {
                            for (int prev = id - 1; prev > lastIndex; prev--) {
                                if (modelHeader.flags[prev] == 0) {
                                    indices[entries] = prev;
                                    valuesA[entries] = 0;
                                    valuesB[entries] = 0;
                                    valuesC[entries] = 0;
                                    entries++;
                                    break;
                                }
                            }
                        }
                        indices[entries] = id;

                        int defaultValue = 0;
                        if (modelHeader.flags[id] == 3)
                            defaultValue = 128;

                        if ((mask & 0x1) != 0)
                            valuesA[entries] = (short)buffer.readSignedSmart();
                        else
                            valuesA[entries] = defaultValue;

                        if ((mask & 0x2) != 0)
                            valuesB[entries] = buffer.readSignedSmart();
                        else
                            valuesB[entries] = defaultValue;

                        if ((mask & 0x4) != 0)
                            valuesC[entries] = buffer.readSignedSmart();
                        else valuesC[entries] = defaultValue;

                        // Values read for flag types 2 and 9 are scaled down by 16, for type 1 by 4.
                        if (modelHeader.flags[id] == 2 || modelHeader.flags[id] == 9) {
                            // Only values that were actually read are divided, and defaults stay
                            // as set. Integer division truncates toward zero: under flag 2, 100
                            // becomes 6 and -100 becomes -6; under flag 1, 100 becomes 25.
                            if ((mask & 0x1) != 0)
                                valuesA[entries] = (short) (valuesA[entries] / 16);
                            if ((mask & 0x2) != 0)
                                valuesB[entries] = (short) (valuesB[entries] / 16);
                            if ((mask & 0x4) != 0)
                                valuesC[entries] = (short) (valuesC[entries] / 16);
                        } else if (modelHeader.flags[id] == 1) {
                            if ((mask & 0x1) != 0)
                                valuesA[entries] = (short) (valuesA[entries] / 4);
                            if ((mask & 0x2) != 0)
                                valuesB[entries] = (short) (valuesB[entries] / 4);
                            if ((mask & 0x4) != 0)
                                valuesC[entries] = (short) (valuesC[entries] / 4);
                        }

                        // lastIndex moves to this slot, so later insertion scans stop here.
                        lastIndex = id;
                        entries++;
                    }
                    id++;
                }
                // Only the first entries of the scratch arrays are copied into this model.
                model.transformCount = entries;
                model.transformIndices = new int[entries];
                model.transformX = new int[entries];
                model.transformY = new int[entries];
                model.transformZ = new int[entries];
                id = 0;
                while (id < entries) {
                    model.transformIndices[id] = indices[id];
                    model.transformX[id] = valuesA[id];
                    model.transformY[id] = valuesB[id];
                    // The increment happens after all four arrays are written for this index.
                    model.transformZ[id] = valuesC[id++];
                }
            }
        }
    }

    public static void loadFramesPacked(final byte[] in, final int groupId) {
        // Group 0 and negative groups are ignored by this loader.
        if(in == null || in.length<=0 || groupId <= 0){
            return;
        }
        // The last 12 bytes hold the lengths of the data sections.
        Buffer stream = new Buffer(in);
        // The trailer holds three ints giving the byte lengths of the main, flag and value
        // sections.
        stream.position = in.length - 12;
        int vertexDataLen = stream.readInt();
        int packedBitPosLen = stream.readInt();
        int packedFacesLen = stream.readInt();

        stream = new Buffer(in);
        stream.position = 0;
        Buffer flagData = new Buffer(in);
        // The main section starts with a 4-byte model count, hence the + 4. With lengths 100, 40
        // and 60, flags start at 104, values at 144 and the header at 204.
        int nextIndex = stream.position + (vertexDataLen + 4);
        flagData.position = nextIndex;
        Buffer valueData = new Buffer(in);
        nextIndex+=packedBitPosLen;
        valueData.position = nextIndex;
        Buffer headerData = new Buffer(in);
        headerData.position = nextIndex + packedFacesLen;

        // The header is built from the bytes after the three sections, with the group id passed
        // in.
        ModelHeader header = new ModelHeader(headerData,groupId);

        // Main-section layout: this count, then per model an int id and a slot count byte. Masks
        // and values come from the flag and value sections.
        int modelsCount = stream.readInt();
        int baseModelId = 0;
        int[] vertexIdx;
        int[] attrA;
        int[] attrB;
        int[] attrC;
        vertexIdx = new int[500];
        attrA = new int[500];
        attrB = new int[500];
        attrC = new int[500];

        int modelIndex = 0;
        for(int i = modelIndex;i<modelsCount;i++){


            int modelId = stream.readInt();
            BitUtil model = new BitUtil();
            // Each key combines the group with the int id read for this model.
            frames.put((groupId << 16) + modelId, model);
            model.header = header;

            int faceCount = stream.readUnsignedByte();

            int index = 0;
            int dIndex = -1;
            int j = index;
            while(j < faceCount){
                // Masks come from the flag section, one byte per slot, independent of where the
                // value section stands.
                int bits = flagData.readUnsignedByte();
                if(bits > 0){
                    // Same insertion rule as the other loaders: the nearest flag-0 slot after
                    // dIndex is added with zero values.
                    if (header.flags[j] != 0) {
                        for (int k = j - 1; k > dIndex; k--) {
                            if (header.flags[k] == 0) {
                                vertexIdx[index] = k;
                                attrA[index] = 0;
                                attrB[index] = 0;
                                attrC[index] = 0;
                                index++;
                                break;
                            }
                        }
                    }
                    vertexIdx[index] = j;
                    int k2 = 0;

                    // Flag 3 slots default missing values to 128.
                    if (header.flags[j] == 3) {
                        k2 = 128;
                    }

                    if ((bits & 0x1) != 0)
                        attrA[index] = valueData.readSmart();
                    else
                        attrA[index] = k2;

                    if ((bits & 0x2) != 0)
                        attrB[index] = valueData.readSmart();
                    else
                        attrB[index] = k2;

                    if ((bits & 0x4) != 0){
                        attrC[index] = valueData.readSmart();
                    }else {
                        attrC[index] = k2;
                    }
                    // dIndex plays the role of lastIndex in the other loaders.
                    dIndex = j;
                    index++;
                }
                j++;
            }

            model.transformCount = index;
            model.transformIndices = new int[index];
            model.transformX = new int[index];
            model.transformY = new int[index];
            model.transformZ = new int[index];

            // baseModelId is always 0, so this copies entries 0 to index - 1 from the shared
            // scratch arrays.
            for(int copyIndex = baseModelId;copyIndex < index;copyIndex++){
                model.transformIndices[copyIndex] = vertexIdx[copyIndex];
                model.transformX[copyIndex] = attrA[copyIndex];
                model.transformY[copyIndex] = attrB[copyIndex];
                model.transformZ[copyIndex] = attrC[copyIndex];
            }
        }
    }
}
