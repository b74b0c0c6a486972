package app.grid2;

import app.data.StockID;
import app.data.StockValues;
import app.data.TickUtil;
import app.data.model.CommunicationException;
import app.data.model.ShareID;
import gui.TimedHTTPRequest;

import java.util.StringTokenizer;

/** A PortfolioEntry represents one entry of a portfolio:
 *  the security, its quote and the entry's own values
 *  (low and high limits, quantity, buy price and buy cost).
 */
public final class PortfolioEntry implements GridColumns {

	/** How many values do we have for one Entry. */
	static final int					VALUE_COUNT = 11;

	/** The security to show. */
	public StockID						security;

	/** The quote of the security. */
	public StockValues						quote;

	/** Maximum value. */
	public double							maxValue = Double.NaN;

	/** Minimum value. */
	public double							minValue = Double.NaN;

	/** Texts of the entry values. */
	private String[]					valueTexts;

	/** The entry values. */
	private double[]					values;

	/** The Default-Values for the entries. */
	private static double[]				defaultValues	= new double[VALUE_COUNT];

	/** The Default-Texts for the entries. */
	private static String[]				defaultTexts	= new String[VALUE_COUNT];

	// ------------------------------------------------------------------------

	static
	{
		// Runs before the first constructor, so new entries start with NaN values instead of 0.
		initDefaults();
	}

	// ------------------------------------------------------------------------

	/** Construct an Entry. Initialize the portfolio-entry values with defaults. */
	public PortfolioEntry()
	{
		int len	= defaultValues.length;
		valueTexts	= new String[len];
		values		= new double[len];
		// Each entry gets its own copies, so changing one entry never touches the defaults or
		// other entries. defaultTexts is never filled, so every text starts null and is formatted
		// on first display.
		System.arraycopy(defaultValues, 0, values,		0, len);
		System.arraycopy(defaultTexts,	0, valueTexts,	0, len);
	}

	// ------------------------------------------------------------------------

	/** Set the quote that this entry represents. There is some
	 *  redundancy between PortfolioEntry and StockValues.
	 */
	public void setQuote(StockValues theQuote)
	{
		// A null quote is ignored and leaves the previous quote and security in place.
		if (theQuote != null)
		{
			quote		= theQuote;
			security	= theQuote.getSecurityId();
		}
	}

	// ------------------------------------------------------------------------

	/** Set real values. */
	public void setValue(int col, double value)
	{
		setValueWithText(col, value, null);
	}
	
	// ------------------------------------------------------------------------

	/** Set real values. */
	public void setValueWithText(int col, double value, String text)
	{
		setValueChecked(col, value, text, false);
	}

	// ------------------------------------------------------------------------

	/** Set real values. Negative values become NaN unless forced. */
	public void setValueChecked(int col, double value, String text, boolean force)
	{
		// Columns 48 to 58 map to indices 0 to 10, so column 51 (quantity) is index 3. Lower
		// columns belong to the quote and are refused here.
		col -=  48;
		if (col >= 0 && col < values.length)
		{
			// Negative input is stored as NaN, so a column that can go negative, like profit, must
			// pass force.
			if (!force && value < 0)
				value = Double.NaN;
			values		[col] = value;
			valueTexts	[col] = text;
		}
		else
			GridView.log.warn("Value " + col + " is out of range in setValue,");
	}

	// ------------------------------------------------------------------------

	/** Set cost from price. */
	public void setCostFromPrice(double price)
	{
		setValueWithText(52, price, null);
		// The quantity is truncated to int, and a NaN quantity casts to 0, so the cost stays
		// unchanged until a positive quantity exists. Example: price 12.5 at quantity 40 gives
		// cost 500.
		int amount = (int)getValue(51);
		if (amount > 0)
			setValueWithText(53, price * amount, null);
	}

	// ------------------------------------------------------------------------

	/** Set price from cost. */
	public void setPriceFromCost(double cost)
	{
		setValueWithText(53, cost, null);
		// Inverse of setCostFromPrice: cost 500 at quantity 40 gives price 12.5.
		int amount = (int)getValue(51);
		if (amount > 0)
			setValueWithText(52, cost / amount, null);
	}

	// ------------------------------------------------------------------------

	/** Set the high limit. */
	public void setHighLimit(double value, boolean force)
	{
		// A NaN limit is ignored unless force is set, which lets a caller clear the limit.
		if (force || !Double.isNaN(value))
			setValueWithText(50, value, null);
		valueTexts[0] = null;
	}

	// ------------------------------------------------------------------------

	/** Set the low limit. */
	public void setLowLimit(double value, boolean force)
	{
		if (force || !Double.isNaN(value))
			setValueWithText(49, value, null);
		valueTexts[0] = null;
	}

	// ------------------------------------------------------------------------

	/** Convert text to double value and store text. */
	public void setValueText(int col, String value)
	{
		// Double.valueOf throws NumberFormatException on non-numeric text. The text is kept as
		// given for display.
		setValueWithText(col, Double.valueOf(value).doubleValue(), value);
	}

	// ------------------------------------------------------------------------

	/** Get real value. Note that the values 0-47
	 *  are delegated to the StockValues.
	 */
	public double getValue(int col)
	{
		// Every column below 48, negative ones included, reads the quote array, so a quote must be
		// set first.
		if (col < 48)
			return quote.values[col];
		else
		{
			col -=  48;
			return (col >= 0 && col < valueTexts.length) ?
			          values[col] : Double.NaN;
		}
	}

	// ------------------------------------------------------------------------

	/** Get a text representation of the entry. */
	public String getText(int col)
	{
		String	t = StockValues.naText;

		// Negative columns or a missing quote give naText. Columns past 58 give null.
		if (col >= 0 && quote != null)
		{
			if (col < 48)
				t = quote.getValue(col);
			else
			{
				col -=  48;
				if (col >= 0 && col < valueTexts.length)
				{
					// A null text means not formatted yet. The formatted text is kept until a
					// setter stores a null text again.
					if (valueTexts[col] == null)
					{
						switch (col+48)
						{
							case 51:	// quantity
								valueTexts[col] = quote.formatVolume((long)values[col], true);
								break;

							case 54:	// balance
								// Balance is kept only as text; its value slot is left as it is.
								double balance = getTotalValue();
								valueTexts[col] = quote.formatPrice(balance, true);
								break;

							case 55:	// profit
							{
								double profit = getTotalValue() - getValue(53);
								// col+48 because setValueChecked subtracts 48 again. force keeps a
								// loss, which is negative, instead of turning it into NaN.
								setValueChecked(col+48, profit, quote.formatPrice(profit, false), true);
								break;
							}

							case 56:	// profit in percent
							{
								double profit = StockValues.percentChange(getTotalValue(), getValue(53));
								setValueChecked(col+48, profit, quote.formatPrice(profit, false), true);
								break;
							}

							case 58:
								valueTexts[col] = quote.isForeign ? "RT" : "**";
								break;

							default:
								valueTexts[col] = quote.formatPrice(values[col], true);
								break;
						}
					}

					t = valueTexts[col];
				}
				else
					t = null;
			}
		}
		return t;
	}

	/** Quantity times the quote's last price. */
	public double getTotalValue()
	{
		double retVal = Double.NaN;

		if (quote != null)
		{
			double isum = getValue(51);
			// Example: quantity 40 with quote value 3 at 12.5 gives 500. A missing quote or a NaN
			// quantity yields NaN.
			retVal = (isum * quote.values[3]);
		}
		return retVal;
	}

	// ------------------------------------------------------------------------

	/** Reset the computed values. */
	public void clearComputed()
	{
		// Clearing value and text makes the next getText recompute balance and profit from the
		// current quote and cost. Otherwise the cached texts stay as first formatted.
		setValueWithText(54, Double.NaN, null);
		setValueWithText(55, Double.NaN, null);
		setValueWithText(56, Double.NaN, null);
	}

	// ------------------------------------------------------------------------

	public String toString()
	{
		StringBuffer	buf = new StringBuffer();
		buf.append("PortfolioEntry[");
		// The quote's column 24 is preferred over the security id.
		if (quote != null)
			buf.append(quote.getValue(24));
		else
			if (security != null)
				buf.append(security.toString());
			else
				buf.append(" --- NULL --- ");	
		buf.append("]");

		return buf.toString();
	}

	// ------------------------------------------------------------------------

	/** Initialize the default values array. */
	public static void initDefaults()
	{
		for (int i=0; i < VALUE_COUNT; i++)
			defaultValues[i]	= Double.NaN;
	}

	// ------------------------------------------------------------------------

	/** Sort an Entry array according to the value in the given column.
	 *  Implemented via a quick sort algorithm.
	 *  @param sortDir	-1=descending, 1=ascending.
	 */
	public static void sort(PortfolioEntry[] list, int col, int sortDir)
	{
		if (list.length > 0)
			quickSort(list, col, 0, list.length - 1, sortDir);
	}

	// ------------------------------------------------------------------------

	/** Internal impl. of Quicksort. */
	private static void quickSort
	(
		PortfolioEntry[]	list,
		int							col,
		int							p,
		int							q,
		int							sortDir
	)
	{
		PortfolioEntry  mid;
		int					i, j;

		i		= p;
		j		= q;
		// The middle element is the pivot and is read before any range check, so the array needs
		// at least one element. Null elements fail in compareEntries.
		mid	= list[(p + q) / 2];

		do
		{
			while (compareEntries(list[i], mid, col, sortDir) < 0) i++;
			while (compareEntries(list[j], mid, col, sortDir) > 0) j--;
			if (i <= j)
			{
				TickUtil.swap(list, i, j);
				i++; j--;
			}
		}
		while (i <= j);

		if (p < j)
			quickSort(list, col, p, j, sortDir);

		if (i < q)
			quickSort(list, col, i, q, sortDir);
	}

	// ------------------------------------------------------------------------

	/** Compare two entries. */
	private static int compareEntries(PortfolioEntry e1, PortfolioEntry e2, int col, int sortDir)
	{
		int retVal = 0;

		if (col < 48)
			retVal = TickUtil.compareByField(e1.quote, e2.quote, col, sortDir);
		else
			switch (col)
			{
				case 48:
				case 51:
				case 52:
				case 53:
				// Profit columns compare the values stored by the last getText call, NaN for rows
				// not yet displayed.
				case 55:
				case 56:
					retVal	= TickUtil.compareDoubles(e1.getValue(col), e2.getValue(col));
					// For these columns the direction is applied here by flipping the sign. For
					// quote columns TickUtil receives sortDir itself.
					if (sortDir == -1)
					{
						if (retVal > 0)
							retVal = -1;
						else
							if (retVal < 0)
								retVal = 1;
					}
					break;

				default:
					// Any other column, balance 54 included, cannot be sorted and throws.
					throw new IllegalArgumentException("Sorting of col " + col + " currently not implemented.");

			}
		return retVal;
	}

	// ========================================================================

	/** Retrieve securityIDs from an array of PortfolioEntries. */
	public static StockID[] getSecurities(PortfolioEntry[] list)
	{
		StockID[] t = null;
		// A null array returns null. Null elements throw.
		if (list != null)
		{
			t = new StockID[list.length];
			for (int i=0; i < list.length; i++)
				t[i] = list[i].security;
		}

		return t;
	}

	// ========================================================================

	/** Locate an Entry by its StockID.
	 *  @return the index of the entry, or -1.
	 */
	public static int indexOf(PortfolioEntry[] list, StockID t)
	{
		int retVal = -1;
		if (t != null && list != null)
		{
			// The retVal test ends the loop at the first match. Null entries are skipped.
			for (int i=0; retVal == -1 && i < list.length; i++)
			{
				PortfolioEntry e = list[i];
				if (e != null  && t.equals(e.security))
					retVal = i;
			}
		}
		return retVal;
	}

	// ------------------------------------------------------------------------

	/** Set up a PortfolioEntry for each ShareID.
	 *  @param shares The ShareIDs to process.
	 *  @return A corresponding array of PortfolioEntry.
	 */
	public static PortfolioEntry[] fromStockInfos(ShareID[] shares)
	{
		PortfolioEntry 	ent[]	= null;

		if (shares != null)
		{
			ent = new PortfolioEntry[shares.length];
			for (int i=0; i < ent.length; i++)
			{
				ent[i] = new PortfolioEntry();
				// These entries have a security but no quote, so getText yields naText until
				// setQuote is called.
				ent[i].security = new StockID(shares[i]);
			}
		}

		return ent;
	}

	// ------------------------------------------------------------------------

	/** Create a PortfolioEntry from data in a string.
	 *  String has the format <ocode> <security#> [<lolimit> <hilimit> [<tradevol> <tradeprice>]]
	 *  Fields are separated by the given delimiters.
	 */
	public static PortfolioEntry parseEntry(String t, String delim) throws CommunicationException
	{
		PortfolioEntry			entry	= new PortfolioEntry();

		try
		{
			StringTokenizer	st	= new StringTokenizer(t, delim);
			String ocode		= st.nextToken();
			String secno		= st.nextToken();
			// The security number must fit a short (-32768 to 32767). Otherwise the whole entry is
			// rejected with a CommunicationException.
			entry.security = new StockID(Short.parseShort(secno), ocode);

			if (st.hasMoreTokens())
			{
				// Bad numbers here are only logged, and the entry keeps the values parsed so far.
				// A missing token throws NoSuchElementException instead, which the outer handler
				// wraps.
				try
				{
					//low and high limits
					entry.setValueText(49, st.nextToken());
					entry.setValueText(50, st.nextToken());

					if (st.hasMoreTokens())
					{
						entry.setValueText(51, st.nextToken());
						entry.setValueText(52, st.nextToken());
						entry.setCostFromPrice(entry.getValue(52));
					}
				} catch (NumberFormatException ex) {
					GridView.log.error("StockID.getStockIDsFromString, parser problem:", ex);
				}
			}
		} catch (Exception ec) {
			throw new CommunicationException
						(	"Failed to parse string \"" + t + "\" to create one portfolio entry.",
							ec);
		}

		return entry;
	}

	// ------------------------------------------------------------------------

	/** Create PortfolioEntries each from one line of the string.
	 *  Each line has the format <ocode> <security#> [<lolimit> <hilimit> [<tradevol> <tradeprice>]]
	 *  Fields are separated by spaces.
	 */
	public static PortfolioEntry[] parseEntries(String portfolioString) throws CommunicationException
	{
		PortfolioEntry[] plist = null;

		try
		{
			// Null or empty input returns null, not an empty array.
			if (portfolioString != null  &&  portfolioString.length() > 0)
			{
				// Splitting on both \n and \r with runs of delimiters merged accepts LF and CRLF
				// line ends and drops blank lines.
				StringTokenizer linecount =
					new StringTokenizer(portfolioString, "\n\r", false);

				// Lines are counted first to size the array. One bad line fails the whole
				// portfolio.
				int	len		= linecount.countTokens();
				int	i			= 0;
				plist			= new PortfolioEntry[len];
				while (i < len)
					plist[i++] = parseEntry(linecount.nextToken(), " ");
			}
			else
				GridView.log.info("loadPortfolio, no data available.");
		} catch (Exception ex) {
			throw new CommunicationException("createPortfolio failed", ex);
		}

		return plist;
	}

	// ------------------------------------------------------------------------

	/** Load a portfolio as a formatted ASCII document from a url. */
	public static PortfolioEntry[] loadPortfolio(String url, int timeout)
															throws CommunicationException
	{
		try
		{
			// Transport and parse failures both end up wrapped in a CommunicationException.
			String response = TimedHTTPRequest.fetchString(url, timeout, null, null, 0);
			return parseEntries(response);
		} catch (Exception ex) {
			throw new CommunicationException("loadPortfolio failed", ex);
		}
	}

	// ------------------------------------------------------------------------

	/** Build query parameters describing the entries. */
	static public String toQueryString(PortfolioEntry[] pe)
	{
		StringBuffer	buf	= new StringBuffer();

		if (pe != null && pe.length > 0)
		{
			StockValues			sv;
			PortfolioEntry	entry;
			double 				d;
			int 					len	= pe.length;

			for (int i=0; i < len; i++)
			{
				entry	= pe[i];
				if (entry != null)
				{
					sv = entry.quote;
					if (sv != null)
					{
						// Parameter names carry the array index, so null entries still emit
						// "=null" and later indices stay aligned. A high limit of 14 yields
						// "&h0=14.0".
						buf	.append("&s").append(i).append("=")
								.append(sv.getValue(24));
						d	= entry.getValue(50);
						// NaN values are left out rather than sent.
						if (!Double.isNaN(d))
							buf.append("&h").append(i).append("=").append(d);
						d	= entry.getValue(49);
						if (!Double.isNaN(d))
							buf.append("&l").append(i).append("=").append(d);
						d	= entry.getValue(51);
						if (!Double.isNaN(d))
							buf.append("&n").append(i).append("=").append(d);
						d	= entry.getValue(52);
						if (!Double.isNaN(d))
							buf.append("&b").append(i).append("=").append(d);
					}
					else
						buf.append("&s").append(i).append("=null");
				}
				else
					buf.append("&s").append(i).append("=null");
			}
		}
		return buf.toString();
	}

	// ------------------------------------------------------------------------

	/** Dump portfolio as text, one entry per line. */
	public static String toText(PortfolioEntry[] list)
	{
		StringBuffer buf = new StringBuffer();
		if (list != null)
		{
			int len = list.length;

			for (int i=0; i < len;i++)
				buf.append(list[i]).append("\n");
		}
		return buf.toString();
	}
}
