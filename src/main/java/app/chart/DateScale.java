/*
 * Draws a horizontal date axis for a chart whose x positions come from a sample series (a Scale),
 * not from time directly. The visible window is a pair of sample indices, extraDigits as the first
 * and lastIndex as the end, with matching start and end points and epoch-second times; setSeries,
 * setStartPoint, setEndPoint and setLastIndex keep these in step. computeOffset maps a sample
 * index linearly into a pixel width, and the find and nearest methods turn a time or date back
 * into an index or an offset. paintScale picks a tick interval with chooseTickInterval and stores
 * it in stepSize, and formatLabel then chooses a date pattern from it.
 */
package app.chart;

import app.Globals;
import app.data.PTLDate;
import app.data.model.CalendarDate;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateScale extends Scale2 {
 /**
  * Interval constants in seconds; chooseTickInterval returns one of them or a multiple of its base
  * choice, and paintScale and formatLabel compare stepSize against them exactly.
  */
 public static final int YEAR_SECONDS = 31536000;
 public static final int HALF_YEAR_SECONDS = 15768000;
 public static final int QUARTER_YEAR_SECONDS = 7884000;
 public static final int MONTH_SECONDS = 2592000;
 public static final int FORTNIGHT_SECONDS = 1209600;
 public static final int WEEK_SECONDS = 604800;
 public static final int DAY_SECONDS = 86400;
 public static final int SIXTEEN_HOURS_SECONDS = 57600;
 public static final int EIGHT_HOURS_SECONDS = 28800;
 public static final int FOUR_HOURS_SECONDS = 14400;
 public static final int TWO_HOURS_SECONDS = 7200;
 public static final int HOUR_SECONDS = 3600;
 public static final int FIFTEEN_MINUTES_SECONDS = 900;
 public static final int FIVE_MINUTES_SECONDS = 300;
 public static final int MINUTE_SECONDS = 60;
 /**
  * These values match the bits that paintScale and computeLabelHeight test: 1 draws ticks and 2
  * draws labels.
  */
 public static final int MODE_NONE = 0;
 public static final int MODE_FIRST = 1;
 public static final int MODE_SECOND = 2;

 protected Scale series;
 protected CalendarDate startPoint;
 protected CalendarDate endPoint;
 protected int startTime;
 protected int endTime;
 protected boolean anchorEnd;
 protected String longDateFormat = "d.M.yy";
 protected String shortDateFormat = "d.M";
 protected String defaultDateFormat = "d.M";
 /**
  * Set by each paintScale call and read by formatLabel to choose a pattern; it stays zero until
  * the first paint.
  */
 protected int stepSize;
 /**
  * Index of the first visible sample in series; the find, nearest and paint methods all start from
  * it.
  */
 protected int extraDigits;
 /**
  * Window end index; setEndPoint leaves it one past the matching node, while setLastIndex stores
  * the value it is given.
  */
 protected int lastIndex;
 protected int spanCount;
 /**
  * Built lazily by formatLabel and cleared at the start of each paintScale, so a new stepSize gets
  * its own pattern.
  */
 protected SimpleDateFormat formatter;
 /**
  * When set, computeOffset returns offsets[index] instead of the linear position.
  */
 private double[] offsets = null;

 public Color accentColor = null;

 public DateScale(
  Scale series, Color axisColor, Color labelColor, Font labelFont, int tickSize,
   boolean anchorEnd) {
  super(axisColor, labelColor, labelFont, tickSize);
  this.anchorEnd = anchorEnd;
  // With a null series, or one without a first node, setSeries leaves series null and the window
  // unset.
  setSeries(series, true);
  // accentColor has no value assigned yet at this point, so gridFillColor starts null and
  // paintScale skips the label band fill until it is set.
  this.gridFillColor = this.accentColor;

  // Adjust date format if not German...
  if (Globals.getLocale() != Locale.GERMAN) {
  	longDateFormat = "M/d/yy";
  	shortDateFormat = "M/d";
  	defaultDateFormat = "M/d";
  }
 }

 public DateScale(
  Scale system, Color axisColor, Color labelColor, Font labelFont, int tickSize, boolean anchorEnd,
   CalendarDate startPoint) {
  super(axisColor, labelColor, labelFont, tickSize);
  this.anchorEnd = anchorEnd;
  setSeries(system, true);
  // This runs after setSeries, so the given point replaces the series' first node and is snapped
  // to a sample index.
  setStartPoint(startPoint);
  gridFillColor = this.accentColor;

  // Adjust date format if not German...
  if (Globals.getLocale() != Locale.GERMAN) {
  	longDateFormat = "M/d/yy";
  	shortDateFormat = "M/d";
  	defaultDateFormat = "M/d";
  }
 }

 public DateScale(Scale2 scale) {
  // Passing null keeps series unset; only when the source is a DateScale are its anchorEnd and
  // series copied, which also resets the window to the whole series.
  this(null, scale.axisColor, scale.labelColor, scale.labelFont, scale.tickLength, false);
  if (scale instanceof DateScale) {
   DateScale dateScale = (DateScale) scale;
   this.anchorEnd = dateScale.anchorEnd;
   setSeries(dateScale.series, true);
  }
 }

 public void clearOffsets() {
  offsets = null;
 }

 public void setStartPoint(CalendarDate startPoint) {
  this.applyStartPoint(startPoint, true);
 }

 public void setFirstIndex(int firstIndex) {
  if (series != null) {
   // Sets the start directly from an index without searching; lastIndex and spanCount are left as
   // they are.
   this.startPoint = series.getNodeAt(firstIndex);
   this.extraDigits = firstIndex;
   this.startTime = (int) PTLDate.toEpochSeconds(startPoint);
  }
 }

 /**
  * With adjustIndex and a series, extraDigits becomes the last index before the first node for
  * which PTLDate.isBefore(startPoint, node, false) holds, or 0, and startPoint is replaced by that
  * node. Example: a start falling between nodes 1 and 2 keeps 1 and stops at 2.
  */
 protected void applyStartPoint(CalendarDate startPoint, boolean adjustIndex) {
  if (startPoint != null) {
   if (adjustIndex && series != null) {
    int last = series.getSampleCount();
    this.extraDigits = 0;
    for (int i = 0; i < last; i++) {
     if (PTLDate.isBefore(startPoint, series.getNodeAt(i), false)) {
      break;
     }
     this.extraDigits = i;
    }
    startPoint = series.getNodeAt(extraDigits);
   }
   // spanCount follows lastIndex minus the first index only while the scale is not anchored at its
   // end.
   if (!anchorEnd) {
    spanCount = lastIndex - extraDigits;
   }

   this.startPoint = startPoint;
   startTime = (int) PTLDate.toEpochSeconds(startPoint);
  }
 }

 public void printIndices() {
  System.out.println("firstIdx="+extraDigits+", lastIdx="+lastIndex);
 }

 public void  setLastIndex(int lastIndex) {
  if (series != null) {
   this.lastIndex = lastIndex;
   this.endPoint = series.getNodeAt(lastIndex);
   endTime = (int) PTLDate.toEpochSeconds(endPoint);
   if (!anchorEnd) {
    spanCount = lastIndex - extraDigits;
   }
  }
 }

 public void setEndPoint(CalendarDate endPoint) {
  if (endPoint != null) {
   this.endTime = (int) PTLDate.toEpochSeconds(endPoint);
   this.endPoint = endPoint;
   if (series != null) {
    this.lastIndex = this.series.getSampleCount();
    // Scans down from the last node, so lastIndex ends one past the node equal to endPoint.
    // Example: ten nodes with a match at index 7 set 9, then 8, then stop, leaving 8. With no
    // match the scan runs down to index 1 and leaves lastIndex at 1.
    for (int i = lastIndex - 1; i > 0; i--) {
     if (PTLDate.isEqual(endPoint, series.getNodeAt(i), false)) {
      break;
     }
     this.lastIndex = i;
    }
   }
   if (!anchorEnd) {
    spanCount = lastIndex - extraDigits;
   }
  }
 }

 /**
  * With adjustStartAndLastPoint the window is reset to the full series; without it only series is
  * swapped and the current indices and times stay.
  */
 public void setSeries(Scale series, boolean adjustStartAndLastPoint) {
  if (adjustStartAndLastPoint) {
   if (series != null && series.getFirstNode() != null) {
    this.series = series;
    setStartPoint(series.getFirstNode());
    setEndPoint(series.getLastNode());
   }
  } else if (series != null) {
   this.series = series;
  }
 }

 public CalendarDate getStartPoint() { return startPoint; }
 public CalendarDate getEndPoint() { return endPoint; }

 public int getStartTime() { return this.startTime; }
 public int getEndTime() { return this.endTime; }

 /**
  * Searches system from index for a node equal to key, which is built from time when null; returns
  * that sample index, or -1 when system is null, time is before startTime or nothing matches.
  */
 public int findFirstMatch(PTLDate key, long time,
                          int width, Scale system, int index) {
  if (key == null) { key = PTLDate.fromUnixSeconds(time); }
  if (system != null && time >= startTime) {
    int total = system.getSampleCount();
    for (int i = index; i < total; i++) {
      if (PTLDate.isEqual(key, system.getNodeAt(i), false)) {
	return i;
      }
    }
    return -1;
  }
  return -1;
 }

 /**
  * Returns -1 if index not found.
  */
 public int findIndexAt(PTLDate key, long time,
                        int width, Scale system, int index,
			boolean virtual) {
  if (key == null) { key = PTLDate.fromUnixSeconds(time); }
  // Accepts times up to ten hours before startTime and searches only below lastIndex.
  if (system != null && time + HOUR_SECONDS*10 >= startTime) {
    int total = lastIndex;
    for (int i = index; i < total; i++) {
      // virtual needs an exact date match; otherwise the first node whose timestamp is at or after
      // time is taken.
      if (virtual) {
	if (PTLDate.isEqual(key, system.getNodeAt(i), false)) {
	  // The result is a pixel offset relative to index, not a sample index.
	  return computeOffset(i, width, index, false);
	}
      } else {
        if (time <= system.getNodeAt(i).timestamp) {
          return computeOffset(i, width, index, false);
        }
      }
    }
    return -1;
  } else {
   return -1;
  }
 }

 public int findIndex(PTLDate key, long time,
                      int width, Scale system, int index) {
  if (key == null) { key = PTLDate.fromUnixSeconds(time); }
  // Same ten-hour allowance and lastIndex bound as findIndexAt, but with exact matching only.
  if (system != null && time + HOUR_SECONDS*10 >= startTime) {
    int total = lastIndex;
    for (int i = index; i < total; i++) {
      if (PTLDate.isEqual(key, system.getNodeAt(i), false)) {
	return computeOffset(i, width, index, false);
      }
    }
    return -1;
  } else {
   return -1;
  }
 }

 public int findIndexOf(CalendarDate key,
                        int width, Scale system, int index) {
  // Unlike the other finders this scans from 0 and returns 0, not -1, when the date is before
  // startTime or absent.
  if (system != null && PTLDate.toEpochSeconds(key) >= startTime) {
    int total = lastIndex;
    for (int i = 0; i < total; i++) {
      if (PTLDate.isEqual(key, system.getNodeAt(i), false)) {
	return computeOffset(i, width, index, false);
      }
    }
    return 0;
  } else {
   return 0;
  }
 }

 public int computeOffset(int sourcePosition, int width, int firstIndex,
                          boolean ignoreLimit) {
  // Linear map: (sourcePosition - firstIndex) * width / (lastIndex - firstIndex). Example:
  // lastIndex 20, firstIndex 10, sourcePosition 15 and width 400 give 200. An empty or negative
  // range gives width/2, indices before firstIndex clamp to 0, and indices past lastIndex
  // extrapolate beyond width.
  int range = lastIndex - firstIndex;
  int index;
  if (ignoreLimit && sourcePosition < firstIndex) {
   index = sourcePosition - firstIndex;
  } else {
   index = sourcePosition - firstIndex;
  }
  if (offsets != null) {
   return (int)offsets[index];
  } else {
   if (range <= 0) {
    return width/2;
   } else if (range > 0 && index <= range) {
    width = width * index / range;
    if (width < 0) width = 0;
    return width;
   } else if (range > 0) {
    return width * index / range;
   } else {
    return 0;
   }
  }
 }

 public int computeLabelHeight(int labelHeight, int mode) {
  // Bit 2 means labels are drawn, so the height becomes the label font ascent plus 2; otherwise
  // labelHeight comes back unchanged.
  if ((mode & 2) > 0) {
   FontMetrics m = Globals.toolkit.getFontMetrics(labelFont);
   return m.getAscent() + 2;
  }
  return labelHeight;
 }

 /**
  * Returns the first index from extraDigits (never below 1) whose timestamp is at or after time,
  * or the last index when none is.
  */
 public int indexForTime(long time) {
  int x = extraDigits;
  if (x == 0) { x = 1; }
  for (; x < series.getSampleCount(); x++) {
   if (time <= series.getNodeAt(x).timestamp) {
    return x;
   }
  }
  if (x == series.getSampleCount()) {
   x--;
  }
  return x;
 }

 /**
  * Like indexForTime, but then picks the nearer of the two neighbouring nodes, with ties going to
  * the later one. Example: nodes at 100 and 200 with d 140 give the earlier index (60 > 40), and d
  * 150 keeps the later one. last restarts the scan at 1.
  */
 public int nearestIndex(long d, boolean last) {
  int x = extraDigits;
  if (last) { x = 1; }
  if (x == 0) { x = 1; }
  for (; x < series.getSampleCount(); x++) {
   if (d <= series.getNodeAt(x).timestamp) {
    long last2 = series.getNodeAt(x-1).timestamp;
    long next = series.getNodeAt(x).timestamp;
    if (next - d > d - last2) {
     x--;
    }
    break;
   }
  }
  if (x == series.getSampleCount()) {
   x--;
  }
  return x;
 }

 /**
  * Same selection as nearestIndex, but the times come from PTLDate.toEpochSeconds on each node
  * instead of its timestamp field.
  */
 public int nearestIndexByValue(long d, boolean last) {
  int x = extraDigits;
  if (last || x == 0) { x = 1; }
  for (; x < series.getSampleCount(); x++) {
   if (d <= PTLDate.toEpochSeconds(series.getNodeAt(x))) {
    long last2 = PTLDate.toEpochSeconds(series.getNodeAt(x-1));
    long next = PTLDate.toEpochSeconds(series.getNodeAt(x));
    if (next - d > d - last2) {
     x--;
    }
    break;
   }
  }
  if (x == series.getSampleCount()) {
   x--;
  }
  return x;
 }

 public void paint(Graphics g, int width, int y, int offset, int rightOffset,
                   int top, int labelHeight, int mode) {
  paintScale(g, width, y, offset, rightOffset, top,
               labelHeight, mode, false, false, Color.black);
 }

 public void paintScale(Graphics g, int width, int y, int offset, int rightOffset,
                        int top, int labelHeight, int mode,
			boolean invertAxis, boolean labelAccurate, Color axisColor) {
  g.setFont(labelFont);
  FontMetrics metrics = g.getFontMetrics();
  // width2 is the drawable span between the left and right offsets; labels sit below baseline,
  // which is labelHeight above y.
  int width2 = width - offset - rightOffset;
  int baseline = y - labelHeight;
  boolean drawTicks = (mode & 1) > 0;
  boolean drawLabels = (mode & 2) > 0;

  if (tickColor != null) {
   g.setColor(tickColor);
  } else {
   g.setColor(this.axisColor);
  }
  // The axis line uses tickColor when set; the drawing after it switches back to axisColor.
  g.drawLine(offset, baseline, width-rightOffset, baseline);
  g.setColor(this.axisColor);
  // Draw date labels on system
  int keyX = offset;
  int lastTime = this.endTime;
  // Adjust whether we need days, months, years or just hours/minutes
  // depending on span size.
  int labelWidth = width / this.labelFont.getSize();
  stepSize = chooseTickInterval(lastTime, startTime, labelWidth, -1);
  long d = lastTime - startTime;
  int lastRight = 0;
  int textOffset = metrics.getAscent();
  boolean theFirstLabel = true;
  int lastLabelWidth = 0;
  int lastLabelOffset = 0;
  String lastLabel = "";
  formatter = null;

  if (this.gridFillColor != null && drawLabels) {
   g.setColor(this.gridFillColor);
   g.fillRect(offset, baseline+1, width2+1, labelHeight);
   if (this.zeroLineColor != null) {
    g.setColor(this.zeroLineColor);
    g.drawRect(offset, baseline, width2+2, labelHeight);
   }
  }

  if (this.series != null) {
   int end;
   // end is the number of label intervals: one per sample when fewer than nine are visible,
   // otherwise span/stepSize + 1, capped at the visible sample count minus one.
   if (this.lastIndex - this.extraDigits < 9) {
    end = this.lastIndex - this.extraDigits - 1;
   } else {
    end = (int)(d/stepSize) + 1;
    if (end > this.lastIndex - this.extraDigits-1) {
     end = this.lastIndex - this.extraDigits-1;
    }
   }
   if (this.lastIndex < end) {
    end = this.lastIndex;
   }
   // steps is the sample distance between labels. Example: extraDigits 0, lastIndex 101, a 100-day
   // span and MONTH_SECONDS give end 4 and steps 25, so labels fall on samples 0, 25, 50, 75 and
   // 100.
   double steps = ((double)this.lastIndex - this.extraDigits-1) / end;

   // Year mode walks every visible sample and places a tick at each change of year and at the last
   // sample.
   if (stepSize == YEAR_SECONDS) {
    short lastYear = 0;
    for (int i = this.extraDigits; i < this.lastIndex; i++) {
     CalendarDate d2 = series.getNodeAt(i);
     if (d2.year != lastYear || i == (this.lastIndex-1)) {
      lastYear = d2.year;
      int nextOffset2 =
       computeOffset(i, width2, this.extraDigits, false) + offset;
      if (drawTicks) {
       g.setColor(this.axisColor);
       g.drawLine(nextOffset2, top, nextOffset2, baseline);
      }
      if (drawLabels) {
       String label = ""+d2.year;
       int labelWidth3 = metrics.stringWidth(label);
       int off;
       boolean firstYearLabel = true;
       // The previous year label is drawn once the next year boundary is known
       if (lastRight + lastLabelWidth < nextOffset2) {
	g.setColor(this.labelColor);
	// The previous label is centred in the gap between its boundary and this one, using the new
	// label's width, and is skipped when there is no room. Example: with years A and B, A sits
	// between the start and B's first sample, and B between that sample and the last one.
	off = (nextOffset2 - lastLabelOffset - labelWidth3) / 2;
	g.drawString(lastLabel, lastLabelOffset+off, baseline+textOffset);
	firstYearLabel = false;
       }
       lastRight = nextOffset2;
       lastLabelOffset = nextOffset2;
       lastLabelWidth = labelWidth3;
       lastLabel = label;
      }
     }
    }
   } else {
    for (int i = 0; i <= end; i++) {
     // pos is i*steps rounded down, so labels may land unevenly on samples.
     int pos = (int)(i * steps) + this.extraDigits;
     CalendarDate d2 = this.series.getNodeAt(pos);
     // A missing node draws neither a tick nor a label.
     if (d2 != null) {
      int timeValue = (int)PTLDate.toEpochSeconds(d2);

      int nextOffset2 =
       computeOffset(pos, width2, this.extraDigits, false)+offset;

      if (drawTicks) {
       g.setColor(this.axisColor);
       g.drawLine(nextOffset2, top, nextOffset2, baseline);
      }

      if (drawLabels) {
       String label = formatLabel(timeValue);
       int labelWidth3 = metrics.stringWidth(label);
       g.setColor(this.labelColor);
       // The first label is left-aligned on its tick and the last is right-aligned, so neither
       // runs past the axis ends; the others are centred.
       if (theFirstLabel) {
        g.drawString(label, nextOffset2, baseline+textOffset);
        theFirstLabel = false;
       } else if (i == end) {
        g.drawString(label, nextOffset2-labelWidth3, baseline+textOffset);
       } else {
        g.drawString(label, nextOffset2-(labelWidth3/2), baseline+textOffset);
       }
      }
     }
    }
   }
  }

  // The frame lines at baseline and top are drawn last, over the ticks and labels.
  if (this.zeroLineColor != null) {
   g.setColor(this.zeroLineColor);
   g.drawLine(offset, baseline, width+offset, baseline);
   g.drawLine(offset, top, width+offset, top);
  }
 }

 public String toString() {
  return "DateScale["+PTLDate.toDateString(startPoint)+
   " - "+PTLDate.toDateString(endPoint)+"]";
 }

 /**
  * Year and half-year steps use the long pattern with a year; month, fortnight, week, quarter, day
  * and eight- or sixteen-hour steps use the short one; anything else, including multiplied steps,
  * uses the default. Only the first call after a paint picks the pattern, because formatter is
  * then reused.
  */
 public String formatLabel(int timeValue) {
  switch (stepSize) {
  case YEAR_SECONDS:
  case HALF_YEAR_SECONDS:
   if (formatter == null) { formatter = new SimpleDateFormat(longDateFormat); }
   break;
  case MONTH_SECONDS:
  case FORTNIGHT_SECONDS:
  case DAY_SECONDS:
  case EIGHT_HOURS_SECONDS:
  case SIXTEEN_HOURS_SECONDS:
  case WEEK_SECONDS:
  case QUARTER_YEAR_SECONDS:
   if (formatter == null) { formatter = new SimpleDateFormat(shortDateFormat); }
   break;
  default:
   if (formatter == null) { formatter = new SimpleDateFormat(defaultDateFormat); }
   break;
  }
  // timeValue is in seconds while Date takes milliseconds; SimpleDateFormat renders in the default
  // time zone.
  Date date = new Date(((long)timeValue)*1000);
  return formatter.format(date);
 }

 public static int identity(int number) {
  return number;
 }

 /**
  * Picks a base interval t from the span, then scales it by width, climbs a ladder of minute and
  * hour steps to fit maxNumLabels, or returns t unchanged.
  */
 public static int chooseTickInterval(long lastTime, long firstTime, int width, int maxNumLabels) {
  int d = (int)(lastTime - firstTime);
  // Pick a base interval from the span in seconds
  int t;
  int add;
  if (d > 86400000) { t = YEAR_SECONDS; }
  else if (d > 86400000/2) { t = HALF_YEAR_SECONDS; }
  else if (d > 86400000/4) { t = QUARTER_YEAR_SECONDS; }
  else if (d > 24*3600*90) { t = MONTH_SECONDS; }
  else if (d > 24*3600*30) { t = FORTNIGHT_SECONDS; }
  else if (d > 24*3600*10) { t = WEEK_SECONDS; }
  else if (d > 24*3600*2) { t = DAY_SECONDS; }
  else if (d > 60*60*2) { t = HOUR_SECONDS; }
  else if (d > 1799) { t = FIFTEEN_MINUTES_SECONDS; }
  else if (d > 60*6) { t = FIVE_MINUTES_SECONDS; }
  else { t = MINUTE_SECONDS; }
  // NOTE: d can be 0
  if (width > 0) {
   // Narrow widths widen the step: width 5 gives rint(2)+1 = 3, so 3t, while width 20 or more
   // gives t.
   add = (int) (t * (Math.rint(10./(width))+1.));
  } else if (maxNumLabels > 0 && t < DAY_SECONDS && t >= MINUTE_SECONDS) {
   boolean stop = false;
   add = t;
   do {
    if (add >= SIXTEEN_HOURS_SECONDS) break;
    int n = (int)((lastTime - firstTime) / add);
    // Each label costs 20 for hourly or longer steps and 45 below that; the loop ends only through
    // its two breaks. Example: a three-hour span starts at HOUR_SECONDS; with maxNumLabels 50,
    // 3*20 = 60 is too many, so the two-hour step gives 1*20 = 20 and returns 7200.
    int size = add >= HOUR_SECONDS ? 20 : 45;
    if (size*n < maxNumLabels) break;
    switch (add) {
     case MINUTE_SECONDS: add = FIVE_MINUTES_SECONDS; break;
     case FIVE_MINUTES_SECONDS: add = FIFTEEN_MINUTES_SECONDS; break;
     case FIFTEEN_MINUTES_SECONDS: add = HOUR_SECONDS; break;
     case HOUR_SECONDS: add = TWO_HOURS_SECONDS; break;
     case TWO_HOURS_SECONDS: add = FOUR_HOURS_SECONDS; break;
     case FOUR_HOURS_SECONDS: add = EIGHT_HOURS_SECONDS; break;
     case EIGHT_HOURS_SECONDS: add = SIXTEEN_HOURS_SECONDS; break;
    }
   } while (!stop);
  } else {
   return t;
  }
  return add;
 }

 static boolean isWholeHour(long d) {
  // The double remainder makes any multiple of 3600 count, including 0 and negative values.
  return (d % 3600.) == 0.;
 }
}
