/*
 * Keeps a window of 75 integer samples, newest first, together with their maximum, and draws them
 * as a line chart with labelled axes using the game font and Rasterizer2; pushSample updates the
 * state that draw reads.
 */
package app.graphics;

import app.core.Game;

public final class SampleGraph
{	
	/**
	 * Shifts the history one slot, dropping the oldest, and rescans every slot for the maximum,
	 * which never goes below 0.
	 */
	public void pushSample(final int sample)
	{
		for(int i = samples.length - 1; i > 0; i--)
		{
			samples[i] = samples[i - 1];
		}
		
		samples[0] = sample;
		
		int max = 0;
		
		for(int i = 0; i < samples.length; i++)
		{
			if(samples[i] > max)
			{
				max = samples[i];
			}
		}
		
		maxValue = max;
	}
	
	public SampleGraph(final String title)
	{
		samples = new int[75];
		
		this.title = title;
	}
	
	public void draw(final int x, final int y)
	{
		int w = 150;
		int h = 110;
		Game.getInstance().font.drawCentered(title, x + 10 + w / 2, y + 5, 16777215, 0);
		Game.getInstance().font.drawString(maxValue + "", x + 7, y + 18, 16777215, 0);
		Game.getInstance().font.drawString(samples[0] + "", x + 7, y + 30, 11259375, 0);
		Game.getInstance().font.drawString("0", x + 7, y + 2 + 9 + h, 16777215, 0);
		Rasterizer2.blendVerticalLine(x + 10, y + 10, h, 16777215, 255);
		Rasterizer2.blendHorizontalLine(x + 10, y + 10 + h, w, 16777215, 255);
		for(int i = 0; i < samples.length - 1; i++)
		{
			// Points are w / samples.length = 2 pixels apart.
			int x1 = x + 2 + 9 + (w / samples.length) * i;
			// Heights are scaled to 90% of h by the max, taken as 1 while no sample is positive.
			int y1 = y + 9 + h - samples[i] * 90 / Math.max(maxValue, 1) * h / 100;

			int x2 = x + 2 + 9 + (w / samples.length) * (i + 1);
			int y2 = y + 9 + h - samples[i + 1] * 90 / Math.max(maxValue, 1) * h / 100;

			Rasterizer2.drawLine(x1, y1, x2, y2, 11259375);
		}
	}
	
	private String title;
	private int maxValue;
	private int samples[];
}
