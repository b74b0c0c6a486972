package app.data;

import app.crypto.ArrayUtil;

/**
This class is used to keep the history for a whole series of timed quotes,
each with a value and two optional strings.
*/
public final class TickHistory
{
    /**
    Default capacity of TickHistory.
    */
    public static int defaultCapacity = 50;

    // current position in array
    private int cursor;
    // maximum number of data points kept
    private int capacity;
    private double[] values;
    private double[] sortedValues;
    private String[] labels;
    private String[] descriptions;
    private boolean sorted;
    // true: the history grows when full; false: it wraps around and overwrites old values
    private boolean circular;

    public TickHistory()
    {
        this(defaultCapacity);
    }

    /**
    Creates a new TickHistory object for tick data.
    @param capacity Maximum number of data points that can be accessed
           (a negative capacity is replaced by the default capacity, and the history grows when full).
    */
    public TickHistory(int capacity)
    {
        // A negative capacity switches to growing mode, which starts with the default capacity.
        this.capacity = capacity;
        if (capacity < 0)
        {
            circular = true;
            this.capacity = defaultCapacity;
        }
        reset();
    }

    /**
     * The copy takes the source's capacity and cursor but not its mode or sorted flag.
     */
    public TickHistory(TickHistory clone)
    {
        capacity = clone.capacity;
        reset();
        System.arraycopy(clone.values, 0, values, 0, capacity);
        System.arraycopy(clone.labels, 0, labels, 0, capacity);
        System.arraycopy(clone.descriptions, 0, descriptions, 0, capacity);
        System.arraycopy(clone.sortedValues, 0, sortedValues, 0, capacity);
        cursor = clone.cursor;
    }

    /**
    With flag true, the methods <code>advance()</code> and <code>add(double)</code>
    work in circular mode: With capacity = 100, after 100+ data points have
    been added to a TickHistory object, the history will not exceed 100
    values in memory.  With flag false, the history grows when full.
    */
    public void setCircular(boolean flag)
    {
        circular = !flag;
    }

    /**
     * NaN marks empty slots, and average skips them. Growing mode starts at -1 so that the first
     * add writes slot 0. Wrap mode starts at capacity - 1 so that the first advance wraps to 0;
     * with capacity 5, 4 becomes 5 % 5 = 0.
     */
    public final void reset()
    {
        sorted = false;
        values = new double[capacity];
        labels = new String[capacity];
        sortedValues = new double[capacity];
        descriptions = new String[capacity];
        for (int idx=0; idx<capacity; idx++)
        {
            values[idx] = Double.NaN;
            sortedValues[idx] = Double.NaN;
        }
        if (circular) cursor = -1;
        else cursor = capacity - 1;
    }

    /**
    Sets the capacity of this tick history, keeping the values that fit
    into the new capacity.
    @param capacity New capacity of this object
    */
    public final void resize(int capacity)
    {
        // The sorted copy is rebuilt empty and sorted again if it was sorted. The cursor is
        // clamped to the last slot when the history shrinks.
        this.capacity = capacity;
        values = ArrayUtil.resizeDoubles(values, this.capacity, Double.NaN);
        sortedValues =  ArrayUtil.resizeDoubles(null, this.capacity, Double.NaN);
        labels = (String[]) ArrayUtil.resizeArrayOfClass(labels, this.capacity, String.class);
        // ArrayUtil may return null: create a new array
        if (labels == null) labels = new String[this.capacity];

        descriptions = (String[]) ArrayUtil.resizeArrayOfClass(descriptions, this.capacity, String.class);
        // ArrayUtil may return null: create a new array
        if (descriptions == null) descriptions = new String[this.capacity];

        if (cursor >= this.capacity) cursor = this.capacity - 1;
        if (sorted) sortCopy();
    }

    public int size()
    {
        return circular? cursor + 1: capacity;
    }

    public void add(double value)
    {
        add(value, null, null);
    }

    /**
    Appends a new value to the history.
    */
    public void add(double value, String label, String description)
    {
        // Clearing the flag makes the next findValueIndex sort again.
        sorted = false;
        int adv = advance();
        values[adv] = value;
        labels[adv] = label;
        descriptions[adv] = description;
    }

    /**
    Returns the latest datapoint without advancing cursor.
    @return Latest value of this history.
    */
    public double getLatest()
    {
        // Before any add, growing mode has cursor -1 and throws, while wrap mode returns the NaN
        // in the last slot.
        return values[cursor];
    }

    public String getLatestLabel()
    {
        return descriptions[cursor];
    }

    /**
    Returns a value of the history:
    0 for most recent, increments for 'older' values.
    */
    public double getValue(int index)
    {
        return values[indexOf(index)];
    }

    public String getLabel(int index)
    {
        return descriptions[indexOf(index)];
    }

    public String getDescription(int index)
    {
        return labels[indexOf(index)];
    }

    private int indexOf(int index)
    {
        // Java's % keeps the sign of the dividend, so a negative result is shifted up. With
        // capacity 5 and cursor 1, index 3 gives -2 and then slot 3.
        index = (cursor - index) % capacity;
        if (index < 0) index = capacity + index;
        return index;
    }

    /**
    Calculates the arithmetic mean of the values.  Not a number values
    are not included.
    @return Arithmetic average, or NaN if there are no values
    */
    public double average()
    {
        // Runs over every slot, not only the filled ones; NaN slots are left out.
        double average = 0;
        int count = 0;
        for (int idx=0; idx<capacity; idx++)
        {
            if (Double.isNaN(values[idx]) == false)
            {
                average += values[idx];
                count++;
            }
        }
        if (count > 0) return average / count;
        return Double.NaN;
    }

    /**
    Returns the position of the value at the given index in the sorted copy,
    or -1 if it is not found.
    */
    public int findValueIndex(int index)
    {
        // Returns the first matching position. A NaN value never matches, because NaN != NaN, so
        // the result is -1.
        if (sorted == false) sortCopy();
        double value = getValue(index);
        for (int idx=0; idx<capacity; idx++)
            if (value == sortedValues[idx]) return idx;
        return -1;
    }

    /**
    Copies the values and sorts the copy.
    */
    public void sortCopy()
    {
        System.arraycopy(values, 0, sortedValues, 0, capacity);
        quickSort(sortedValues, 0, capacity - 1);
        sorted = true;
    }

    private void quickSort(final double[] array, final int left, final int right)
    {
        int i = left, j = right;
        double tempval,registry = array[(left + right) / 2];
        // Comparisons with NaN are always false. A NaN pivot would stop neither scan, so it is
        // replaced by the smallest positive double.
        if (Double.isNaN(registry)) registry = Double.MIN_VALUE;

        while (true)
        {
            while (array[i] < registry) i++;
            while (array[j] > registry) j--;

            if (i <= j)
            {
                tempval = array[i];
                array[i] = array[j];
                array[j] = tempval;
                i++;
                j--;
            }

            if (i > j) break;
        }

        if (left < j) quickSort(array, left, j);
        if (i < right) quickSort(array, i, right);
    }

    /**
    Advances to the next field in the history array.
    Must not be called if the capacity is zero (divide by zero error).
    @return New cursor
    */
    private int advance()
    {
        // Growing mode doubles the capacity when the cursor passes the end; capacity 50 becomes
        // 100 on the 51st add. Wrap mode overwrites the oldest slot.
        cursor++;
        if (circular)
        {
            if (cursor >= capacity)
            {
                // resize doubles capacity
                resize(capacity * 2);
            }
        }
        else cursor %= capacity;
        return cursor;
    }

    public String toString()
    {
        final StringBuffer sb = new StringBuffer("TickHistory[");
        // Guards toString against labels being null.
        if (labels != null)
        {
            for (int idx=0; idx<labels.length; idx++)
            {
                if (labels[idx] != null || descriptions[idx] != null)
                    sb.append("(").append(labels[idx]).append(", ").append(descriptions[idx]).append(")");
            }
        }
        else sb.append("null");
        sb.append("]");
        return sb.toString();
    }
}
