/*
 * Plain holder for one trading day's prices and visible span; the NaN defaults let callers tell
 * unknown prices apart from zero.
 */
package app.chart;

import app.data.model.CalendarDate;

/**
 * One day of an IntradayDateScale. The four values are prices of the day before (close, open,
 * high and low) and stay NaN until they are known; the times and pixels are the visible part.
 */
public class SegmentInfo {
	public CalendarDate startSample, endSample;

	public double lowValue = Double.NaN, highValue = Double.NaN, lowPixel = Double.NaN, highPixel = Double.NaN;

	public long startTime, endTime;

	public int startX, endX, width;

	public boolean visible;
}
