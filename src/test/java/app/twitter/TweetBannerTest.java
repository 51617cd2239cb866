/*
 * Runs the whole Game on its own thread against a local HTTP server that answers twitter4j's
 * search requests. The test then clicks the tweet tab and waits for the banner to open and draw
 * the tweet's text. The order of setup matters. The server starts first so its port is known. Then
 * user.home and twitter4j.restBaseURL are set, and a cache directory with a version file and a
 * graphics archive is written, all before new Game() runs. Frames are checked through await, and
 * the finally block stops the thread and the server and restores the properties.
 */
package app.twitter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import app.archive.Archives;
import app.cache.CacheSettings;
import app.core.Game;
import app.graphics.Rasterizer2;
import app.log.Logger2;

/**
 * The tweet panel as the game runs it, against a Twitter API that the test
 * runs on 127.0.0.1, reached through twitter4j's base URL as the program
 * reaches its stand-in.
 */
class TweetBannerTest {
    private static final String TEXT = "a plain status about the weather";

    @TempDir
    Path home;

    /** Waits up to ten seconds for the condition, checked between frames. */
    private static void await(final Game game, final BooleanSupplier condition) throws InterruptedException {
        // 200 tries, 50 ms apart, make up the ten seconds.
        for (int i = 0; i < 200; i++) {
            // The condition runs between beginFrame and endFrame, and the finally block reaches
            // endFrame even when the condition throws.
            game.beginFrame();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } finally {
                game.endFrame();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not reached in time");
    }

    private static int pixel(final Game game, final int x, final int y) {
        // Rasterizer2.pixels is row-major, with the game's width as the stride.
        return Rasterizer2.pixels[y * game.width + x];
    }

    /**
     * @return whether the first line of the panel's text, which starts at x 85, 42 below the
     *         panel's top, differs from the panel's ground beyond it
     */
    private static boolean textDrawn(final Game game, final int top) {
        // The ground sample sits at x 470, past the text. A 0 there means no panel is shown, so
        // nothing counts as drawn.
        final int ground = pixel(game, 470, top + 50);
        for (int y = top + 30; y <= top + 46; y++) {
            for (int x = 85; x < 300; x++) {
                if (ground != 0 && pixel(game, x, y) != ground) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void aClickOnTheTabSlidesOutTheLatestTweet() throws Exception {
        final List<String> searches = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free loopback port, which is read back through getAddress.
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/1.1/search/tweets.json", exchange -> {
            // Each search's query string is kept so the test can check what was asked for.
            searches.add(exchange.getRequestURI().getQuery());
            // One status with the fixed text. Its profile image points back at this server under a
            // path that no context serves.
            final byte[] body = ("{\"statuses\":[{\"id\":3,\"text\":\"" + TEXT + "\",\"user\":{\"name\":\"Sender\","
                    + "\"location\":\"Nowhere\",\"profile_image_url\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/none.png\"}}],\"search_metadata\":{}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        final String savedHome = System.getProperty("user.home");
        // Set before the cache directory is looked up below, and restored in the finally block.
        System.setProperty("user.home", home.toString());
        // twitter4j reads this property, so its REST calls go to the local server.
        System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/1.1/");
        // an up-to-date cache directory whose graphics archive holds 826 sprites of one pixel
        final File cache = new File(Logger2.getCacheDirectory());
        cache.mkdirs();
        // Four lines holding the CacheSettings version numbers mark the cache as current.
        Files.write(new File(cache, CacheSettings.versionFileName).toPath(),
                List.of("" + CacheSettings.versionOne, "" + CacheSettings.versionTwo, "" + CacheSettings.versionThree,
                        "" + CacheSettings.versionFour));
        // 826 one-pixel sprites in colour 0x2255aa are reused for each sprite and font entry, and
        // interfaces gets two zero bytes.
        final byte[] images = Archives.pixels(826, 0x2255aa);
        Files.write(new File(cache, "graphics").toPath(), Archives.build(false, false, "sprites", images,
                "smallfont", images, "font", images, "titlefont", images, "overlayfont", images, "markericons",
                images, "panels", images, "inputbox", images, "interfaces", new byte[2]));
        final Game game = new Game();
        final Thread thread = new Thread(game);
        // running is true before the thread starts, and the finally block clears it to end the
        // game loop.
        game.running = true;
        try {
            final int start = Game.currentCycle;
            thread.start();
            // Waiting until the cycle count is more than two past start lets the game draw before
            // any pixel is read.
            await(game, () -> Game.currentCycle > start + 2);
            final int y = game.height / 2;
            // the tab at the left edge, half-way down; no panel
            assertNotEquals(0, pixel(game, 0, y));
            assertFalse(game.tweetBanner.isEnabled());
            // y - 37 is the panel's top, as textDrawn uses it, and the panel's ground sample is
            // still 0.
            assertEquals(0, pixel(game, 470, y - 37 + 50));

            // A press and a release at (0, y) make a click on the tab.
            game.mousePressed(new MouseEvent(game, MouseEvent.MOUSE_PRESSED, 0, 0, 0, y, 1, false, MouseEvent.BUTTON1));
            game.mouseReleased(new MouseEvent(game, MouseEvent.MOUSE_RELEASED, 0, 0, 0, y, 1, false, MouseEvent.BUTTON1));
            await(game, game.tweetBanner::isEnabled);
            // the panel slides out 10 pixels a frame, then shows the tweet's text
            await(game, () -> textDrawn(game, y - 37));
            assertTrue(searches.size() >= 1);
            assertTrue(searches.get(0).startsWith("q=&"));
        } finally {
            // Social is turned off and the loop is stopped first; the thread is joined before the
            // server stops and the properties are put back.
            game.settings.social.enabled = false;
            game.running = false;
            thread.join();
            server.stop(0);
            System.clearProperty("twitter4j.restBaseURL");
            System.setProperty("user.home", savedHome);
        }
    }
}
