package app.ui.menu;

/**
 * The rows of the first top level menu entry; none yet.
 */
public enum FirstMenuItems implements TagText {
}
