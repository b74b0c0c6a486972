/*
 * Defines what a chart needs from anything it draws over a Scale. The panel sets the drawable
 * window with setLength and the pixel width with setSpacing, then calls drawElement, which paints
 * the samples from getMaxIndex up to getStart. Afterwards getPixelAt maps a mouse x back onto that
 * same window, so it only holds for the latest draw.
 */
package app.chart;

import app.ui.widgets.StyledText;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Something a ChartPanel2 draws for a Scale: a price series or an indicator. It draws the samples
 * from getMaxIndex up to getStart.
 */
public interface ChartElement {
	/** The indicator type: 0 for a plain series, otherwise the indicator code. */
	public int countItems();

	/**
	 * Paints onto g, reading sample values from scale and mapping them to pixels through
	 * valueScale.
	 */
	public void drawElement(Graphics g, ChartPanel2 panel, Scale scale, Scale2 valueScale);

	public Color getColor();

	/** The drawing style. */
	public int getCurrentIndex();

	/** The parameter in slot index, counted from 1; null past the last one. */
	public Object getItem(int index);

	/** The legend label. */
	public StyledText getLayout();

	/** The number of samples drawn. */
	public int getLength();

	/** The first sample drawn. */
	public int getMaxIndex();

	public String getName();

	/** The sample drawn nearest to the pixel x, counted from getMaxIndex. */
	public int getPixelAt(int x);

	/** One past the last sample drawn. */
	public int getStart();

	public void setIndex(int index);

	/** Sets the sample one past the last one drawn. */
	public void setLength(int end);

	/** The pixel width available to the element. */
	public void setSpacing(int width);
}
