package app.chart;

/**
 * A Scale of bars. Per sample: getAtPosition is the open, getPercentile the high, getQuantile the
 * low, getStartOf the close and getOffsetOf the volume. The no-argument methods give the first
 * bar's values.
 */
public interface StatisticalScale extends Scale {
	public double getAtPosition(int index);

	public double getPercentile(int index);

	public double getQuantile(int index);

	public double getStartOf(int index);

	public double getOffsetOf(int index);

	/** Largest close in the window. */
	public double getRangeLow(int start, int count);

	/** Smallest close in the window. */
	public double getRangeHigh(int start, int count);

	/** Largest volume in the window. */
	public double getRangeSpread(int start, int count);

	/** Smallest volume in the window. */
	public double getRangeCentroid(int start, int count);

	/** High of the first bar. */
	public double getMedian();

	/** Low of the first bar. */
	public double getStdDev();

	/** Close of the first bar. */
	public double getSkew();

	/** Volume of the first bar. */
	public double getTotalRange();
}
