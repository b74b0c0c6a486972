/*
 * Read-only view of dated samples. Indicators and charts ask for extremes of the whole series or
 * of a window to set value ranges, and read single values and dates by index. Out-of-range reads
 * give NaN or null rather than failing, so callers test for those.
 */
package app.chart;

import app.data.model.CalendarDate;

/**
 * A series of dated samples as the charts and the indicator math read it. The range methods
 * scan a window of samples and skip indices outside the series.
 */
public interface Scale {
	public boolean isComplete();

	/** Largest value of the whole series. */
	public double getHighest();

	/** Largest value in the count samples from start. */
	public double getHighAt(int start, int count);

	/** Smallest value of the whole series. */
	public double getLowest();

	/** Smallest value in the count samples from start. */
	public double getLowAt(int start, int count);

	public int getSampleCount();

	/** The last value, NaN when empty. */
	public double getLastValue();

	/** NaN outside the series. */
	public double getValueAt(int index);

	public CalendarDate getFirstNode();

	/** The date of the last sample. */
	public CalendarDate getLastNode();

	/** null outside the series. */
	public CalendarDate getNodeAt(int index);
}
