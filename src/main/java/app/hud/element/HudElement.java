/*
 * Holds the state of one HUD timer element: its kind, icon, position, time value, size, visibility
 * and edit flags. The element's renderer reads and changes this state each frame. It sets the
 * size, sets editing and lastEditTime during a drag, and flips visibility on a toggle click.
 */
package app.hud.element;

import app.core.Placement;
import app.graphics.Sprite;
import app.hud.element.draw.ClockRenderer;
import app.hud.element.draw.Renderer;

import java.awt.Dimension;

public final class HudElement {
    private boolean editing;
    private final Kind kind;
    private final Placement layout;
    private final Sprite icon;
    private int time;
    /**
     * Size is 0×0 until the renderer first sets it, so a hit test before then covers no area.
     */
    private Dimension size = new Dimension(0, 0);
    private final Renderer renderer;
    private boolean visible = true;
    /**
     * Milliseconds of the last drag frame; ClockRenderer ignores toggle clicks within 200 ms of
     * it.
     */
    private long lastEditTime;

    public Renderer getRenderer() {
        return this.renderer;
    }

    /**
     * Two elements are equal when they share a class and the same Kind instance.
     */
    @Override
    public boolean equals(Object o) {
        if (o.getClass() != this.getClass()) return false;
        return ((HudElement) o).kind == this.kind;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isEditing() {
        return this.editing;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public Sprite getIcon() {
        return this.icon;
    }

    public Kind getKind() {
        return this.kind;
    }

    public Placement getLayout() {
        return this.layout;
    }

    public int getTime() {
        return this.time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public Dimension getSize() {
        return this.size;
    }

    public void setSize(Dimension size) {
        this.size = size;
    }

    public void setLastEditTime(long lastEditTime) {
        this.lastEditTime = lastEditTime;
    }

    public long getLastEditTime() {
        return this.lastEditTime;
    }

    public HudElement(Kind kind, Sprite icon, Placement layout, int time)  {
        // Each element gets its own renderer, so anchor and cached offsets belong to one element
        // only.
        this.renderer = new ClockRenderer();
        this.kind = kind;
        this.icon = icon;
        this.layout = layout;
        this.time = time;
    }
}
