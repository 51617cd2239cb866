/*
 * Holds the HUD elements and draws them each frame through each element's own renderer. It also
 * tracks the one element being edited. place updates, removes or creates the element for a Kind,
 * adding one only when no element of that kind is found. DraggableRenderer reads getSelected so
 * that only the selected element, or any element when none is selected, can start or continue a
 * drag.
 */
package app.hud.element;

import app.core.Game;
import app.core.Placement;
import app.graphics.Sprite;
import app.resource.ColorUtils;
import app.resource.IoUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ElementManager {
    private Set<HudElement> elements = new HashSet<>();
    private HudElement selected;

    /**
     * selected is cleared before rendering once its element is no longer editing, and set again
     * after rendering if that element is editing, so each renderer sees the selection left by
     * earlier elements.
     */
    public void updateAll() {
        Iterator<HudElement> iter = elements.iterator();
        while (iter.hasNext()) {
            HudElement element = iter.next();
            if (selected != null && selected == element) {
                if (!element.isEditing()) {
                    selected = null;
                }
            }
            element.getRenderer().render(Game.getInstance(), element);
            if (element.isEditing()) {
                selected = element;
            }
        }
    }

    public HudElement getSelected() {
        return selected;
    }

    /**
     * A time of -1 removes the first element of the kind and returns. A match with any other time
     * gets the new time, and the new position if a placement is given; visible is ignored for it.
     * With no match, a new element is added only when time is zero or more.
     */
    public void place(Kind kind, int time, Placement placement, boolean visible) {
        boolean found = false;
        Iterator<HudElement> iter = elements.iterator();
        while (iter.hasNext()) {
            HudElement element = iter.next();
            if (element.getKind() != kind) continue;
            if (time == -1) {
                iter.remove();
                return;
            }
            found = true;
            if (placement != null) {
                element.getLayout().setX(placement.getX());
                element.getLayout().setY(placement.getY());
            }
            element.setTime(time);
            break;
        }
        if (!found && time >= 0) {
            if (kind.getIcon() == null) {
                // An element cannot be built without an icon, so a kind with none fails here
                // rather than at draw time.
                throw new IllegalArgumentException(new StringBuilder(ColorUtils.unscrambleText(""))
                        .append(kind).append(IoUtils.unscrambleText("")).toString());
            }
            Sprite sprite = kind.getIcon();
            // Icons larger than 25 in either side are scaled to exactly 25×25, so a 30×10 icon
            // becomes 25×25.
            if (sprite.width > 25 || sprite.height > 25) {
                sprite = sprite.resize(25, 25);
            }
            Placement placement2;
            if (placement != null) {
                placement2 = placement;
            } else {
                placement2 = new Placement(485, 0, 0);
            }
            final HudElement hudElement = new HudElement(kind, sprite, placement2, time);
            if (!visible) {
                hudElement.setVisible(false);
            }
            elements.add(hudElement);
        }
    }

    public void place(Kind kind, int time) {
        place(kind, time, null, true);
    }

    public Set<HudElement> getElements() {
        return elements;
    }
}
