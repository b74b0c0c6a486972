/*
 * Maps values to vertical pixel positions on a logarithmic scale, as a Scale2 subclass that reuses
 * its colours, font, tick length and drawing. The constructors copy those settings from another
 * Scale2, optionally with a new range. valueToPixel recomputes the log bounds on every call, so
 * changes to minValue or maxValue take effect at once.
 */
package app.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class LogarithmicScale extends Scale2 {
   /**
    * Stands in for the log of zero, for both a zero minValue and a zero value.
    */
   public static int logFloor = -3;
   protected double logMin = 0.0D;
   protected double logMax = 0.0D;

   public LogarithmicScale(Color circleColor, Color markerColor, Font f, int thickness) {
      super(circleColor, markerColor, f, thickness);
   }

   public LogarithmicScale(Scale2 s) {
      this(s.axisColor, s.labelColor, s.labelFont, s.tickLength);
   }

   public LogarithmicScale(Scale2 s, double high, double low) {
      this(s.axisColor, s.labelColor, s.labelFont, s.tickLength);
      minValue = low;
      maxValue = high;
   }

   public int valueToPixel(double value, int heightPixel) {
      int val = (int)-1;
      if(minValue == 0) {
         logMin = logFloor;
      } else {
         logMin = ScaleMath.log10(minValue);
      }
      logMax = ScaleMath.log10(maxValue);
      // Log units per pixel: if the logs of min and max are 0 and 2 over 200 pixels, a value whose
      // log is 1 lands at 200 - 100 = pixel 100, and max lands at pixel 0.
      double logRange = (logMax - logMin) / (double)heightPixel;
      double logValue = (value == 0) ? logFloor : ScaleMath.log10(value);
      return heightPixel - (int)Math.rint((logValue - logMin) / logRange);
   }

   public String toString() {
      return new StringBuffer("LogarithmicScale[").append(maxValue).append(", ").append(minValue).append("]").toString();
   }

   public void drawScale(Graphics g, int maxTickWidth, int width, int axisY, int height, int spaceBefore, int spaceAfter, double tickCount1, double tickCount2, boolean markTicks) {
      super.drawScale(g, maxTickWidth, width, axisY, height, spaceBefore, spaceAfter, tickCount1, tickCount2, markTicks);
   }
}
