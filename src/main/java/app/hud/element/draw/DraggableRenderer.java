/*
 * Lets a HUD element be dragged and snapped to an edge of the play area, remembers which edge it
 * is anchored to, keeps it on screen, and draws its icon. Subclasses give icon offsets through
 * getOffsets and call render after their own drawing. A drag starts when the mouse is over the
 * element with mouseState 2, or continues while editing is set, but only if no other element is
 * selected in the ElementManager. The anchor is recomputed each frame and is read by ClockRenderer
 * to place its text.
 */
package app.hud.element.draw;

import app.core.Game;
import app.hud.element.HudElement;

public abstract class DraggableRenderer implements Renderer {
    /**
     * Starts at TOP until the first render picks an edge.
     */
    private Anchor anchor = Anchor.TOP;

    public abstract int[] getOffsets();

    @Override
    public void render(final Game game, final HudElement hudElement) {
        // Any mouseState other than 0 or 2 ends the drag before the hit test below.
        if (game.mouseState != 0 && game.mouseState != 2) {
            hudElement.setEditing(false);
        }
        int areaWidth = game.width;
        int areaHeight = game.height;
        // Icon sides are raised to at least 25 for placement, so an 18×30 icon counts as 25×30.
        final int iconWidth = (hudElement.getIcon().width >= 25) ? hudElement.getIcon().width : 25;
        final int iconHeight = (hudElement.getIcon().height >= 25) ? hudElement.getIcon().height : 25;
        final int[] offsets = this.getOffsets();
        int offsetX = (offsets != null) ? offsets[0] : 0;
        int offsetY = (offsets != null) ? offsets[1] : 0;
        // Resizable mode uses a fixed width of 510 and the height minus the bottom bar; otherwise
        // 279 and 154 are taken off, so 765×503 gives 486×349.
        if (game.isResizable()) {
            areaHeight -= game.bottomBar.height;
            areaWidth = 510;
        }
        else {
            areaWidth -= 279;
            areaHeight -= 154;
        }
        if (this.anchor != Anchor.TOP && this.anchor != Anchor.LEFT) {
            if (!game.classicMode) {
                hudElement.getLayout().setY(0);
            }
        }
        if (((game.hitTest(hudElement.getLayout().getX(), hudElement.getLayout().getX() + hudElement.getSize().width, hudElement.getLayout().getY(), hudElement.getLayout().getY() + hudElement.getSize().height) && game.mouseState == 2) || hudElement.isEditing())
                && (game.hud.overlay.elementManager.getSelected() == null || game.hud.overlay.elementManager.getSelected() == hudElement)) {
            game.statusText = "Edit Position";
            hudElement.setEditing(true);
            hudElement.setLastEditTime(System.currentTimeMillis());
            // while dragging, snap to the screen edge the mouse is near
            int nearTop = 0;
            // The top band is the top eighth, e.g. areaHeight 349 snaps when mouseY is 43 or less.
            if (game.mouseY <= areaHeight / 8) {
                nearTop = 1;
            }
            int nearBottom = 0;
            // Bottom and right snapping exist only in resizable mode.
            if (game.isResizable() && game.mouseY >= areaHeight - areaHeight / 8) {
                nearBottom = 1;
            }
            int nearLeft = 0;
            // Left and right are tried only when neither top nor bottom matched; the left band is
            // the first quarter, e.g. mouseX 121 or less for width 486.
            if (nearTop == 0 && nearBottom == 0 && game.mouseX <= areaWidth / 4) {
                nearLeft = 1;
            }
            int nearRight = 0;
            if (game.isResizable() && nearTop == 0 && nearBottom == 0 && game.mouseX >= areaWidth - areaWidth / 4) {
                nearRight = 1;
            }
            if (nearTop != 0) {
                this.anchor = Anchor.TOP;
                hudElement.getLayout().setY(0);
                // The element is centered on the cursor along the snapped edge.
                hudElement.getLayout().setX(game.mouseX - iconHeight / 2);
            }
            else if (nearBottom != 0) {
                this.anchor = Anchor.BOTTOM;
                hudElement.getLayout().setY(areaHeight - iconHeight);
                hudElement.getLayout().setX(game.mouseX - iconHeight / 2);
            }
            else if (nearLeft != 0) {
                this.anchor = Anchor.LEFT;
                hudElement.getLayout().setY(game.mouseY - iconWidth / 2);
                hudElement.getLayout().setX(0);
            }
            else if (nearRight != 0) {
                this.anchor = Anchor.RIGHT;
                hudElement.getLayout().setY(game.mouseY - iconWidth / 2);
                hudElement.getLayout().setX(areaWidth - iconWidth);
            }
        }
        else {
            // When not dragging, the anchor is recomputed from the stored position with the same
            // bands, and the position is left alone.
            int nearTop = 0;
            if (hudElement.getLayout().getY() <= areaHeight / 8) {
                nearTop = 1;
            }
            int nearBottom = 0;
            if (game.isResizable() && hudElement.getLayout().getY() >= areaHeight - areaHeight / 8) {
                nearBottom = 1;
            }
            int nearLeft = 0;
            if (nearTop == 0 && nearBottom == 0 && hudElement.getLayout().getX() <= areaWidth / 4) {
                nearLeft = 1;
            }
            int nearRight = 0;
            if (game.isResizable() && nearTop == 0 && nearBottom == 0 && hudElement.getLayout().getX() >= areaWidth - areaWidth / 4) {
                nearRight = 1;
            }
            if (nearTop != 0) {
                this.anchor = Anchor.TOP;
            }
            else if (nearBottom != 0) {
                this.anchor = Anchor.BOTTOM;
            }
            else if (nearLeft != 0) {
                this.anchor = Anchor.LEFT;
            }
            else if (nearRight != 0) {
                this.anchor = Anchor.RIGHT;
            }
        }
        // Clamps keep the icon inside the area: Y at most areaHeight minus iconHeight minus 6, X
        // at least 3, and X at most areaWidth minus iconWidth, less 5 more when anchored TOP, e.g.
        // 486 − 25 − 5 = 456.
        if (hudElement.getLayout().getY() > areaHeight - iconHeight - 6) {
            hudElement.getLayout().setY(areaHeight - iconHeight - 6);
        }
        if (hudElement.getLayout().getX() > areaWidth - iconWidth - ((this.anchor == Anchor.TOP) ? 5 : 0)) {
            hudElement.getLayout().setX(areaWidth - iconWidth - ((this.anchor == Anchor.TOP) ? 5 : 0));
        }
        if (hudElement.getLayout().getX() < 3) {
            hudElement.getLayout().setX(3);
        }
        if (!game.classicMode && hudElement.isVisible()) {
            // A 50-wide box adds 8 to offsetX; a 60-high box adds 4 more to X and 8 to Y.
            offsetX += hudElement.getSize().width / 4 - 4;
            if (hudElement.getSize().height > 50) {
                offsetX += 4;
                offsetY += 8;
            }
        }
        // The icon is fully opaque (255) while being dragged and 225 otherwise.
        hudElement.getIcon().draw(hudElement.getLayout().getX() + offsetX, hudElement.getLayout().getY() + offsetY, hudElement.isEditing() ? 255 : 225);
    }

    public Anchor getAnchor() {
        return this.anchor;
    }
}
