/*
 * Holds a series of values and answers range queries over it: highest, lowest, first, last and
 * indexed lookups, where any index outside the array gives NaN. Dates come from the object's own
 * bars array, or else are looked up through the source scale. The high and low queries store their
 * result in maxValue and minValue, which toString then reports.
 */
package isg.f.indicator;

import app.chart.Scale;
import app.data.model.CalendarDate;

public class Indicator implements Scale {
  /**
   * Both start as NaN and keep the result of the latest getHighAt or getLowAt call, which resets
   * them before scanning.
   */
  protected double maxValue = Double.NaN;
  protected double minValue = Double.NaN;
  protected CalendarDate[] bars;
  public double[] values;
  public boolean ready = false;
  public Scale source;
  private int offset;

  public Indicator(double[] values, Scale source) {
    this.values = values;
    this.source = source;
  }

  public Indicator(double[] values, CalendarDate[] bars) {
    this.values = values;
    this.bars = bars;
  }

  public boolean isComplete() {
    return ready;
  }

  public double getHighest() {
    return getHighAt(0, getSampleCount());
  }

  /**
   * Indices outside 0 to length-1 are skipped, so only the overlap with the array is scanned; with
   * no overlap the result is NaN. For values {3,7,5}, getHighAt(1,5) checks indices 1 and 2 and
   * returns 7. When values is null, the previous maxValue is returned unchanged.
   */
  public double getHighAt(int sampleIndex, int sampleCount) {
    if (values != null) {
      maxValue = Double.NaN;
      int trainDataLen = values.length;

      // run through the values to find the maximum value
      for (int i = sampleIndex; i < sampleIndex + sampleCount; i++) {
        if (i < trainDataLen && i >= 0) {
          if (Double.isNaN(maxValue) || values[i] > maxValue) {
            maxValue = values[i];
          }
        }
      }
    }
    return maxValue;
  }

  public double getLowest() {
    return getLowAt(0, getSampleCount());
  }

  /**
   * finds the min value from the values array, starting at sampleIndex and going for the number of samples specified
   * 
   * @param sampleIndex
   *          the start index
   * @param sampleCount
   *          the number of items to search
   * 
   */
  public double getLowAt(int sampleIndex, int sampleCount) {

    if (values != null) {
      minValue = Double.NaN;
      int trainDataLen = values.length;

      // run through the values to find the minimum value
      for (int i = sampleIndex; i < sampleIndex + sampleCount; i++) {
        if (i < trainDataLen && i > -1) {
          if (Double.isNaN(minValue) || minValue > values[i]) {
            minValue = values[i];
          }
        }
      }
    }

    return minValue;
  }

  public int getSampleCount() {
    if (values != null) {
      return values.length;
    } else {
      return 0;
    }
  }

  public double getFirstValue() {
    return getValueAt(0);
  }

  public double getLastValue() {
    // With no values the index is -1, so this returns NaN.
    return getValueAt(getSampleCount() - 1);
  }

  public double getValueAt(int index) {
    if (values != null && index < values.length && index >= 0) {
      return values[index];
    } else {
      return Double.NaN;
    }
  }

  public CalendarDate getFirstNode() {
    return getNodeAt(0);
  }

  public CalendarDate getLastNode() {
    return getNodeAt(getSampleCount() - 1);
  }

  /**
   * An in-range index into bars wins; otherwise the lookup goes to source with offset added to the
   * index.
   */
  public CalendarDate getNodeAt(int index) {
    if (bars != null && index < bars.length && index >= 0) {
      return bars[index];
    } else if (source != null) {
      return source.getNodeAt(index + offset);
    } else {
      return null;
    }
  }

  public String toString() {
    return "Indicator[" + (values == null ? -1 : values.length) + ", " + (bars == null ? -1 : bars.length) + ", " + maxValue
        + ", " + minValue + "]";
  }
}
