package app.ui.menu;

/**
 * The rows of the fourth top level menu entry: no rows yet.
 */
public enum FourthMenuItems implements TagText {
}
