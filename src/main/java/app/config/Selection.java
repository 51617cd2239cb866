package app.config;

import app.core.Game;

/**
 * Selection state over a fixed number of items, with optional toggle and range modes.
 */
public final class Selection {

    private boolean[] selected;

    public int selectedCount;

    private int lastSelected;

    private final int maxSlots;

    /** Number of selectable items. */
    public final int count;

    /** When true, selecting an item toggles it. */
    private boolean multiMode;

    /** When true, selecting an item extends the selection from the last selected item. */
    private boolean rangeMode;

    private boolean finished;


    public Selection(int maxSlots, int count) {
        lastSelected = -1;
        this.maxSlots = maxSlots;
        this.count = count;
        reset();
    }

    /**
     * Clears all selections.
     */
    public void reset() {
        selected = new boolean[count];
        lastSelected = -1;
        selectedCount = 0;
    }

    public int getMaxSlots() {
        return maxSlots;
    }

    /** Returns true if toggle mode is active. */
    public boolean isMultiMode() {
        return multiMode;
    }

    /**
     * Sets toggle mode.
     */
    public static void setMultiMode(Selection selection, boolean multiMode) {
        selection.multiMode = multiMode;
    }

    /** Returns true if range-expansion mode is active. */
    public boolean isRangeMode() {
        return rangeMode;
    }

    /**
     * Sets range-expansion mode.
     */
    public static void setRangeMode(Selection selection, boolean rangeMode) {
        selection.rangeMode = rangeMode;
    }

    public boolean isFinished() {
        return finished;
    }

    public static void setFinished(Selection selection, boolean finished) {
        selection.finished = finished;
    }

    public static String decryptString(String encoded) {
        char[] cs = new char[encoded.length()];
        for (int i = cs.length - 1,
                 secondaryKey = 2 << 3 ^ 4,
                 primaryKey = 2 << 3 ^ (2 ^ 5);
             i >= 0; i--) {
            cs[i] = (char) (encoded.charAt(i) ^ primaryKey);
            if (--i < 0)
                break;
            cs[i] = (char) (encoded.charAt(i) ^ secondaryKey);
        }
        return new String(cs);
    }

    /** Returns true if at least one item is selected. */
    public boolean hasSelection() {
        for (int i = 0; i < selected.length; i++) {
            if (selected[i])
                return true;
        }
        return false;
    }

    /** Returns true if the item at the given index is selected. */
    public boolean isSelected(int index) {
        return selected[index];
    }

    /**
     * Selects an item. The first selection always selects the target; after that,
     * toggle mode flips the target and range mode fills the items between the last
     * selected one and the target. With neither mode active nothing changes.
     */
    public void select(int index) {
        if (lastSelected == -1) {
            lastSelected = index;
            selected[index] = true;
            selectedCount = 1;
            return;
        }

        if (multiMode) {
            selected[index] = !selected[index];
            selectedCount += selected[index] ? 1 : -1;

            if (!selected[index]) {
                for (int i = 0; i < count; i++) {
                    if (selected[i]) {
                        lastSelected = i;
                        Game.getInstance().selectedIndex = i;
                        return;
                    }
                }
                return;
            }

        } else if (rangeMode) {

            if (index < lastSelected) {
                for (int i = lastSelected - 1; i >= index; i--) {
                    if (!selected[i]) {
                        selected[i] = true;
                        selectedCount++;
                    }
                }
                lastSelected = index;

            } else if (index > lastSelected) {
                for (int i = index; i >= lastSelected; i--) {
                    if (!selected[i]) {
                        selected[i] = true;
                        selectedCount++;
                    }
                }
                lastSelected = index;
            }

        }
    }

    /**
     * Selects all items and hands the last selected index and a pending action to the game.
     */
    public void selectAll() {
        for (int i = 0; i < count; i++) {
            if (!isSelected(i)) {
                select(i);
            }
            // with neither mode, select() takes only the first item
            if (!isSelected(i)) {
                selected[i] = true;
                selectedCount++;
                lastSelected = i;
            }
        }
        Game.getInstance().selectedIndex = lastSelected;
        Game.getInstance().pendingAction = 1;
        Game.getInstance().pendingTarget = 3214;
    }
}
