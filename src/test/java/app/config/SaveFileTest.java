package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.capture.ScreenCapture;

/**
 * The save file's name is hidden, so it is the path of the cache directory
 * itself, which this home directory doesn't hold.
 */
class SaveFileTest {
    @TempDir
    static Path home;
    private static String savedHome;

    @BeforeAll
    static void setUp() {
        savedHome = System.getProperty("user.home");
        // Set for the whole class, because save and load find their file through the cache
        // directory under this home.
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void tearDown() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    void theCaptureDirectoryAndTheSelectedFileAreKeptBetweenRuns() throws Exception {
        final File selected = home.resolve("shot").toFile();
        selected.createNewFile();
        ScreenCapture.saveDirectory = home.resolve("captures").toString();
        SaveFile.selectedFile = selected;
        SaveFile.save();

        // Both are cleared so that only load can bring them back.
        ScreenCapture.saveDirectory = "";
        SaveFile.selectedFile = null;
        SaveFile.load();
        assertEquals(home.resolve("captures").toString(), ScreenCapture.saveDirectory);
        assertEquals(selected.getAbsolutePath(), SaveFile.selectedFile.getAbsolutePath());

        // A selected file that is gone is not restored.
        selected.delete();
        SaveFile.selectedFile = null;
        SaveFile.load();
        assertNull(SaveFile.selectedFile);
    }
}
