package app.ui.menu;

/**
 * The rows of the sixth top level menu entry; the first commit gives none.
 */
public enum SixthMenuItems implements TagText {
}
