package app.task;

import app.resource.ResourceUtils;

/**
 * A file of the cache directory, fetched for the timed loader.
 */
public final class Loader {

    private final byte[] data;

    private Loader(final byte[] data) {
        this.data = data;
    }

    /**
     * Reads the file at {@code path}, relative to the cache directory.
     */
    public static Loader fetch(final String path) {
        // The file is read once, here; getData hands out this same array, so a caller's writes to
        // it show in every later call.
        return new Loader(ResourceUtils.readDataFile(path));
    }

    /**
     * @return the file's bytes, or null when it could not be read
     */
    public byte[] getData() {
        return data;
    }
}
