package app.ui.menu;

/**
 * The rows of the fifth top level menu entry; none yet.
 */
public enum FifthMenuItems implements TagText {
}
