/*
 * Holds two filters over shared static arrays that are replaced on each run. buildLabels copies
 * the non-empty defaultText of each child row of screen 43200 that contains the filter into labels
 * and labelIds. It then rewrites those rows so the first ones show the matches and the rest are
 * hidden. applyFilter searches the items of screen 5382 and of each screen in
 * RowCounter.EMPTY_ROWS by FrameSource label, gathers matches into parallel arrays, blanks the
 * searched screens' slots and shows the matches on the screen for the current bankTab; an empty
 * filter instead restores slots from items.
 */
package app.search;

import app.codec.FrameSource;
import app.core.Game;
import app.graphics.Screen;

public final class SearchResults {

	/**
	 * Capacity equals the child count of screen 43200, read once at class load.
	 */
	public static int[] labelIds = new int[Screen.cache[43200].children.length];
	public static String[] labels = new String[Screen.cache[43200].children.length];
	private static int labelCount;
	
	public static void buildLabels(String filter) {
		labels = new String[labels.length];
		labelIds = new int[labelIds.length];
		labelCount = 0;
		Screen list = Screen.cache[43200];
		for (int i = 0; i < list.children.length; i++) {
			if (labelCount >= labels.length)
				break;
			Screen row = Screen.cache[list.children[i]];
			if (row != null && row.defaultText != null && row.defaultText.length() > 0
					&& (filter.length() <= 0
							|| row.defaultText.toLowerCase().contains(filter.toLowerCase()))) {
				labels[labelCount] = row.defaultText;
				labelIds[labelCount] = row.id;
				labelCount++;
			}
		}
		// Writes the labels back in order, so row i shows the i-th match; rows past labelCount get
		// null text and are hidden.
		for (int i = 0; i < list.children.length; i++) {
			if (i >= labels.length)
				break;
			Screen row = Screen.cache[list.children[i]];
			if (row != null) {
				row.text = labels[i];
				row.visible = row.text != null;
			}
		}
	}

	public static int labelIdOf(int rowId) {
		// Maps a child row id to its match by subtracting 43201; e.g. rowId 43205 reads
		// labelIds[4].
		return labelIds[(rowId - 43201)];
	}
	private static int matchCount;
	/**
	 * matchKeys, matchValues, ids and indices are parallel: the item value, its amount, the owning
	 * screen id and the slot index, with room for 1050 matches.
	 */
	public static long[] matchKeys = new long[1050];

	public static long[] matchValues = new long[matchKeys.length];
	public static int[] indices = new int[matchKeys.length];

	public static int[] ids = new int[matchKeys.length];

	public static boolean needsRefresh;

	public static boolean pendingRefresh;

	public static void applyFilter(String filter) {
		Screen mainScreen = Screen.cache[5382];
		int outfitIndex = Game.getInstance().bankTab;
		// An empty filter restores slots from items: every screen when bankTab is 0, otherwise
		// only that tab's screen.
		if (filter.length() <= 0) {
			if (outfitIndex == 0) {
				Screen.cache[5382].slots = Screen.cache[5382].items;
				Screen.cache[5382].slotAmounts = Screen.cache[5382].itemAmounts;

				for (int i = 0; i < RowCounter.EMPTY_ROWS.length; i++) {
					Screen outfit = Screen.cache[RowCounter.EMPTY_ROWS[i]];
					outfit.slots = outfit.items;
					outfit.slotAmounts = outfit.itemAmounts;
				}
			} else {
				Screen outfit = Screen.cache[RowCounter.EMPTY_ROWS[outfitIndex]];
				outfit.slots = outfit.items;
				outfit.slotAmounts = outfit.itemAmounts;
			}
			return;
		}
		// New arrays keep a screen whose slots still point at the previous matchKeys and
		// matchValues from being overwritten.
		matchKeys = new long[1050];
		matchValues = new long[matchKeys.length];
		ids = new int[matchKeys.length];
		indices = new int[matchKeys.length];
		matchCount = 0;
		filter = filter.toLowerCase();

		for (int i = 0; i < mainScreen.items.length; i++) {
			if (mainScreen.items[i] > 0L) {
				FrameSource definition = FrameSource
						.lookup((int) mainScreen.items[i] - 1);
				if (definition != null && definition.label != null
						&& definition.label.toLowerCase().contains(filter)) {
					matchKeys[matchCount] = mainScreen.items[i];
					matchValues[matchCount] = mainScreen.itemAmounts[i];
					ids[matchCount] = mainScreen.id;
					indices[matchCount] = i;
					matchCount++;
				}
			}
			mainScreen.slots = new long[mainScreen.slots.length];
		}

		for (int i = 0; i < RowCounter.EMPTY_ROWS.length; i++) {
			mainScreen = Screen.cache[RowCounter.EMPTY_ROWS[i]];

			for (int j = 0; j < mainScreen.items.length; j++) {
				if (mainScreen.items[j] <= 0L) {
					continue;
				}
				FrameSource definition = FrameSource
						.lookup((int) mainScreen.items[j] - 1);
				if (definition != null && definition.label != null
						&& definition.label.toLowerCase().contains(filter)) {
					matchKeys[matchCount] = mainScreen.items[j];
					matchValues[matchCount] = mainScreen.itemAmounts[j];
					ids[matchCount] = mainScreen.id;
					indices[matchCount] = j;
					matchCount++;
				}
			}
			// Each searched screen's slots are blanked to the same length, so only the matches
			// placed below stay visible.
			mainScreen.slots = new long[mainScreen.slots.length];
		}
		
		// bankTab 0 shows all matches on screen 5382, any other tab on its EMPTY_ROWS entry; that
		// screen's slots then share the match arrays.
		Screen outfit = Screen.cache[outfitIndex == 0 ? 5382 : RowCounter.EMPTY_ROWS[outfitIndex]];
		outfit.slots = matchKeys;
		outfit.slotAmounts = matchValues;

		// Scroll of screen 5385 is reset to 0 so the results start at the top.
		Screen.cache[5385].scroll = 0;
	}

}
