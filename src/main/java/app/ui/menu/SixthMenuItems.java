package app.ui.menu;

/**
 * The rows of the sixth top level menu entry: no rows yet.
 */
public enum SixthMenuItems implements TagText {
}
