package app.graphics;

import app.archive.Archive;
import app.config.Slider;
import app.config.Switchable;
import app.core.cache.Headers;
import app.stream.Buffer;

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
    public int[] children;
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
    public long[] items;
    public long[] itemAmounts;
    /** How far the component is scrolled. */
    public int scroll;
    /** The slider of a slider component, and how it looks. */
    public Slider control;
    public int hoverCursor;
    public int windowId;
    public int trackColor;
    public int alpha;
    public int borderColor;
    public int cornerRadius;
    public int knobColor;
    /** The box a click falls in; a panel's children's offsets from it. */
    public int width;
    public int height;
    public int[] childX;
    public int[] childY;
    /** The colour of the text. */
    public int colour;
    /** The stake panel's part that draws the component: 1 a slot, 2 a progress bar, 3 the selected icon, 4 the preview; 0 none. */
    public int kind;

    /**
     * Loads the components from the graphics archive's entry "interfaces":
     * their number (2 bytes), then each one's id (2 bytes) and its parts, an
     * opcode each up to 0: 1 width and height (2 bytes each); 2 children:
     * their number (2 bytes), then each one's id and offsets x, y (2 bytes
     * each, signed offsets); 3 a text: its font (a byte, an index of fonts),
     * colour (3 bytes) and the text (to a newline); 4 an item container: its
     * number of slots (2 bytes); 5 a slider over the width, which hands its
     * position to the listener: minimum, maximum (2 bytes each), orientation
     * (a byte), track, border and knob colours (3 bytes each), alpha, corner
     * radius and hover cursor (a byte each), window id (2 bytes); 6 values:
     * their number (a byte), 4 bytes each; 7 the stake panel's kind (a
     * byte); 8 hidden.
     */
    public static void load(final Archive archive, final BitmapFont2[] fonts, final Switchable listener) {
        // Parts of each component follow its id directly, so one misread length puts every later
        // byte out of step.
        final Buffer buffer = new Buffer(archive.getFile("interfaces"));
        for (int count = buffer.readUShort(); count > 0; count--) {
            final Screen component = new Screen();
            component.id = buffer.readUShort();
            // Parts are read until opcode 0; an opcode not listed reads no bytes.
            for (int opcode; (opcode = buffer.readUByte()) != 0;) {
                if (opcode == 1) {
                    component.width = buffer.readUShort();
                    component.height = buffer.readUShort();
                } else if (opcode == 2) {
                    component.children = new int[buffer.readUShort()];
                    component.childX = new int[component.children.length];
                    component.childY = new int[component.children.length];
                    for (int i = 0; i < component.children.length; i++) {
                        component.children[i] = buffer.readUShort();
                        // Offsets are signed, so a child may sit left of or above the panel's
                        // origin.
                        component.childX[i] = buffer.readShort();
                        component.childY[i] = buffer.readShort();
                    }
                } else if (opcode == 3) {
                    // The byte indexes fonts, so it must be below fonts.length.
                    component.font = fonts[buffer.readUByte()];
                    component.colour = buffer.readUInt24BE();
                    component.text = component.defaultText = buffer.readString();
                } else if (opcode == 4) {
                    // Shown and held arrays start as the same arrays, so writing one shows in the
                    // other until either is replaced.
                    component.slots = component.items = new long[buffer.readUShort()];
                    component.slotAmounts = component.itemAmounts = new long[component.slots.length];
                } else if (opcode == 5) {
                    final int minimum = buffer.readUShort();
                    final int maximum = buffer.readUShort();
                    // The byte is an index into Orientation's constants; any value past them
                    // throws.
                    final Orientation orientation = Orientation.values()[buffer.readUByte()];
                    component.trackColor = buffer.readUInt24BE();
                    component.borderColor = buffer.readUInt24BE();
                    component.knobColor = buffer.readUInt24BE();
                    // Single bytes, so alpha, radius and hover cursor run 0-255.
                    component.alpha = buffer.readUByte();
                    component.cornerRadius = buffer.readUByte();
                    component.hoverCursor = buffer.readUByte();
                    component.windowId = buffer.readUShort();
                    // The slider takes the width and height read so far, so opcode 1 must come
                    // before opcode 5.
                    component.control = new Slider(minimum, maximum, component.width, component.height, orientation,
                            Mode.BASIC, listener);
                } else if (opcode == 6) {
                    // The count is one byte, so a component holds at most 255 values.
                    component.values = new int[buffer.readUByte()];
                    for (int i = 0; i < component.values.length; i++) {
                        component.values[i] = buffer.readInt();
                    }
                } else if (opcode == 7) {
                    component.kind = buffer.readUByte();
                } else if (opcode == 8) {
                    // Hidden components are still loaded and kept in cache.
                    component.visible = false;
                }
            }
            // A repeated id replaces the earlier component; ids not in the file stay null.
            cache[component.id] = component;
        }
    }
}
