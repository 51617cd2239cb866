package app.core;

import java.net.UnknownHostException;

import app.action.GameAction;
import app.graphics.BitmapFont;
import app.graphics.BitmapFont2;
import app.graphics.Rasterizer2;
import app.ui.dialog.ModeSelectDialog;

/**
 * The game client: it starts the program, holds the game's state and runs the
 * game thread that draws every frame.
 */
public class Game extends AppContext implements Runnable {
    private static final long serialVersionUID = 1L;

    /** The mode of the data that only the primary data set has. */
    public static final GameAction MODE_OFF = GameAction.PRIMARY;

    private GameAction action = GameAction.PRIMARY;
    public volatile boolean running;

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

    /**
     * Draws the frame into the pixels bound to Rasterizer2.
     */
    public void drawFrame() {
        Rasterizer2.clear(0);
    }
}
