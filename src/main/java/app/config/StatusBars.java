/*
 * Draws a top-left status panel: a toggle sprite that brightens on hover and, in DETAILED mode,
 * two bars for currentStats[3] and currentStats[5] against their maxima plus an animated player
 * model. Bar length scales stat over max to the panel width; short bars pick other animations and
 * make the bar alpha pulse through timers. drawAnimation steps a shared frame index each draw and
 * has buildModel animate the player model that loadModel fetches through Screen.modelCache. The
 * mode starts HIDDEN unless the world type is STANDARD.
 */
package app.config;

import app.core.Game;
import app.core.Model;
import app.codec.FrameSource;
import app.codec.NpcDefinition;
import app.graphics.Assets;
import app.graphics.ImageUtils;
import app.graphics.Rasterizer;
import app.graphics.Rasterizer2;
import app.graphics.Screen;
import app.graphics.Sprite;
import app.sprite.BitUtil;
import app.sprite.EntityData;
import app.text.LocDef;

public final class StatusBars {
	private final Game game;
	/**
	 * Alpha for each bar: 120 while healthy, lowered each draw while short and put back to 120
	 * once it reaches 60, which makes it pulse.
	 */
	private int[] timers;
	/**
	 * Frame position shared by every animation; it is not reset when the animation id changes,
	 * only when it runs past the current length.
	 */
	private int frameIndex;
	public boolean hovered;
	public StatusMode mode;

	/**
	 * Whether the panel is hovered while in detailed mode.
	 */
	public boolean isHighlighted() {
		if (hovered && mode == StatusMode.DETAILED) {
			return true;
		}
		return false;
	}

	/**
	 * Loads the cached local player model for the given key and applies the given animation frames.
	 */
	private Model buildModel(final int key, final int secondaryFrame, final int frame) {
		Model model = null;

		if ((model = loadModel(3, key)) == null) {
			return null;
		}
		// With no frames to apply and no vertex groups, the cached model is returned unchanged.
		if (frame == -1 && secondaryFrame == -1 && model.vertexGroups == null) {
			return model;
		}

		Model animated = new Model(true, BitUtil.isNone(frame) & BitUtil.isNone(secondaryFrame), false,
				model);
		// Bones are created only when a frame will be applied; the primary frame goes before the
		// secondary one, then the result is lit.
		if (frame != -1 || secondaryFrame != -1) {
			animated.createBones();
		}
		if (frame != -1) {
			animated.applyTransform(frame);
		}
		if (secondaryFrame != -1) {
			animated.applyTransform(secondaryFrame);
		}
		animated.light(64, 768, -50, -10, -50, true, true);
		return animated;
	}

	/**
	 * Draws the panel and, in detailed mode, the two stat bars and the animated player model.
	 */
	public void draw() {
		// Hidden or paused: hovered is cleared so isHighlighted reports false.
		if (mode == StatusMode.HIDDEN || game.pauseTicks > 0) {
			hovered = false;
			return;
		}
		final int offsetX = 0;
		final int offsetY = game.classicMode ? 5 : 30;
		int alpha = 120 + (game.classicMode ? 0 : 60);
		Sprite open = Assets.sprites[916];
		// The hit test covers the sprite's bounds; hovering swaps in sprite 917 at full alpha,
		// instead of 120 in classic mode or 180 otherwise.
		hovered = game.hitTest(offsetX, offsetX + open.width, offsetY, offsetY + open.height);
		if (hovered) {
			open = Assets.sprites[917];
			alpha = 255;
		}
		open.draw(offsetX, offsetY, alpha);
		if (mode == StatusMode.DETAILED) {
			int animationId = hovered ? 9828 : 9847;
			int color = 0x00ff00;

			int width = (game.classicMode ? 190 : game.width / 3);
			// E.g. width 190, max 99, current 50 gives about 95.96, drawn 95 wide; above max it is
			// clamped to width and turned cyan.
			double adjust = ((double) width / (double) game.maxStats[3]) * game.currentStats[3];
			boolean reset = false;

			if (adjust > width) {
				adjust = width;
				color = 0x00ffff;
				reset = true;
			}

			// Thresholds are bar pixels, not stat values: 21 to 50 pulses by 3 per draw, 20 or
			// less by 5 with animation 9780, or 9776 at 0 or below.
			if (adjust <= 50 && adjust > 20) {
				animationId = 9776;
				timers[0] -= 3;
				if (timers[0] <= 60)
					timers[0] = 120;
			} else if (adjust <= 20) {
				animationId = adjust <= 0 ? 9776 : 9780;
				timers[0] -= 5;
				if (timers[0] <= 60)
					timers[0] = 120;
			} else {
				timers[0] = 120;
			}

			int height = 15;
			game.fonts[0].drawCenteredWithShadow(
					ImageUtils.decode("") + game.currentStats[3] + Cache.decryptString("") + game.maxStats[3],
					offsetX + open.width + width / 2, offsetY + height - 5, 0xFFAA00, true);
			// Full-width red background first, then the filled part over it with the same alpha.
			Rasterizer2.drawRoundedRect(offsetX + open.width, offsetY + height, width, 18, 0xff0000, timers[0],true,true);
			Rasterizer2.drawRoundedRect(offsetX + open.width, offsetY + height, (int) adjust, 18, color, timers[0],true, reset);

			reset = false;
			color = 0xffffff;

			adjust = ((double) width / (double) game.maxStats[5]) * game.currentStats[5];

			if (adjust > width) {
				adjust = width;
				reset = true;
			}

			if (adjust <= 50 && adjust > 20) {
				// The second bar changes the animation only if it is still 9847, so hover and the
				// first bar take precedence.
				if (animationId == 9847)
					animationId = 9764;
				timers[1] -= 1;
				if (timers[1] <= 60)
					timers[1] = 120;
			} else if (adjust <= 20) {
				if (animationId == 9847)
					animationId = 9832;
				timers[1] -= 2;
				if (timers[1] <= 60)
					timers[1] = 120;
			} else {
				timers[1] = 120;
			}
			height = 50;
			game.fonts[0].drawCenteredWithShadow(
					ImageUtils.decode("") + game.currentStats[5] + Cache.decryptString("") + game.maxStats[5],
					offsetX + offsetX + open.width + width / 2, offsetY + height - 5, 0xFFAA00, true);
			Rasterizer2.drawRoundedRect(offsetX + open.width, offsetY + height, width, 18, 0xaaaaaa, timers[1],true,true);
			Rasterizer2.drawRoundedRect(offsetX + open.width, offsetY + height, (int) adjust, 18, color, timers[1],true, reset);

			// Icons use the bar alpha plus 80, 200 while healthy.
			Assets.sprites[808].draw(offsetX + open.width, offsetY + 15, timers[0] + 80);
			Assets.sprites[921].draw(offsetX + open.width, offsetY + 50, timers[1] + 80);
			drawAnimation(game.localPlayer, animationId, offsetX, offsetY, open.width, open.height);
		}
	}

	/**
	 * Draws the next frame of the given animation on the local player model, centred in the given area.
	 */
	private void drawAnimation(final LocDef player, final int emoteId, int offsetX, int offsetY, final int width,
			final int height) {
		// The rasterizer centre is moved to the panel middle for the model and restored
		// afterwards.
		int centerX = Rasterizer.centerX;
		int centerY = Rasterizer.centerY;
		Rasterizer.centerX = offsetX + width / 2;
		Rasterizer.centerY = offsetY + height / 2;
		// Distance is 1000 or 2400; offsetX and offsetY are reused for sine and cosine of angle 0
		// times it, as 16-bit fixed point.
		int bound = player.modelIds[0] <= 0 ? 1000 : 2400;
		offsetX = bound * Model.sinTable[0] >> 16;
		offsetY = bound * Model.cosTable[0] >> 16;
		EntityData data = EntityData.getInstance(emoteId);
		// Packs two recolor indices and four model ids five bits apart into one key; loadModel
		// stores it under (3 << 16) + key.
		int key = (game.localPlayer.recolorIndices[0] << 25) + (game.localPlayer.recolorIndices[4] << 20)
				+ (game.localPlayer.modelIds[0] << 15) + (game.localPlayer.modelIds[8] << 10)
				+ (game.localPlayer.modelIds[11] << 5) + game.localPlayer.modelIds[1];
		++frameIndex;
		if (frameIndex >= data.entryKeys.length) {
			frameIndex = 0;
		}
		Model model;
		if ((model = buildModel(key, data.extraIds[frameIndex], data.entryKeys[frameIndex])) != null) {
			model.draw(0, 0, 0, 0, offsetX, offsetY);
		}
		Rasterizer.centerX = centerX;
		Rasterizer.centerY = centerY;
	}

	public StatusBars(final Game game) {
		this.timers = new int[2];
		this.mode = StatusMode.DETAILED;
		this.game = game;
		// Replaces the default mode from the world type, so game.session must be set before
		// construction.
		this.mode = this.game.session.config.type == WorldType.STANDARD ? StatusMode.DETAILED : StatusMode.HIDDEN;
	}

	/**
	 * Looks up (type << 16) + id in Screen.modelCache under its lock; types 1 to 4 each load from
	 * a different source, and type 5 or any other gives null, which is never cached.
	 */
	private Model loadModel(final int type, final int id) {
		Model model = null;
		synchronized (Screen.modelCache) {
			if ((model = (Model) Screen.modelCache.get(((type << 16) + id))) != null) {
				return model;
			}
			if (type == 1) {
				model = Model.load(id);
			}
			if (type == 2) {
				model = NpcDefinition.getDefinition(id).getModel();
			}
			if (type == 3) {
				model = Game.getInstance().localPlayer.getModel();
			}
			if (type == 4) {
				model = FrameSource.lookup(id).loadModel(50, null);
			}
			if (type == 5) {
				model = null;
			}
			if (model != null) {
				Screen.modelCache.put(model, (type << 16) + id);
			}
			return model;
		}
	}
}
