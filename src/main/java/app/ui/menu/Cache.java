package app.ui.menu;

/**
 * The submenus of the seventh top level menu entry. Each one's rows are
 * declared in that entry and handed over when the menu bar loads; a row's
 * action is {the submenu's index, the row's index}.
 */
public enum Cache implements TagText {
	FIRST_GROUP, SECOND_GROUP, THIRD_GROUP, FOURTH_GROUP, FIFTH_GROUP, SIXTH_GROUP, SEVENTH_GROUP, EIGHTH_GROUP,
	NINTH_GROUP, TENTH_GROUP, ELEVENTH_GROUP, TWELFTH_GROUP, THIRTEENTH_GROUP, FOURTEENTH_GROUP, FIFTEENTH_GROUP,
	SIXTEENTH_GROUP, SEVENTEENTH_GROUP;

	/**
	 * Equals the ordinal, so reordering the constants changes the first number of every row's
	 * action.
	 */
	public final int index = ordinal();

	/**
	 * Null until the menu bar hands the rows over; until then a group reads as a leaf.
	 */
	TagText[] items;

	@Override
	public TagText[] getChildren() {
		return items;
	}
}
