/*
 * Holds a scroll bar's value, thumb size and range without drawing anything. Every range or value
 * setter goes through setValues, so the four numbers stay consistent with each other. Registering
 * a listener does nothing, so no adjustment events are sent, and callers read the new state back
 * through the getters.
 */
package app.grid;

import java.awt.Adjustable;
import java.awt.event.AdjustmentListener;

/*
 * Adjustable that only keeps its values consistent; listeners are ignored.
 */
class GridScrollBar implements Adjustable {
    int value,		// thumb position
	visibleAmount,	// thumb size
	minimum, 	// full range of value
    	maximum;
    int orientation;
    int unitIncrement = 1;
    int blockIncrement = 10;
    public GridScrollBar(int orientation)
    {
	this.orientation = orientation;
    }
    public int getOrientation() { return orientation; }
    /**
     * Order matters because the value is clamped against the range in force at the call, so set
     * the range first: with value 0, visible 1 and range 0..1, setValue(50) leaves the value at 0.
     */
    public void setMinimum(int minimum)
    {
	setValues(value, visibleAmount, minimum, maximum);
    }
    public int getMinimum() { return minimum; }
    public void setMaximum(int maximum)
    {
	setValues(value, visibleAmount, minimum, maximum);
    }
    public int getMaximum() { return maximum; }
    public void setUnitIncrement(int unitIncrement)
    {
	this.unitIncrement = unitIncrement;
    }
    public int getUnitIncrement()
    {
	return unitIncrement;
    }
    public void setBlockIncrement(int blockIncrement)
    {
	this.blockIncrement = blockIncrement;
    }
    public int getBlockIncrement()
    {
	return blockIncrement;
    }
    public void setVisibleAmount(int visibleAmount)
    {
	setValues(value, visibleAmount, minimum, maximum);
    }
    public int getVisibleAmount()
    {
	return visibleAmount;
    }
    public void setValue(int value) {
	setValues(value, visibleAmount, minimum, maximum);
    }
    public int getValue() { return value; }
    /**
     * Clamps in this order: the range is at least one wide, the thumb is no larger than the range
     * and at least 1, and the value lies between minimum and maximum minus the thumb, e.g. (95,
     * 20, 0, 100) stores value 80.
     */
    void setValues(int value, int visibleAmount, int minimum, int maximum)
    {
	if (maximum <= minimum) maximum = minimum + 1;
	if (visibleAmount > (maximum - minimum))
	    visibleAmount = maximum - minimum;
	if (visibleAmount < 1) visibleAmount = 1;
	if (value < minimum) value = minimum;
	if (value > (maximum - visibleAmount)) value = maximum - visibleAmount;

	this.value = value;
	this.visibleAmount = visibleAmount;
	this.minimum = minimum;
	this.maximum = maximum;
    }
    public void addAdjustmentListener(AdjustmentListener l)
    {
    }
    public void removeAdjustmentListener(AdjustmentListener l)
    {
    }
    public String toString()
    {
	return "GridSB,val="+value+",vis="+visibleAmount+",min="+minimum+",max="+maximum+(orientation==Adjustable.VERTICAL?",vert":",horz");
    }
}
