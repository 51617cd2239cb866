/*
 * One entry drawn by FloatingTextLayer: an icon, label and amount, plus the alpha, horizontal
 * lift, frame count and timestamp that its draw loop animates.
 */
package app.config;

import app.graphics.Sprite;

final class FloatingText {

	final FloatingTextLayer layer;

	final Sprite icon;
	final String label;
	final int amount;

	boolean finished;
	long lastTick;

	int frames;

	int alpha;
	int lift;

	public FloatingText(final FloatingTextLayer layer, final Sprite icon, final String label, final int amount) {
		this.layer = layer;
		this.alpha = 150;
		this.lift = 15;
		this.icon = icon;
		this.label = label;
		this.amount = amount;
	}

}
