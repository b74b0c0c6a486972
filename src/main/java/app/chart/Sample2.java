/*
 * Plain holder with no behaviour; callers fill all fields directly.
 */
package app.chart;

import app.data.PTLDate;

/**
 * One item of a ChartData: its date, its raw time in seconds and its label.
 */
public class Sample2 {
	public PTLDate value;

	public long timestamp;

	public String label;
}
