package app.hud.element;

import app.core.Placement;
import app.graphics.Sprite;
import app.hud.element.draw.ClockRenderer;
import app.hud.element.draw.Renderer;

import java.awt.Dimension;

public final class HudElement {
    private boolean editing;
    private final Kind owner;
    private final Placement layout;
    private final Sprite canvas;
    private int layer;
    private Dimension size = new Dimension(0, 0);
    private final Renderer renderer;
    private boolean visible = true;
    private long lastEditTime;

    public Renderer getRenderer() {
        return this.renderer;
    }

    @Override
    public boolean equals(Object o) {
        if (o.getClass() != this.getClass()) return false;
        return ((HudElement) o).owner == this.owner;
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

    public Sprite getCanvas() {
        return this.canvas;
    }

    public Kind getOwner() {
        return this.owner;
    }

    public Placement getLayout() {
        return this.layout;
    }

    public int getLayer() {
        return this.layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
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

    public HudElement(Kind owner, Sprite canvas, Placement layout, int layer)  {
        this.renderer = new ClockRenderer();
        this.owner = owner;
        this.canvas = canvas;
        this.layout = layout;
        this.layer = layer;
    }
}
