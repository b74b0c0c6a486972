/*
 * Stores one int per cell index as runs of equal values, kept in start order with no gaps from
 * cell 0 to length-1. setRunValue is the one editing step: it splits a run around the changed cell
 * and merges the cell into a neighbour of equal value, so adjacent runs keep different values. The
 * sum methods turn per-cell values into running totals, so that an offset along the cells can be
 * mapped back to a cell index.
 */
package app.grid;

import java.io.Serializable;
import java.util.Vector;

/*
 * Helper class.  An array of runs.
 */
class RunList extends Vector implements Serializable {
	
    /**
	 * Serial Version UID.
	 */
	static final long serialVersionUID = -8958135030183630938L;
	
	int length=0;	//length of list...
    public RunList () {
    }
    public RunList(int length, int value) {
	super(0, 10);
	this.length = length;
	if (length > 0) addElement(new Run(0, length, value));
    }
    private void setRunValue(int run, int cell, int newvalue) {
	Run r;

	r = (Run) elementAt(run);
	if (r.value == newvalue) /* Nothing to do */ return;
	/* Normal conditions */
	if (r.length > 1) {
	    // Set value
	    if (cell == r.start) {
		Run prev = null;

		if (run > 0) prev = (Run) elementAt(run-1);
		if (prev != null && prev.value == newvalue) {
		    prev.length++;
		    r.start++;
		    r.length--;
		}
		else {
		    // Inserting at index run moves r to run+1, but the held reference still points to it,
		    // so its start and length can be adjusted afterwards.
		    insertElementAt(new Run(cell, 1, newvalue), run);
		    r.start++;
		    r.length--;
		}
	    }
	    else if (cell == r.start + r.length - 1) {
		Run next = null;

		if (run+1 < size()) next = (Run) elementAt(run+1);
		if (next != null && next.value == newvalue) {
		    r.length--;
		    next.start--;
		    next.length++;
		}
		else {
		    r.length--;
		    insertElementAt(new Run(cell, 1, newvalue), run+1);
		}
	    }
	    else {
		// A cell in the middle replaces the run with three, e.g. [0,5,20] with cell 2 set to 30
		// becomes [0,2,20], [2,1,30], [3,2,20].
		removeElement(r);
		insertElementAt(new Run(r.start, cell - r.start, r.value), run);
		insertElementAt(new Run(cell, 1, newvalue), run+1);
		insertElementAt(new Run(cell+1,
			    r.length - (cell-r.start) - 1, r.value), run+2);
	    }
	}
	/* Single-cell run: merge with a neighbour or just change the value */
	else {
	    Run prev = null, next = null;

	    if (run>0) prev = (Run) elementAt(run-1);
	    if (run+1 < size()) next = (Run) elementAt(run+1);
	    // A one-cell run can join both neighbours, e.g. [0,2,10][2,1,20][3,4,10] with cell 2 set
	    // to 10 collapses to [0,7,10].
	    if (prev != null && prev.value == newvalue) {
		prev.length++;
		removeElement(r);
		if (next != null && next.value == newvalue) {
		    prev.length += next.length;
		    removeElement(next);
		}
	    }
	    else if (next != null && next.value == newvalue) {
		next.start--;
		next.length++;
		removeElement(r);
	    }
	    else {
		r.value = newvalue;
	    }
	}
    }
	void setCell(int i, int j) {
	int r;

	r = findRun(i);
	setRunValue(r, i, j);
    }
	void fillRange(int start, int delta, int len, int j) {
	int cell, r, sub;

	cell = start;
	r = findRun(cell);
	for (sub=0; sub<len; sub++) {
	    setRunValue(r, cell, j);
	    if (sub < len-1) {
		cell += delta;
		// The search restarts one run back because the edit may have merged the current run into
		// its predecessor, which moves indices down by one.
		r = findRunFrom(cell, r > 0 ? r-1 : 0);
	    }
	}
    }
	void setCellIfShort(int i, int j, int largest) {
	if (largest < 2) setCell(i, j);
    }
    int findRunFrom(int cell, int frompt) {
	int run, i;

	run = 0;
	// Returns 0 when no run from frompt onward holds the cell.
	for (i=frompt; i<size(); i++) {
	    Run r;

	    r = (Run) elementAt(i);
	    if (cell >= r.start && cell < r.start + r.length) {
		run = i;
		break;
	    }
	}
	return run;
    }
    int findRun(int cell) { return findRunFrom(cell, 0); }
    int firstIndexOfValue(int value) {
	int ind = -1;

	for (int i=0; i<size(); i++) {
	    Run r;

	    r = (Run) elementAt(i);
	    if (r.value == value) {
		ind = r.start;
		break;
	    }
	}
	return ind;
    }
    int lastIndexOfValue(int value) {
	int ind = -1;

	for (int i=size()-1; i>=0; i--) {
	    Run r;

	    r = (Run) elementAt(i);
	    if (r.value == value) {
		ind = r.start + r.length - 1;
		break;
	    }
	}
	return ind;
    }
    int valueAt(int cell) {
	int r;

	r = findRun(cell);
	return ((Run) elementAt(r)).value;
    }
    void setLength(int newlength, int value) {
	int r, i;
	int oldlength = length;

	length = newlength;
	if (length == 0) { removeAllElements(); }
	/* Smaller */
	else if (length < oldlength) {
	    r = findRun(length - 1);
	    Run run = (Run) elementAt(r);
	    // Equals length minus run.start, e.g. run [3,5,x] with new length 5 keeps length 2,
	    // covering cells 3 and 4.
	    run.length = (length - (run.start + 1) + 1);
	    /* Nuke the rest */
	    if (r < size()) {
		for (i=(size()-1); i>r; i--) {
		    removeElementAt(i);
		}
	    }
	}
	else if (length > oldlength) {
	    if (oldlength == 0) {
		addElement(new Run(0, newlength, value));
	    }
	    else {
		Run run = (Run) elementAt(size()-1);
		// The value argument is used only when growing; the new cells join the last run when its
		// value matches.
		if (run.value == value) {
		    run.length += (length - oldlength);
		}
		else {
		    addElement(new Run(oldlength, length-oldlength, value));
		}
	    }
	}
    }
    /*
     * Set all values.  Optimize by placing everything in the same run.
     */
    void setAllValues(int value) {
	if (size() > 0) {
	    if (size() == 1) {
		((Run) elementAt(0)).value = value;
	    }
	    else {
		removeAllElements();
		addElement(new Run(0, length, value));
	    }
	}
    }
    int getLength() { return length; }
    int sumTo(int cell) {
	int run, sum, i;
	Run r;

	run = findRun(cell);
	r = (Run) elementAt(run);
	// Sums the values of cells 0 through cell inclusive: runs [0,3,10][3,2,20] give sumTo(4) =
	// 2*20 + 3*10 = 70.
	sum = (cell-r.start + 1) * r.value;
	if (run > 0) {
	    for (i=0; i<run; i++) {
		r = (Run) elementAt(i);
		sum += (r.value * r.length);
	    }
	    return sum;
	}
	else {
	    return sum;
	}
    }
    int getTotalValue() {
	int totalValue;
	Run r;

	totalValue = 0;
	for (int i=0; i<size(); i++) {
	    r = (Run) elementAt(i);
	    totalValue += (r.value * r.length);
	}
	return totalValue;
    }
    /*
     * Figure out the cell at the pixel offset testValue.
     */
    int findIndexForValue(int testValue)
    {
	Run r;
	int i;
	int index = 0;

	if (size() > 0) {
	    int sum = 0;

	    for (i=0; i<size(); i++) {
		r = (Run) elementAt(i);

		if (testValue <= sum + (r.length * r.value)) {
		    // For offsets inside a cell, integer division yields one more than the zero-based
		    // cell, e.g. run [0,3,10] maps 25 to 3 and 0 to 1. A matched run with value 0 throws
		    // ArithmeticException, and an offset past the total leaves the index at 0.
		    index = r.start + ((testValue - sum + r.value) / r.value);
		    break;
		}
		/* Go on to next run */
		else {
		    sum += (r.length * r.value);
		}
	    }
	}
	return Math.min(index, getLength());
    }
}
