package app.ui.menu;

/**
 * The rows of the second top level menu entry; the first commit gives none.
 */
public enum SecondMenuItems implements TagText {
}
