package app.chart;

/**
 * An intraday series, which knows the reference price of its quote.
 */
public interface ExtendedScale extends Scale {
	/** The reference price (the previous close); -1 without a quote. */
	public double getReferencePrice();
}
