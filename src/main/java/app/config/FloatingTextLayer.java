/*
 * Keeps a list of floating entries and, when the session config enables it, draws them each frame
 * as stacked rounded boxes with icon, label and amount. addEntry appends; draw lays entries out
 * newest at top, slides and fades each one in, then after 100 draws fades and slides it out and
 * removes it. When the list holds more than the visible maximum, the oldest entries are pushed out
 * faster.
 */
package app.config;

import app.core.Game;
import app.combat.HitsplatTypes;
import app.graphics.ImageUtils;
import app.graphics.Rasterizer2;
import app.graphics.Sprite;

import java.util.ArrayList;
import java.util.List;

public final class FloatingTextLayer {
	private final Game client;

	private int baseWidth;
	private int rowHeight;
	/**
	 * Oldest entry first; draw removes entries from it in place.
	 */
	private List<FloatingText> entries = new ArrayList<>();

	/**
	 * Adds entry to overlay
	 */
	public void addEntry(Sprite icon, int id, final int amount) {
		// For ids 3 and 5 the amount is divided by ten, e.g. 250 shows as 25; id must be a valid
		// index into HitsplatTypes.names.
		FloatingText text = new FloatingText(this, icon, HitsplatTypes.names[id],
				id == 3 || id == 5 ? amount / 10 : amount);
		entries.add(text);
	}

	/**
	 * Whether the overlay is enabled.
	 */
	public boolean isEnabled() {
		if (client.session != null && client.session.config.enabled)
			return true;

		return false;
	}

	public FloatingTextLayer(final Game client) {
		this.baseWidth = 190;
		this.rowHeight = 50;
		this.client = client;
	}

	/**
	 * Decodes an XOR-obfuscated string.
	 */
	public static String xorDecode(String src) {
		// Same scheme as DataLoader.xorDecode with different values for j and k.
		int key = ((4 << 3) ^ (2 << 0));
		int i = src.length();
		char[] dest = new char[i];
		int j = ((3 << 3) ^ 4);
		int k = ((3 << 3) ^ 5);
		while (--i >= 0) {
			dest[i] = (char) (src.charAt(i) ^ k);
			if (--i < 0)
				break;
			dest[i] = (char) (src.charAt(i) ^ j);
		}
		return new String(dest);
	}

	/**
	 * Draws the overlay entries.
	 */
	public void draw() {
		if (client.session == null || !client.session.config.enabled) {
			return;
		}

		int x = 15;
		int y = client.classicMode ? 10 : 18;
		float gameScale = client.classicMode ? 0.65f : 1.0f;
		// Classic mode starts higher, scales to 0.65 and shows 6 rows; otherwise 10 rows unless
		// the client is 850 pixels wide or less.
		int maxEntries = client.classicMode ? 6 : client.width <= 850 ? 6 : 10;
		int backgroundColor = client.session.config.getColor();
		int hpBarHeight = 70;
		int statusBarHeightMod = 42;
		// Moves the stack down past a bar: 95 for STANDARD, 70 in classic mode, else (width / 250)
		// * 42, e.g. width 1000 gives 4 * 42 = 168.
		if (client.session.config.type != WorldType.LOCAL
				&& (client.target != null || client.hoverTarget != null || client.session.config.type == WorldType.STANDARD)) {
			y += client.session.config.type == WorldType.STANDARD ? 95
					: client.classicMode ? hpBarHeight : ((client.width / 250) * statusBarHeightMod);
		}

		int size = entries.size();

		// Each of the first maxEntries / 2 entries fades by 5 and gains 5 lift at most every 5 ms;
		// a step bringing lift to 15 or more removes it, and size is lowered so the draw loop
		// stays in range.
		if (size > maxEntries) {
			for (int i = 0; i < maxEntries / 2; i++) {
				FloatingText t = entries.get(i);
				if (System.currentTimeMillis() - t.lastTick >= 5) {
					t.alpha -= 5;
					t.lift += 5;
					t.lastTick = System.currentTimeMillis();
					if (t.lift >= 15) {
						size--;
						entries.remove(i);
					}
				}
			}
		}

		for (int i = size - 1; i >= 0; i--) {
			FloatingText text = entries.get(i);
			Sprite icon = text.icon;
			int tx = baseWidth;
			int ry = rowHeight;
			int width;

			// Scaled mode shrinks base width and row height, e.g. 190 * 0.65 truncates to 123 and
			// 50 to 32, then adds 22% of the base, 123 * 1.22 giving 150, to the text width.
			if (gameScale < 1.0f) {
				tx *= gameScale;
				ry *= gameScale;
				width = (int) ((tx) * 1.22f) + client.smallFont
						.measureWidth(text.label + String.valueOf(text.amount));
			} else {
				width = tx + client.font.measureWidth(text.label + String.valueOf(text.amount));
			}

			// Lift is subtracted from x, so a larger lift draws the box further left.
			Rasterizer2.drawRoundedRect(x - text.lift, y, width, ry, backgroundColor, text.alpha,true,false);

			if (gameScale < 1.0f) {
				// White text on any background but the two light colours, which get black; the
				// fifth argument is -1 with black text and 0 with white.
				int textColor = (client.session.config.getColor() != 0xffffff
						&& client.session.config.getColor() != 0xccccff) ? 0xffffff : 0;

				icon.scaled(gameScale + (gameScale / 2.0f)).draw(20 - text.lift, y + ((ry / 4) - 1),
						text.alpha);

				client.smallFont.drawText(
						ImageUtils.decode("") + text.amount + Setting.decode("") + text.label + ImageUtils.decode(""),
						45 - text.lift, y + (ry / 2) + 5, textColor, textColor == 0 ? -1 : 0, false);
			} else {
				int textColor = (client.session.config.getColor() != 0xffffff
						&& client.session.config.getColor() != 0xccccff) ? 0xffffff : 0;

				icon.draw(25 - text.lift, y + (ry / 4), text.alpha);

				client.font.drawText(Setting.decode("") + text.label + ImageUtils.decode(""), 55 - text.lift, y + 20,
						textColor, textColor == 0 ? -1 : 0, false);

				client.font.drawText(Setting.decode("") + text.amount + ImageUtils.decode(""), 68 - text.lift,
						y + 28 + client.font.lineHeight, textColor, textColor == 0 ? -1 : 0, false);
			}

			// Rows are spaced by the row height plus 10 pixels.
			y += (ry + 10);

			// During the first 100 draws lift drops by one at most every 50 ms, sliding the box
			// right to rest, and alpha climbs 2 per draw from 150 to 254.
			if (text.frames++ < 100) {
				if (text.lift > 0) {
					if (System.currentTimeMillis() - text.lastTick >= 50) {
						text.lift--;

						text.lastTick = System.currentTimeMillis();

						if (text.lift <= 0 && !text.finished) {
							text.finished = true;
						}
					}
				}

				if (text.alpha < 254)
					text.alpha += 2;
			} else {
				// Afterwards, every 50 ms alpha drops by 5 and lift grows by 1; from lift 0 it
				// takes 15 steps, at least 750 ms, to reach 15 and be removed, and removing index
				// i leaves the lower indices still to draw unchanged.
				if (System.currentTimeMillis() - text.lastTick >= 50) {
					text.alpha -= 5;
					text.lift++;
					text.lastTick = System.currentTimeMillis();

					if (text.lift >= 15) {
						entries.remove(i);
					}
				}
			}
		}

	}

}
