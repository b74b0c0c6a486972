/*
 * Turns each chart series into percent of a base for the chart's percent scale, and fits and draws
 * that scale. setScaleParams stores the main base and its sample index, and paintScale then reads
 * that sample's date into baseDate. baseOf needs that date to find a benchmark's own base, so
 * computeOffsetFor and formatPercentAt give benchmark results only after a paint. findBreakIndex
 * maps a date of one series onto the sample indices of another.
 */
package app.chart;

import app.Globals;
import app.data.PTLDate;
import app.data.model.CalendarDate;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * The percent scale of chart type 1. Its values are percent of a base, so 100 is the base itself:
 * a value v of a series is drawn at v * 100 / base. The main series and everything drawn over it
 * share one base, its value at the first visible sample. A benchmark (style 12) has its own dates
 * and takes its own value at the date of that sample as its base.
 */
public class BenchmarkScale extends Scale2 {
	/** The index and the date of the base sample of the main series. */
	protected int baseIndex;

	/**
	 * Set by paintScale from baseIndex and null until then; while it is null, findBreakIndex
	 * returns -99 for every start lookup.
	 */
	protected CalendarDate baseDate;

	public BenchmarkScale(Color axisColor, Color labelColor, Font labelFont, int tickLength) {
		super(axisColor, labelColor, labelFont, tickLength);
		// Labels print the values as they are, followed by " %".
		percentMode = 1;
		total = 100;
	}

	public void setScaleParams(double baseValue, int index) {
		this.baseValue = baseValue;
		baseIndex = index;
	}

	/**
	 * The pixel row of a value on the main base; -1 for NaN.
	 */
	public int computeOffset(double v, int plotHeight, Scale s) {
		// Example: a baseValue of 50 and a v of 52 give 104, drawn at the pixel row of 104
		// percent.
		return valueToPixel(v * 100 / baseValue, plotHeight);
	}

	/**
	 * Like computeOffset, but a benchmark value goes on the benchmark's own base.
	 */
	public int computeOffsetFor(double v, int plotHeight, Scale s, int index, int elementType) {
		return valueToPixel(v * 100 / baseOf(s, elementType), plotHeight);
	}

	/**
	 * The value as percent of its base, such as "104.25 %".
	 */
	public String formatPercentAt(double v, int digits, Scale s, int index, int elementType) {
		return Globals.formatNumber(v * 100 / baseOf(s, elementType), digits) + " %";
	}

	/**
	 * The base of a benchmark is its value at the base date; everything else, and a benchmark
	 * without that value, uses the main base.
	 */
	protected double baseOf(Scale s, int elementType) {
		double base = Double.NaN;
		// A benchmark's base is its value at its first sample on or after the main base date.
		if (s != null && elementType == 12)
			base = s.getValueAt(findBreakIndex(baseDate, s, true, 0));
		// Any NaN, whether from a benchmark without that value or from a non-benchmark item, falls
		// back to the main base.
		return Double.isNaN(base) ? baseValue : base;
	}

	/**
	 * Fits the scale to the count samples of every item from the base sample on, each in percent
	 * of its base, and draws it. When that gives no range the scale spans 1% around offset.
	 */
	public void paintScale(Graphics g, int width, int height, int left, int right, int top, int bottom, ItemList items, boolean isLeft, int count,
			double offset) {
		Scale main = items.first().category;
		baseDate = main.getNodeAt(baseIndex);
		double max = Double.NaN;
		double min = Double.NaN;
		// The high and low of every item over its range, each in percent of its own base, widen
		// one shared min and max.
		for (ChartRef ref = items.first(); ref != null; ref = items.next()) {
			int style = ref.series.getCurrentIndex();
			int from = baseIndex;
			int n = count;
			if (style == 12) {
				// A benchmark whose dates all lie before the base date has no start and is left
				// out of the range.
				from = findBreakIndex(baseDate, ref.category, true, 0);
				if (from == -99)
					continue;
				// The benchmark's range ends at its last sample not after the main series' last
				// visible date. Example: a baseIndex of 10 and a count of 5 end the main range at
				// sample 14; if the benchmark starts at 3 and its last sample up to that date is
				// 7, n is 5.
				n = findBreakIndex(main.getNodeAt(baseIndex + count - 1), ref.category, false, from) - from + 1;
			}
			double base = baseOf(ref.category, style);
			double hi = ref.category.getHighAt(from, n) * 100 / base;
			double lo = ref.category.getLowAt(from, n) * 100 / base;
			if (Double.isNaN(max) || hi > max)
				max = hi;
			if (Double.isNaN(min) || lo < min)
				min = lo;
		}
		if ((Double.isNaN(max) || Double.isNaN(min) || max < min) && !Double.isNaN(offset)) {
			// Example: an offset of 200 and a baseValue of 100 give a max of 202 and a min of 198,
			// one percent either side.
			max = (offset + offset / 100) * 100 / baseValue;
			min = (offset - offset / 100) * 100 / baseValue;
		}
		drawScale(g, width, height, left, right, top, bottom, max, min, isLeft);
	}

	/**
	 * For a range that starts at date, the first sample of s from fromIndex on that is not before
	 * the date; for a range that ends there, the last one that is not after it, or the last sample
	 * for a null date. -99 when there is none.
	 */
	public static int findBreakIndex(CalendarDate date, Scale s, boolean isStart, int fromIndex) {
		int n = s.getSampleCount();
		if (isStart) {
			// A null date ends this loop at once and gives -99.
			for (int i = fromIndex; date != null && i < n; i++) {
				if (!PTLDate.isBefore(s.getNodeAt(i), date, false))
					return i;
			}
			return -99;
		}
		int found = -99;
		// Example with samples on days 1, 2, 4 and 5: a start at day 3 finds index 2, and an end
		// at day 3 finds index 1.
		for (int i = fromIndex; i < n; i++) {
			if (date != null && PTLDate.isAfter(s.getNodeAt(i), date, false))
				break;
			found = i;
		}
		return found;
	}
}
