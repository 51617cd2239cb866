/*
 * Base class for the cache download screens, holding the paused, speed and progress state plus
 * shared drawing helpers. The downloaders call isPaused, setSpeed and drawStatus on whichever
 * instance CacheSettings.current() returns, and subclasses supply the actual screens. handleClick
 * toggles pause when the round button near the bottom left is hit. Drawing goes to the game's
 * buffer strategy when one exists, and present shows that buffer.
 */
package app.cache.view;

import app.cache.CacheSettings;
import app.config.DataLoader;
import app.config.Selection;
import app.core.AppContext;
import app.core.Game;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.Ellipse2D;

public abstract class CacheView {

    /**
     * A 100 by 30 rectangle near the right edge; its position depends on classicMode and the game
     * width as read when the class initialises. For example, width 765 in classic mode gives x 660
     * and y 10.
     */
    private static final Rectangle strategyButton
            = new Rectangle(AppContext.getInstance().classicMode ? Game.getInstance().width - 105 : Game.getInstance().width - 100, AppContext.getInstance().classicMode ? 10 : 50, 100, 30);
    /**
     * A 60-pixel circle whose bounding box starts 7 pixels from the left and 45 above the game's
     * bottom edge.
     */
    private static final Ellipse2D.Double toggleButton = new Ellipse2D.Double(7, Game.getInstance().height - 45, 60, 60);

    public boolean handleClick(final int x, final int y, final int button) {
        // Outside classic mode, the click's y is shifted down by 45 before the hit test.
        if (toggleButton.contains(x, y + (AppContext.getInstance().classicMode ? 0 : 45))) {
            setPaused(!isPaused());
            return true;
        }
        // Switching between strategies is disabled
        if (!isPaused() && strategyButton.contains(x, y + (AppContext.getInstance().classicMode ? 0 : 50)) && false) {
            CacheSettings.strategyIndex = CacheSettings.strategyIndex + 1 >= CacheSettings.strategies.length ? 0 : CacheSettings.strategyIndex + 1;
            CacheSettings.current().drawBackground();
            return true;
        }
        return false;
    }

    /**
     * Set through handleClick; both download loops spin while it is true.
     */
    private boolean paused;
    private int speed;
    private int progress;

    private BasicStroke stroke = new BasicStroke(6);

    public void drawCenteredText(final Graphics2D g, final String text, final Font font, final Color color, final int width, final int y) {
        // x centres the text within width using the canvas font metrics; for example width 765 and
        // text 165 pixels wide gives x 300.
        final int x = (width - AppContext.getInstance().getCanvas().getFontMetrics(font).stringWidth(text)) / 2;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y);
    }

    public int getProgress() {
        return progress;
    }

    public int getSpeed() {
        return speed;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * The graphics is disposed and the buffer shown only when a buffer strategy exists; otherwise
     * drawing went straight to the component.
     */
    public void present(final Graphics2D g) {
        if (Game.getInstance().getBufferStrategy() != null) {
            g.dispose();
            Game.getInstance().getBufferStrategy().show();
            Toolkit.getDefaultToolkit().sync();
        }
    }

    public void setPaused(final boolean paused) {
        this.paused = paused;
    }

    public void setProgress(final int progress) {
        this.progress = progress;
    }

    public void setSpeed(final int speed) {
        this.speed = speed;
    }

    /**
     * Prefers the back buffer of the game's buffer strategy, and falls back to the component's own
     * graphics when there is no strategy or the call throws.
     */
    public Graphics2D getGraphics2D() {
        try {
            if (Game.getInstance().getBufferStrategy() != null) {
                return ((Graphics2D) Game.getInstance().getBufferStrategy().getDrawGraphics());
            } else return ((Graphics2D) Game.getInstance().getGraphics());
        } catch (Exception ex) {
            return ((Graphics2D) Game.getInstance().getGraphics());
        }
    }

    public void drawToggle(final Graphics2D g, final Color color, final Color altColor) {
        final int y = Game.getInstance().height;
        // While running, the toggle shows two vertical bars; while paused, it shows a filled
        // triangle with corners (26, y+5), (26, y-35) and (60, y-15). The circle outline is drawn
        // over either one.
        if (!isPaused()) {
            g.setColor(color);
            g.setStroke(stroke);
            g.drawLine(30, y - 30, 30, y);
            g.drawLine(45, y - 30, 45, y);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        } else {
            g.setColor(color);
            g.setStroke(stroke);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            final TriangleShape triangle = new TriangleShape(26, 26, 60, y + 5, y - 35, y - 15);
            g.fill(triangle);
        }
        g.draw(toggleButton);
    }

    public void drawBorder(final Graphics2D g, final Color color) {
        if (!false || isPaused()) {
            return;
        }
        g.setStroke(new BasicStroke(2));
        g.setColor(color);
        g.draw(strategyButton);
        g.setFont(new Font(Selection.decryptString(""), Font.PLAIN, 13));
        g.drawString(DataLoader.xorDecode(""), Game.getInstance().width - (AppContext.getInstance().classicMode ? 98 : 93), AppContext.getInstance().classicMode ? 30 : 70);
    }

    public abstract void drawBackground();

    public abstract void drawFinished();

    public abstract void drawProgress(final int color, final int progress, final int speed);

    /**
     * rebuildingCanvas is true when the caller found redrawPending set.
     */
    public abstract void drawStatus(final int progress, final boolean rebuildingCanvas);

}
