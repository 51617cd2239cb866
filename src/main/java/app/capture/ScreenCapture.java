/*
 * Manages a screenshot folder kept in the static saveDirectory, which every method here reads.
 * chooseSaveDirectory lets the user replace it and persists it through SaveFile. openSaveDirectory
 * creates it if needed and opens it in the desktop shell. saveScreenshot grabs the active window's
 * screen area with Robot, finds an unused file name and writes the image with ImageIO, at most
 * once per second.
 */
package app.capture;

import app.codec.blocks.FrameHeader;
import app.config.SaveFile;
import app.core.AppContext;
import app.core.Game;
import app.core.StringDecoder;
import app.log.Logger2;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public final class ScreenCapture {
    public static String saveDirectory = Logger2.getCacheDirectory() + FrameHeader.xorChars("");
    /**
     * Millis of the last accepted capture; it is zero at start, so the first capture is never
     * throttled.
     */
    private static long lastCaptureTime;

    public static void chooseSaveDirectory() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(Game.getInstance()) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            // Only an existing directory is stored; anything else gets an error dialog, and a
            // cancelled chooser changes nothing.
            if (file.isDirectory()) {
                ScreenCapture.saveDirectory = file.getAbsolutePath();
                JOptionPane.showMessageDialog(Game.getInstance(), FrameHeader.xorChars("") + ScreenCapture.saveDirectory, StringDecoder.deobfuscateString(""), JOptionPane.PLAIN_MESSAGE);
                try {
                    // A failed save is only printed, so the new folder still applies for this run.
                    SaveFile.save();
                }
                catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            } else {
                JOptionPane.showMessageDialog(Game.getInstance(), FrameHeader.xorChars(""), StringDecoder.deobfuscateString(""), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public static void openSaveDirectory() {
        File dir;
        if (!(dir = new File(ScreenCapture.saveDirectory)).exists()) {
            dir.mkdirs();
        }
        try {
            Desktop.getDesktop().open(dir);
        }
        catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(Game.getInstance(), FrameHeader.xorChars(""), ScreenCapture.saveDirectory + StringDecoder.deobfuscateString(""), JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void saveScreenshot(String prefix) throws IOException, AWTException {
        if (System.currentTimeMillis() - ScreenCapture.lastCaptureTime < 1000L) {
            return;
        }
        // Stamped before capturing, so a capture that then throws still blocks retries for one
        // second.
        ScreenCapture.lastCaptureTime = System.currentTimeMillis();
        File saveDir;
        if (!(saveDir = new File(ScreenCapture.saveDirectory)).exists()) {
            saveDir.mkdirs();
        }
        Window window = (Window)AppContext.getInstance().getActiveWindow();
        Point point = window.getLocationOnScreen();
        int x1 = (int)point.getX();
        int xPadding = 2;
        int y1 = (int)point.getY();
        // x2 and y2 are sizes, not corners: an 800x600 window at (100, 50) is captured as
        // Rectangle(100, 50, 798, 598).
        int x2 = window.getWidth() - xPadding;
        int yPadding = 2;
        int y2 = window.getHeight() - yPadding;
        BufferedImage image = new Robot(window.getGraphicsConfiguration().getDevice()).createScreenCapture(new Rectangle(x1, y1, x2, y2));
        String fn = prefix + System.getProperty(StringDecoder.deobfuscateString("")) + new SimpleDateFormat(FrameHeader.xorChars("")).format(new Date());
        File f = new File(fn);
        int v = 2;
        // Each clash appends the separator strings and v, starting at 2, to the current fn, then
        // increments v, until no file with the extension exists.
        while (new File(f.getAbsolutePath() + StringDecoder.deobfuscateString("")).exists()) {
            fn = fn + StringDecoder.deobfuscateString("") + v + FrameHeader.xorChars("");
            ++v;
            f = new File(fn);
        }
        File outputFile = new File(f.getAbsolutePath() + StringDecoder.deobfuscateString(""));
        // Errors from Robot, createNewFile or ImageIO propagate, so the message below appears only
        // after a successful write.
        outputFile.createNewFile();
        ImageIO.write(image, FrameHeader.xorChars(""), outputFile);
        Game.getInstance().showMessage(FrameHeader.xorChars("") + ScreenCapture.saveDirectory + StringDecoder.deobfuscateString(""));
    }
}
