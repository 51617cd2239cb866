/*
 * Keeps the display mode and window size in a small key-value text file inside a folder built from
 * system properties. loadSettings reads that file into the static displayMode and windowSize.
 * saveSettings writes the mode plus the game's current width and height. Neither reads nor writes
 * the file when the app runs headless.
 */
package app.settings;

import app.core.AppContext;
import app.core.Game;
import app.cache2.PropertyNames;
import app.ui.dialog.OptionDialog;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import twitter4j.Logger;

public final class SettingsStore {
    /**
     * Resolved once at class load, so later changes to the system properties are not seen.
     */
    private static final File settingsDirectory = new File(System.getProperty(OptionDialog.decode("")) + System.getProperty(PropertyNames.unmask("")) + OptionDialog.decode(""));
    private static final String defaultPrefix = "";
    private static final String defaultSuffix = "";
    /**
     * 0 until loaded; a loaded value outside 0 to 2 becomes 1.
     */
    public static int displayMode;
    /**
     * Stays null unless a settings file supplied both a positive width and a positive height.
     */
    public static Dimension windowSize;

    /**
     * Leaves the file existing and empty, because an existing file is truncated by opening it for
     * output. A failed create is only logged.
     */
    private static void createEmptyFile(File file) throws IOException {
        if (AppContext.getInstance().headless) {
            return;
        }
        if (!file.exists()) {
            if (!file.createNewFile()) {
                Logger.getLogger(SettingsStore.class).error(PropertyNames.unmask("") + file.getAbsolutePath());
                return;
            }
        }
        new DataOutputStream(new FileOutputStream(file)).close();
    }

    public static void loadSettings() throws IOException {
        if (settingsDirectory.exists() && !AppContext.getInstance().headless) {
            SettingsStore.readSettingsFile(new File(settingsDirectory.getAbsolutePath() + System.getProperty(OptionDialog.decode("")) + ""));
        }
    }

    public static void saveSettings() throws IOException {
        // The folder is created even when headless; only the file write is skipped.
        if (!settingsDirectory.exists()) {
            settingsDirectory.mkdirs();
        }
        SettingsStore.writeSettingsFile(new File(settingsDirectory.getAbsolutePath() + System.getProperty(PropertyNames.unmask("")) + ""));
    }

    private static void readSettingsFile(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        BufferedReader reader = new BufferedReader(new FileReader(file));
        int width = 0;
        int height = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            String[] split;
            // Lines with fewer than two parts are skipped and parts past the second are ignored; a
            // non-numeric value throws NumberFormatException out of this method.
            if ((split = line.split(OptionDialog.decode(""))).length >= 2) {
                String key = split[0];
                String value = split[1];
                if (key.equals(PropertyNames.unmask(""))) {
                    displayMode = Integer.valueOf(value);
                    if (displayMode < 0 || displayMode > 2) {
                        displayMode = 1;
                    }
                } else if (key.equals(OptionDialog.decode(""))) {
                    width = Integer.valueOf(value);
                } else if (key.equals(PropertyNames.unmask(""))) {
                    height = Integer.valueOf(value);
                }
            }
        }
        // Applied only as a pair, so a file with only a width leaves windowSize as it was.
        if (width > 0 && height > 0) {
            SettingsStore.windowSize = new Dimension(width, height);
        }
        reader.close();
    }

    private static void writeSettingsFile(File file) throws IOException {
        if (AppContext.getInstance().headless) {
            return;
        }
        if (!file.exists()) {
            if (!file.createNewFile()) {
                Logger.getLogger(SettingsStore.class).error(OptionDialog.decode("") + file.getAbsolutePath());
                return;
            }
        }
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        // Writes three lines, the last without a trailing newline; the size comes from the live
        // Game, not from windowSize.
        writer.write(PropertyNames.unmask("") + displayMode);
        writer.newLine();
        writer.write(OptionDialog.decode("") + Game.getInstance().width);
        writer.newLine();
        writer.write(PropertyNames.unmask("") + Game.getInstance().height);
        writer.close();
    }
}
