/*
 * Keeps a text search over the FrameSource entries and draws its results as a scrolling list.
 * search fills the parallel names and ids arrays with labels that contain the query, ignoring case
 * and skipping entries the checks reject, isExcluded among them. drawList reruns that search while
 * searchPending is set. It then paints the query bar, the rows, a highlight on selectedIndex and a
 * preview sprite for the selected id. Clicking a row while Stream.open is set passes that row's id
 * to Stream.pick, and all of this state is static and shared between the methods.
 */
package app.search;

import app.codec.FrameSource;
import app.core.Game;
import app.graphics.Assets;
import app.graphics.BitmapFont2;
import app.graphics.Rasterizer2;
import app.graphics.Screen;
import app.graphics.Sprite;
import app.twitter.TwitterConstants;

public abstract class ListSearch {

	/**
	 * Capacity of both result arrays is the child count of screen 43200, read once when the class
	 * loads; ids and names are parallel, slot i holding one match.
	 */
	public static int[] ids = new int[Screen.cache[43200].children.length];
	public static String[] names = new String[Screen.cache[43200].children.length];
	public static String searchText = "";
	public static int resultCount, listHeight, scrollOffset;
	public static int selectedIndex;
	public static boolean searchPending;
	
	/**
	 * Clears the stream flag, the query and Game.searchState; the result arrays and resultCount
	 * are left as they are.
	 */
	public static void reset() {
		Stream.open = false;
		searchText = "";
		Game.searchState = null;
	}

	public static void search(String query) {
		// Fresh arrays of the same length, so slots past the new resultCount read as null and 0
		// rather than stale matches.
		names = new String[names.length];
		ids = new int[ids.length];
		resultCount = 0;
		// An empty query leaves zero results.
		if (query.length() <= 0)
			return;
		query = query.toLowerCase();
		for (int i = 0; i < FrameSource.frameCount; i++) {
			FrameSource frame = FrameSource.lookup(i);
			// Level 19780 passes this test on its own; any other entry needs a label, must not be
			// blocked, must have both template ids at -1 and must not be excluded.
			if (frame.level == 19780 || (frame.label != null && !FrameSource.blockedTypes[i]
					&& frame.templateId == -1 && frame.otherTemplateId == -1 && !isExcluded(frame))) {
				if (frame.label.toLowerCase().contains(query)) {
					names[resultCount] = frame.label;
					ids[resultCount] = frame.level;
					resultCount++;
					// Stops once the arrays are full, so at most names.length matches are kept, in
					// frame order.
					if (resultCount >= names.length)
						return;
				}
			}
		}
	}

	public static void drawList(BitmapFont2 font, int color, boolean shadow,
			BitmapFont2 smallFont, int smallColor, boolean smallShadow, int offsetY) {
		// Reruns the search on every call while searchPending stays set; this method never clears
		// the flag.
		if (searchPending) {
			search(searchText);
		}
		int spriteX = 7;
		int spriteY = 120 + offsetY;
		int spriteWidth = 505;
		int spriteHeight = 16;

		Rasterizer2.fillRectBlend(spriteX, spriteY, spriteWidth, spriteHeight, 0, 60);

		Rasterizer2.drawHorizontalLine(spriteX, spriteY, spriteWidth,
				0x807660);
		int x = 5;
		Assets.sprites[181].draw(x + 5, spriteY + 1);
		font.drawString(searchText + TwitterConstants.decode("") , x + 30, spriteY + 12, color,
				shadow ? 1 : -1);
		x = 60;
		spriteX = 7 + offsetY;
		spriteY = 113;
		// Three adjacent vertical lines form a divider three pixels wide at x 60 to 62.
		Rasterizer2.drawVerticalLine(x, spriteX, spriteY, 0x807660);
		Rasterizer2.drawVerticalLine(x + 1, spriteX, spriteY, 0x807660);
		Rasterizer2.drawVerticalLine(x + 2, spriteX, spriteY, 0x807660);
		int interfaceY = 0;
		// interfaceY turns list-relative row positions into screen positions for the mouse test:
		// chatTop in classic mode, else 165 pixels above the bottom of the window.
		if (Game.getInstance().classicMode)
			interfaceY = Game.getInstance().chatTop;
		else
			interfaceY = Game.getInstance().height - 165;
		int mouseX = Game.getInstance().mouseX;
		int mouseY = Game.getInstance().mouseY;
		for (int i = 0; i < resultCount; i++) {
			// Rows are spaced by the small font's line height, and scrollOffset applies only from
			// 10 results upward; e.g. line height 14, row 3, 12 results, scroll 20 gives 10 + 42 -
			// 20 = 32.
			int lineY = 10 + i * smallFont.lineHeight
					- (resultCount < 10 ? 0 : scrollOffset);
			// Only rows strictly between 0 and 120 are drawn or hit-tested.
			if (lineY > 0 && lineY < 120) {
				String text = names[i];

				if (text != null) {
					smallFont.drawString(text, x + 5, lineY + 10 + offsetY, smallColor,
							smallShadow ? 1 : -1);
					if (mouseX >= x + 5 && mouseX <= 497
							&& mouseY >= lineY + 5 + interfaceY
							&& mouseY <= lineY + interfaceY + smallFont.lineHeight) {
						selectedIndex = i;
						// When mouseState is 0, the hovered row's id goes to Stream.pick if the
						// stream is open, and the selection returns to the first row.
						if (Game.getInstance().mouseState == 0) {
							if (Stream.open)
								Stream.pick(ids[selectedIndex]);
							selectedIndex = 0;
						}
					}
				}
			}
		}
		if (resultCount > 0) {
			// Clamps a selection left over from a longer result list.
			if (selectedIndex >= resultCount) {
				selectedIndex = resultCount - 1;
			}
			// The highlight uses the same row formula but skips the 0 to 120 range check; its
			// alpha is 30 in classic mode and 60 otherwise.
			Rasterizer2.fillRectBlend(
				      x + 5,
				      selectedIndex * smallFont.lineHeight
				        - (resultCount < 10 ? 0 : scrollOffset) + offsetY + 10, 432,
				      smallFont.lineHeight, 0, Game.getInstance().classicMode
				        ? 30
				        : 60);
			// Content height for the scrollbar: all rows plus 7 pixels.
			listHeight = resultCount * smallFont.lineHeight + 7;
			Game.getInstance().drawScrollbar(113, resultCount < 10 ? 0 : scrollOffset,
					7 + offsetY, 497, listHeight,
					!Game.getInstance().classicMode, false);
			int id = ids[selectedIndex];

			// A preview is drawn only for a positive id, on top of sprite 220 and offset by 4 and
			// 3 pixels.
			if (id > 0) {
				int spriteX2 = 14;
				int spriteY2 = 15 + offsetY;
				Assets.sprites[220].draw(spriteX2, spriteY2);

				// When getFrame returns null, only the backdrop sprite shows.
				Sprite curSprite = FrameSource.getFrame(id, 1L, 0, null);
				if (curSprite != null) {
					curSprite.draw(spriteX2 + 4, spriteY2 + 3);
				}
			}
		}
	}

	/** Entries that never show up in the search results. */
	public static boolean isExcluded(FrameSource frame) {

		// Checks four inclusive id ranges first, then a list of single ids; any other level
		// returns false.
		int id = frame.level;
		if (id >= 12469 && id <= 12480) {
			return true;
		}
		if (id >= 15143 && id <= 15169)
			return true;
		if (id >= 20121 && id <= 20124)
			return true;
		if (id >= 18791 && id <= 18800)
			return true;

		switch (id) {
		case 5:
		case 79:
		case 80:
		case 81:
		case 546:
		case 548:
		case 617:
		case 995:
		case 2543:
		case 2545:
		case 2547:
		case 4037:
		case 4039:
		case 4178:
		case 4513:
		case 4514:
		case 4515:
		case 4516:
		case 6529:
		case 6570:
		case 6721:
		case 6964:
		case 8076:
		case 8077:
		case 8122:
		case 8123:
		case 8124:
		case 8134:
		case 8142:
		case 8216:
		case 8217:
		case 8218:
		case 8282:
		case 8304:
		case 8367:
		case 8368:
		case 8369:
		case 8372:
		case 8890:
		case 10566:
		case 10634:
		case 10637:
		case 11179:
		case 11180:
		case 11284:
		case 12185:
		case 12186:
		case 12187:
		case 12197:
		case 12503:
		case 12504:
		case 12505:
		case 12506:
		case 12507:
		case 12508:
		case 12509:
		case 12510:
		case 12511:
		case 14692:
		case 18201:
		case 18786:
		case 19784:
		case 20036:
		case 20137:
		case 20141:
		case 20145:
		case 20149:
		case 20153:
		case 20157:
		case 20161:
		case 20165:
		case 20169:
		case 20173:
		case 20427:
		case 20923:
		case 20924:
		case 20925:
		case 20926:
		case 20927:
		case 22316:
		case 22318:
		case 22320:
			return true;
		}

		return false;
	}
}
