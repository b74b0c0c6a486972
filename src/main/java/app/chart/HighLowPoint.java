/*
 * Holds two int values, a high, a low and an index. The constructor takes the low (y1) before the
 * high (y2), and toString leaves out the index.
 */
package app.chart;

public class HighLowPoint {
   public int firstValue;
   public int secondValue;
   public double high;
   public double low;
   public int index;

   public HighLowPoint(int x1, int x2, double y1, double y2, int pos) {
      firstValue = x1;
      secondValue = x2;
      high = y2;
      low = y1;
      index = pos;
   }

   public String toString() {
      return new StringBuffer("1.=").append(firstValue).append(", 2.=").append(secondValue).append(", high=")
          .append(high).append(", low=").append(low).toString();
   }
}
