package app.search;

/**
 * Where a pick in the item search's list goes: while {@link #k} is set, the
 * item clicked is handed to the stake panel.
 */
public final class Stream {

	public static boolean k;

	public static void l(int itemId) {
		StakePanel.select(itemId);
	}
}
