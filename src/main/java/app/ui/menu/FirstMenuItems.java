package app.ui.menu;

/**
 * The rows of the first top level menu entry; the first commit gives none.
 */
public enum FirstMenuItems implements TagText {
}
