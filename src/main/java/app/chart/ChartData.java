package app.chart;

import java.awt.Image;

/**
 * Data series supplied to charts: the labels and timestamps of its items.
 */
public class ChartData {
	public Image icon;

	public boolean visible = false;

	public Sample2[] items; // labels and timestamps

	public int count = 0;

	/**
	 * One more slot than requested is allocated. For example, allocate(10) sets count to 10 and
	 * creates items 0 to 10.
	 */
	public void allocate(int nelements) {
		count = nelements++;
		items = new Sample2[nelements];

		// allocate space for the Sample elements
		for (int i = 0; i < nelements; i++)
			items[i] = new Sample2();

	} // allocate

	/**
	 * n must lie within items. The timestamp keeps the raw argument beside the converted value.
	 */
	public void setItem(int n, String label, long value) {
		items[n].value = app.data.PTLDate.fromUnixSeconds(value);
		items[n].timestamp = value;
		items[n].label = label;
	} // setItem
}
