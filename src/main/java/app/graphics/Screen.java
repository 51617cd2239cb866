package app.graphics;

import app.config.Slider;
import app.core.cache.Headers;

/**
 * An interface component: a panel, a label, a container of item slots or a
 * slider, kept by id in {@link #cache}.
 */
public class Screen {
    /** The components, by id (2 bytes). */
    public static final Screen[] cache = new Screen[65536];
    /** The models that components show, by kind and id. */
    public static final Headers modelCache = new Headers(50);

    public int id;
    /** The ids of the children of a panel. */
    public int[] KB;
    /** The text shown, and the text the component starts with. */
    public String text;
    public String defaultText;
    public BitmapFont2 font;
    public boolean visible = true;
    public boolean hovered;
    /** A goal's values: the item, the amount wanted and the amount held; its state, and what one item is worth. */
    public int[] values;
    public int state;
    public int unitValue;
    /** A container's shown item ids (each id + 1, 0 empty) and amounts, and the ones it holds. */
    public long[] slots;
    public long[] slotAmounts;
    public long[] AA;
    public long[] rA;
    /** How far the component is scrolled. */
    public int FA;
    /** The slider of a slider component, and how it looks. */
    public Slider control;
    public int hoverCursor;
    public int windowId;
    public int trackColor;
    public int alpha;
    public int borderColor;
    public int cornerRadius;
    public int knobColor;
}
