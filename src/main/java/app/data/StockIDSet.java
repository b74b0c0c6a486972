package app.data;

import app.data.model.ShareID;
import app.log.Log;

import java.util.Vector;

/**
 * This class handles the set of subscribed stocks.
 *
 */
public final class StockIDSet {
	private static Log log = Log.getLog("isg.ptl");

	/**
	 * Null means no stocks. replaceStocks turns an empty array into null, so an emptied set and
	 * one never filled look the same to size().
	 */
	private StockID stocks[] = null;

	// Maximum number of stocks kept in the set; negative means no limit
	private int index = -1;

	/**
	 *  Constructor.
	 */
	public StockIDSet() {
		replaceStocks((StockID[])null);
	}

	/**
	 *  Constructor.
	 */
	public StockIDSet(final StockID stocks[]) {
		replaceStocks(stocks);
	}

	/**
	 *  Copy-Constructor.
	 */
	public StockIDSet(final StockIDSet orig) {
		// The new set starts with index -1, so orig's maximum is not carried over and no limit
		// applies.
		copyFrom(orig);
	}

	public void copyFrom(final StockIDSet orig) {
		if (orig != null) {
			setStocks(orig.getStocks());
		}
		replaceStocks(this.stocks);
	}

	/**
	 * Copies the array first because replaceStocks keeps the array it is given. Later changes to
	 * the caller's array then do not reach this set.
	 */
	public void setStocks(final StockID stocks[]) {
		if (stocks != null) {
			final int len = stocks.length;
			this.stocks = new StockID[len];
			System.arraycopy(stocks, 0, this.stocks, 0, len);
		}
		else
			this.stocks = null;

		replaceStocks(this.stocks);
	}

	/**
	 * Keeps the given array itself when checkStockIDs removes nothing, so the array stays shared
	 * with the caller.
	 */
	public StockID[] replaceStocks(StockID stocks[]) {
		if (stocks != null && stocks.length == 0)
			stocks = null;

		this.stocks = checkStockIDs(stocks, index);
		return this.stocks;
	}

	/**
	 *  Sets the maximum number of stocks kept in this set.
	 */
	public void setIndex(final int index) {
		this.index = index;
	}

	public int getIndex() { return index; }

	/**
	 *  Append the specified StockID.
	 */
	public StockID[] add(final StockID stock) {
		return add(stock, -1);
	}

	/**
	 *  Insert the specified StockID at the specified position.
	 */
	public StockID[] add(final StockID stock, final int position) {
		final StockID arr[] = new StockID[1];
		arr[0] = stock;

		return addAt(arr, position);
	}

	/**
	 *  Append the specified array of StockID-s.
	 */
	public StockID[] addAll(final StockID stocks[]) {
		return addAt(stocks, -1);
	}

	/**
	 *  Insert the specified array of StockID-s at the specified position.
	 */
	public synchronized StockID[] addAt(final StockID stocks[], int position) {
		// On an empty set the given array is adopted without copying. A negative position, or one
		// at or past the end, appends. Example: [A,B,C] with [X] at 1 gives [A,X,B,C]. The result
		// is checked again, so duplicates and the maximum apply.
		if (this.stocks == null) {
			return replaceStocks(stocks);
		}

		if (stocks != null) {
			if (position < 0)
				position = this.stocks == null ? 0 : this.stocks.length;

			final StockID sid[] = new StockID[this.stocks.length + stocks.length];

			if (position < this.stocks.length && position >= 0) {
				System.arraycopy(this.stocks, 0, sid, 0, position);
				System.arraycopy(stocks, 0, sid, position, stocks.length);
				System.arraycopy(this.stocks, position, sid, position + stocks.length, this.stocks.length - position);
			}
			else {
				System.arraycopy(this.stocks, 0, sid, 0, this.stocks.length);
				System.arraycopy(stocks, 0, sid, this.stocks.length, stocks.length);
			}
			return replaceStocks(sid);
		}

		// Reached only when stocks is null and the set is not empty.
		return null;
	}

	/**
	 *  Get the StockID at the specified position.
	 */
	public StockID get(final int position) {
		if (stocks != null && position >= 0 && position < stocks.length)
			return stocks[position];

		return null;
	}

	/**
	 *  If the StockID of the specified value was found within this set,
	 *  returns the index of the StockID. If not -1 is returned.
	 */
	public int indexOf(final ShareID sid) {
		return indexOf(stocks, sid);
	}

	/**
	 *  Returns true if the StockID of the specified value was found within this set.
	 */
	public boolean contains(final ShareID sid) {
		return indexOf(stocks, sid) >= 0;
	}

	/**
	 *  If all StockID of the specified array were found within this set,
	 *  containsAll() returns true. If not, false is returned.
	 */
	public boolean containsAll(final ShareID stocks[]) {
		// A null array yields false and an empty array true. The loop stops at the first share not
		// found.
		boolean all = stocks == null;
		int i = 0;

		while (!all && i < stocks.length)
			all = !contains(stocks[i++]);

		return !all;
	}

	/**
	 *  Removes all stocks.
	 */
	public void clear() {
		if (this.stocks != null) {
			log.info("StockIDSet.removeAll() called.");

			removeRange(0, stocks.length);
		}
	}

	/**
	 *  Removes all specified stocks that are part of this set.
	 */
	public synchronized StockID[] removeAll(final StockID stocks[]) {
		// The first pass sizes the result. The second removes each match through removeRange, so
		// every index is looked up again in the shrunken array.
		if (stocks != null && stocks.length >= 1) {
			// Create result array
			int len = 0;
			for (int i = 0; i < stocks.length; i++) {
				if (indexOf(this.stocks, stocks[i]) >= 0)
					len++;
			}

			int n = 0;
			final StockID toRemove[] = new StockID[len];
			for (int i = 0; i < stocks.length; i++) {
				final int idx = indexOf(this.stocks, stocks[i]);

				if (idx >= 0) {
					removeRange(idx, 1);
					toRemove[n++] = stocks[i];
				}
			}

			return toRemove;
		}
		else
			return null;
	}

	/**
	 *  Remove a range of stocks.
	 */
	public synchronized StockID[] removeRange(final int start, final int count) {
		StockID removed[] = null;

		// An out-of-range start or a negative count leaves the set unchanged and returns null.
		if (this.stocks != null && start >= 0 && count >= 0 && start < this.stocks.length) {
			// Example: [A,B,C,D] with start 1 and count 2 leaves [A,D] and returns [B,C]. Removing
			// everything sets stocks to null and returns the former internal array.
			int len = this.stocks.length - count;

			if (len > 0) {
				removed = new StockID[count];
				System.arraycopy(this.stocks, start, removed, 0, count);

				final StockID stocks[] = new StockID[len];
				int p = 0;

				for (int i = 0; i < len; i++) {
					// When i reaches start, p jumps over the removed block.
					if (i == start)
						p += count;

					stocks[i] = this.stocks[p++];
				}

				replaceStocks(stocks);
			}
			else {
				removed = this.stocks;
				this.stocks = null;
			}
		}

		return removed;
	}


	/**
	 *  Get all stocks as an array.
	 */
	public StockID[] getStocks() {
		return stocks;
	}


	/**
	 * Get number of stocks.
	 * @return	number of stocks, -1 = not initialized
	 */
	public int size() {
		return stocks == null ? -1 : stocks.length;
	}

	public boolean sameStocks(final StockID sids[]) {
		boolean same;

		// Order is ignored. Equal lengths, with every element of sids contained, count as the
		// same.
		if (sids == null)
			same = this.stocks == null;
		else if (this.stocks == null)
			same = false;
		else {
			same = sids.length == this.stocks.length;

			if (same) {
				for (int i = 0; same && i < sids.length; i++) {
					same = false;

					if (contains(sids[i]))
						same = true;
				}
			}
		}

		return same;
	}
	
	/**
	 * Creates a string representation of this object.
	 * @return A string representing the list of stocks with separators and
	 *         brackets.
	 */
	public String toString() {
		final StringBuffer sb = new StringBuffer("StockIDSet[");
		String sep = "";
		
		if (stocks != null) {
			for (int i = 0; i < stocks.length; i++) {
				if (i > 0)
					sep = ", ";
				sb.append(sep);
				sb.append(stocks[i]);
			}
		}
		else
			sb.append("NULL");
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Calls equals on each array element, so elem may be null but the array's entries must not be.
	 */
	public static int indexOf(final ShareID array[], final ShareID elem) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (array[i].equals(elem))
					return i;
			}
		}

		return -1;
	}

	/**
	 * Never modifies the given array in place, because removals go through removeAt, which always
	 * allocates. The given array is returned as is when nothing is removed.
	 */
	public static StockID[] checkStockIDs(StockID stocks[], final int max) {
		if (stocks != null) {
			final int anz = stocks.length;

			for (int i = 0; i < stocks.length; i++) {
				final StockID stock = stocks[i];
				// Duplicates are compared against the array as it shrinks during this pass
				StockID checked[] = stocks;

				if (stock != null) {
					if (stock.shareNumber <= 0) {
						checked = removeAt(checked, i--, 1);
					}
					else {
						// check duplicate entries
						if (i < anz - 1) {
							for (int idx = i + 1; idx < checked.length; idx++) {
								if (stock.equals(checked[idx]))
									checked = removeAt(checked, idx--, 1);
							}
						}
					}
				}
				else
					checked = removeAt(checked, i--, 1);

				stocks = checked;
			}

			// Keeps the first max entries: five stocks with max 3 drop the last two. A negative
			// max disables the limit.
			if (max >= 0 && stocks.length > max) {
				if (log.isLoggable(4)) {
					log.info("StockIDSet#checkStockIDs: deleting " + (stocks.length - max) + " because of too many stocks!!!");
				}

				stocks = removeAt(stocks, max, stocks.length - max);
			}
		}

		return stocks;
	}

	/**
	 * Computes the difference between to arrays of StockID objects
	 * @param a The first array
	 * @param b The second array
	 * @return What is in a, but is not in b
	 */
	public static StockID[] difference(final StockID[] a, final StockID[] b) {
		// Returns a itself, not a copy, when either array is null or empty. Otherwise a new array
		// keeps the order of a: [A,B,C] minus [B] gives [A,C].
		if (a == null || a.length == 0 || b == null || b.length == 0)
			return a;

		// Collect non-contained elements
		Vector diff = new Vector(a.length);
		for (int i = 0; i < a.length; ++i) {
			if (StockIDSet.indexOf(b, a[i]) < 0)
				diff.addElement(a[i]);
		}

		// Return new array with non-contained elements
		StockID[] tmp = new StockID[diff.size()];
		diff.copyInto(tmp);
		return tmp;
	}

	/**
	 * count must not exceed src.length, or the allocation throws NegativeArraySizeException. A
	 * start outside 0..len-1 keeps the first len entries. Example: five entries, start 1, count 2
	 * keep entries 0, 3 and 4.
	 */
	private static StockID[] removeAt(final StockID src[], final int start, final int count) {
		final int len = src.length - count;
		StockID result[] = new StockID[len];

		if (start < len && start >= 0) {
			System.arraycopy(src, 0, result, 0, start);
			System.arraycopy(src, start + count, result, start, len - start);
		}
		else
			System.arraycopy(src, 0, result, 0, len);

		return result;
	}
}
