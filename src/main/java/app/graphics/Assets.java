package app.graphics;

import java.util.ArrayList;
import java.util.List;

import app.archive.Archive;
import app.stream.Buffer;

/**
 * The game's sprite table, and the sprites of the cache: an entry of an
 * archive holds images one after the other, as {@link Sprite#Sprite(Buffer)}
 * reads them.
 */
public final class Assets {
    public static Sprite[] sprites;

    /**
     * @return the data of the archive's entry of that name, at its image of that index
     */
    static Buffer seek(Archive archive, String name, int index) {
        final Buffer buffer = new Buffer(archive.getFile(name));
        // An image's length shows only by reading it, so the earlier images are decoded and thrown
        // away.
        while (index-- > 0) {
            new Sprite(buffer);
        }
        return buffer;
    }

    /**
     * @return the images of the archive's entry of that name
     */
    public static Sprite[] load(Archive archive, String name) {
        final Buffer buffer = new Buffer(archive.getFile(name));
        final List<Sprite> list = new ArrayList<Sprite>();
        // Reads until the data ends; an empty entry gives an empty array.
        while (buffer.position < buffer.data.length) {
            list.add(new Sprite(buffer));
        }
        return list.toArray(new Sprite[0]);
    }
}
