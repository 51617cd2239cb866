package app.search;

import app.graphics.Screen;

public final class RowCounter {

	public static final int ROWS_PER_GROUP = 5;

	public static final int[] EMPTY_ROWS = {};

	/*
	 * Adds 40 px for every tenth filled slot, stopping at the first empty
	 * slot, plus 25 px when anything was counted.
	 */
	public static int countRows() {
		int totalHeight = 0;
		for (int index = 0; index < Screen.cache[5382].slots.length; index++) {
			if (Screen.cache[5382].slotAmounts[index] <= 0) {
				break;
			}

			if (index % 10 == 0) {
				totalHeight += 40;
			}
		}

		totalHeight += totalHeight > 0 ? 25 : 0;
		return totalHeight;
	}

	/*
	 * Same as countRows(), but for the panel with the given id.
	 */
	public static int countRowsFor(int panelId) {
		int totalHeight = 0;
		for (int index = 0; index < Screen.cache[panelId].slots.length; index++) {
			if (Screen.cache[panelId].slotAmounts[index] <= 0) {
				break;
			}

			if (index % 10 == 0) {
				totalHeight += 40;
			}
		}

		totalHeight += totalHeight > 0 ? 25 : 0;
		return totalHeight;
	}

}
