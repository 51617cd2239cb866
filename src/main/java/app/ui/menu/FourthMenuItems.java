package app.ui.menu;

/**
 * The rows of the fourth top level menu entry; the first commit gives none.
 */
public enum FourthMenuItems implements TagText {
}
