/*
 * Drives menus from MenuBar through Game's mouse and key events. It checks Game.activeMenu, the
 * selected entries, statusText and the pixels that drawFrame paints. tick plays one step: a move
 * or a click, then takeClick, then pick with the polled key, so a menu must be active before tick
 * is called. Rows are 13 pixels high from y 25, so row n ends at 25 + (n + 1) * 13 - 1.
 */
package app.ui.menu;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import app.core.Game;
import app.graphics.BitmapFont2;
import app.graphics.Rasterizer2;
import app.graphics.Sprite;

class MenuBarTest {

	/**
	 * ROW is the colour of a plain row and LIT_ROW the colour of the row under the mouse.
	 */
	private static final int ROW = 0x5d5447;
	private static final int LIT_ROW = 0x776c58;

	/** A Game with a font, the menu drawn at (25, 25) by its frame. */
	private static Game game() {
		final Game game = new Game();
		game.font = new BitmapFont2(new Sprite[256]);
		return game;
	}

	private static int pixel(final Game game, final int x, final int y) {
		return Rasterizer2.pixels[y * game.width + x];
	}

	@AfterEach
	void closeTheMenu() {
		Game.activeMenu = null;
	}

	/** Moves the mouse to (x, y), clicks there when asked, and runs the game's tick on the menu. */
	private static void tick(final Game game, final int x, final int y, final boolean click) {
		if (click) {
			game.mousePressed(new MouseEvent(game, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		} else {
			game.mouseMoved(new MouseEvent(game, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
		}
		game.takeClick();
		// Game.activeMenu must be non-null here, and the polled key, if there is one, goes to
		// pick.
		Game.activeMenu.pick(game.pollKey());
	}

	@Test
	void aKeyOpensAnEntryWhoseRowIsLitUnderTheMouseAndPickedByAClick() {
		final Game game = game();
		game.hoverButton = 3;
		// handleKey returns true for this code and opens a MenuBar, resetting hoverButton to -1
		// and asking for a redraw.
		assertTrue(MenuBar.handleKey(13069));
		final MenuPanel menu = Game.activeMenu;
		assertTrue(menu instanceof MenuBar);
		assertEquals(-1, game.hoverButton);
		assertTrue(game.redrawPending);

		tick(game, 30, 30, false);
		game.drawFrame();
		// The lit row spans x 25 to 124 and y 25 to 37, which is 13 rows of pixels; x 125 and y 38
		// lie outside it.
		assertEquals(LIT_ROW, pixel(game, 25, 25));
		assertEquals(LIT_ROW, pixel(game, 124, 37));
		assertEquals(0, pixel(game, 125, 30));
		assertEquals(0, pixel(game, 30, 38));

		tick(game, 30, 30, true);
		// A click on the row selects BLANK and leaves the menu open.
		assertSame(MenuEntry.BLANK, menu.getSelected());
		assertSame(menu, Game.activeMenu);
		game.drawFrame();
		// A click at y 38, where nothing was drawn, closes the menu.
		tick(game, 30, 38, true);
		assertNull(Game.activeMenu);
	}

	@Test
	void theSeventhEntryOpensItsSubmenusAndTheirRowsGiveTheirActions() {
		final Game game = game();
		MenuBar.selectEntry(6);
		final MenuPanel menu = Game.activeMenu;
		tick(game, 0, 0, false);
		game.drawFrame();
		// Entry 6 opens 17 rows: the last ends at 25 + 17 * 13 - 1 = 245, and y 246 is empty.
		assertEquals(ROW, pixel(game, 25, 25 + 17 * 13 - 1));
		assertEquals(0, pixel(game, 25, 25 + 17 * 13));

		// y = 25 + 12 * 13 + 5 = 186 lies in the thirteenth row, which selects THIRTEENTH_GROUP.
		tick(game, 30, 25 + 12 * 13 + 5, true);
		assertSame(Cache.THIRTEENTH_GROUP, menu.getSelected());
		assertSame(Cache.THIRTEENTH_GROUP.items, menu.getEntries()[7].getChildren());
		game.statusText = "x";
		game.drawFrame();
		// The group's six-row submenu is drawn, ending at x 154 and at y 25 + 6 * 13 - 1 = 102.
		assertEquals(ROW, pixel(game, 154, 25 + 6 * 13 - 1));
		assertEquals(0, pixel(game, 155, 25));

		// The key reaches pick through pollKey in the next tick and picks the group's item 1,
		// whose action id pairs the group index with 1.
		game.keyPressed(new KeyEvent(game, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_C, 'c'));
		tick(game, 0, 0, false);
		final TagText picked = menu.getSelected();
		assertSame(Cache.THIRTEENTH_GROUP.items[1], picked);
		assertArrayEquals(new int[] {Cache.THIRTEENTH_GROUP.index, 1}, picked.getActionId());
		assertEquals(6, Cache.THIRTEENTH_GROUP.items.length);
	}

	@Test
	void aRowHoveredShowsItsHintAndARowWithoutOneLeavesTheStatus() {
		final Game game = game();
		MenuBar.selectEntry(7);
		tick(game, 30, 30, false);
		game.statusText = "x";
		game.drawFrame();
		// Hovering the first row of entry 7 replaces statusText during drawFrame.
		assertEquals("", game.statusText);

		MenuBar.selectEntry(-1);
		game.statusText = "x";
		// After selectEntry(-1) the status is left as it was. The menu drawn has eight rows,
		// ending at 25 + 8 * 13 - 1 = 128, and its first row is still lit.
		game.drawFrame();
		assertEquals("x", game.statusText);
		assertEquals(LIT_ROW, pixel(game, 25, 25));
		assertEquals(ROW, pixel(game, 25, 25 + 8 * 13 - 1));
		assertEquals(0, pixel(game, 25, 25 + 8 * 13));
	}

	@Test
	void anUnknownKeySelectsNothing() {
		game();
		Game.activeMenu = null;
		// For a code that handleKey does not know, it returns false and no menu opens.
		assertFalse(MenuBar.handleKey(1165));
		assertNull(Game.activeMenu);
	}
}
