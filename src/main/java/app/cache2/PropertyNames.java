/*
 * Looks up byte records by a hash of joined string keys, reading them from an index and a data
 * stream that load prepares; load must run before acquire or touchPage do any work. The index
 * lists each entry's hash and size, and load turns the sizes into running offsets into the data
 * stream. acquire first searches a fixed array of pageCount Page objects for a cached hit, and on
 * a miss refills the next slot in round-robin order from the data stream.
 */
package app.cache2;

import app.resource.ColorUtils;
import app.resource.ResourceUtils;
import app.stream.Buffer;

import java.util.ArrayList;

public class PropertyNames {
    private String name;
    private int pageCount;
    private boolean hashed;
    private Buffer dataStream;
    private int[] offsets;
    private ArrayList<Integer> hashes;
    private Page[] pages;
    private int cursor;
    private int dataOffset;
    private int lastHash;

    /**
     * Returns everything after the 2-byte length short and the index bytes, e.g. dataOffset 10 in
     * a 50-byte file gives bytes 12 to 49, 38 bytes in all.
     */
    private Buffer tailOf(Buffer source) {
        int start = 2 + dataOffset;
        int length = source.data.length - (2 + dataOffset);
        return new Buffer(source.copyBytes(start, length));
    }


    public Page acquire(String... keys) {
        Page result = null;
        lastHash = hashKeys(keys);
        for (int i = 0; i < pages.length; i++) {
            if (pages[i].getData() != null && pages[i].getKey() == lastHash) {
                result = pages[i];
                break;
            }
        }
        if (result != null) {
            return result;
        }

        // A miss takes the next slot in turn, e.g. with pageCount 4 a cursor of 3 wraps to 0; the
        // slot is taken even when the hash is absent, but then keeps its old data and null is
        // returned.
        cursor = (cursor + 1) % pageCount;
        result = pages[cursor];

        int index;
        if ((index = hashes.indexOf(lastHash)) != -1) {
            dataStream.position = offsets[index];
            result.fillFrom(offsets[index], dataStream);
            touchPage(result);
        }

        return index != -1 ? result : null;
    }

    /**
     * The leading short gives the index length in bytes; it is kept in dataOffset so tailOf can
     * find where the record data begins.
     */
    private Buffer readIndex(Buffer file) {
        dataOffset = file.readShort();
        byte[] indexBytes = file.copyBytes(2, dataOffset);
        return new Buffer(indexBytes);
    }

    public void load() {
        Buffer index;
        if (hashed) {
            byte[] indexData = ResourceUtils.readDataFile(name + ColorUtils.unscrambleText(""));
            byte[] archiveData = ResourceUtils.readDataFile(name + ResourceUtils.unscrambleText(""));
            index = new Buffer(indexData);
            dataStream = new Buffer(ResourceUtils.gunzipOrOriginal(archiveData));
        } else {
            byte[] data = ResourceUtils.readDataFile(name + ColorUtils.unscrambleText(""));
            Buffer full = new Buffer(ResourceUtils.gunzipOrOriginal(data));
            index = readIndex(full);
            dataStream = tailOf(full);
        }
        int entryCount = index.readShort();
        offsets = new int[entryCount];
        hashes = new ArrayList<>(entryCount);
        // Each record is stored as an 8-byte header plus its payload, so sizes 5 and 3 give
        // offsets 0 and 13, and a third entry would start at 24.
        int offsetSum = 0;
        for (int i = 0; i < entryCount; i++) {
            int hash = index.readInt();
            int size = index.readInt();
            offsets[i] = offsetSum;
            offsetSum += size + 8;
            hashes.add(i, hash);
        }
        // New pages have null data, so the cache search in acquire skips them until they are
        // filled.
        pages = new Page[pageCount];
        for (int i = 0; i < pageCount; i++) {
            pages[i] = new Page();
        }
    }

    public void touchPage(Page page) {
        if (pages == null) {
            return;
        }
        for (int i = 0; i < pageCount; i++) {
            if (pages[i] == page) {
                return;
            }
        }

        // For a page not already held, shifts entries one slot toward the end and puts the page
        // first; the page in the last slot drops out.
        for (int i = pageCount - 1; i > 0; i--) {
            if (pages[i - 1] != null) {
                pages[i] = pages[i - 1];
            }
        }
        pages[0] = page;
    }

    public PropertyNames(String name, int count, boolean hashed) {
        this.name = name;
        pageCount = count;
        this.hashed = hashed;
    }

    /**
     * Joins the keys with a separator from ResourceUtils before hashing; a null array hashes the
     * empty text.
     */
    private int hashKeys(String... keys) {
        String text = "";
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                text += (i != 0 ? ResourceUtils.unscrambleText("") : "");
                text += keys[i];
            }
        }
        return ResourceUtils.hashName(text);
    }


    // XORs characters from the end of the string, alternating between two keys.
    public static String unmask(String s) {
        int seed = 121;
        int key = 106;
        char[] buffer = new char[s.length()];
        // Steps two characters per pass from the end, so for length 3 indexes 2 and 0 are XORed
        // with key and index 1 with seed.
        for (int i = buffer.length - 1; i >= 0; i--) {
            buffer[i] = (char) (s.charAt(i) ^ key);
            i--;
            if (i >= 0) {
                buffer[i] = (char) (s.charAt(i) ^ seed);
            } else {
                break;
            }
        }
        return new String(buffer);
    }
}
