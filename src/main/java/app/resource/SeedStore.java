/*
 * Keeps a per-installation random long in the static seed field, stored in a file in a
 * platform-dependent data directory. initSeed is the entry point: it resolves the file via
 * resolveDataDir, then readOrWriteSeed either loads the stored value or generates and writes a new
 * one. seed stays -1 until initSeed succeeds, and a stored -1 is treated as not yet set.
 */
package app.resource;

import app.codec.blocks.CollisionMap;
import app.core.OsDetector;
import app.core.OsKind;
import app.config2.AppDirectory;
import app.twitter.TwitterConstants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class SeedStore {
    /**
     * -1 marks no seed loaded; readOrWriteSeed regenerates when the file holds this value.
     */
    public static long seed = -1;

    /**
     * Resolves the platform-specific data directory path.
     */
    private static File resolveDataDir(OsKind osKind, String filename) {
        String basePath;

        // The OS kind picks whether the base path comes from an environment variable, a system
        // property or a fixed string.
        switch (osKind) {
            case ENV_BASED:
                basePath = System.getenv(TwitterConstants.decode(""));
                break;
            case PROPERTY_BASED:
                basePath = System.getProperty(CollisionMap.xorDecode(""));
                break;
            default:
                basePath = TwitterConstants.decode("");
                break;
        }

        File dir = new File(basePath + System.getProperty(CollisionMap.xorDecode("")) + TwitterConstants.decode(""));
        // The file is placed inside the data directory only if it was created now or already
        // exists; otherwise a path under the AppDirectory base directory is used.
        if (dir.mkdirs() || dir.isDirectory()) {
            return new File(dir.getAbsolutePath() + System.getProperty(CollisionMap.xorDecode("")) + filename);
        }

        return new File(AppDirectory.getBaseDir() + System.getProperty(TwitterConstants.decode("")) + CollisionMap.xorDecode(""));
    }

    /**
     * Reads or writes the seed to/from file.
     */
    private static void readOrWriteSeed(File seedFile, boolean read)
            throws IOException, NoSuchAlgorithmException {
        DataInputStream inputStream;
        DataOutputStream outputStream;

        if (read) {
            inputStream = new DataInputStream(new FileInputStream(seedFile));
            try {
                // Reads exactly 8 bytes; a shorter file throws EOFException to the caller.
                seed = inputStream.readLong();
            } finally {
                inputStream.close();
            }
            if (seed == -1L) {
                readOrWriteSeed(seedFile, false);
            }
        } else {
            outputStream = new DataOutputStream(new FileOutputStream(seedFile));
            // getInstance throws NoSuchAlgorithmException if the named algorithm is not available
            // on this JVM.
            seed = SecureRandom.getInstance(TwitterConstants.decode("")).nextLong();
            outputStream.writeLong(seed);
            outputStream.close();
        }
    }

    /**
     * Initializes or loads the seed for random number generation.
     */
    public static void initSeed()
            throws IOException, NoSuchAlgorithmException {
        File seedFile = resolveDataDir(OsDetector.detectOs(), CollisionMap.xorDecode(""));

        if (seedFile.exists()) {
            readOrWriteSeed(seedFile, true);
            return;
        }

        // If createNewFile returns false, nothing is written and seed keeps its previous value.
        if (seedFile.createNewFile()) {
            readOrWriteSeed(seedFile, false);
        }
    }
}
