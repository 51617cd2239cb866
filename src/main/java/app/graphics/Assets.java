package app.graphics;

import java.util.ArrayList;
import java.util.List;

import app.archive.Archive;
import app.core.DirectColorModel2;
import app.core.IndexedColorModel;
import app.core.PackedColorModel;
import app.core.PixelModel;
import app.stream.Buffer;

/**
 * The game's sprite table, and the sprites of the cache: an entry of an
 * archive holds images one after the other, each its width and height (2
 * bytes each), the kind of its colour model (a byte: 0 indexed, 1 indexed
 * with alpha, 2 direct, 3 packed) and that model's data.
 */
public final class Assets {
    public static Sprite[] sprites;

    /**
     * Reads the image at the buffer's position.
     */
    public static Sprite read(Buffer buffer) {
        final Sprite sprite = new Sprite(buffer.readUShort(), buffer.readUShort());
        final int kind = buffer.readUByte();
        final PixelModel model = kind == 2 ? new DirectColorModel2(sprite.width, sprite.height, buffer)
                : kind == 3 ? new PackedColorModel(sprite.width, sprite.height, buffer)
                : new IndexedColorModel(sprite.width, sprite.height, buffer, kind == 1);
        for (int i = 0; i < sprite.pixels.length; i++) {
            sprite.pixels[i] = model.colorAt(i) & 0xffffff;
        }
        return sprite;
    }

    /**
     * @return the images of the archive's entry of that name
     */
    public static Sprite[] load(Archive archive, String name) {
        final Buffer buffer = new Buffer(archive.getFile(name));
        final List<Sprite> list = new ArrayList<Sprite>();
        while (buffer.position < buffer.data.length) {
            list.add(read(buffer));
        }
        return list.toArray(new Sprite[0]);
    }
}
