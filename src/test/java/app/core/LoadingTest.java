/*
 * Tests file loading from the cache directory: a timed fetch of a named archive, and the loading
 * of a category's numbered files into game.archives. Each test points user.home at its own
 * temporary folder and creates the cache directory there, so no real cache is read or written. The
 * category tests show that a file counts only when the category's directory lists it as a number
 * with ".dat" and a separate data file carries that number. Files with no number are skipped
 * without stopping the rest.
 */
package app.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.archive.Archives;
import app.config.DataLoader;
import app.log.Logger2;

/**
 * The cache directory is under the home directory, which the tests point at
 * a folder of their own.
 */
class LoadingTest {

    @TempDir
    Path home;
    private String savedHome;
    private Game game;

    @BeforeEach
    void setUp() {
        // user.home is a JVM-wide property, so it is saved here and restored in tearDown;
        // otherwise it would leak into other test classes.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        // The cache directory path is worked out from user.home. It is created only after the
        // property changes, so it lands in the temporary folder.
        new File(Logger2.getCacheDirectory()).mkdirs();
        game = new Game();
    }

    @AfterEach
    void tearDown() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    void theTimedLoaderFetchesAnArchiveOfTheCacheDirectory() throws IOException {
        Files.write(new File(Logger2.getCacheDirectory(), "definitions").toPath(),
                Archives.build(false, true, "entry", new byte[] { 4, 5 }));

        // The set of live threads is taken before the load, so that only the threads the load
        // starts are checked.
        final Set<Thread> before = Thread.getAllStackTraces().keySet();
        assertArrayEquals(new byte[] { 4, 5 }, game.loadArchive("definitions").getFile("entry"));
        // Its worker thread does not keep the JVM from exiting
        for (final Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                assertTrue(thread.isDaemon(), thread.getName());
            }
        }
    }

    @Test
    void loadsTheNumberedFilesOfACategory() throws IOException {
        // The directory lists the files; the path that reads one joins the category
        // and the number with hidden separators, which are empty.
        final File directory = new File(Logger2.getCacheDirectory() + DataLoader.MAPS);
        directory.mkdirs();
        // Both 7.dat and 8.dat are listed, but only 7 has a data file. So get(8) is null, and a
        // listing with no data leaves no entry.
        Files.write(new File(directory, "7.dat").toPath(), new byte[] { 1 });
        Files.write(new File(directory, "8.dat").toPath(), new byte[] { 1 });
        Files.write(new File(Logger2.getCacheDirectory() + DataLoader.MAPS + 7).toPath(), new byte[] { 9, 8, 7 });

        DataLoader.loadCategory(DataLoader.MAPS);

        assertArrayEquals(new byte[] { 9, 8, 7 }, game.archives[DataLoader.MAPS].get(7));
        assertNull(game.archives[DataLoader.MAPS].get(8));
        // Loading MAPS fills only MAPS. The same number under FRAMES stays null.
        assertNull(game.archives[DataLoader.FRAMES].get(7));
    }

    @Test
    void aFileOfNoNumberSkipsOnlyItselfAndACategoryOfNoDirectoryLoadsNothing() throws IOException {
        final File directory = new File(Logger2.getCacheDirectory() + DataLoader.MAPS);
        directory.mkdirs();
        for (int id = 1; id <= 5; id++) {
            Files.write(new File(directory, id + ".dat").toPath(), new byte[] { 1 });
            Files.write(new File(Logger2.getCacheDirectory() + DataLoader.MAPS + id).toPath(), new byte[] { (byte) id });
            // The "notes" files share the directory with the numbered ones. All five numbered
            // files still load, so a name with no number is skipped one file at a time.
            Files.write(new File(directory, "notes" + id).toPath(), new byte[] { 1 });
        }

        DataLoader.loadCategory(DataLoader.MAPS);
        // No directory was made for KIND_THREE, so loading it adds nothing and throws no error.
        DataLoader.loadCategory(DataLoader.KIND_THREE);

        for (int id = 1; id <= 5; id++) {
            assertArrayEquals(new byte[] { (byte) id }, game.archives[DataLoader.MAPS].get(id));
        }
        assertNull(game.archives[DataLoader.KIND_THREE].get(1));
    }
}
