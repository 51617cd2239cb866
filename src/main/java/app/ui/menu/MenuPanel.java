package app.ui.menu;

import app.core.Game;
import app.graphics.Rasterizer2;

import java.awt.Dimension;

/**
 * A menu drawn over the game: a column of rows, the children of the last
 * entry selected that has any, or the top level entries while none is. A
 * row is picked by a click or by its key: one with children opens them, a
 * leaf becomes the selection. A click outside the rows closes the menu.
 */
public abstract class MenuPanel {

	private static final int BACKGROUND = 0x5d5447;

	private static final int HOVER_BACKGROUND = 0x776c58;

	private static final int TEXT = 0xffffff;

	private static final int HOVER_TEXT = 0xffff00;

	private TagText selected;

	/** The rows shown, or null for the top level entries. */
	private TagText[] rows;

	/** Where the rows were drawn last. */
	private int left;

	private int top;

	public TagText getSelected() {
		return selected;
	}

	/**
	 * Picking a leaf keeps the current rows on show. Only null returns to the top level entries.
	 */
	public void setSelected(TagText selected) {
		this.selected = selected;
		if (selected == null) {
			rows = null;
		} else if (selected.getChildren() != null) {
			rows = selected.getChildren();
		}
	}

	public abstract TagText[] getEntries();

	private TagText[] getRows() {
		return rows == null ? getEntries() : rows;
	}

	/**
	 * Draws the rows from (xPos, yPos + deltaY) down, the one under the mouse
	 * lit, and shows its hint on the status line.
	 */
	public void drawLabel(int xPos, int yPos, int deltaY) {
		Game game = Game.getInstance();
		// Kept so pick tests the same rectangles that were drawn. A pick before any draw measures
		// from 0, 0.
		left = xPos;
		top = yPos + deltaY;
		int y = top;
		for (TagText row : getRows()) {
			Dimension size = row.getSize();
			// Bounds are inclusive, hence width - 1: a 100 wide row spans xPos to xPos + 99.
			boolean hovered = game.hitTest(xPos, xPos + size.width - 1, y, y + size.height - 1);
			Rasterizer2.fillRect(xPos, y, size.width, size.height, hovered ? HOVER_BACKGROUND : BACKGROUND);
			game.font.drawText(row.getLabel(), xPos + 3, y + size.height - 2, hovered ? HOVER_TEXT : TEXT, 0, false);
			// The status line is only ever set here, never cleared, so the last hint stays after
			// the mouse leaves.
			if (hovered && row.getHint() != null) {
				game.statusText = row.getHint();
			}
			y += size.height;
		}
	}

	/**
	 * Picks the row that this tick's click fell in, or whose key is the one
	 * typed (-1 for none); a click on no row closes the menu.
	 */
	public void pick(int key) {
		Game game = Game.getInstance();
		int y = top;
		for (TagText row : getRows()) {
			Dimension size = row.getSize();
			// The first row that matches wins, whether by click or by key. key > 0 keeps -1 from
			// matching; rows with mnemonic 0 are never picked by key.
			if (game.clickedIn(left, left + size.width - 1, y, y + size.height - 1)
					|| key > 0 && Character.toUpperCase(key) == row.getMnemonic()) {
				// The loop walks the array taken before this call, so the change of rows doesn't
				// disturb it.
				setSelected(row);
				return;
			}
			y += size.height;
		}
		// A click on no row closes the menu, but only while this panel is the active one.
		if (game.clickType != 0 && Game.activeMenu == this) {
			Game.activeMenu = null;
		}
	}
}
