package app.ui.menu;

/**
 * The rows of the fifth top level menu entry; the first commit gives none.
 */
public enum FifthMenuItems implements TagText {
}
