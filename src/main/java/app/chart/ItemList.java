/*
 * Holds the chart references of one panel side in insertion order, which is also their drawing
 * order.
 */
package app.chart;

import java.util.Vector;

/**
 * The ChartRefs of one side of a ChartPanel2, in drawing order. first and next walk the list with
 * one shared cursor.
 */
public class ItemList {
	private Vector refs = new Vector(4);

	/**
	 * One cursor for the whole list, so a nested walk or a call to first inside a walk restarts
	 * the outer walk.
	 */
	private int cursor = 0;

	/** Starts a walk; null for an empty list. */
	public ChartRef first() {
		cursor = 0;
		return next();
	}

	/** The next entry of the walk, null at the end. */
	public ChartRef next() {
		// The cursor moves even past the end, so further calls keep returning null until first is
		// called.
		return get(cursor++);
	}

	/** null outside the list. */
	public ChartRef get(int index) {
		if (index < 0 || index >= refs.size())
			return null;
		return (ChartRef) refs.elementAt(index);
	}

	public int size() {
		return refs.size();
	}

	public void add(ChartRef ref) {
		refs.addElement(ref);
	}

	/** Removes the first entry equal to ref. */
	public void remove(ChartRef ref) {
		refs.removeElement(ref);
	}

	public void dispose() {
		refs.removeAllElements();
	}
}
