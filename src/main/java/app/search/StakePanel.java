/*
 * Drives a panel's selection, amount and count state, and draws its progress bars, slot cards and
 * preview icon from Screen.cache entries and FrameSource lookups. All state sits in static fields
 * shared by every method, so any draw or edit call sees the latest selection. select and
 * setSelected stop editing and clear the search, then set amount 1 and count -2, and write opcode
 * 0x95 followed by the id into the game's outgoing buffer. setAmount and setCount both end in
 * refreshTotals, which recomputes the total and fills the paired labels 51805/51855, 51806/51856
 * and 51807/51857.
 */
package app.search;

import app.codec.FrameSource;
import app.core.Game;
import app.core.MessageStrings;
import app.graphics.Assets;
import app.graphics.BitmapFont2;
import app.graphics.Rasterizer2;
import app.graphics.Screen;
import app.graphics.Sprite;
import app.resource.TextUtil;
import app.stream.Buffer;
import app.stream.RandomGenerator;

import java.text.DecimalFormat;

public final class StakePanel {

	/**
	 * Written by setSelected and set to -1 by reset; drawPreview treats any value of 0 or below as
	 * nothing selected.
	 */
	public static int selectedId;
	/**
	 * Written by select and read by drawSelectedIcon, which draws nothing while it is 0 or below.
	 */
	public static int lastSelectedId;
	/**
	 * Values -2 and -1 are sentinels that setCount and refreshTotals show as special text instead
	 * of a number.
	 */
	public static int multiplier = 0;
	public static int amount = 0;
	/**
	 * Holds the multiplier saved when the total overflowed; while it is positive, setAmount copies
	 * it back into multiplier before recomputing.
	 */
	public static int maxCap = 0;
	public static boolean locked;

	/**
	 * Direction and position of the pulse stepped by pulse().
	 */
	private static boolean pulseUp;
	private static int pulseTick;

	// Moves pulseTick back and forth between 0 and 50 for the empty-slot highlight.
	private static void pulse() {
		// Trace from 0: it climbs to 50, flips and steps back to 49, falls to 0, then flips and
		// steps to 1, so after any call the value lies between 1 and 49.
		pulseTick += pulseUp ? -1 : 1;
		if (!pulseUp && pulseTick >= 50) {
			pulseUp = true;
			pulseTick--;
		} else if (pulseUp && pulseTick <= 0) {
			pulseUp = false;
			pulseTick++;
		}
	}

	/**
	 * values[0] holds the item id, values[1] the amount needed and values[2] the progress; when
	 * state is above 0, values[1] must be nonzero, because the long division throws on zero.
	 */
	public static void drawProgressBar(Game game_instance, Screen screenHandle, int baseX, int baseY) {
		long tickToUnlock = screenHandle == null ? 0 : screenHandle.values[2];
		long itemsNeeded = screenHandle == null ? 0 : screenHandle.values[1];
		boolean showTitleName = screenHandle.state == 1 ? true : false;
		int itemId = screenHandle.values[0];
		// An id of -1 closes the panel by switching to interface 51000 and clearing all state.
		if (itemId == -1) {
			game_instance.switchInterface(51000);
			StakePanel.reset();
			return;
		}
		int barWidth = 320;
		int xOffset = -345;
		int yOffset = -14;
		int fillW = 320;
		int fillColor = 0xff0000;
		if (screenHandle.state > 0) {
			// Integer math on a 320 px bar: progress 50 of 200 gives 320*50/200 = 80, times 320
			// and divided by 320 is still 80, which is orange; below 80 stays red and 320 or more
			// turns green.
			fillW = (int) (320L * tickToUnlock / itemsNeeded * 320L) / 320;
			if (fillW >= 320) {
				fillColor = 0x00ff00;
			} else if (fillW >= 80) {
				fillColor = 0xffb200;
			}
		}
		// Layers in order: dark backdrop, coloured fill, a 3 px shade along the top starting 6 px
		// in (320/53), a 6 px shade at the left edge, then an outline one pixel higher and 14 px
		// tall to enclose the 12 px bar.
		Rasterizer2.fillRectBlend(baseX + xOffset, baseY + 39 + yOffset, 320, 12, 0x000000, 80);
		Rasterizer2.fillRectBlend(baseX + xOffset, baseY + 39 + yOffset, fillW, 12, fillColor, 180);
		Rasterizer2.fillRectBlend((baseX + xOffset) + barWidth / 53, baseY + 39 + yOffset, 320 - barWidth / 53, 3, 0x000000, 0x46);
		Rasterizer2.fillRectBlend(baseX + xOffset, baseY + 39 + yOffset, 320 / 53, 12, 0x000000, 0x46);
		Rasterizer2.drawRectOutline(baseX + xOffset, baseY + 38 + yOffset, 320, 14, 0x000000);
		FrameSource ms = FrameSource.lookup(itemId);
		// yOffset becomes 182 only here, so with no positive item id the title below is drawn with
		// the earlier -14 offset.
		if (itemId > 0) {
			yOffset = 182;
			Sprite sprite;
			if ((sprite = FrameSource.getFrame(itemId, tickToUnlock, 0, null)) != null) {
				int iconX = baseX - 310;
				int iconY = baseY - yOffset;
				// Sprite 218 is the icon frame; the item sprite goes 2 px inside it.
				Assets.sprites[218].draw(iconX, iconY);
				sprite.draw(iconX + 2, iconY + 2);
			}
		}
		String text = (screenHandle.state == 0 ? RandomGenerator.deobfuscateString("") : (!showTitleName ? MessageStrings.decode("") : RandomGenerator.deobfuscateString("")));
		game_instance.titleFont.drawCentered(text, baseX + -290, baseY - yOffset + -15, 0xcc9800, 1);
		// The width of label 51806 shifts sprite 178 left; e.g. width 52 gives -290-52+30 = -312,
		// width 60 gives -290-60+20 = -330.
		int distributed = Screen.cache[51806].font.measureWidth(Screen.cache[51806].text);
		Assets.sprites[178].draw(baseX + -290 - distributed + (distributed >= 0x37 ? 20 : distributed >= 0x32 ? 30 : 0), -143 + baseY);
		if (ms.label != null) {
			// Entries with a template show the label of their linked entry instead of their own.
			Screen.cache[51890].text = ms.templateId != -1 ? FrameSource.lookup(ms.linkedId).label : ms.label;
		}
		game_instance.smallFont.drawCentered(
				new StringBuilder(MessageStrings.decode(""))
						.append(showTitleName ? MessageStrings.decode("") : RandomGenerator.deobfuscateString("")).append(RandomGenerator.deobfuscateString(""))
						.append(game_instance.numberFormat.format(tickToUnlock)).toString(),
				baseX + -185, baseY + 3, 0x927f5b, 1);
		// Second line sits lineHeight + 2 px below the first and shows progress multiplied by
		// unitValue.
		game_instance.smallFont.drawCentered(
				new StringBuilder(MessageStrings.decode(""))
						.append(game_instance.numberFormat.format(tickToUnlock * screenHandle.unitValue)).append(RandomGenerator.deobfuscateString(""))
						.toString(),
				(baseX + -185), ((baseY + 3) + game_instance.smallFont.lineHeight + 2), 0x927f5b, 1);
		Screen.cache[51507].visible = screenHandle.state == 0;
	}

	/**
	 * Sums in long so that going past Integer.MAX_VALUE clamps there instead of wrapping; a
	 * negative sum is raised to 0 by setAmount.
	 */
	public static void addAmount(long valueToAdd) {
		long sum = amount + valueToAdd;
		StakePanel.setAmount(sum > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sum);
	}

	public static void select(int targetId) {
		FrameSource item;
		// Rejects ids with no entry, no label, a blocked level (except level 19780) or an entry
		// ListSearch excludes, showing a message and sending nothing.
		if ((item = FrameSource.lookup(targetId)) == null || item.label == null || (FrameSource.blockedTypes[item.level] && item.level != 19780) || ListSearch.isExcluded(item)) {
			Game.getInstance().showMessage(MessageStrings.decode(""));
			return;
		}
		StakePanel.lastSelectedId = targetId;
		// stopEditing zeroes amount and count first, then setAmount(1) and setCount(-2) leave the
		// fresh selection at amount 1 with the -2 sentinel count.
		StakePanel.stopEditing();
		ListSearch.searchText = "";
		ListSearch.search(ListSearch.searchText);
		StakePanel.setAmount(1);
		StakePanel.setCount(-2);
		String[] wrappedLines;
		if (item.description != null) {
			Screen descriptionLabel = Screen.cache[51808];
			// Wraps the description to 230 px and joins the lines, each followed by the same
			// suffix string.
			wrappedLines = TextUtil.wrapWords(descriptionLabel.font, item.description, 230);
			StringBuilder stringBuilder = new StringBuilder();
			int lineCount = wrappedLines.length;
			for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
				String line = wrappedLines[lineIndex];
				stringBuilder.append(new StringBuilder(String.valueOf(line)).append(RandomGenerator.deobfuscateString("")).toString());
			}
			descriptionLabel.text = stringBuilder.toString();
		}
		Buffer buffer = Game.getInstance().outBuffer;
		buffer.putOpcode(0x95);
		buffer.putInt(targetId);
	}

	/**
	 * Maps each pair of consecutive slot ids to one shared screen: 51003/51004 give 51560, up to
	 * 51013/51014 giving 51565, i.e. 51560 + (id - 51003) / 2; any other id gives -1.
	 */
	public static int groupOf(int screenId) {
		switch (screenId) {
		case 51003:
		case 51004:
			return 51560;

		case 51005:
		case 51006:
			return 51561;

		case 51007:
		case 51008:
			return 51562;

		case 51009:
		case 51010:
			return 51563;

		case 51011:
		case 51012:
			return 51564;

		case 51013:
		case 51014:
			return 51565;
		}
		return -1;
	}

	public static void drawSelectedIcon(Game game_instance, Screen screenHandle, int baseX, int baseY) {
		if (StakePanel.lastSelectedId <= 0) {
			return;
		}
		FrameSource item = FrameSource.lookup(StakePanel.lastSelectedId);
		int itemId = StakePanel.lastSelectedId;
		// Template entries draw the linked entry's sprite.
		if (item.templateId != -1) {
			itemId = item.linkedId;
		}
		Sprite sprite = FrameSource.getFrame(itemId, 1, 0, null);
		if (sprite != null) {
			sprite.draw((baseX + -83), baseY + -168);
		}
		if (item.label != null) {
			Screen.cache[51890].text = item.templateId != -1 ? FrameSource.lookup(item.linkedId).label : item.label;
		}
	}

	/**
	 * Unlike select, this skips validation and clears the description instead of wrapping it;
	 * setCount(-2) runs last, so multiplier ends at -2 whatever the assignments before it set.
	 */
	public static void setSelected(int targetId) {
		StakePanel.selectedId = targetId;
		StakePanel.stopEditing();
		ListSearch.searchText = "";
		ListSearch.search(ListSearch.searchText);
		FrameSource item = FrameSource.lookup(targetId);
		StakePanel.amount = 1;
		StakePanel.multiplier = 2;
		StakePanel.setAmount(1);
		StakePanel.setCount(-2);
		if (item.description != null) {
			Screen descriptionLabel = Screen.cache[51808];
			descriptionLabel.text = "";
		}
		Buffer buffer = Game.getInstance().outBuffer;
		buffer.putOpcode(0x95);
		buffer.putInt(targetId);
	}

	/**
	 * The odd id of each pair draws the progress card and hover box, the even id draws name,
	 * amount and unit value; both read the shared screen from groupOf.
	 */
	public static void drawSlot(Game game_instance, Screen screenHandle, int baseX, int baseY) {
		int type = StakePanel.groupOf(screenHandle.id);
		Screen autoBoost = Screen.cache[type];
		boolean firstGroup = screenHandle.id % 2 != 0;
		boolean secondGroup = screenHandle.id % 2 == 0;
		int w = 140;
		int h = 109;
		int x = baseX - 10;
		int y = baseY - 40;
		long jus = autoBoost == null ? 0 : autoBoost.values[2];
		long open = autoBoost == null ? 0 : autoBoost.values[1];
		Screen.cache[51890].text = "";
		if (autoBoost != null && autoBoost.values[0] > 0) {
			screenHandle.visible = true;
			boolean mNewState = autoBoost.state == 1 ? true : false;
			int itemId = autoBoost.values[0];
			if (firstGroup) {
				// Hover area is baseX-10 to baseX+130 across and baseY-20 to baseY+69 down.
				if (game_instance.mouseX >= x && game_instance.mouseX <= x + 140 && game_instance.mouseY >= y + 20 && game_instance.mouseY <= y + 109) {
					screenHandle.hovered = true;
				} else {
					screenHandle.hovered = false;
				}
				int barWidth = 127;
				int barX = -8;
				int fillW = 127;
				int fillColor = 0xff0000;
				// State 3 forces a full green bar; otherwise the 127 px bar uses the same formula
				// as drawProgressBar, turning orange from 30 px and green at 127.
				if (autoBoost.state == 3) {
					fillW = 127;
					fillColor = 0x00ff00;
				} else if (autoBoost.state > 0) {
					fillW = (int) (127L * jus / open * 127L) / 127;
					if (fillW >= 127) {
						fillColor = 0x00ff00;
					} else if (fillW >= 30) {
						fillColor = 0xffb200;
					}
				}
				Rasterizer2.fillRectBlend(baseX + -8, baseY + 39, 127, 12, 0x000000, 80);
				Rasterizer2.fillRectBlend(baseX + -8, baseY + 39, fillW, 12, fillColor, 180);
				Rasterizer2.fillRectBlend((baseX + barX) + 4, baseY + 39, barWidth - 4, 3, 0x000000, 0x46);
				Rasterizer2.fillRectBlend(baseX + -8, baseY + 39, 4, 12, 0x000000, 0x46);
				Rasterizer2.drawRectOutline(baseX + -8, baseY + 38, 127, 14, 0x000000);
				if (itemId > 0) {
					Sprite sprite;
					int oy = 0;
					FrameSource mt = FrameSource.lookup(itemId);
					if (mt.templateId != -1) {
						itemId = mt.linkedId;
					}
					if ((sprite = FrameSource.getFrame(itemId, jus, 0, null)) != null) {
						int iconX = baseX - 5;
						int iconY = baseY - 15 + oy;
						Assets.sprites[218].draw(iconX, iconY);
						sprite.draw(iconX + 2, iconY + 2);
					}
				}
				String label = autoBoost.state == 0 ? MessageStrings.decode("") : (!mNewState ? RandomGenerator.deobfuscateString("") : MessageStrings.decode(""));
				game_instance.titleFont.drawCentered(label, baseX + 55, baseY + -28, 0xcc9800, 1);
			} else if (secondGroup) {
				BitmapFont2 tf = game_instance.smallFont;
				FrameSource mCnt = FrameSource.lookup(itemId);
				String name = mCnt.label;
				if (itemId == 13255 || itemId == 13256 || itemId == 22315 || itemId == 22317 || itemId == 22319 || itemId == 2542
						|| itemId == 2544 || itemId == 2546) {
					name = name.substring(5, name.length());
				}
				String[] names = TextUtil.wrapWords(tf, name, 75);
				String amt = game_instance.numberFormat.format(autoBoost.unitValue);
				// Amounts below 100000 show all digits; larger ones go through
				// Game.formatLargeAmount, and amountColor picks the text colour from the same
				// value.
				String jsu = autoBoost.values[1] < 100000 ? String.valueOf(autoBoost.values[1]) : Game.formatLargeAmount(autoBoost.values[1]);
				int gru = game_instance.amountColor(autoBoost.values[1]);
				int ya = baseY + -5;
				int lineCount = names.length;
				// Name lines start at baseY-5 and step down by lineHeight; the unit-value line is
				// then placed at baseY plus lines times lineHeight, below the name.
				for (int lineIndex = 0; lineIndex < lineCount; ya += tf.lineHeight, lineIndex++) {
					String line = names[lineIndex];
					tf.drawString(line, baseX + -22, ya, 0xff981f, 1);
				}
				tf.drawString(new StringBuilder(String.valueOf(jsu)).toString(), (baseX + -63), (baseY + -2), gru, 1);
				tf.drawString(
						new StringBuilder(String.valueOf(amt)).append(RandomGenerator.deobfuscateString("")).toString(),
						baseX + -23, baseY + names.length * tf.lineHeight, 0xb9b855, 1);
			}
			if (screenHandle.hovered) {
				Rasterizer2.fillRectBlend(x + -2, y + 20, 135, 83, 0xffffff, 30);
			}
		} else {
			// Empty slots with ids from 51011 up (groups 51564 and 51565) depend on hasExtraSlots:
			// without it they stay visible behind a dark overlay with two text lines, otherwise
			// the slot is hidden.
			boolean enabledCond = screenHandle.id >= 51011;
			if (firstGroup) {
				String txt = (!enabledCond ? RandomGenerator.deobfuscateString("") : (game_instance.hasExtraSlots() ? RandomGenerator.deobfuscateString("")
						: MessageStrings.decode("")));
				game_instance.titleFont.drawCentered(txt, baseX + 55, baseY + -28, 0xff981f, 1);
			}
			if (enabledCond) {
				if (!game_instance.hasExtraSlots()) {
					if (firstGroup) {
						int ya = baseY + 17;
						Rasterizer2.fillRectBlend(x + -5, y + -6, w, 111, 0x000000, 180);
						game_instance.smallFont.drawCentered(MessageStrings.decode(""),
								baseX + 55, ya, 0xff981f, 1);
						game_instance
								.smallFont.drawCentered(RandomGenerator.deobfuscateString(""),
										baseX + 55, ya + game_instance.smallFont.lineHeight, 0xff981f,
										1);
					}
					screenHandle.visible = true;
					return;
				}
			}
			screenHandle.visible = false;
			return;
		}
	}

	public static void drawPreview(Game game_instance, Screen screenHandle, int baseX, int baseY) {
		// Called on every draw so the highlight's pulseTick argument keeps oscillating while
		// nothing is selected.
		pulse();
		int w = 38;
		int h = 34;
		Sprite sprite;
		int x_off = 1;
		if (StakePanel.selectedId <= 0) {
			// Nothing selected: outline the empty box and hide screen 51829, which is shown again
			// once an id is set.
			Rasterizer2.drawRoundedRect(baseX - 3, baseY - 4, w, h, 0xffd000, pulseTick, true, false);
			Screen.cache[51829].visible = false;
			return;
		}
		if ((sprite = FrameSource.getFrame(StakePanel.selectedId, 1, 0, null)) != null) {
			sprite.draw(baseX - (sprite.width / 12) + x_off, baseY - (sprite.height / 12));
		}
		Screen.cache[51829].visible = true;
		FrameSource item = FrameSource.lookup(StakePanel.selectedId);
		if (item.label != null) {
			Screen.cache[51890].text = item.templateId != -1 ? FrameSource.lookup(item.linkedId).label : item.label;
		}
	}

	/**
	 * Clears the labels directly instead of via setAmount, and zeroes maxCap last so no saved
	 * multiplier survives.
	 */
	public static void reset() {
		StakePanel.amount = StakePanel.multiplier = 0;
		StakePanel.selectedId = StakePanel.lastSelectedId = -1;
		Screen.cache[51805].text = Screen.cache[51806].text = Screen.cache[51807].text = "";
		Screen.cache[51855].text = Screen.cache[51856].text = Screen.cache[51857].text = "";
		Screen.cache[51808].text = Screen.cache[51808].defaultText;
		ListSearch.searchText = "";
		ListSearch.search(ListSearch.searchText);
		StakePanel.maxCap = 0;
	}

	/**
	 * setAmount(0) runs with any saved maxCap still in place, then setCount(0) sets multiplier to
	 * 0, so the total shows 0.
	 */
	public static void stopEditing() {
		StakePanel.locked = false;
		StakePanel.setAmount(0);
		StakePanel.setCount(0);
		Screen.cache[51890].text = "";
		Screen.cache[51808].text = "";
	}

	/**
	 * Counts other than the two sentinels are shown with DecimalFormat's default grouping plus a
	 * suffix; the total is refreshed at once.
	 */
	public static void setCount(int count) {
		DecimalFormat decformat = new DecimalFormat();
		StakePanel.multiplier = count;
		Screen.cache[51806].text = count == -2 ? MessageStrings.decode("") : (count == -1 ? RandomGenerator.deobfuscateString("") : new StringBuilder(String.valueOf(decformat.format(count))).append(MessageStrings.decode("")).toString());
		Screen.cache[51856].text = count == -2 ? RandomGenerator.deobfuscateString("") : (count == -1 ? MessageStrings.decode("") : new StringBuilder(String.valueOf(decformat.format(count))).append(RandomGenerator.deobfuscateString("")).toString());
		refreshTotals();
	}

	public static void refreshTotals() {
		DecimalFormat decformat = new DecimalFormat();
		// Sentinels pass through unchanged; otherwise the product is taken in long, e.g.
		// multiplier 3 and amount 1,000,000,000 gives 3,000,000,000, above Integer.MAX_VALUE, so
		// it becomes -1.
		long product = StakePanel.multiplier == -2 ? -2 : (StakePanel.multiplier == -1 ? -1 : (long) StakePanel.multiplier * StakePanel.amount);
		if (product > Integer.MAX_VALUE) {
			product = -1;
		}
		int total = (int) product;
		// On -1 the multiplier is saved in maxCap (3 in the example) and replaced by the sentinel;
		// if multiplier was already -1, maxCap becomes -1 and setAmount no longer restores it.
		if (product == -1) {
			StakePanel.maxCap = StakePanel.multiplier;
			StakePanel.multiplier = -1;
		}
		Screen.cache[51807].text = total == -2 ? MessageStrings.decode("") : (total == -1 ? RandomGenerator.deobfuscateString("") : new StringBuilder(String.valueOf(decformat.format(total))).append(MessageStrings.decode("")).toString());
		Screen.cache[51857].text = total == -2 ? RandomGenerator.deobfuscateString("") : (total == -1 ? MessageStrings.decode("") : new StringBuilder(String.valueOf(decformat.format(total))).append(RandomGenerator.deobfuscateString("")).toString());
	}

	public static void setAmount(int amount) {
		// Negative amounts are stored as 0.
		if (amount < 0) {
			amount = 0;
		}
		DecimalFormat decformat = new DecimalFormat();
		// Restores the multiplier saved on overflow, so lowering the amount can bring back a
		// numeric total.
		if (StakePanel.maxCap > 0) {
			StakePanel.multiplier = StakePanel.maxCap;
		}
		StakePanel.amount = amount;
		Screen.cache[51805].text = decformat.format(amount);
		Screen.cache[51855].text = decformat.format(amount);
		refreshTotals();
	}

}
