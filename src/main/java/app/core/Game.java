package app.core;

import java.awt.event.MouseEvent;
import java.net.UnknownHostException;

import app.action.GameAction;
import app.cache.CacheManager;
import app.cache.CacheSettings;
import app.core.cache.FileStore;
import app.graphics.BitmapFont;
import app.graphics.BitmapFont2;
import app.graphics.Rasterizer2;
import app.log.Logger2;
import app.ui.dialog.ModeSelectDialog;

/**
 * The game client: it starts the program, holds the game's state and runs the
 * game thread that draws every frame.
 */
public class Game extends AppContext implements Runnable {
    private static final long serialVersionUID = 1L;

    /** The mode of the data that only the primary data set has. */
    public static final GameAction MODE_OFF = GameAction.PRIMARY;
    /** Whether the game runs without the servers. */
    public static boolean offline;

    private GameAction action = GameAction.PRIMARY;
    public volatile boolean running;

    /** The numbered files of each category of the cache, by category. */
    public final FileStore[] archives = { new FileStore(), new FileStore(), new FileStore(), new FileStore(),
            new FileStore(), new FileStore() };

    public BitmapFont2 font;
    public BitmapFont2 smallFont;
    public BitmapFont2 titleFont;
    public BitmapFont2 overlayFont;
    public BitmapFont[] fonts;

    public static void main(final String[] args) throws Exception {
        new Game();
        new ModeSelectDialog(GameAction.PRIMARY);
    }

    public static Game getInstance() {
        return (Game) AppContext.getInstance();
    }

    /**
     * Opens the game window and starts the game thread.
     */
    public static void startGame() throws UnknownHostException {
        final Game game = getInstance();
        game.openWindow();
        game.running = true;
        game.handleEvent(game, Thread.NORM_PRIORITY);
    }

    public void setAction(final GameAction action) {
        this.action = action;
    }

    public GameAction getMode() {
        return action;
    }

    @Override
    public void run() {
        try {
            CacheManager.prepareCache(Logger2.getLogDirectory());
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (running) {
            drawFrame();
            showFrame();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        super.mousePressed(e);
        if (loading) {
            CacheSettings.current().handleClick(clickX, clickY, clickType);
        }
    }

    /**
     * Draws the frame into the pixels bound to Rasterizer2.
     */
    public void drawFrame() {
        Rasterizer2.clear(0);
    }
}
