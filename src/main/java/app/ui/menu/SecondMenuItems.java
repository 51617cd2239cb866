package app.ui.menu;

/**
 * The rows of the second top level menu entry; none yet.
 */
public enum SecondMenuItems implements TagText {
}
