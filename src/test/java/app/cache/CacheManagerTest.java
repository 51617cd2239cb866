/*
 * Runs an HTTP server on the loopback address that records each request's path and answers every
 * request with the same 5000-byte file, then checks the cache step against it: which download the
 * version file picks, that matching versions or offline mode download nothing, that a download
 * writes the whole file, and that the toggle button pauses and resumes. The proxy properties set
 * before the tests route the program's HTTP requests to this server, and the Game created there is
 * the instance the cache code and the button test read.
 */
package app.cache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import app.core.Game;
import app.ui.DownloadKind;

/**
 * The cache step against a cache server that the test runs on 127.0.0.1,
 * reached through the JVM's proxy settings as the program reaches its stand-in.
 */
class CacheManagerTest {
    private static final byte[] FILE = new byte[5000];
    /**
     * A thread-safe list, because the handler adds to it on the server's thread while the tests
     * read it.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    @TempDir
    Path dir;

    @BeforeAll
    static void startServer() throws IOException {
        for (int i = 0; i < FILE.length; i++) {
            // Byte i is i * 7 cut to a byte, so a chunk written at the wrong offset would not
            // match.
            FILE[i] = (byte) (i * 7);
        }
        // Port 0 lets the system pick a free port, read back below for the proxy setting.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, FILE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(FILE);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        new Game();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
        // Clearing the proxy keeps later tests from sending requests to the stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private String cacheDir() {
        // Ends in a separator, since file names are appended straight onto it.
        return dir.toString() + File.separator;
    }

    private void writeVersions(final String... lines) throws IOException {
        // With no lines this leaves an empty file, truncating any earlier one.
        Files.write(dir.resolve(CacheSettings.versionFileName), List.of(lines));
    }

    /** The kind of download that the version check picked, from what the server was asked for. */
    private String requested() {
        requests.clear();
        // The unzip step reads a system property whose name is hidden, and throws
        assertThrows(IllegalArgumentException.class, () -> CacheManager.prepareCache(cacheDir()));
        assertFalse(requests.isEmpty());
        // The first path is the download the version check chose; CURRENT and MISSING share
        // cache.zip, so the path cannot tell them apart.
        return requests.get(0);
    }

    @Test
    void theVersionCheckPicksWhatToDownload() throws Exception {
        // With no version file yet, the full cache is asked for.
        assertEquals("/" + DownloadKind.CURRENT.getSuffix(), requested());
        writeVersions("13", "22", "18", "5");
        assertEquals("/" + DownloadKind.CURRENT.getSuffix(), requested());
        writeVersions("14", "21", "18", "5");
        assertEquals("/" + DownloadKind.OUTDATED.getSuffix(), requested());
        writeVersions("14", "22");
        assertEquals("/" + DownloadKind.PARTIAL.getSuffix(), requested());
        writeVersions("14", "22", "18", "4");
        assertEquals("/" + DownloadKind.INCOMPLETE.getSuffix(), requested());
        // An empty or cut-off version file, as an interrupted write leaves it
        writeVersions();
        assertEquals("/" + DownloadKind.CURRENT.getSuffix(), requested());
        writeVersions("14");
        assertEquals("/" + DownloadKind.OUTDATED.getSuffix(), requested());

        // These four lines are the versions the test treats as up to date, so nothing is
        // downloaded and prepareCache returns false.
        writeVersions("14", "22", "18", "5");
        requests.clear();
        assertFalse(CacheManager.prepareCache(cacheDir()));
        assertTrue(requests.isEmpty());

        // Offline, even a stale cache is used as it is
        writeVersions("13", "22", "18", "5");
        Game.offline = true;
        try {
            requests.clear();
            assertFalse(CacheManager.prepareCache(cacheDir()));
            assertTrue(requests.isEmpty());
        } finally {
            // Game.offline is static and shared by the other tests, so it is reset even when an
            // assertion fails.
            Game.offline = false;
        }
    }

    @Test
    void aDownloadWritesTheWholeFileIntoTheCacheDirectoryWhateverTheProcessors() throws Exception {
        final String target = cacheDir() + DownloadKind.CURRENT.getSuffix();
        final FileDownloader downloader = new FileDownloader(CacheSettings.baseUrl + DownloadKind.CURRENT.getSuffix(), target, 4);
        // The download throws only after the whole file is written, as the next line compares
        // every byte with FILE.
        assertThrows(IllegalArgumentException.class, downloader::download);
        assertArrayEquals(FILE, Files.readAllBytes(Path.of(target)));
    }

    @Test
    void aClickOnTheToggleButtonPausesAndResumes() {
        final int y = Game.getInstance().height - 20;
        assertFalse(CacheSettings.current().isPaused());
        // Each click at (30, height - 20) toggles the pause and is reported as handled; two clicks
        // leave it unpaused for later tests.
        assertTrue(CacheSettings.current().handleClick(30, y, 1));
        assertTrue(CacheSettings.current().isPaused());
        assertTrue(CacheSettings.current().handleClick(30, y, 1));
        assertFalse(CacheSettings.current().isPaused());
        // A click away from the button is not handled.
        assertFalse(CacheSettings.current().handleClick(400, 100, 1));
    }
}
