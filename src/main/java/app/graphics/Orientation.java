package app.graphics;

/**
 * The direction a slider moves in.
 */
public enum Orientation {
    /**
     * Screen.load reads the index as a byte: 0 horizontal, 1 vertical.
     */
    HORIZONTAL, VERTICAL
}
