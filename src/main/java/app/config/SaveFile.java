package app.config;

import app.capture.ScreenCapture;
import app.log.Logger2;
import app.resource.IoUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Manages a small save file that keeps the capture directory and the selected
 * file between runs.
 *
 * <p>The file uses a two-line format: line 1 is the save directory path, line 2
 * is the selected file path or the string {@code "null"} if no file is selected.
 */
public final class SaveFile {

    public static File selectedFile = null;

    /** Save file inside {@link Logger2#getCacheDirectory()}. */
    private static File saveFile = new File(Logger2.getCacheDirectory() + IoUtils.unscrambleText(""));

    /**
     * Writes the current capture directory and selected file path to the save file.
     * Creates the file if it does not already exist.
     *
     * @throws IOException if the file cannot be written
     */
    public static void save() throws IOException {
        if (!saveFile.exists())
            saveFile.createNewFile();

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(saveFile.getAbsolutePath()))) {
            writer.write(ScreenCapture.saveDirectory);
            writer.newLine();
            writer.write(selectedFile != null ? selectedFile.getAbsolutePath() : "null");
        }
    }

    /**
     * Reads the save file and restores the capture directory and selected file
     * path into memory. Returns without changes if the save file does not exist;
     * a selected file that no longer exists is cleared.
     *
     * @throws IOException if the save file exists but cannot be read
     */
    public static void load() throws IOException {
        if (!saveFile.exists())
            return;

        try (BufferedReader reader = new BufferedReader(new FileReader(saveFile.getAbsolutePath()))) {
            String line;
            if ((line = reader.readLine()) != null)
                ScreenCapture.saveDirectory = line;

            if ((line = reader.readLine()) != null && !line.equals("null")) {
                selectedFile = new File(line);

                if (!selectedFile.exists())
                    selectedFile = null;
            }
        }
    }
}
