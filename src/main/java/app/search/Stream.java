package app.search;

/**
 * Where a pick in the item search's list goes: while {@link #open} is set, the
 * item clicked is handed to the stake panel.
 */
public final class Stream {

	/**
	 * Static, so one flag is shared by every search list.
	 */
	public static boolean open;

	/**
	 * This method does not read open; the item always goes to StakePanel.
	 */
	public static void pick(int itemId) {
		StakePanel.select(itemId);
	}
}
