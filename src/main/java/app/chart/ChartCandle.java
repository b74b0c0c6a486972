package app.chart;

import app.data.model.CalendarDate;

/**
 * Values of a single chart data point.
 */
public class ChartCandle {
	/**
	 * This class does not enforce any order between open, high, low and close.
	 */
	public double open, high, low, close, volume;

	public CalendarDate marker;
}
