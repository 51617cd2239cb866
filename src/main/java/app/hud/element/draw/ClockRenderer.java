/*
 * Draws a timer element as a bordered box with its time text, then calls DraggableRenderer to
 * handle dragging and draw the icon on top. The box is 30×30 in classic mode or when hidden;
 * otherwise it is 50×50, or 60×60 on large windows. Hovering brightens the box, and a click of
 * type 3 flips visibility, with a 200 ms guard after any drag or earlier toggle. In classic mode
 * the text is placed by the current anchor.
 */
package app.hud.element.draw;

import app.core.Game;
import app.graphics.BitmapFont2;
import app.graphics.Rasterizer2;
import app.hud.element.HudElement;
import app.resource.TextUtil;

public final class ClockRenderer extends DraggableRenderer {
    /**
     * Computed once, only for icons under 25 in both sides; otherwise it stays null and the base
     * class uses zero offsets.
     */
    private int[] offsets;
    private long lastToggleTime;

    @Override
    public int[] getOffsets() {
        return this.offsets;
    }

    @Override
    public void render(final Game game, final HudElement hudElement) {
        hudElement.getSize().setSize(30, 30);
        // Size is 30 at this point, so the box starts 3 pixels up and left of the layout point,
        // e.g. x 100 gives 97, even when the size grows below.
        int x = hudElement.getLayout().getX() - hudElement.getSize().width / 8;
        int y = hudElement.getLayout().getY() - hudElement.getSize().height / 8;
        int opacity = 80;
        if (!game.classicMode && hudElement.isVisible()) {
            int width = 50;
            int height = 50;
            // Both conditions must hold, so a window 1920 wide but 800 high keeps 50×50.
            if (game.height >= 900 && game.width >= 1660) {
                width = 60;
                height = 60;
            }
            hudElement.getSize().setSize(width, height);
        }
        if (game.hitTest(x, x + hudElement.getSize().width, y, y + hudElement.getSize().height) && game.canInteract()) {
            // Hover raises opacity from 80 to 120.
            opacity += opacity / 2;
            if (!hudElement.isEditing()) {
                game.statusText = "Toggle Time";
            }
            // The 200 ms checks stop the release at the end of a drag, or a repeated click, from
            // toggling; resetting clickType consumes the click.
            if (game.clickType == 3 && game.menuState == 0
                && System.currentTimeMillis() - hudElement.getLastEditTime() >= 200L
                && System.currentTimeMillis() - this.lastToggleTime >= 200L) {
                hudElement.setVisible(!hudElement.isVisible());
                this.lastToggleTime = System.currentTimeMillis();
                game.clickType = 0;
            }
        }
        if (hudElement.getIcon().width < 25 && hudElement.getIcon().height < 25 && this.offsets == null) {
            // Uses this frame's size and is then cached, e.g. size 50 and a 20×20 icon give (8,
            // 7), kept even if the size later changes.
            this.offsets = new int[]{(hudElement.getSize().width - hudElement.getIcon().width) / 4 + 1, (hudElement.getSize().height - hudElement.getIcon().height) / 4};
        }
        Rasterizer2.drawBorderedRect(x, y, hudElement.getSize().width, hudElement.getSize().height, 0, game.hud.overlay.getThemeColor(), opacity, 100);
        if (hudElement.isVisible()) {
            final String format = TextUtil.formatDuration(hudElement.getTime(), hudElement.getKind().isCompact());
            BitmapFont2 font = game.font;
            int textX;
            int textY;
            if (game.classicMode) {
                textX = x + hudElement.getSize().width / 2;
                textY = y;
                // the text sits on the side facing away from the anchored edge
                if (this.getAnchor() == Anchor.TOP) {
                    // Under a TOP anchor the text drops below the box by its height plus one line
                    // plus 3.
                    textY += hudElement.getSize().height + font.lineHeight + 3;
                } else if (this.getAnchor() == Anchor.BOTTOM) {
                    textY -= font.lineHeight - 6;
                } else if (this.getAnchor() == Anchor.LEFT) {
                    textY += hudElement.getSize().height / 2 + font.lineHeight / 2;
                    textX += hudElement.getSize().width + 2 + (hudElement.getKind().isCompact() ? 0 : 6);
                } else if (this.getAnchor() == Anchor.RIGHT) {
                    textY += hudElement.getSize().height / 2 + font.lineHeight / 2;
                    // A RIGHT anchor moves the text left of the box; non-compact kinds shift
                    // further by the text length minus one.
                    textX -= hudElement.getSize().width + 4 + (hudElement.getKind().isCompact() ? 0 : format.length() - 1);
                }
            } else {
                textX = x + hudElement.getSize().width / 2;
                // Outside classic mode the text sits inside the box near its bottom edge.
                textY = y + hudElement.getSize().height - font.lineHeight + 3;
            }
            font.drawCentered(format, textX, textY, game.hud.overlay.getThemeColor(), 0);
        }
        // Called last so the icon is drawn over the box.
        super.render(game, hudElement);
    }
}
