/*
 * A plain progress-bar view. Each status or finish draw clears the window to black, draws a
 * blue-framed 300-pixel bar just below centre with white text inside, adds the pause toggle, then
 * presents the frame. drawStatus fills the bar in proportion to the percentage, drawFinished fills
 * it completely, drawBackground only clears, and drawProgress draws nothing.
 */
package app.cache.view;

import app.cache.ChunkDownloader;
import app.codec.blocks.FrameHeader;
import app.config.Selection;
import app.core.AppContext;
import app.log.Logger2;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public final class ProgressScreen extends CacheView {

    /**
     * Draws nothing; this view shows its progress through drawStatus.
     */
    @Override
    public void drawProgress(final int speed, final int progress, final int minimumSpeed) {
    }
    
    @Override
    public void drawBackground() {
        // drawBackground does not call present, so with a buffer strategy the cleared frame
        // appears only when a later draw presents it.
        final Graphics2D g = getGraphics2D();
        
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        
        g.setColor(Color.black);
        g.fillRect(0, 0, AppContext.getInstance().width + 5, AppContext.getInstance().height + 25);
    }
    
    @Override
    public void drawFinished() {
        final Graphics2D g = getGraphics2D();
        
        g.setColor(Color.black);
        g.fillRect(0, 0, AppContext.getInstance().width + 5, AppContext.getInstance().height + 25);

        final Font font = new Font(Selection.decryptString(""), Font.PLAIN, 13);
        final FontMetrics metrics = AppContext.getInstance().getCanvas().getFontMetrics(font);
        final Color blue = new Color(0, 162, 232);

        // The bar's top sits 10 pixels below centre, with a 304 by 34 frame and a 300 by 30 fill
        // inset by 2; for example width 765 gives frame x 230 and fill x 232.
        final int y = AppContext.getInstance().height / 2 + 10;
        g.setColor(blue);
        g.drawRect(AppContext.getInstance().width / 2 - 152, y, 304, 34);
        g.fillRect(AppContext.getInstance().width / 2 - 150, y + 2, 300, 30);
        g.setColor(Color.black);
        // With the bar full, the black remainder has zero width.
        g.fillRect((AppContext.getInstance().width / 2 - 150) + 300, y + 2, 0, 30);
        g.setFont(font);
        g.setColor(Color.white);
        final String text = FrameHeader.xorChars("") + Logger2.getLoadingText();
        // The text is centred in the window, moved 5 pixels right, with its baseline 22 pixels
        // below the bar's top.
        g.drawString(text, (AppContext.getInstance().width - metrics.stringWidth(text)) / 2 + 5, y + 22);
        
        drawToggle(g, Color.white, Color.white);
        drawBorder(g, Color.white);
        super.present(g);
    }
    
    @Override
    public void drawStatus(final int progressValue, final boolean lastRender) {
        final Graphics2D g = getGraphics2D();
        
        g.setColor(Color.black);
        g.fillRect(0, 0, AppContext.getInstance().width + 5, AppContext.getInstance().height + 25);

        final Font font = new Font(Selection.decryptString(""), Font.PLAIN, 13);
        final FontMetrics metrics = AppContext.getInstance().getCanvas().getFontMetrics(font);
        final Color blue = new Color(0, 162, 232);
        
        final int y = AppContext.getInstance().height / 2 + 10;
        
        g.setColor(blue);
        g.drawRect(AppContext.getInstance().width / 2 - 152, y, 304, 34);
        // Each percent is 3 pixels, so 0 to 100 maps to 0 to 300; for example 40 fills 120 pixels
        // and the black rectangle covers the other 180.
        g.fillRect(AppContext.getInstance().width / 2 - 150, y + 2, progressValue * 3, 30);
        g.setColor(Color.black);
        g.fillRect((AppContext.getInstance().width / 2 - 150) + progressValue * 3, y + 2, 300 - progressValue * 3, 30);
        
        g.setFont(font);
        g.setColor(Color.white);
        // When ChunkDownloader's speed is -1, a single fixed string replaces the whole text;
        // otherwise the text joins the percentage with this view's own speed.
        final String text = ChunkDownloader.getSpeed() == -1 ? FrameHeader.xorChars("") : Selection.decryptString("")
        + progressValue + FrameHeader.xorChars("") + getSpeed() + Selection.decryptString("");
        g.drawString(text, (AppContext.getInstance().width - metrics.stringWidth(text)) / 2 + 5, y + 22);
        
        drawToggle(g, Color.white, Color.white);
        drawBorder(g, Color.white);
        
        super.present(g);
    }
    
}
