package app.ui.menu;

/**
 * The rows of the third top level menu entry: a blank row.
 */
public enum MenuEntry implements TagText {
	/**
	 * Keeps every default: an empty label, no hint, no key, no children and no action.
	 */
	BLANK
}
