package app.ui.menu;

/**
 * The rows of the second top level menu entry: no rows yet.
 */
public enum SecondMenuItems implements TagText {
}
