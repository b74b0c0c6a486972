/*
 * Extends Scale with one bar per index. Per-index getters read single fields of a bar, the window
 * methods find extremes of closes or volumes over count bars from start, and the getFirst methods
 * read the first bar, which serves as a baseline for relative views.
 */
package app.chart;

/**
 * A Scale of bars, with the open, high, low, close and volume of each sample. The no-argument
 * methods give the first bar's values.
 */
public interface StatisticalScale extends Scale {
	public double getOpen(int index);

	public double getHigh(int index);

	public double getLow(int index);

	public double getClose(int index);

	public double getVolume(int index);

	/** Largest close in the window. */
	public double getHighestClose(int start, int count);

	/** Smallest close in the window. */
	public double getLowestClose(int start, int count);

	/** Largest volume in the window. */
	public double getHighestVolume(int start, int count);

	/** Smallest volume in the window. */
	public double getLowestVolume(int start, int count);

	/** High of the first bar. */
	public double getFirstHigh();

	/** Low of the first bar. */
	public double getFirstLow();

	/** Close of the first bar. */
	public double getFirstClose();

	/** Volume of the first bar. */
	public double getFirstVolume();
}
