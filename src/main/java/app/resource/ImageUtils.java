package app.resource;

import app.graphics.Sprite;
import app.log.Logger2;
import app.codec.FrameSource;
import app.stream.RandomGenerator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for image manipulation, frame extraction, and image loading/saving.
 */
public final class ImageUtils {

    /**
     * Converts a {@link Image} to a {@link BufferedImage}.
     *
     * @param image Source AWT image
     * @return BufferedImage representation
     */
    private static BufferedImage toBufferedImage(Image image) {
        BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = bufferedImage.createGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        return bufferedImage;
    }

    /**
     * Exports a range of frames to image files and prints progress to stdout.
     *
     * @param firstFrame   Starting frame (inclusive)
     * @param endFrame     End frame (exclusive)
     * @throws IOException on write errors
     */
    public static void exportFrames(int firstFrame, int endFrame) throws IOException {
        File frameDir = new File(Logger2.getCacheDirectory() + IoUtils.unscrambleText(""));
        int frameIndex = firstFrame;
        while (frameIndex < endFrame) {
            Sprite sprite = FrameSource.getFrame(frameIndex, 0L, 0, null);
            if (sprite != null) {
                saveFrame(sprite, frameIndex, frameDir);
            }
            System.out.println(RandomGenerator.deobfuscateString("") + frameIndex++);
        }
    }

    /**
     * Loads an image from a resource path or absolute file path.
     *
     * @param path Resource or file path
     * @return BufferedImage or null if failure
     * @throws IOException on read errors
     */
    public static BufferedImage loadImage(String path)
            throws IOException {
        InputStream input = ImageUtils.class.getResourceAsStream(path);
        if (input != null) {
            BufferedImage image = javax.imageio.ImageIO.read(input);
            input.close();
            return image;
        } else {
            return javax.imageio.ImageIO.read(new File(path));
        }
    }

    /**
     * Exports all frames to image files and prints progress.
     *
     * @throws IOException on write errors
     */
    public static void exportAllFrames() throws IOException {
        File frameDir = new File(Logger2.getCacheDirectory() + IoUtils.unscrambleText(""));
        frameDir.mkdirs();

        int currentFrame = 0;
        while (currentFrame < FrameSource.frameCount) {
            FrameSource.lookup(currentFrame);
            Sprite sprite = FrameSource.getFrame(currentFrame, 1L, 0, null);

            if (sprite != null) {
                saveFrame(sprite, currentFrame, frameDir);
                System.out.println(RandomGenerator.deobfuscateString("") + currentFrame);
            }
            ++currentFrame;
        }
    }

    private ImageUtils() {
        // Prevent instantiation
    }

    /**
     * Converts a {@link Sprite} to an image file, applying transparency and writing to disk.
     *
     * @param sprite      Source sprite
     * @param frameIndex  Frame number for filename
     * @param outputDir   Directory for file
     */
    public static void saveFrame(Sprite sprite, int frameIndex, File outputDir) {
        BufferedImage srcImage = new BufferedImage(sprite.width, sprite.height, BufferedImage.TYPE_INT_RGB);
        srcImage.setRGB(0, 0, sprite.width, sprite.height, sprite.pixels, 0, sprite.width);

        Image image = makeColorTransparent(srcImage, new Color(0, 0, 0));
        BufferedImage bufferedImage = toBufferedImage(image);

        try {
            File file = new File(outputDir.getAbsolutePath() + IoUtils.unscrambleText("") + frameIndex + RandomGenerator.deobfuscateString(""));
            javax.imageio.ImageIO.write(bufferedImage, IoUtils.unscrambleText(""), file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes a specific color transparent in an image by setting its alpha to 0.
     *
     * @param sourceImage Source image
     * @param backgroundColor Color to make transparent
     * @return Modified image
     */
    public static Image makeColorTransparent(BufferedImage sourceImage, final Color backgroundColor) {
        RGBImageFilter filter = new RGBImageFilter() {
            public int opaqueColor;

            {
                opaqueColor = backgroundColor.getRGB() | 0xFF000000;
            }

            @Override
            public final int filterRGB(int x, int y, int rgb) {
                if ((rgb | 0xFF000000) == opaqueColor) {
                    return 0x00FFFFFF & rgb;  // Transparent
                }
                return rgb;
            }
        };

        FilteredImageSource producer = new FilteredImageSource(sourceImage.getSource(), filter);
        return Toolkit.getDefaultToolkit().createImage(producer);
    }
}
