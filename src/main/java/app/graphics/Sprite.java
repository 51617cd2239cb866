package app.graphics;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import app.archive.Archive;
import app.core.DirectColorModel2;
import app.core.IndexedColorModel;
import app.core.PackedColorModel;
import app.core.PixelModel;
import app.resource.ImageUtils;
import app.stream.Buffer;

/**
 * An image of the game: its RGB pixels, 0 where it is transparent, drawn into
 * Rasterizer2's pixels inside the clip.
 */
public class Sprite {
    public int width;
    public int height;
    public int[] pixels;

    public Sprite(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    /**
     * Reads the image at the buffer's position: its width and height (2 bytes
     * each), the kind of its colour model (a byte: 0 indexed, 1 indexed with
     * alpha, 2 direct, 3 packed) and that model's data.
     */
    public Sprite(Buffer buffer) {
        // Arguments are evaluated left to right, so width is read before height.
        this(buffer.readUShort(), buffer.readUShort());
        final int kind = buffer.readUByte();
        // Kinds 0, 1 and any other value are read as indexed; only 1 has alpha.
        final PixelModel model = kind == 2 ? new DirectColorModel2(width, height, buffer)
                : kind == 3 ? new PackedColorModel(width, height, buffer)
                : new IndexedColorModel(width, height, buffer, kind == 1);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is dropped, and draw skips pixels of 0, so pure black pixels never draw.
            pixels[i] = model.colorAt(i) & 0xffffff;
        }
    }

    /**
     * Reads the image of that index in the archive's entry of that name.
     */
    public Sprite(Archive archive, String name, int index) {
        this(Assets.seek(archive, name, index));
    }

    /**
     * Decodes an encoded image (PNG, GIF, JPEG...); when transparent is set,
     * its pixels of alpha 0 are left transparent.
     */
    public Sprite(byte[] data, boolean transparent) throws IOException {
        // ImageIO.read gives null for a format it has no reader for; getWidth then throws.
        this(ImageIO.read(new ByteArrayInputStream(data)), transparent);
    }

    /**
     * Reads the image of that class-path resource or file.
     */
    public Sprite(String name, boolean transparent) {
        this(read(name), transparent);
    }

    private static BufferedImage read(String name) {
        try {
            return ImageUtils.loadImage(name);
        } catch (IOException e) {
            // Unchecked so that it can run inside this(...), where no try may stand.
            throw new UncheckedIOException(e);
        }
    }

    private Sprite(BufferedImage image, boolean transparent) {
        this(image.getWidth(), image.getHeight());
        image.getRGB(0, 0, width, height, pixels, 0, width);
        for (int i = 0; i < pixels.length; i++) {
            // With transparent set, alpha-0 pixels become 0; any other alpha is dropped, not
            // blended.
            pixels[i] = transparent && pixels[i] >>> 24 == 0 ? 0 : pixels[i] & 0xffffff;
        }
    }

    public void draw(int x, int y) {
        draw(x, y, 256);
    }

    /**
     * Draws the sprite blended over the frame, alpha 256 being opaque.
     */
    public void draw(int x, int y, int alpha) {
        final int left = Math.max(x, Rasterizer2.clipLeft);
        final int top = Math.max(y, Rasterizer2.clipTop);
        final int right = Math.min(x + width, Rasterizer2.clipRight);
        final int bottom = Math.min(y + height, Rasterizer2.clipBottom);
        final int[] target = Rasterizer2.pixels;
        // Weights are out of 256, so alpha must be 0-256: 192 takes 3/4 sprite, 1/4 frame.
        final int blend = 256 - alpha;
        for (int row = top; row < bottom; row++) {
            int source = left - x + (row - y) * width;
            int index = left + row * Rasterizer2.width;
            for (int column = left; column < right; column++, source++, index++) {
                int colour = pixels[source];
                if (colour == 0) {
                    continue;
                }
                if (alpha < 256) {
                    final int back = target[index];
                    // Red and blue share one multiply, green another; each channel's product fits
                    // 16 bits, so none carries.
                    colour = ((colour & 0xff00ff) * alpha + (back & 0xff00ff) * blend & 0xff00ff00)
                            + ((colour & 0xff00) * alpha + (back & 0xff00) * blend & 0xff0000) >>> 8;
                }
                target[index] = colour;
            }
        }
    }

    /**
     * @return a copy of the sprite stretched or shrunk to the size
     */
    public Sprite resize(int newWidth, int newHeight) {
        final Sprite sprite = new Sprite(newWidth, newHeight);
        for (int y = 0; y < newHeight; y++) {
            for (int x = 0; x < newWidth; x++) {
                // Nearest pixel by truncation: shrinking 10 to 4 wide takes source columns 0, 2, 5
                // and 7.
                sprite.pixels[x + y * newWidth] = pixels[x * width / newWidth + y * height / newHeight * width];
            }
        }
        return sprite;
    }

    public Sprite scaled(float scale) {
        return resize((int) (width * scale), (int) (height * scale));
    }
}
