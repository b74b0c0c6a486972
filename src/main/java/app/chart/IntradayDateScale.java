/*
 * Maps intraday epoch-second timestamps onto a horizontal axis built from one segment per trading
 * day, so that the gaps between days take no width. applyData hands a series to buildSegments,
 * which finds one common earliest and latest time of day over all samples and makes one
 * SegmentInfo per distinct day, keeping values from earlier segments of the same date.
 * layoutSegments, run from paintScale, splits the available width among the segments that overlap
 * the inherited startTime..endTime window, in proportion to their visible seconds. toPixel,
 * pixelToTime, pixelToRoundedTime and getRangeLabel convert through the
 * startX/endX/startTime/endTime fields that layoutSegments sets. scroll and scrollBy move that
 * shared window and jump across the gaps between segments, while the per-segment low/high values
 * feed the value range and the level and pivot drawing.
 */
package app.chart;

import app.Globals;
import app.data.PTLDate;
import app.data.model.CalendarDate;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Arrays;

public class IntradayDateScale extends DateScale
{
  /**
   * Seconds of the current window that fall inside segments, recomputed by each layoutSegments
   * call; a window over 9:00–17:30 of one day and 9:00–12:00 of the next gives 30600 + 10800 =
   * 41400.
   */
  public long visibleSpan = 0;
  /**
   * One entry per calendar day in time order, replaced whole by each buildSegments call; it stays
   * null only until the first applyData, and most methods below dereference it without a null
   * check.
   */
  public SegmentInfo[] segments = null;
  /**
   * Indexed 0..6 by getWeekdayName, which maps day-of-week values 1..7 onto it, so value 1 gives
   * the first entry.
   */
  public static String[] weekdayNames = { "So", "Mo", "Di", "Mi", "Do", "Fr", "Sa" };

  /**
   * Only hour and minute of minDate and maxDate are read here, by the clamp helpers, the
   * single-segment case of buildSegments and getDefDate; both must be set before applyData is
   * given a series with samples, because the clamp helpers read them unchecked.
   */
  public CalendarDate minDate;
  public CalendarDate maxDate;

  /**
   * Time bounds in seconds that LineRenderer.updateBounds widens.
   */
  public int minX, maxX;

  /**
   * The scale starts with no segments; nothing is mapped until applyData has run.
   */
  public IntradayDateScale(java.awt.Color axisColor,
                           java.awt.Color labelColor, java.awt.Font labelFont,
                           int tickLength)
  {
    super(null, axisColor, labelColor, labelFont, tickLength, true);
  }

  /**
   * Copies colours, label font and tick length from another scale, so this axis matches the look
   * of that one.
   */
  public IntradayDateScale(Scale2 scale)
  {
    this(scale.axisColor, scale.labelColor, scale.labelFont, scale.tickLength);
  }

  /**
   * Returns the lowValue of the first segment whose whole-day sample range (not the visible part)
   * holds d's timestamp, bounds included; NaN when there are no segments or d lies in a gap.
   */
  public double getValue(CalendarDate d)
  {
    if (segments == null)
      return Double.NaN;
    for (int i = 0; i < segments.length; i++)
    {
      if ( (d.timestamp >= segments[i].startSample.timestamp &&
          d.timestamp <= segments[i].endSample.timestamp))
        return segments[i].lowValue;
    }
    return Double.NaN;
  }

  /**
   * applyData
   *
   * @param ardy IntradayChartDataImpl
   */
  public void applyData(IntradayChartDataImpl ardy, boolean fixup)
  {
    this.series = ardy;
    buildSegments();

    if (ardy.delegate != null && segments != null && fixup)
    {
      // Nimm fuer jedes Segment die Daten vor dem letzten Eintrag des passenden Tages
      int last_index = ardy.delegate.getSampleCount() - 1; // letzter Index
      // For each segment, scans the delegate backwards from its last node for the latest node on
      // the segment's end day and reads the node just before it. Example: with five nodes where
      // nodes 3 and 4 fall on that day, the scan matches at 4 and reads index 3. Node 0 is never
      // tested, since the loop stops at index 1.
      for (int i = 0; i < segments.length; i++)
      {
        int node_index = last_index;
        CalendarDate d;
        while (node_index > 0)
        {
          d = ardy.delegate.getNodeAt(node_index);
          if (d != null && segments[i].endSample.day == d.day &&
              segments[i].endSample.month == d.month &&
              segments[i].endSample.year == d.year &&
              node_index > 0)
          {
            segments[i].lowValue = ardy.delegate.getValueAt(node_index - 1);
            segments[i].highValue = ardy.delegate.getOpen(node_index - 1);
            segments[i].lowPixel = ardy.delegate.getHigh(node_index - 1);
            segments[i].highPixel = ardy.delegate.getLow(node_index - 1);
            break;
          }
          node_index--;
        }
      }
      // falls fuer das letzte Segment nichts gefunden wurde,
      // setze values dann auf den letzten Eintrag
      int last = segments.length - 1;
      // If the scan gave the last segment no lowValue, it falls back to the delegate's final node,
      // so the latest day still gets values.
      if(Double.isNaN(segments[last].lowValue)){
        segments[last].lowValue = ardy.delegate.getValueAt(last_index);
        segments[last].highValue = ardy.delegate.getOpen(last_index);
        segments[last].lowPixel = ardy.delegate.getHigh(last_index);
        segments[last].highPixel = ardy.delegate.getLow(last_index);
      }
      // Clearing the delegate stops a later applyData from redoing this fill on stale data.
      ardy.delegate = null;
    } // if delegate
    else {
      // a single segment takes the close of the day before from the request if it is for the same day
      if (segments.length == 1 && ardy.request !=null){        
        // Only when the request's balance day equals the segment's day does the lone segment take
        // the request's marketCap as its lowValue; this branch also runs whenever fixup is false.
        if (segments[0] != null && segments[0].endSample.day == ardy.request.balance.day) {
          segments[0].lowValue = ardy.request.marketCap;
        }
      }
    }
  } // applyData

  /**
   * Smallest lowValue over visible segments, skipping zeros and NaN; NaN when none qualifies.
   * Example: visible lowValues 0, 12.5, NaN, 11.8 give a seed of 12.5 at the second entry, the NaN
   * fails both tests, and 11.8 replaces it. segments must be non-null.
   */
  public final double getMinValue()
  {
    double m = Double.NaN;
    for (int i = 0; i < segments.length; i++)
    {
      if (Double.isNaN(m) && segments[i].visible && segments[i].lowValue != 0)
        m = segments[i].lowValue;
      if (segments[i].visible && segments[i].lowValue != 0 &&
          segments[i].lowValue < m &&
          !Double.isNaN(segments[i].lowValue))
        m = segments[i].lowValue;
    }
    return m;
  }

  /**
   * Mirror of getMinValue that keeps the largest lowValue; both bounds come from lowValue only, so
   * the other three per-segment values never widen the range.
   */
  public final double getMaxValue()
  {
    double m = Double.NaN;
    for (int i = 0; i < segments.length; i++)
    {
      if (Double.isNaN(m) && segments[i].visible && segments[i].lowValue != 0)
        m = segments[i].lowValue;
      if (segments[i].visible && segments[i].lowValue != 0 &&
          segments[i].lowValue > m &&
          !Double.isNaN(segments[i].lowValue))
        m = segments[i].lowValue;
    }
    return m;
  }

  /**
   * A null date leaves the window unchanged; otherwise the inherited applyStartPoint does the
   * work.
   */
  public void setStartPoint(CalendarDate date)
  {
    if (date != null)
    {
      super.applyStartPoint(date, false);
    }
  }

  /**
   * Marks a segment visible when its whole-day range touches the window, bounds included; unlike
   * layoutSegments it leaves pixel positions and per-segment times untouched.
   */
  public final void updateVisibility()
  {
	  if(segments!=null){
	    for (int i = 0; i < segments.length; i++)
	    {
	      if (segments[i].startSample.timestamp <= endTime &&
	          segments[i].endSample.timestamp >= startTime)
	        segments[i].visible = true;
	      else
	        segments[i].visible = false;
	    }
	  }
	  else
		  return;
  }

  /**
   * Only fstart is used, through toPixel; the other parameters play no part. Gives -1 for a null
   * date or a time outside every segment.
   */
  public int findIndexOf(CalendarDate fstart, int availWidth, Scale horizScale,
                         int minorZoomPixels)
  {
    if (fstart != null)
    {
      return toPixel(fstart.timestamp, availWidth);
    }

    return -1;
  }

  /**
   * Takes the first segment whose day range holds time (the end may be passed by one second) and
   * interpolates within that segment's laid-out startTime..endTime onto startX..endX. Example:
   * startTime 32400, endTime 61200 and a width of 400 give 72 seconds per pixel, so time 36000
   * maps to 3600 / 72 = 50 plus startX. Parameter w is not read, and results are only meaningful
   * after layoutSegments.
   */
  public int toPixel(long time, int w)
  {
    if (segments != null)
    {
      for (int i = 0; i < segments.length; i++)
      {
        if (segments[i].endSample.timestamp+1 >= time &&
            segments[i].startSample.timestamp <= time)
        {
          return
              (int) ( (time - segments[i].startTime) /
                     ( (segments[i].endTime - segments[i].startTime) /
                      (double) (segments[i].endX -
                                segments[i].startX))) +
              segments[i].startX;
        }
      }
    }

    return -1;
  }

  /**
   * getRowHeight
   *
   * @param g Graphics
   * @param h int
   * @return int
   */
  public int getRowHeight(Graphics g, int h)
  {
    if (g != null)
    {
      g.setFont(labelFont);
      return g.getFontMetrics().getHeight() + 4;
    }
    return h;
  }

  public String formatLabel(int dv)
  {
    // dv is seconds; the hour is (dv / 3600 + GMT offset) % 24. Example with offset 1: dv 36000
    // gives "11" when isWholeHour accepts it and stepSize is not 300; dv 37800 gives hour 11 and
    // minute 630 % 60 = 30, so "11:30". Minutes under 10 get a leading zero. The result depends on
    // the stepSize field that paintScale sets per segment.
    if (stepSize != 300 && isWholeHour(dv))
    {
      long h = (dv / 3600 + PTLDate.getGmtDifference()) % 24; // seconds to hours + offset
      return h + "";
    }
    else
    {
      long h = (dv / 3600 + PTLDate.getGmtDifference()) % 24; // seconds to hours + offset
      long m = (dv / 60) % 60; // minutes from seconds
      if (m < 10)
        return h + ":0" + m;
      else
        return h + ":" + m;
    }
  }

  /**
   * Mode 300 gives h:mm as in formatLabel, and any other mode gives the bare hour; getRangeLabel
   * always passes 300.
   */
  public String formatTimeValue(long dv, int mode)
  {
    if (mode == 300)
    {
      long h = (dv / 3600 + PTLDate.getGmtDifference()) % 24; // seconds to hours + offset
      long m = (dv / 60) % 60; // minutes from seconds
      if (m < 10)
        return h + ":0" + m;
      else
        return h + ":" + m;
    }
    else
    {
      long h = (dv / 3600 + PTLDate.getGmtDifference()) % 24; // seconds to hours + offset
      return h + "";
    }
  }

  public String toString()
  {
    return "IntradayDateScale[]";
  }

  public void paintScale(java.awt.Graphics g,
                         int totalWidth, int y1, int leftMargin,
                         int rightMargin, int y2,
                         int h, int managed, boolean fmt, boolean tickAnnot,
                         java.awt.Color gridFillerColor)
  {
    // The label font is set before the metrics are taken, so every width and ascent below is
    // measured in that font.
    g.setFont(labelFont);
    FontMetrics metrics = g.getFontMetrics();

    // Width without margins; layoutSegments spreads exactly this width over the visible segments,
    // and every segment x below is relative to leftMargin.
    int adjustableWidth = totalWidth - leftMargin - rightMargin;
    // The label band begins h pixels above y1; the separator, tick ends and the boundaries all
    // meet at this y.
    int lowerLabels = y1 - h;
    // Bit 1 of managed turns on ticks and bit 2 turns on labels, so 3 draws both and 0 draws only
    // the lines and fills.
    boolean showTicks = (managed & 1) > 0;
    boolean showLabels = (managed & 2) > 0;
    java.awt.Color usedForeground;

    // Must run before any startX, endX, width, startTime or visible is read, since paintScale is
    // what refreshes them for the current window.
    layoutSegments(adjustableWidth);

    // tickColor, when set, colours only the separator; ticks and boundaries use axisColor.
    if(tickColor != null)
      usedForeground = tickColor;
    else 
      usedForeground = axisColor;
    g.setColor(usedForeground);

    //draw the separator line
    g.drawLine(leftMargin, lowerLabels, totalWidth - rightMargin,
               lowerLabels);

    g.setColor(axisColor);
    int x = leftMargin;

    //Jedes Segment wird separat geplottet (jedes Segment hat seine eigene
    // Schrittweite)
    for (int j = 0; j < segments.length; j++)
    {
      SegmentInfo s = segments[j];

      //Only paint visible segments
      if (!s.visible)
        continue;

      // seconds
      stepSize = chooseTickInterval(s.endTime, s.startTime, -1, s.width);

      long timediff = s.endTime - s.startTime;

      int ascent = metrics.getAscent();

      boolean first = true;

      formatter = null;

      if (gridFillColor != null && showLabels)
      {
        g.setColor(gridFillColor);
        g.fillRect(s.startX,
                   lowerLabels + 1, s.width + 1, h);
        if (zeroLineColor != null)
        {
          g.setColor(zeroLineColor);
          g.drawRect(s.startX, lowerLabels,
                     s.width + 2, h);
        }
      } // if(gridFillColor != null)

      // sd = startTime, ed = endTime
      long sd = s.startTime, ed = s.endTime;
      // Ticks start at the segment's visible start; for steps above one minute and below one day
      // they are moved up to the next multiple of the step. Example: step 1800 and start 33000
      // give 18 * 1800 = 32400, which differs, so the first tick is at 34200.
      int pi = (int) sd;
      double px = x + s.startX;
      //Segment mit kleineren Zeitschritten als ein Tag:
      if (stepSize < 86400 && stepSize > 60)
      {
        int slct = pi;
        pi = (slct / stepSize) * stepSize;
        if (pi != slct)
          pi += stepSize;

        //Ausgangspunkt fuer X Achsenwertetick
        px = x + toPixel( (long) pi, totalWidth);
      }

      // bufx advances by step * width / timediff pixels per tick; a width of 400 over 28800
      // seconds with step 1800 gives 25 pixels.
      double bufx = px;
      for (; pi <= ed; pi += stepSize)
      {
        if (showTicks)
        {
          g.setColor(axisColor);
          int nx = (int) bufx;
          g.drawLine(nx, y2, nx, lowerLabels);
        } // if showTicks

        //#Text Label
        if (showLabels)
        {
          String s1 = formatLabel(pi);
          int wi = metrics.stringWidth(s1);
          g.setColor(labelColor);

          if (first)
          {
            // The first label is centred on its tick, pushed right of the segment's left edge,
            // pulled left if it would cross the right edge, and drawn only if it still starts
            // inside the segment.
            int textX = (int) (bufx - wi / 2) + 1;
            if (textX <= x + s.startX)
              textX = x + s.startX + 1;

            if (textX + g.getFontMetrics().stringWidth( (s1)) >=
                s.endX - 1 + x)
            {
              textX = s.endX - wi - 1 + x;
            }
            if (textX >= x + s.startX)
              g.drawString(s1, textX,
                           lowerLabels +
                           ascent);
            first = false;
          } // if(first)
          else
          {
            // the last label is kept inside the segment
            if (pi + stepSize >= ed)
            {
              int textX = (int) (bufx - (wi / 2));
              if (textX + wi >= s.endX - 1 + x)
              {
                textX = s.endX - wi - 1 + x;
              }
              if (textX >= 0)
                g.drawString(s1, textX, lowerLabels + ascent);
            }
            else
            {
              int textX = (int) (bufx - (wi / 2));
              if (textX >= 0)
                g.drawString(s1, textX, lowerLabels + ascent);
            }

          } // else (first)

        } // if showLabels

        bufx += (stepSize * ( (double) s.width / timediff));

      } // bufx

      if (zeroLineColor != null)
      {
        g.setColor(zeroLineColor);
        // These zero-line-colour lines are drawn once per visible segment, each running from x to
        // totalWidth + x.
        g.drawLine(x, lowerLabels, totalWidth + x, lowerLabels);
        g.drawLine(x, y2, totalWidth + x, y2);
      }

      // Writes the segment's month and day on a second text row, two ascents below the band top,
      // at the segment's left edge. The scan stops at the first sample that lies both in the
      // window and in this segment, so each segment gets at most one date, and the date is skipped
      // if it would not fit inside the segment.
      if (series != null && showLabels)
      {
        int lastDay = -1;
        int ty = lowerLabels + metrics.getAscent() + metrics.getAscent(); // unten

        g.setColor(labelColor);
        for (int i = 0; i < series.getSampleCount(); i++)
        {
          CalendarDate dt = series.getNodeAt(i);
          if (dt.timestamp >= startTime && dt.timestamp <= endTime &&
              lastDay != dt.day &&
              dt.timestamp <= s.endSample.timestamp &&
              dt.timestamp >= s.startSample.timestamp)
          {
            //Datum des Segments in die Grafik schreiben
            int tx2 = s.startX + x + 1;
            String str = PTLDate.formatDate(-1,
                s.startSample.month, s.startSample.day);
            if ( (tx2 + g.getFontMetrics().stringWidth(str)) <= (s.endX + x - 1))
            {
              g.drawString(str, tx2,
                           ty);
            } // if
            byte day = dt.day;
            break;
          } // if ...
        } // for i < series.getSampleCount()
      } // if series!=null && showLabels
    } // foreach segment

    //draw the boundaries between the different segments
    g.setColor(axisColor);
    // A boundary line goes at the right end of each visible segment that has a visible successor;
    // the last segment never gets one.
    for (int j = 0; j < segments.length - 1; j++)
    {
      SegmentInfo s = segments[j];
      if (!s.visible)
        continue;

      if (j < segments.length - 1 && !segments[j + 1].visible)
        continue;

      g.drawLine(s.endX + x, y2, s.endX + x, lowerLabels);
    }

  } // paintScale

  /**
   * Two ascents plus 2 pixels make room for the time row and the date row drawn by paintScale when
   * labels are managed.
   */
  public int computeLabelHeight(int defaultHeight, int managedByControl)
  {
    if ( (managedByControl & 2) > 0)
    {
      return Globals.toolkit.getFontMetrics(labelFont).getAscent() * 2 + 2;
    }
    else
    {
      return defaultHeight;
    }
  }

  /**
   * Same day as c, with hour and minute each the smaller of minDate's and the given value, taken
   * separately. Example: minDate 9:30 with 8:45 gives hour 8 and minute 30, so 08:30.
   */
  private CalendarDate clampToMinDate(CalendarDate c, byte h, byte m)
  {
    CalendarDate retr = new CalendarDate();
    retr.year = c.year;
    retr.month = c.month;
    retr.day = c.day;
    retr.hour = (byte)Math.min(minDate.hour, h);
    retr.minute = (byte)Math.min(minDate.minute,m);
    retr.second = 0;
    retr.timestamp = PTLDate.toEpochSeconds(retr);
    return retr;
  }

  /**
   * Counterpart of clampToMinDate that takes the larger hour and the larger minute from maxDate
   * and the given values, again separately.
   */
  private CalendarDate clampToMaxDate(CalendarDate c, byte h, byte m)
  {
    CalendarDate retr = new CalendarDate();
    retr.year = c.year;
    retr.month = c.month;
    retr.day = c.day;
    retr.hour = (byte)Math.max(maxDate.hour, h);
    retr.minute = (byte)Math.max(maxDate.minute,m);
    retr.second = 0;
    retr.timestamp = PTLDate.toEpochSeconds(retr);
    return retr;
  }

  /**
   * Two passes over the series: the first finds the earliest and latest time of day, and the
   * second starts a segment for each new day, each one spanning those common times. The new array
   * then takes over values, layout and visibility from old segments with the same date.
   */
  private void buildSegments()
  {
    int cnt = 0;
    // The buffer starts with room for 20 day segments and grows when the series spans more
    // distinct days.
    SegmentInfo[] arr = new SegmentInfo[20];
    
    // The extremes are seeded at 23:59 and 0:00, so real samples replace them; when the hour
    // improves, the minute is taken with it. Samples at 09:05, 08:50, 17:30 and 17:45 give 08:50
    // to 17:45.
    byte maxHour = 0;
    byte maxMinute = 0;
    byte minHour = 23;
    byte minMinute = 59;
    
    int j = series.getSampleCount();
    for (int i = 0; i < j; i++)
    {
      CalendarDate d = series.getNodeAt(i);

      if (d != null)
      {
        // ermittle minHour:minMinute bis maxHour:maxMinute ueber alle Tage
        if ( (d.hour < minHour) && d.hour >= 0)
        {
          minHour = d.hour;
          minMinute = d.minute;
        }
        else if (d.hour == minHour && minMinute > d.minute)
        {
          minMinute = d.minute;
        }
        if ( (d.hour > maxHour) && d.hour < 24)
        {
          maxHour = d.hour;
          maxMinute = d.minute;
        }
        else if (d.hour == maxHour && maxMinute < d.minute)
        {
          maxMinute = d.minute;
        }
      }
      else
        System.out.println("d is null:" + i + ";" + j);
    } // for i < j

    // Samples are assumed to be in ascending time; a new segment starts only when a sample is
    // later than the current segment's end and has a different day of month, so several samples of
    // one day share one segment.
    for (int i = 0; i < series.getSampleCount(); i++)
    {
      CalendarDate d = series.getNodeAt(i);

      if(d==null){
    	  continue;
      }
      
      if (arr[cnt] == null)
      {
        arr[cnt] = new SegmentInfo();
        arr[cnt].startSample = clampToMinDate(d, minHour, minMinute);
        arr[cnt].endSample = clampToMaxDate(d, maxHour, maxMinute);
      }
      else if (arr[cnt].endSample.timestamp < d.timestamp &&
               arr[cnt].endSample.day != d.day)
      {
        // Aufruecken auf naechstes Segment (neuer Tag)
        cnt++;
        // The buffer doubles whenever the next index would run past its end, so any number of days
        // fits.
        if (cnt == arr.length)
          arr = Arrays.copyOf(arr, arr.length * 2);
        arr[cnt] = new SegmentInfo();
        arr[cnt].startSample = clampToMinDate(d, minHour, minMinute);
        arr[cnt].endSample = clampToMaxDate(d, maxHour, maxMinute);
      }
    } // for i<series.getSampleCount()
    // cnt moves from last index to count; with no samples at all it still becomes 1.
    cnt++;

    // No samples at all: the old segments are dropped, so nothing is carried over and the
    // single-segment branch below runs.
    if (arr[0] == null) // also kein Daten vorhanden
      segments = null;
    
    //Werte der bisherigen segments fuer denselben Tag in die neuen uebernehmen
    if(segments != null && arr[0] !=null)
    {
      // For each new segment, the first old segment with the same day, month and year gives up its
      // values, times, pixel layout and visibility. Values set by an earlier fixup therefore
      // survive a rebuild with fixup off.
      for (int i = 0; i < cnt; i++)
      {
        for(int j2=0; j2 < segments.length; j2++)
        {
          CalendarDate chkDate = segments[j2].endSample;         
          if(chkDate ==null)
          	continue;
          if(arr[i].endSample!=null && arr[i].endSample.day == chkDate.day && arr[i].endSample.month == chkDate.month && arr[i].endSample.year == chkDate.year)
          {
            arr[i].lowValue = segments[j2].lowValue;
            arr[i].highValue = segments[j2].highValue;
            arr[i].lowPixel = segments[j2].lowPixel;
            arr[i].highPixel = segments[j2].highPixel;
            arr[i].endTime = segments[j2].endTime;
            arr[i].startTime = segments[j2].startTime;
            arr[i].endX = segments[j2].endX;
            arr[i].startX = segments[j2].startX;
            arr[i].width = segments[j2].width;
            arr[i].visible = segments[j2].visible;
            break;
          }
        }
      }
    } // wenn es schon segments gibt, aeltere Werte uebernehmen
    else if (cnt == 1)
    {
      // Runs when there were no earlier segments or no samples and the count is 1. The lone
      // segment is rebuilt from minDate and maxDate times through PTLDate.fromTime, and a maxDate
      // of 23:59 gets second 59 so the end covers the whole last minute.
      arr[0] = new SegmentInfo();
      arr[0].startSample = PTLDate.fromTime(minDate.hour, minDate.minute, (byte) 0);
      if (maxDate.hour == 23 &&
          maxDate.minute == 59)
        arr[0].endSample = PTLDate.fromTime(maxDate.hour, maxDate.minute, (byte) 59);
      else
        arr[0].endSample = PTLDate.fromTime(maxDate.hour, maxDate.minute, (byte) 0);
    }

    // Trimmed to the exact count, so segments.length equals the number of days found (1 when the
    // series is empty).
    segments = new SegmentInfo[cnt];
    System.arraycopy(arr, 0, segments, 0, cnt);
  }

  /**
   * Searches by each segment's laid-out startTime..endTime, not by its whole-day range, so results
   * follow the last layoutSegments call; -1 when no segment matches.
   */
  public int findSegmentIndex(long time)
  {
    for (int i = 0; i < segments.length; i++)
    {
      if (segments[i] != null)
      {
        if (time >= segments[i].startTime &&
            time <= segments[i].endTime)
        {
          return i;
        }
      }
    }

    return -1;
  }

  /**
   * pixelToTime
   *
   * @param p int
   * @return long
   */
  public long pixelToTime(int p)
  {
    // Inverse of toPixel over visible segments; the product is taken in long before the division.
    // Example: startX 0, endX 400, startTime 32400 and endTime 61200 give p 50 → 28800 * 50 / 400
    // = 3600, so 36000. Gives -1 for pixels outside every visible segment.
    for (int i = 0; i < segments.length; i++)
    {
      if (segments[i] != null && segments[i].visible)
      {
        if (p >= segments[i].startX &&
            p <= segments[i].endX)
        {
          long r = (long) (
              ( (double) ( (segments[i].endTime - segments[i].startTime) *
                          (p - segments[i].startX)) /
               (double) (segments[i].endX -
                         segments[i].startX))) + segments[i].startTime;
          return r;
        }
      }
    }
    return -1;
  }

  /**
   * Moves the window by one full page, the visible seconds from computeOverlaps, skipping the gaps
   * between segments. The end moves first; if it hits the last segment's end, overlap[0] is cut by
   * the part left over, so the start then moves by only as much as the end did and the page keeps
   * its length. Returns false, changing nothing, when the window is already at that edge.
   */
  public final boolean scroll(boolean forward)
  {
    long[] overlap = computeOverlaps();

    if (forward)
    {

      if (isAtEnd())
      {
        return false;
      }
      long to_scroll = overlap[0];

      int last = segments.length, s_ = findVisibleEndIndex();
      // When the step passes the current segment's end, the used part is subtracted and the rest
      // continues from the next segment's start. Example: end 17:00, segment end 17:30, step 3600
      // gives 1800 used, a jump to the next day's 9:00, then 9:30.
      while (to_scroll > 0)
      {
        // Scrollweite reicht ueber das Ende des Segments hinaus
        if (endTime + to_scroll > segments[s_].endSample.timestamp)
        {
          to_scroll -= (segments[s_].endSample.timestamp - endTime);
          if (s_ < last - 1)
          {
            //im naechsten Segment weiter scrollen
            s_++;
            endTime = (int) segments[s_].startSample.timestamp;
          }
          else
          {
            endTime = (int) segments[s_].endSample.timestamp;
            overlap[0] -= to_scroll;
            to_scroll = 0;
          }
        }
        else
        {
          //innerhalb eines Segmentes
          endTime += to_scroll;
          to_scroll = 0;
        }
      } // while

      to_scroll = overlap[0];
      s_ = this.findVisibleStartIndex();
      while (to_scroll > 0)
      {
        // Scrollweite reicht ueber das Ende des Segments hinaus
        if (startTime + to_scroll > segments[s_].endSample.timestamp)
        {
          to_scroll -= (segments[s_].endSample.timestamp - startTime);
          if (s_ < last - 1)
          {
            //im naechsten Segment weiter scrollen
            s_++;
            startTime = (int) segments[s_].startSample.timestamp;
          }
          else
          {
            startTime = (int) segments[s_].endSample.timestamp;
            to_scroll = 0;
          }
        }
        else
        {
          //innerhalb eines Segmentes
          startTime += to_scroll;
          to_scroll = 0;
        }
      } // while
    }
    else
    {
      if (isAtStart())
      {
        return false;
      }
      // The backward case mirrors the forward one: the start moves first toward earlier segments,
      // and at the first segment overlap[0] is reduced so the end moves back by the same amount.
      long to_scroll = overlap[0];
      int last = 0, s_ = findVisibleStartIndex();
      while (to_scroll > 0)
      {
        if (startTime - to_scroll < segments[s_].startSample.timestamp)
        {
          to_scroll -= (startTime - segments[s_].startSample.timestamp);
          if (s_ > last)
          {
            s_--;
            startTime = (int) segments[s_].endSample.timestamp;
          }
          else
          {
            startTime = (int) segments[s_].startSample.timestamp;
            overlap[0] -= to_scroll;
            to_scroll = 0;
          }
        }
        else
        {
          startTime -= to_scroll;
          to_scroll = 0;
        }
      }
      to_scroll = overlap[0];
      s_ = findVisibleEndIndex();
      while (to_scroll > 0)
      {
        if (endTime - to_scroll < segments[s_].startSample.timestamp)
        {
          to_scroll -= (endTime - segments[s_].startSample.timestamp);
          if (s_ > last)
          {
            s_--;
            endTime = (int) segments[s_].endSample.timestamp;
          }
          else
          {
            endTime = (int) segments[s_].startSample.timestamp;
            to_scroll = 0;
          }
        }
        else
        {
          endTime -= to_scroll;
          to_scroll = 0;
        }
      }
    } // !forward
    return true;
  }

  /**
   * Returns {visible seconds in the window, total seconds of all segments, seconds before the
   * window, seconds after it}. Example: two 9:00–17:00 days with a window from day one 13:00 to
   * day two 11:00 give 21600, 57600, 14400 and 21600, and the last three parts add up to the
   * total.
   */
  public final long[] computeOverlaps()
  {
    int cs = segments.length;
    long overlap = 0, visibleTime = 0, startOverlap = 0, endOverlap = 0;

    for (int k = 0; k < cs; k++)
    {
      //gesamte Zeitdauer
      visibleTime += (segments[k].endSample.timestamp - segments[k].startSample.timestamp);
      //Zeit des Segments vor dem sichtbaren Bereich
      if (startTime > segments[k].startSample.timestamp)
      {
        long r0 = 0;
        if (startTime < segments[k].endSample.timestamp)
          r0 = startTime;
        else
          r0 = segments[k].endSample.timestamp;

        startOverlap += (r0 - segments[k].startSample.timestamp);
      } // if : startTime >
      //Zeit des Segments nach dem sichtbaren Bereich
      if (endTime < segments[k].endSample.timestamp)
      {
        long r0 = 0;
        if (endTime > segments[k].startSample.timestamp)
          r0 = endTime;
        else
          r0 = segments[k].startSample.timestamp;

        endOverlap += (segments[k].endSample.timestamp - r0);
      } // if : endTime <

      long r = 0, r1 = 0;
      //sichtbarer Anteil des Segments
      if (startTime <= segments[k].endSample.timestamp &&
          endTime >= segments[k].startSample.timestamp)
      {
        if (endTime < segments[k].endSample.timestamp)
          r = endTime;
        else
          r = segments[k].endSample.timestamp;

        if (startTime > segments[k].startSample.timestamp)
          r1 = startTime;
        else
          r1 = segments[k].startSample.timestamp;

        overlap += (r - r1);
      } // if : startTime <=

    }
    return new long[] {
        overlap, visibleTime, startOverlap, endOverlap};
  }

  /**
   * The first pass sums the visible seconds; the second gives the overlapping segments consecutive
   * pixel ranges from 0 at a shared pixels-per-second ratio and stores each one's clipped start
   * and end time. Widths are cut to whole pixels, so the last endX can fall short of totalWidth.
   * Example: 600 pixels over two 21600-second pieces give 0–300 and 300–600.
   */
  private void layoutSegments(int totalWidth)
  {
    int cs = segments.length;
    visibleSpan = 0;
    for (int k = 0; k < cs; k++)
    {
      if (startTime <= segments[k].endSample.timestamp &&
          endTime >= segments[k].startSample.timestamp)
      {
        long r = 0, r1 = 0;
        if (endTime < segments[k].endSample.timestamp)
          r = endTime;
        else
          r = segments[k].endSample.timestamp;

        if (startTime > segments[k].startSample.timestamp)
          r1 = startTime;
        else
          r1 = segments[k].startSample.timestamp;

        visibleSpan += (r - r1);
      } // if(startTime <=)
    }

    double ratio = (double) totalWidth / (double) visibleSpan;
    int bx = 0;
    
    int j = segments.length;
    for (int i = 0; i < j; i++)
    {
      if (segments[i].startSample.timestamp <= endTime &&
          segments[i].endSample.timestamp >= startTime)
      {
        long r = 0, r1 = 0;
        if (endTime < segments[i].endSample.timestamp)
          r = endTime;
        else
          r = segments[i].endSample.timestamp;

        if (startTime > segments[i].startSample.timestamp)
          r1 = startTime;
        else
          r1 = segments[i].startSample.timestamp;

        segments[i].startX = bx;
        bx += (int) ( (r - r1) * ratio);
        segments[i].endX = bx;
        segments[i].width = (segments[i].endX - segments[i].startX);
        segments[i].visible = true;
        segments[i].startTime = r1;
        segments[i].endTime = r;
      }
      else
      {
        // Segments outside the window get -1 positions and zero width, so pixel lookups, which
        // test visible first, skip them.
        segments[i].startX = -1;
        segments[i].endX = -1;
        segments[i].width = 0;
        segments[i].visible = false;
      }
    }

  } // layoutSegments

  public long getOverlapFromStart(long end)
  {
    return getOverlapTime(startTime, end);
  }

  public long getOverlapDates(CalendarDate fstart, CalendarDate endDate)
  {
    return getOverlapTime(fstart.timestamp, endDate.timestamp);
  }

  /**
   * Counts only the seconds of [d1, d2] that lie inside segments; gaps between days add nothing.
   * Example: 16:00 of day one to 10:00 of day two over 9:00–17:00 days gives 3600 + 3600 = 7200.
   */
  public long getOverlapTime(long d1, long d2)
  {
    int cs = segments.length;
    long overlap = 0;
    for (int k = 0; k < cs; k++)
    {
      if (d1 <= segments[k].endSample.timestamp && d2 >= segments[k].startSample.timestamp)
      {
        long r = 0, r1 = 0;
        if (d2 < segments[k].endSample.timestamp)
          r = d2;
        else
          r = segments[k].endSample.timestamp;

        if (d1 > segments[k].startSample.timestamp)
          r1 = d1;
        else
          r1 = segments[k].startSample.timestamp;

        overlap += (r - r1);
      }
    }
    
    return overlap;
  }

  /**
   * Time of day of the first segment's start, through PTLDate.secondsOfDay; 0 when there are no
   * segments, as in the two getters below.
   */
  public long getStartTime2()
  {
    if (segments == null)
      return 0;

    return PTLDate.secondsOfDay(segments[0].startSample);
  }

  public long getFirstValue()
  {
    if (segments == null)
      return 0;

    return segments[0].startSample.timestamp;
  }

  public long getLastValue()
  {
    if (segments == null)
      return 0;

    return segments[segments.length - 1].endSample.timestamp;
  }

  /**
   * Offset counts back from the last segment, so 0 selects the last one and -2 with five segments
   * selects index 2. A negative offset that stays in range gives a new date: that segment's day
   * with the time of day of the series' last node. Otherwise the index is floored at 0 and the
   * segment's own startSample object is returned, not a copy.
   */
  public CalendarDate getStartDate(int offset)
  {
    if(segments==null)
    {
      System.out.println("[getStartDate] days=null");
      return null;
    }
    // offset zaehlt vom letzten Segment aus zurueck
    int length = segments.length + offset - 1;

    if (offset < 0 && length >= 0)
    {
      // Tag des Segments mit der Uhrzeit des ausgewaehlten Eintrags
      CalendarDate info = this.series.getLastNode();
      CalendarDate date = new CalendarDate();
      date.day = segments[length].startSample.day;
      date.month = segments[length].startSample.month;
      date.year = segments[length].startSample.year;
      date.hour = info.hour;
      date.minute = info.minute;
      date.second = info.second;
      date.timestamp = PTLDate.toEpochSeconds(date);

      return date;

    } else {
      if (length < 0)
        length = 0;

      return segments[length].startSample;
    }
  }
  
  /**
   * @param offset number of segments back from the last one
   * @param h hour, converted to gmt
   * @param m minute
   */
  public CalendarDate getDefDate(int offset, int h, int m){
	  // The hour is shifted to GMT first; the result takes the chosen segment's day and is clamped
	  // to the minDate..maxDate times. Example: h 8 with offset 1 gives 7, below 9:30, so the hour
	  // becomes 9 and a minute of 15 becomes 30. With minute 45 the same case stays at 9:45, since
	  // the minute is clamped only when the hour equals a bound.
	  h = h - PTLDate.getGmtDifference(); // gmt hour
	  if(segments == null || maxDate==null || minDate==null){
		System.out.println("[getDefDate] days=null");
		  return null;
	  }
	  int length = Math.max(0,segments.length-1-offset);
	  CalendarDate result = new CalendarDate();
      result.day = segments[length].startSample.day;
      result.month = segments[length].startSample.month;
      result.year = segments[length].startSample.year;
      result.hour = (byte)h;
      result.minute = (byte)m;
      result.second = 0;
      if(result.hour < minDate.hour) result.hour = minDate.hour;
      if(result.hour == minDate.hour && result.minute < minDate.minute) result.minute = minDate.minute;
      if(result.hour > maxDate.hour) result.hour = maxDate.hour;
      if(result.hour == maxDate.hour && result.minute > maxDate.minute) result.minute = maxDate.minute;
      result.timestamp = PTLDate.toEpochSeconds(result);
      return result;
  }

  /**
   * True when the window starts at or before the first segment's start, so scrolling further back
   * has nothing to show.
   */
  public boolean isAtStart()
  {
    if (segments[0].startSample.timestamp < startTime)
    {
      return false;
    }
    return true;
  }

  public boolean isAtEnd()
  {
    if (segments[segments.length - 1].endSample.timestamp > endTime)
    {
      return false;

    }
    return true;
  }

  /**
   * First segment whose day range holds startTime; a start inside a gap or outside all segments
   * yields 0, so callers then work on the first segment.
   */
  private int findVisibleStartIndex()
  {
    for (int i = 0; i < segments.length; i++)
    {
      if (segments[i].startSample.timestamp <= startTime &&
          segments[i].endSample.timestamp >= startTime)
        return i;
    }
    return 0;
  }

  private int findVisibleEndIndex()
  {
    for (int i = 0; i < segments.length; i++)
    {
      if (segments[i].startSample.timestamp <= endTime &&
          segments[i].endSample.timestamp >= endTime)
        return i;
    }
    return 0;
  }

  /**
   * Moves the window in steps of 60 seconds per unit of scrollAmount, stopping early at the data
   * edge unless mode 3 (backward) or mode 2 (forward) allows going past it. With minLength 0 both
   * edges move in mode 1, and otherwise only the leading edge moves. With minLength above 0 only
   * the end moves backward and only the start moves forward, so the window shrinks, and it is
   * never left shorter than minLength.
   */
  public void scrollBy(int scrollAmount, int mode, int minLength)
  {
    if (scrollAmount < 0)
    {
      // mode 3 scrollt auch ueber den Anfang hinaus
      while ( (mode == 3 ||
               isAtStart() == false) &&
             scrollAmount < 0)
      {

        int i = findVisibleStartIndex();
        if (minLength == 0)
        {
          // Within a segment the start moves one minute; at a segment's start it jumps to one
          // minute before the previous segment's end, skipping the gap.
          if (segments[i].startSample.timestamp < startTime)
          {
            startTime -= 60;
          }
          else
          {
            if (i > 0)
            {
              startTime = (int) segments[i - 1].endSample.timestamp;
              startTime -= 60;
            }
          }
        }

        scrollAmount++;

        if (mode == 1 || minLength > 0)
        {
          i = findVisibleEndIndex();
          if (segments[i].startSample.timestamp < endTime)
          {
            endTime -= 60;
          }
          else
          {
            if (i > 0)
            {
              endTime = (int) segments[i - 1].endSample.timestamp;
              endTime -= 60;
            }
          }
          //Mindestlaenge einhalten
          if (minLength > 0)
          {
            // Example: minLength 600, start 9:00 and end 9:10; the end drops to 9:09, which is
            // under 9:10, so it returns to 9:10 and the window holds at its minimum.
            if (endTime < startTime + minLength)
              endTime += 60;
          }
        }
      } // while
    }
    else
    {
      // mode 2 scrollt auch ueber das Ende hinaus
      while ( (mode == 2 ||
               isAtEnd() == false) &&
             scrollAmount > 0)
      {
        int i = findVisibleStartIndex();
        if (mode == 1 || minLength > 0)
        {
          if (segments[i].endSample.timestamp > startTime)
          {
            startTime += 60;
          }
          else
          {
            if (i < segments.length - 1)
            {
              // At or past a segment's end, the start jumps to one minute after the next segment's
              // start.
              startTime = (int) segments[i + 1].startSample.timestamp + 60;
            }
          }
          if (minLength > 0)
          {
            // Forward counterpart of the minimum-length rule: a start that would leave less than
            // minLength before the end is set back one minute.
            if (endTime < startTime + minLength)
              startTime -= 60;
          }
        }

        scrollAmount--;

        if (minLength == 0)
        {

          i = findVisibleEndIndex();

          if (segments[i].endSample.timestamp > endTime)
          {
            endTime += 60;
          }
          else
          {
            if (i < segments.length - 1)
            {
              endTime = (int) segments[i + 1].startSample.timestamp + 60;
            }
          }

        }

      } // while
    } // if
  }

  /**
   * A pixel right of the last visible segment in a run is pulled to that segment's endX, so
   * positions past the drawn data map to its last time. The time is then interpolated and floored
   * to a whole minute. Example: 72 seconds per pixel from 32400 at pixel 51 gives 36072, which
   * becomes 36060.
   */
  public long pixelToRoundedTime(int pixel)
  {
    for (int i = 0; i < segments.length; i++)
    {
      if (segments[i].visible)
      {
        if ( (((i < segments.length - 1 && !segments[i + 1].visible) ||
               i == segments.length - 1)
              && pixel > segments[i].endX))
          pixel = segments[i].endX;

        if (pixel >= segments[i].startX &&
            pixel <= segments[i].endX)
        {
          double d = (double) ( (segments[i].endTime - segments[i].startTime) /
                               (double) segments[i].width);
          int p = pixel - segments[i].startX;
          long r = ( (long) (d * p)) +
              segments[i].startTime;
          //Runden auf volle Minute
          long r_ = ( (r / 60) * 60);

          return r_;
        }
      }
    }

    return -1;
  }

  /**
   * Draws a horizontal line at each visible segment's lowValue across that segment's pixel range,
   * shifted by the plot's left axis width; NaN values draw nothing, and the colour is whatever g
   * already holds.
   */
  public final void drawLevelLines(ChartPanel2 plot, Graphics g, Scale scale, Scale2 valueScale){
	   for (int i = 0; i < segments.length; i++)
	   {
		  if(Double.isNaN(segments[i].lowValue))
			  continue;
		  
	   	  if(segments[i].visible){
	   		  int y = plot.valueToY(segments[i].lowValue, scale, valueScale);
	   		  SegmentInfo seg2 = segments[i];
	   		  if(seg2.visible)
     		    g.drawLine(plot.leftAxisWidth+seg2.startX,y,plot.leftAxisWidth+seg2.endX,y);
	   	  }
	   }
  }
  
  /**
   * @param boxes true: the pivot/r/s labels also show the level values
   */
  public final void drawPivotLabels(ChartPanel2 plot, Graphics g, Scale scale, Scale2 valueScale, boolean boxes, int decimals){
	   for (int i = 0; i < segments.length; i++)
	   {
	   	// Drawn only when all four stored values are numbers. The pivot is their mean; r1 =
	   	// 2·pivot − highPixel, s1 = 2·pivot − lowPixel, r2 = pivot + lowPixel − highPixel, s2 =
	   	// pivot + highPixel − lowPixel. Example: lowValue 100, highValue 102, lowPixel 105 and
	   	// highPixel 95 give a pivot of 100.5, r1 106, s1 96, r2 110.5 and s2 90.5.
	   	if(segments[i].visible && !Double.isNaN(segments[i].highValue) && !Double.isNaN(segments[i].lowPixel) && !Double.isNaN(segments[i].highPixel) && !Double.isNaN(segments[i].lowValue)){
	   		  double pivot =(segments[i].lowPixel + segments[i].highPixel + segments[i].lowValue + segments[i].highValue) / 4d; 
	   		  int pivotY = plot.valueToY(pivot, scale, valueScale);
	   		  double r1 = 2*pivot-segments[i].highPixel;
	   		  double r2 = pivot+segments[i].lowPixel-segments[i].highPixel;
	   		  double s1 = 2*pivot-segments[i].lowPixel;
	   		  double s2 = pivot+segments[i].highPixel-segments[i].lowPixel;

	   		  int r1Y = plot.valueToY(r1, scale, valueScale);
	   		  int r2Y = plot.valueToY(r2, scale, valueScale);
	   		  int s1Y = plot.valueToY(s1, scale, valueScale);
	   		  int s2Y = plot.valueToY(s2, scale, valueScale);
	   		  
	   		  int boxOffsetX = 0; 
	   		  int x = plot.leftAxisWidth;
	   		  // Each level line spans the segment, and its label is right-aligned at the segment's
	   		  // end and drawn only if it starts at or right of the left axis. The R and S lines
	   		  // appear only when their y lies between 14 pixels below the top margin and the
	   		  // bottom of the plot area; the pivot line is always drawn.
	   		  if(boxes){
	   			  String str = "Pivot ("+Globals.formatNumber(pivot, decimals)+")";
	   			  g.setColor(ChartBuilder.colors[0]);
	   			  g.drawLine(plot.leftAxisWidth+segments[i].startX, pivotY, plot.leftAxisWidth+segments[i].endX, pivotY);
	   			  int textWidth = g.getFontMetrics().stringWidth(str);
	   			  boxOffsetX = segments[i].endX-textWidth-1+plot.leftAxisWidth; //right aligned
	   			  if((boxOffsetX) >= x)
	   				  g.drawString(str,boxOffsetX, pivotY-1);
	   			  boolean isVisPlotRange = (r1Y >= (plot.getTopMargin()+14) && r1Y <= plot.getPlotHeight()+plot.getTopMargin());
	   			  if(isVisPlotRange){
	   				  str = "R1 ("+Globals.formatNumber(r1, decimals)+")";
	   				  g.setColor(ChartBuilder.colors[1]);
	   				  g.drawLine(plot.leftAxisWidth+segments[i].startX, r1Y, plot.leftAxisWidth+segments[i].endX, r1Y);
		   			  textWidth = g.getFontMetrics().stringWidth(str);
		   			  boxOffsetX = segments[i].endX-textWidth-1+plot.leftAxisWidth; //right aligned
		   			  if((boxOffsetX) >= x)
		   				  g.drawString(str,boxOffsetX, r1Y-1);
	   			  }
	   			  isVisPlotRange = (r2Y >= (plot.getTopMargin()+14) && r2Y <= plot.getPlotHeight()+plot.getTopMargin());
	   			  if(isVisPlotRange){
	   				  str = "R2 ("+Globals.formatNumber(r2, decimals)+")";
	   				  g.setColor(ChartBuilder.colors[2]);
	   				  g.drawLine(plot.leftAxisWidth+segments[i].startX, r2Y, plot.leftAxisWidth+segments[i].endX, r2Y);
		   			  textWidth = g.getFontMetrics().stringWidth(str);
		   			  boxOffsetX = segments[i].endX-textWidth-1+plot.leftAxisWidth; //right aligned
		   			  if((boxOffsetX) >= x)
		   				  g.drawString(str,boxOffsetX, r2Y-1);
	   			  }
	   			  isVisPlotRange = (s1Y >= (plot.getTopMargin()+14) && s1Y <= plot.getPlotHeight()+plot.getTopMargin());
	   			  if(isVisPlotRange){
	   				  str = "S1 ("+Globals.formatNumber(s1, decimals)+")";
	   				  g.setColor(ChartBuilder.colors[3]);
	   				  g.drawLine(plot.leftAxisWidth+segments[i].startX, s1Y, plot.leftAxisWidth+segments[i].endX, s1Y);
		   			  textWidth = g.getFontMetrics().stringWidth(str);
		   			  boxOffsetX = segments[i].endX-textWidth-1+plot.leftAxisWidth; //right aligned
		   			  if((boxOffsetX) >= x)
		   				  g.drawString(str,boxOffsetX, s1Y-1);
	   			  }
	   			  isVisPlotRange = (s2Y >= (plot.getTopMargin()+14) && s2Y <= plot.getPlotHeight()+plot.getTopMargin());
	   			  if(isVisPlotRange){
	   				  str = "S2 ("+Globals.formatNumber(s2, decimals)+")";
	   				  g.setColor(ChartBuilder.colors[4]);
	   				  g.drawLine(plot.leftAxisWidth+segments[i].startX, s2Y, plot.leftAxisWidth+segments[i].endX, s2Y);
		   			  textWidth = g.getFontMetrics().stringWidth(str);
		   			  boxOffsetX = segments[i].endX-textWidth-1+plot.leftAxisWidth; //right aligned
		   			  if((boxOffsetX) >= x)
		   				  g.drawString(str,boxOffsetX, s2Y-1);
	   			  }
	   		  } else {
	   			  // Without boxes the labels carry no values, and the pivot text is drawn even if
	   			  // it would start left of the axis.
	   			  String str = "";
	   			  g.setColor(ChartBuilder.colors[0]);
	   			  str = "Pivot";
	   			  g.drawLine(plot.leftAxisWidth+segments[i].startX, pivotY, plot.leftAxisWidth+segments[i].endX, pivotY);
	   			  int textWidth = g.getFontMetrics().stringWidth(str);
	   			  boxOffsetX = segments[i].endX-textWidth-1+plot.leftAxisWidth; //right aligned
	   			  g.drawString(str,boxOffsetX, pivotY-1);
	   			  boolean isVisPlotRange = (r1Y >= (plot.getTopMargin()+14) && r1Y <= plot.getPlotHeight()+plot.getTopMargin());
	   			  if(isVisPlotRange){
	   				  str = "R1";
	   				  g.setColor(ChartBuilder.colors[1]);
	   				  g.drawLine(plot.leftAxisWidth+segments[i].startX, r1Y, plot.leftAxisWidth+segments[i].endX, r1Y);
		   			  textWidth = g.getFontMetrics().stringWidth(str);
		   			  boxOffsetX = segments[i].endX-textWidth-1+plot.leftAxisWidth; //right aligned
		   			  if((boxOffsetX) >= x)
		   				  g.drawString(str,boxOffsetX, r1Y-1);
	   			  }
	   			  isVisPlotRange = (r2Y >= (plot.getTopMargin()+14) && r2Y <= plot.getPlotHeight()+plot.getTopMargin());
	   			  if(isVisPlotRange){
	   				  str = "R2";
	   				  g.setColor(ChartBuilder.colors[2]);
	   				  g.drawLine(plot.leftAxisWidth+segments[i].startX, r2Y, plot.leftAxisWidth+segments[i].endX, r2Y);
		   			  textWidth = g.getFontMetrics().stringWidth(str);
		   			  boxOffsetX = segments[i].endX-textWidth-1+plot.leftAxisWidth; //right aligned
		   			  if((boxOffsetX) >= x)
		   				  g.drawString(str,boxOffsetX, r2Y-1);
	   			  }
	   			  isVisPlotRange = (s1Y >= (plot.getTopMargin()+14) && s1Y <= plot.getPlotHeight()+plot.getTopMargin());
	   			  if(isVisPlotRange){
	   				  str = "S1";
	   				  g.setColor(ChartBuilder.colors[3]);
	   				  g.drawLine(plot.leftAxisWidth+segments[i].startX, s1Y, plot.leftAxisWidth+segments[i].endX, s1Y);
		   			  textWidth = g.getFontMetrics().stringWidth(str);
		   			  boxOffsetX = segments[i].endX-textWidth-1+plot.leftAxisWidth; //right aligned
		   			  if((boxOffsetX) >= x)
		   				  g.drawString(str,boxOffsetX, s1Y-1);
	   			  }
	   			  isVisPlotRange = (s2Y >= (plot.getTopMargin()+14) && s2Y <= plot.getPlotHeight()+plot.getTopMargin());
	   			  if(isVisPlotRange){
	   				  str = "S2";
	   				  g.setColor(ChartBuilder.colors[4]);
	   				  g.drawLine(plot.leftAxisWidth+segments[i].startX, s2Y, plot.leftAxisWidth+segments[i].endX, s2Y);
		   			  textWidth = g.getFontMetrics().stringWidth(str);
		   			  boxOffsetX = segments[i].endX-textWidth-1+plot.leftAxisWidth; //right aligned
		   			  if((boxOffsetX) >= x)
		   				  g.drawString(str,boxOffsetX, s2Y-1);
	   			  }

	   		  }
	   		  	   		  
	   	}
	   }
  }
  
  /**
   * Converts x and x_min_next to minute-rounded times in the same way as pixelToRoundedTime,
   * pulling each back to the end of the last visible segment in a run. The scan stops at the
   * segment holding x_min_next, so x is expected in that or an earlier segment. The weekday is
   * prefixed only when the two pixels fall in different segments, giving "h:mm - h:mm" otherwise.
   */
  public String getRangeLabel(int x, int x_min_next){
	  if(segments == null) return "";

	  CalendarDate d = null, d_min = null;
	  int i_found=-1;
	  boolean different=false;
	  
	  for (int i = 0; i < segments.length; i++)
	  {
	    if (segments[i].visible)
	    {
	      if ( (((i < segments.length - 1 && !segments[i + 1].visible) ||
	             i == segments.length - 1)
	            && x > segments[i].endX))
	        x = segments[i].endX;

	      if ( (((i < segments.length - 1 && !segments[i + 1].visible) ||
		             i == segments.length - 1)
		            && x_min_next > segments[i].endX))
           x_min_next = segments[i].endX;
	      
	      if (x >= segments[i].startX &&
	          x <= segments[i].endX)
	      {
	        double di = ((double) (segments[i].endTime - segments[i].startTime) / (double) segments[i].width);
	        int p = x - segments[i].startX;
	        long r = ((long) (di * p)) + segments[i].startTime; 
	        //Runden auf volle Minute
	        long r_ = ((r / 60) * 60);
	        // The GMT date is built from the rounded seconds, and its timestamp is set explicitly
	        // so formatTimeValue reads exactly those seconds.
	        d = PTLDate.fromUnixSecondsGmt(r_);
	        d.timestamp = r_;
	        i_found = i;
	      }
	      
	      if (x_min_next >= segments[i].startX &&
	          x_min_next <= segments[i].endX)
	      {
	        double di = ((double) (segments[i].endTime - segments[i].startTime) / (double) segments[i].width);
	        int p = x_min_next - segments[i].startX;
	        long r = ((long) (di * p)) + segments[i].startTime; 
	        //Runden auf volle Minute
	        long r_ = ((r / 60) * 60);
	        d_min = PTLDate.fromUnixSecondsGmt(r_);
	        d_min.timestamp = r_;
	        if(i_found != i)
	        	different=true;
	        break;
	      }
	    } 
	  }
	  
	  if(different){
		  return getWeekdayName(PTLDate.dayOfWeek(d))+" "+formatTimeValue(d.timestamp, 300)+" - "+getWeekdayName(PTLDate.dayOfWeek(d_min))+" "+formatTimeValue(d_min.timestamp, 300);
	  }
	  return "" + (formatTimeValue(d.timestamp, 300) + " - "+formatTimeValue(d_min.timestamp, 300));
  }
  
  /**
   * Day-of-week values 1..7 map to weekdayNames indices 0..6; any other value gives an empty
   * string, so the range label then starts with a space.
   */
  private String getWeekdayName(int d){
	 switch(d){
	   	   case 1: return weekdayNames[0];
		   case 2: return weekdayNames[1];
		   case 3: return weekdayNames[2];
		   case 4: return weekdayNames[3];
		   case 5: return weekdayNames[4];
		   case 6: return weekdayNames[5];
		   case 7: return weekdayNames[6];
		   default: return "";
	 }
  }
}
