/*
 * Records x pixels while samples are painted, then finds the sample nearest a pointer x. Call
 * restart before each repaint, then append2 once per sample in order; findIndex and xAt read
 * positions in that order.
 */
package app.chart;

/**
 * The x pixel of each sample drawn in one repaint, in drawing order, so a pixel can be turned
 * back into a sample.
 */
public class IndexTable {
	private int[] xs = new int[64];

	private int size = 0;

	/** Empties the table; a positive capacity is reserved. */
	public void restart(int capacity) {
		size = 0;
		// The array never shrinks, so a smaller capacity keeps the larger buffer.
		if (capacity > xs.length)
			xs = new int[capacity];
	}

	public void append2(int x) {
		if (size == xs.length) {
			// Doubling never starts from zero, because the buffer begins at 64 and restart only
			// enlarges it.
			int[] grown = new int[size * 2];
			System.arraycopy(xs, 0, grown, 0, size);
			xs = grown;
		}
		xs[size++] = x;
	}

	/**
	 * The position of the sample drawn nearest to x; 0 for an empty table.
	 */
	public int findIndex(int x) {
		int best = 0;
		for (int i = 1; i < size; i++) {
			// The strict comparison keeps the earlier position on a tie: for xs {10, 20, 30} and x
			// 25, both 20 and 30 are 5 away, and the result is 1.
			if (Math.abs(xs[i] - x) < Math.abs(xs[best] - x))
				best = i;
		}
		return best;
	}

	/** The x of position index; -1 outside the table. */
	public int xAt(int index) {
		if (index < 0 || index >= size)
			return -1;
		return xs[index];
	}
}
