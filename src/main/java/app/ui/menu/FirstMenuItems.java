package app.ui.menu;

/**
 * The rows of the first top level menu entry: no rows yet.
 */
public enum FirstMenuItems implements TagText {
}
