package app.grid2;

/**
 * Per-column settings of the quote grid, indexed by column id (0..61): 0-47 are
 * the quote fields of StockValues, 48-58 the portfolio values of PortfolioEntry,
 * 59 the price sparkline.
 */
public interface GridColumns {

	/** True where a header click sorts: the columns PortfolioEntry.sort can compare. */
	public static final boolean[] COLUMN_FLAGS = {
		true, true, true, true, true, true, true, true, true, true,			// 0-9
		true, true, true, true, true, true, true, true, true, true,			// 10-19
		true, true, true, true, true, true, true, true, true, true,			// 20-29
		true, true, true, true, true, true, true, true, true, true,			// 30-39
		true, true, true, true, true, true, true, true, true, false,		// 40-49
		false, true, true, true, false, true, true, false, false, false,	// 50-59
		false, false };

	/** True for the portfolio values the user enters (limits, quantity, price, cost): they get an editor. */
	public static final boolean[] COLUMN_EMPHASIS = {
		false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, false,
		false, false, false, false, false, false, false, false, false, true,	// 49
		true, true, true, true, false, false, false, false, false, false,		// 50-53
		false, false };

	/**
	 * TextRenderer alignment of the cell text: 1 left (names and codes), 2 center
	 * (times), 4 right (numbers), 8 split at "|#|" (columns 9, 26, 27, 28).
	 */
	public static final int[] COLUMN_ALIGNMENT = {
		1, 1, 2, 4, 4, 4, 4, 4, 4, 8,		// 0-9
		4, 1, 1, 4, 4, 2, 2, 4, 4, 4,		// 10-19
		4, 1, 1, 4, 1, 2, 8, 8, 8, 4,		// 20-29
		1, 2, 4, 4, 4, 4, 4, 4, 4, 4,		// 30-39
		4, 4, 4, 4, 4, 4, 4, 4, 4, 4,		// 40-49
		4, 4, 4, 4, 4, 4, 4, 4, 2, 4,		// 50-59
		4, 4 };
}
