package app.ui.menu;

/**
 * The rows of the fifth top level menu entry: no rows yet.
 */
public enum FifthMenuItems implements TagText {
}
