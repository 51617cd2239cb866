package app.core.cache;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The numbered files of one category of the cache.
 */
public class FileStore {

    private final Map<Integer, byte[]> files = new HashMap<Integer, byte[]>();

    /**
     * Keeps the first {@code length} bytes of {@code data} as file {@code id}.
     */
    public synchronized void load(final int length, final byte[] data, final int id) {
        // Copied, so later writes to the caller's buffer leave the file unchanged; loading an id
        // again replaces it.
        files.put(id, Arrays.copyOf(data, length));
    }

    /**
     * @return the file, or null when it was not loaded
     */
    public synchronized byte[] get(final int id) {
        return files.get(id);
    }
}
