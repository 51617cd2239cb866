/*
 * Draws a draggable social panel in the game view and a slide-out banner showing the text, author
 * name, location and avatar of the most recently fetched tweet. run() gets the tweet list through
 * TwitterClient and, when the first status has a new id, replaces the stored tweet and its avatar
 * sprite. When more than one processor is reported, run() is scheduled every 20 seconds on a
 * single-thread executor; otherwise it is called directly from the constructor, from render() and
 * from the banner's refresh button. render() is meant to be called each frame: it applies
 * dragging, grows slideOffset by scrollStep until 485 pixels, then lays out the banner relative to
 * position[1]. The tweet, avatar and lastUpdate fields are written by run() and read by render(),
 * possibly on different threads.
 */
package app.twitter;

import app.config.FloatingTextLayer;
import app.core.Game;
import app.graphics.Assets;
import app.graphics.Rasterizer2;
import app.graphics.Sprite;
import app.resource.IoUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import twitter4j.Status;

public final class TweetBanner extends Thread {
    private final Game game;
    private final ScheduledExecutorService scheduler;
    private Status tweet;
    private Sprite avatar;
    private long lastUpdate, lastMoveTime, lastClickTime;
    /**
     * alpha is the banner opacity in [0, 255], slideOffset is the banner's current drawn width in
     * pixels, and scrollStep is the number of pixels added to it on each render call.
     */
    private int slideOffset = 0, alpha = 120, scrollStep = 10;
    private boolean enabled, hovered, buttonHovered;
    // Qualified because Thread.State would otherwise shadow this type.
    private app.twitter.State state = app.twitter.State.DEFAULT;
    /**
     * Panel top-left corner in screen pixels; x stays 0, and y starts at half the game height and
     * follows drags.
     */
    private final int[] position = { 0, 0 };

    /** Sets how aggressively the panel scroll animation steps (clamped to [5, 50]). */
    public void setScrollStep(int value) {
        // For example 3 becomes 5 and 80 becomes 50, so the banner reaches its full 485 pixels
        // after 97 frames at the slowest step and about 10 at the fastest.
        if (value < 5)
            value = 5;
        else if (value > 50)
            value = 50;
        scrollStep = value;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    /** Downloads the image at the URL and returns it re-encoded as bytes, or null on failure. */
    private byte[] fetchImageBytes(URL url) {
        // Any exception from the download or the re-encode is caught and turned into a null
        // result, which run() checks before building a sprite.
        try {
            BufferedImage image = ImageIO.read(url);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ImageIO.write(image, FloatingTextLayer.xorDecode(""), buffer);
            return buffer.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private boolean isButtonHovered() {
        return buttonHovered;
    }

    public boolean isActive() {
        return isPanelHovered() || isButtonHovered();
    }

    private boolean isPanelHovered() {
        // The bounds come from the sprite for the current hover state, so the hit area matches
        // whichever of the two state sprites is showing.
        return game.hitTest(position[0],
                position[0] + currentSprite().width, position[1],
                position[1] + currentSprite().height);
    }

    public void render() {
        if (!game.settings.social.enabled)
            return;
        // From the render path, a fetch happens at most once every 30 seconds and only when there
        // is no scheduler; with a scheduler, the fixed-rate task does the fetching instead.
        if (System.currentTimeMillis() - lastUpdate >= 30_000) {
            if (enabled) {
                if (scheduler == null)
                    run();
            }
        }
        // A drag only applies while the previous frame saw the panel hovered and mouseState is 2.
        // The y value is clamped to [0, height - 175]; for example, height 600 and dragY 500 give
        // 425.
        boolean keepPosition = hovered && game.mouseState == 2;
        Sprite sprite = currentSprite();
        if (keepPosition) {
            int clamp = game.height - 175;
            position[1] = game.dragY > clamp ? clamp : game.dragY < 0 ? 0 : game.dragY;
            lastMoveTime = System.currentTimeMillis();
        }
        // Hover is recomputed after the sprite was chosen, so a hover change shows up on the next
        // frame.
        hovered = isPanelHovered();
        sprite.draw(position[0], position[1]);
        if (!enabled) {
            // Resetting to zero while disabled makes the banner slide out again from nothing when
            // it is re-enabled.
            slideOffset = 0;
        }
        if (enabled) {
            int targetWidth = 485;
            if (slideOffset >= targetWidth)
                slideOffset = targetWidth;
            else
                slideOffset += scrollStep;
            int accent = state.color;
            int h = 280;
            // The banner's y follows three bands of the panel y: up to 37 it is unchanged, from 38
            // to 279 it moves up 37, and from 280 it moves up 65. For example, y 100 gives 63 and
            // y 300 gives 235.
            int bannerY = position[1] <= 37 || position[1] >= h ? position[1] >= h ? position[1] - 65 : position[1] : position[1] - 37;
            Rasterizer2.drawRoundedRect(sprite.width + 5, bannerY, slideOffset, 75, 0xffffff, alpha, true, false);
            // Text, name, avatar and button are drawn only once the slide has reached full width.
            if (slideOffset >= targetWidth) {
                int modeTint = state != app.twitter.State.DARK ? 0 : 0xffffff;
                Rasterizer2.drawRoundedRect(slideOffset / 2 - 161, bannerY,
                        slideOffset - slideOffset / 4, 27, accent, alpha > 0 ? alpha / 2 : 0, true, true);
                game.fonts[3].drawCenteredWithShadow(
                        IoUtils.unscrambleText(""),
                        position[0] + slideOffset / 2 + 10, bannerY + 18, modeTint, false);
                String[] lines = new String[2];
                int trimmedLength = 140;
                String text = tweet != null ? tweet.getText() : FloatingTextLayer.xorDecode("");
                int length = text.length();
                // Text longer than 140 characters is cut to 140, then split at 70. A 100-character
                // tweet gives 70 characters on line one and 30 on line two; a 50-character one
                // leaves lines[1] null, which the check below skips.
                if (length > 140) {
                    text = text.substring(0, trimmedLength);
                    length = trimmedLength;
                }
                lines[0] = text.substring(0, length >= 70 ? 70 : length);
                if (length > 70)
                    lines[1] = text.substring(70, length);
                game.fonts[1].drawString(lines[0],
                        position[0] + slideOffset / 6 + 5, bannerY + 42, 0, false);

                if (lines[1] != null && lines[1].length() > 0) {
                    game.fonts[1].drawString(lines[1],
                            position[0] + slideOffset / 6 + 5, bannerY + 57, 0, false);
                }
                String location = tweet != null ? tweet.getUser().getLocation() : "";
                // Both arms of the y expression give the same value, and the name is drawn 5
                // pixels higher when the location is empty.
                game.fonts[0].drawCenteredWithShadow(tweet != null
                                ? tweet.getUser().getName() : "",
                        position[0] + 54,  position[1] > 37
                                ? bannerY + (72 - (location.length() > 0 ? 0 : 5))
                                : bannerY + (72 - (location.length() > 0 ? 0 : 5)), 0, false);
                game.fonts[0].drawCenteredWithShadow(location,
                        position[0] + 53, position[1] > 37
                                ? bannerY + 62 : bannerY + 62, 0, false);

                if (avatar != null) {
                    // The avatar's y uses the same three bands as the banner: +3 up to 37, -33
                    // from 38 to 279, and -62 from 280.
                    avatar.draw(position[0] + 27, position[1] > 37
                            && position[1] < h
                            ? position[1] - 33
                            : position[1] >= h ? position[1] - 62 : position[1] + 3);
                }
                // The refresh button is only offered when no scheduler is running.
                if (scheduler == null) {
                    int x = 467, y = bannerY + 10;
                    // Clicks are limited to one every 5 seconds; during that cooldown sprite 825
                    // is shown whatever the hover state.
                    boolean canClick = System.currentTimeMillis() - lastClickTime >= 5000;
                    buttonHovered = game.hitTest(x, x + Assets.sprites[823].width, y,
                            y + Assets.sprites[823].height);
                    if (buttonHovered)
                        game.statusText = "";
                    Sprite button = Assets.sprites[canClick ? !buttonHovered
                                    ? 824
                                    : 825
                            : 825];
                    button.draw(x, y);
                    // Pressing with mouseState 3 over the button runs a fetch synchronously on the
                    // thread calling render.
                    if (buttonHovered && game.mouseState == 3) {
                        if (canClick) {
                            lastClickTime = System.currentTimeMillis();
                            button.draw(x, y);
                            run();
                        }
                    }
                }
            }
        }
    }

    public TweetBanner(Game game) {
        this.game = game;
        this.position[1] = game.height / 2;
        // The executor exists only when more than one processor is reported; otherwise the field
        // stays null and every fetch runs on the calling thread.
        this.scheduler = Runtime.getRuntime()
                .availableProcessors() > 1 ? Executors.newSingleThreadScheduledExecutor() : null;
        // With a single processor, the constructor fetches once right away and returns without
        // scheduling anything.
        if (game.settings.social.enabled && scheduler == null) {
            run();
            return;
        }
        if (scheduler != null)
            this.scheduler.scheduleAtFixedRate(this, 0, 20, TimeUnit.SECONDS);
    }

    public void setAlpha(int value) {
        if (value < 0)
            value = 0;
        else if (value > 255)
            value = 255;
        alpha = value;
    }

    /** Sets the current banner state. */
    public void setState(app.twitter.State value) {
        state = value;
    }

    /** Decodes a string that was obfuscated with an alternating two-key XOR. */
    public static String decode(String input) {
        // Uses the same backward alternating scheme as the other decode helpers but with its own
        // key pair, with key2 applied to the last character.
        int key1 = (0x5 << 3) ^ (0x2 ^ 0x5), key2 = (0x2 ^ 0x5) << 3;
        char[] result = new char[input.length()];
        int pos = input.length() - 1;
        while (pos >= 0) {
            result[pos] = (char) (input.charAt(pos) ^ key2);
            pos--;
            if (pos < 0)
                break;
            result[pos] = (char) (input.charAt(pos) ^ key1);
            pos--;
        }
        return new String(result);
    }

    private Sprite currentSprite() {
        // sprites[0] is shown normally and sprites[1] while the panel is hovered.
        return !hovered ? state.sprites[0] : state.sprites[1];
    }

    /**
     * Fetches the latest tweet and, when it is a new one, downloads
     * its author's profile image.
     */
    @Override
    public void run() {
        if (!game.settings.social.enabled)
            return;
        List<Status> tweets = TwitterClient.fetchTweets();
        // Only the first status is used. A null or empty list leaves tweet and avatar unchanged,
        // but lastUpdate is still stamped.
        if (tweets != null && tweets.size() > 0) {
            Status latest = tweets.get(0);
            if (latest != null) {
                // Comparing ids means an unchanged latest tweet does not download its avatar
                // again.
                if (tweet == null || (tweet.getId() != latest.getId())) {
                    tweet = latest;
                    try {
                        byte[] array = fetchImageBytes(
                                new URL(tweet.getUser().getProfileImageURL()));
                        // When the download yields null, the previous avatar sprite is kept.
                        if (array != null)
                            avatar = new Sprite(array, true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        System.out.println(
                                IoUtils.unscrambleText(""));
                    }
                }
            }
        }
        // Stamped after every attempt that passes the settings check, so render waits another 30
        // seconds before its next fetch.
        lastUpdate = System.currentTimeMillis();
    }

    public boolean isEnabled() {
        return enabled;
    }
}
