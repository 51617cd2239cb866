/*
 * Implements a slider whose drag method, called with the slider's screen position, both handles
 * mouse input and draws it. The knob position is an offset along the slider's axis, clamped to the
 * minimum and maximum range and reported to a Switchable listener. A static window id, shared by
 * all sliders, lets only the screen that began a drag move a slider until release.
 */
package app.config;

import app.core.Game;
import app.graphics.Mode;
import app.graphics.Orientation;
import app.graphics.Rasterizer2;
import app.graphics.Screen;
import app.graphics.Sprite;

public final class Slider {
    /**
     * Window id of the screen that owns the current drag; 0 means no screen holds it.
     */
    private static int lastId = 0;
    private final Sprite track;
    private final Switchable listener;
    private final Mode mode;
    private final int minimum;
    private final int maximum;
    private final int trackLength;
    private final int thickness;
    private boolean dragging;
    /**
     * Offset of the knob from the slider's x or y along its axis; drag clamps it, but setPosition
     * stores any value as given.
     */
    private int position = 5;
    private Orientation orientation;

    public Mode getMode() {
        return this.mode;
    }

    public int getMaximum() {
        return this.maximum;
    }

    public Sprite getTrack() {
        return this.track;
    }

    public int getThickness() {
        return this.thickness;
    }

    public Slider setPosition(int position) {
        this.position = position;
        return this;
    }

    public int getPosition() {
        return this.position;
    }

    public Slider(int minimum, int maximum, int length, int thickness, Orientation orientation, Mode mode, Switchable listener) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.orientation = orientation;
        this.mode = mode;
        this.listener = listener;
        this.trackLength = length;
        this.thickness = thickness;
        this.track = null;
    }

    public Slider(int minimum, int maximum, Sprite track, Orientation orientation, Mode mode, Switchable listener) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.track = track;
        this.orientation = orientation;
        this.mode = mode;
        this.listener = listener;
        // Track length and thickness come from the sprite's width and height.
        this.trackLength = track.width;
        this.thickness = track.height;
    }

    public void drag(Screen screen, int x, int y) {
        int tolerance = 0;
        int tolerance2 = 0;
        if (getOrientation() == Orientation.HORIZONTAL && getMode() == Mode.BASIC) {
            // Only a horizontal BASIC slider widens its hit box, by half the thickness above and
            // below; the horizontal tolerance stays 0.
            tolerance2 = this.thickness / 2;
        }
        if (Game.getInstance().mouseX >= x - tolerance && Game.getInstance().mouseX <= x + getLength() + tolerance && Game.getInstance().mouseY >= y - tolerance2 && Game.getInstance().mouseY <= y + getThickness() + tolerance2) {
            Game.getInstance().hoverButton = screen.hoverCursor;
            if (Game.getInstance().mouseState == 0 || Game.getInstance().mouseState == 2) {
                // Only the screen that started the drag may keep moving the slider
                if (lastId <= 0 || lastId == screen.windowId) {
                    lastId = screen.windowId;
                    this.dragging = true;
                    // The offset is the drag point minus the origin: with x 100, dragX 130 and a
                    // range of 0 to 20, 30 is clamped to 20.
                    this.position = getOrientation() == Orientation.HORIZONTAL ? Game.getInstance().dragX - x : Game.getInstance().dragY - y;
                    if (this.position < getMinimum()) {
                        this.position = getMinimum();
                    } else if (this.position > getMaximum()) {
                        this.position = getMaximum();
                    }
                    // During a drag the listener is called only when it is on, but a release
                    // inside the box calls it either way.
                    if (getListener().isOn()) {
                        getListener().onChange(this);
                    }
                } else {
                    this.dragging = false;
                }
            } else if (Game.getInstance().mouseState == 3) {
                // Any release inside the box clears the lock, even for a slider that was not
                // dragging.
                lastId = 0;
                if (this.dragging) {
                    this.dragging = false;
                    this.position = getOrientation() == Orientation.HORIZONTAL ? Game.getInstance().releaseX - x : Game.getInstance().releaseY - y;
                    if (this.position < getMinimum()) {
                        this.position = getMinimum();
                    } else if (this.position > getMaximum()) {
                        this.position = getMaximum();
                    }
                    getListener().onChange(this);
                }
            }
        } else if (Game.getInstance().mouseState == 3 && this.dragging) {
            // released outside the slider: the drag ends at the last position
            lastId = 0;
            this.dragging = false;
            getListener().onChange(this);
        }
        // Only a sprite-less BASIC slider draws its track and knob here.
        if (getTrack() == null && getMode() == Mode.BASIC) {
            // For length 96 and thickness 4 this gives 0.5 times the square root of 100, so the
            // knob radius is 5.
            double radius = 0.5 * Math.sqrt(this.trackLength + this.thickness);
            Rasterizer2.drawRoundedRect(x, y, this.trackLength, this.thickness, screen.trackColor, screen.alpha > 0 ? screen.alpha : 255, screen.borderColor, screen.cornerRadius);
            // A horizontal knob sits at x plus the position, centred on half the thickness; a
            // vertical knob sits at y plus the position, on the left edge. When the screen alpha
            // is set, the knob is 50 more opaque than the track.
            Rasterizer2.fillBlendedCircle(x + (getOrientation() == Orientation.HORIZONTAL ? this.position : 0), y + (getOrientation() == Orientation.VERTICAL ? this.position : this.thickness / 2), (int) radius, screen.knobColor, screen.alpha > 0 ? screen.alpha + 50 : 255);
        }
    }

    public Orientation getOrientation() {
        return this.orientation;
    }

    public Switchable getListener() {
        return this.listener;
    }

    public Game getGame() {
        return Game.getInstance();
    }

    public int getLength() {
        return this.trackLength;
    }

    public int getMinimum() {
        return this.minimum;
    }
}
