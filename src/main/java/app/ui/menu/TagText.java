package app.ui.menu;

import java.awt.Dimension;

/**
 * A row of a drawn menu: its text, the hint shown while it is hovered, the
 * key that picks it, the rows it opens and the action it stands for. A row
 * that gives none of these is a blank row.
 */
public interface TagText {

	default String getLabel() {
		// An empty label draws nothing but still takes its row's height.
		return "";
	}

	default String getHint() {
		return null;
	}

	/**
	 * @return the upper case key that picks the row, 0 for none
	 */
	default int getMnemonic() {
		return 0;
	}

	/**
	 * @return the rows this one opens, or null for a leaf
	 */
	default TagText[] getChildren() {
		return null;
	}

	/**
	 * @return {group, item} of the action the row stands for, or null for none
	 */
	default int[] getActionId() {
		return null;
	}

	default Dimension getSize() {
		// A new Dimension each call, so a caller may change it freely. Rows are stacked 13 apart
		// unless this is overridden.
		return new Dimension(100, 13);
	}
}
