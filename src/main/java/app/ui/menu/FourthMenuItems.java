package app.ui.menu;

/**
 * The rows of the fourth top level menu entry; none yet.
 */
public enum FourthMenuItems implements TagText {
}
