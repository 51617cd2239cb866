/*
 * Stores two global flags in a small binary file under the app directory, writing and reading them
 * in one order: muted, then fullscreen. A missing file leaves the defaults, and errors are
 * printed, not thrown.
 */
package app.config;

import app.config2.AppDirectory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Settings {
    public static final String SETTINGS_FILE = "settings.dat";
    public static boolean muted = false;
    public static boolean fullscreenFlag = false;

    public static void ensureDir() {
        File dir = new File(AppDirectory.getBaseDir());
        if (!dir.exists()) {
            // mkdir creates only the last directory level; its result is ignored, so a failure
            // shows up later as a printed exception in save or load.
            dir.mkdir();
        }
    }

    public static void save() {
        ensureDir();
        try {
            DataOutputStream output = new DataOutputStream(new FileOutputStream(AppDirectory.getBaseDir() + SETTINGS_FILE));
            output.writeBoolean(muted);
            output.writeBoolean(fullscreenFlag);
            output.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void load() {
        ensureDir();
        if (!new File(AppDirectory.getBaseDir() + SETTINGS_FILE).exists()) {
            return;
        }
        try (DataInputStream input = new DataInputStream(new FileInputStream(AppDirectory.getBaseDir() + SETTINGS_FILE))) {
            muted = input.readBoolean();
            fullscreenFlag = input.readBoolean();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
