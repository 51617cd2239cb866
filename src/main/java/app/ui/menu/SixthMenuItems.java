package app.ui.menu;

/**
 * The rows of the sixth top level menu entry; none yet.
 */
public enum SixthMenuItems implements TagText {
}
