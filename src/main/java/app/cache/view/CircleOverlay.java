/*
 * Draws a circular loading gauge over a gradient that fills the window, with centred status text
 * below it. drawBackground sets the gauge origin and size once, from the game window's dimensions,
 * and turns on antialiasing. drawStatus and drawFinished read origin and size without checking
 * them, so drawBackground must have run with a game instance first. drawProgress changes only
 * paletteIndex, which picks the palette row that every later gauge uses. drawStatus and
 * drawFinished both end by passing their graphics to present.
 */
package app.cache.view;

import app.cache.FileDownloader;
import app.core.AppContext;
import app.core.Game;
import app.core.cache.Headers;
import app.schedule.Task;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.text.DecimalFormat;

public final class CircleOverlay extends CacheView {

	/**
	 * Top-left corner of the gauge's bounding box. It is set once in drawBackground and never
	 * recomputed.
	 */
	private Point origin;

	/**
	 * Half the gauge's diameter: the ellipses are drawn at twice its width and height.
	 */
	private Dimension size;

	/**
	 * Row into palette. It stays in 0..palette.length-1 because drawProgress wraps it.
	 */
	private int paletteIndex;

	@Override
	public void drawBackground() {
		// With no game instance there is no window to measure, so neither origin nor size is set
		// and no hints are applied.
		if (Game.getInstance() == null) {
			return;
		}

		if (size == null) {
			size = new Dimension(180, 180);
		}

		if (origin == null) {
			// For example, a 765x503 window gives x = 382 - 180 + 5 = 207 and y = 251 - 180 + 25 =
			// 96. The 360-pixel circle then sits near the window centre.
			int radius = 180;
			int x = (Game.getInstance().width / 2) - radius + 5;
			int y = (Game.getInstance().height / 2) - radius + 25;
			origin = new Point(x, y);
		}

		Graphics2D g2 = getGraphics2D();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
	}

	@Override
	public void drawProgress(int x, int y, int type) {
		// type 3 resets the palette, type 1 cycles to the next one
		if (type == 3) {
			paletteIndex = 0;
		} else if (type == 1) {
			// With eight rows, index 7 wraps back to 0.
			paletteIndex = (paletteIndex + 1) >= palette.length ? 0
					: paletteIndex + 1;
		}
	}

	@Override
	public void drawFinished() {
		Graphics2D g2 = getGraphics2D();

		// At 100 the arc spans the full 360 degrees.
		drawGauge(g2, 100);

		Font font = new Font(Task.decode(""), Font.BOLD, 16);
		FontMetrics metrics = Game.getInstance().getCanvas().getFontMetrics(font);
		String progress = Headers.decode("");
		int x = AppContext.getInstance().width;
		int lineHeight = metrics.getHeight();
		// origin.y + size.height is the gauge's vertical centre, because the gauge is 2 * size
		// tall. The text goes one line height above it, moved down by 10.
		int height = (int) ((origin.getY() + size.getHeight()))
				- lineHeight + 10;

		drawCenteredText(g2, progress, font, Color.white, x, height);

		// The second line sits two line heights below the first.
		int mbsHeight = height + lineHeight * 2;

		font = new Font(Task.decode(""), Font.PLAIN, 13);
		metrics = Game.getInstance().getCanvas().getFontMetrics(font);
		String mbs = Headers.decode("");
		drawCenteredText(g2, mbs, font, Color.white, x, mbsHeight);

		present(g2);
	}

	@Override
	public void drawStatus(final int percentage, final boolean update) {
		Graphics2D g2 = getGraphics2D();

		drawGauge(g2, percentage);

		Font font = new Font(Task.decode(""), Font.BOLD, 16);
		FontMetrics metrics = Game.getInstance().getCanvas().getFontMetrics(font);
		String progress = new StringBuilder(Headers.decode(""))
				.append(percentage).append(Task.decode("")).toString();

		int x = AppContext.getInstance().width;
		int lineHeight = metrics.getHeight();
		// This offset is 5 rather than the 10 that drawFinished uses.
		int height = (int) ((origin.getY() + size.getHeight()))
				- lineHeight + 5;

		drawCenteredText(g2, progress, font, Color.white, x, height);

		int mbsHeight = height + lineHeight * 2;

		font = new Font(Headers.decode(""), Font.PLAIN, 13);
		metrics = Game.getInstance().getCanvas().getFontMetrics(font);

		// Bytes done are divided as a double and formatted. Bytes total use long division, so
		// 2,500,000 shows as 2.
		String mbs = new StringBuilder(Task.decode("")).append(
				formatter.format(FileDownloader.bytesDone / 1000000d))
				.append(Headers.decode(""))
				.append(FileDownloader.totalBytes / 1000000l)
				.append(Task.decode("")).toString();
		drawCenteredText(g2, mbs, font, Color.white, x, mbsHeight);

		// The third line goes below the second by the 13-point font's height plus 2.
		int kbHeight = mbsHeight + (metrics.getHeight() + 2);

		// A speed of -1 selects a separate fixed string instead of a formatted value.
		mbs = getSpeed() == -1 ? Headers.decode("") : new StringBuilder(Task.decode(""))
				.append(getSpeed()).append(Headers.decode("")).toString();
		drawCenteredText(g2, mbs, font, Color.white, x, kbHeight);

		// The toggle and border are drawn after the text, so they appear over it.
		drawToggle(g2, Color.white, Color.white);
		drawBorder(g2, Color.white);

		present(g2);
	}

	/**
	 * Paints the background gradient, then a full disk in the palette's third colour. An inner
	 * disk in the background gradient, inset 30, leaves a ring. Last, a slightly larger pie of the
	 * background gradient is filled from 90 degrees (the top), counterclockwise, hiding that
	 * fraction of the ring.
	 */
	private void drawGauge(Graphics2D g2, int percentage) {
		Color a = palette[paletteIndex][0];
		Color b = palette[paletteIndex][1];

		GradientPaint gradient = new GradientPaint(0, 0, a, 0,
				(AppContext.getInstance().height + (AppContext.getInstance().height / 2)) - 150, b);

		g2.setPaint(gradient);
		g2.fillRect(0, 0, AppContext.getInstance().width + 5,
				AppContext.getInstance().height + 25);
		int inset = 30;
		Color base = palette[paletteIndex][2];
		// The gradient ends at y = 10. Below that row the ring is painted only in the darker
		// shade.
		g2.setPaint(new GradientPaint(0, 0, base, 0, 10, base.darker()));
		g2.fill(new Ellipse2D.Double(origin.getX(), origin.getY(),
				size.getWidth() * 2d, size.getHeight() * 2d));
		g2.setPaint(gradient);
		g2.fill(new Ellipse2D.Double(origin.getX() + inset, origin.getY()
				+ inset, size.getWidth() * 2d - inset * 2, size.getHeight() * 2d
				- inset * 2));

		// Integer maths: 45% gives 162 degrees, and 33% gives 11880 / 100 = 118.
		int rotateAmount = (360 * percentage) / 100;
		Arc2D.Double arc = new Arc2D.Double(origin.getX() - 4,
				origin.getY() - 4, size.getWidth() * 2 + 8,
				size.getHeight() * 2 + 8, 90, rotateAmount, Arc2D.PIE);
		g2.setStroke(new BasicStroke(8));
		g2.setPaint(gradient);
		g2.fill(arc);
	}

	/**
	 * The pattern is decoded once, when the class loads.
	 */
	private static final DecimalFormat formatter = new DecimalFormat(Task.decode(""));

	/**
	 * Each row is {background top, background bottom, ring colour}, and paletteIndex chooses the
	 * row.
	 */
	private static final Color[][] palette = {
			{ Color.black, Color.gray, Color.white },
			{ Color.red, Color.black, new Color(0, 0, 0, 175) },
			{ new Color(15, 95, 125), new Color(27, 189, 117),
					new Color(28, 121, 74) },
			{ new Color(67, 228, 241), new Color(154, 74, 181),
					new Color(174, 74, 181) },
			{ new Color(71, 96, 141), Color.black, new Color(156, 147, 200) },
			{ new Color(255, 113, 28), Color.black, new Color(255, 200, 34) },
			{ new Color(30, 151, 0), new Color(0, 30, 0),
					new Color(105, 249, 0), },
			{ new Color(255, 83, 169), new Color(136, 0, 68),
					new Color(118, 1, 135) }, };

}
