/*
 * Holds intraday candles for a chart and answers scale queries over them. Candles arrive in one
 * batch through PTLAnswerReceived, which builds mainPoints and, when a session filter is set, a
 * second array split off by sample time. They can also arrive one at a time through addTick and
 * addPoint. applySession later merges the two split arrays by timestamp with mergeSeries and
 * splits them again under new trading hours with splitPoints. Most scale accessors read mainPoints
 * alone and give NaN for a missing array or an out-of-range index. PTLAnswerReceived and dispose
 * share the lock object.
 */
package app.chart;

import app.data.PTLDate;
import app.data.PTLListener;
import app.data.StockValues;
import app.data.model.CalendarDate;
import app.data.model.IntraDaySubSample;
import app.data.model.IntraDaySubSampleAnswer;
import app.data.model.ProtocolMessage;
import app.data.model.Quote;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Acts as its own Comparator, ordering candles by marker timestamp, so splitPoints can sort
 * out-of-order data with this instance.
 */
public class IntradayChartDataImpl implements StatisticalScale, ExtendedScale, PTLListener, Comparator {

   /**
    * Series ids taken by getSeries and addPoint; getSeries treats any other value as SERIES_MAIN,
    * while addPoint builds a new array for it and then drops it, changing no series.
    */
   public static final byte SERIES_MAIN = (byte)0;
   public static final byte SERIES_SESSION = (byte)1;
   public static final byte SERIES_OUTSIDE = (byte)2;

   /**
    * Source of baseValue; dispose clears it.
    */
   public Quote request = null;
   /**
    * Set once from the request's marketCap and returned unchanged by getReferencePrice.
    */
   double baseValue = -1;
   public boolean loaded = false;
   public StatisticalScale delegate;
   /**
    * The array every scale accessor reads; PTLAnswerReceived also makes outsideSessionPoints refer
    * to this same array.
    */
   private ChartCandle[] mainPoints = null;
   /**
    * The two arrays applySession merges and splits again; each change replaces the whole array
    * rather than resizing it in place.
    */
   private ChartCandle[] outsideSessionPoints = null;
   private ChartCandle[] sessionPoints = null;
   public int offset = 0;
   public boolean enabled = false;
   protected PTLListener listener;
   public boolean filterEnabled = false;
   /**
    * -1 means no trading hours are known; splitPoints and PTLAnswerReceived test stopHour < 0 to
    * turn the filter off.
    */
   private byte stopHour = -1;
   private byte stopMinute = -1;
   private byte startHour = -1;
   private byte startMinute = -1;
   /**
    * Monitor shared by PTLAnswerReceived and dispose; after dispose sets it to null, synchronizing
    * on it throws NullPointerException, which both methods' catch blocks swallow.
    */
   private Object lock = new Object();

   /**
    * With a null request, baseValue stays -1, and getReferencePrice returns that value.
    */
   public IntradayChartDataImpl(Quote req) {
      if(req != null) {
         this.request = req;
         baseValue = request.marketCap;
      }
   }

   /**
    * Stores the caller's array reference as the accessors' data, without copying it.
    */
   public void setMainPoints(ChartCandle[] points) {
      this.mainPoints = points;
   }

   /**
    * Returns the stored array itself, so a caller sees later in-place changes such as addTick
    * updating the last candle.
    */
   public ChartCandle[] getSeries(int serie) {
      switch(serie) {
         case SERIES_MAIN:
         default:
            return mainPoints;
         case SERIES_SESSION:
            return outsideSessionPoints;
         case SERIES_OUTSIDE:
            return sessionPoints;
      }
   }

   /**
    * Appends by copying the chosen series into an array one longer, so each call costs time linear
    * in the series length; the chosen series must already be non-null, because its length is read
    * first.
    */
   public void addPoint(ChartCandle point, int serie) {
      ChartCandle[] storage = null;
      int count = 0;
      switch(serie) {
         case SERIES_MAIN:
            count = mainPoints.length;
            break;
         case SERIES_SESSION:
            count = outsideSessionPoints.length;
            break;
         case SERIES_OUTSIDE:
            count = sessionPoints.length;
            break;
      }
      storage = new ChartCandle[count + 1];
      switch(serie) {
         case SERIES_MAIN:
            System.arraycopy(mainPoints, 0, storage, 0, count);
            break;
         case SERIES_SESSION:
            System.arraycopy(outsideSessionPoints, 0, storage, 0, count);
            break;
         case SERIES_OUTSIDE:
            System.arraycopy(sessionPoints, 0, storage, 0, count);
            break;
      }
      // The point is placed last with no timestamp check, while mergeSeries expects ascending
      // timestamps.
      storage[count] = point;
      switch(serie) {
         case SERIES_MAIN:
            mainPoints = storage;
            break;
         case SERIES_SESSION:
            outsideSessionPoints = storage;
            break;
         case SERIES_OUTSIDE:
            sessionPoints = storage;
            break;
      }
   }

   /**
    * With the filter off every date counts as in session. Otherwise hours strictly between start
    * and stop pass outright, and the two boundary hours are checked by minute: for 9:00 to 17:30,
    * 12:10 and 9:00 pass, while 17:31 and 8:59 fail.
    */
   public boolean isInSession(CalendarDate d) {
      if(filterEnabled) {
         if(d.hour > startHour && d.hour < stopHour) {
            return true;
         } else {
            if(startHour != stopHour) {
               if(d.hour == startHour && d.minute >= startMinute) {
                  return true;
               }
               if(d.hour == stopHour && d.minute <= stopMinute) {
                  return true;
               }
            } else {
               // Start and stop fall in the same hour, so the minute must lie in the closed range;
               // 9:10 to 9:40 accepts 9:10 through 9:40.
               if(d.hour == startHour && d.minute >= startMinute && d.minute <= stopMinute) {
                  return true;
               }
            }
            return false;
         }
      } else {
         return true;
      }
   }

   /**
    * Folds a live tick into the last candle of sessionPoints, or starts a new candle there. The
    * candle takes the tick value at index 3, and takes the value at index 29 as volume only when
    * twodim is set and that value is not NaN.
    */
   public void addTick(StockValues tick, boolean twodim) {
      CalendarDate lastSessionTick = null;
      int c = 0;
      if(sessionPoints != null) {
         c = sessionPoints.length;
         if(c > 0) {
            lastSessionTick = sessionPoints[c - 1].marker;
         }
      }

      long current = tick.quote.balance.timestamp;
      // A new candle starts when none exists yet or the tick is not earlier than the last marker;
      // because that marker is set one minute past the tick's own time, a later tick before the
      // marker time updates the same candle.
      if(lastSessionTick == null || current >= lastSessionTick.timestamp) {
         ChartCandle s = new ChartCandle();
         s.high = tick.values[3];
         s.low = tick.values[3];
         s.close = tick.values[3];
         s.open = tick.values[3];
         s.volume = 0;
         if(twodim && !Double.isNaN(tick.values[29])) {
            s.volume = tick.values[29];
         }
         s.marker = new CalendarDate();
         s.marker.day = tick.quote.balance.day;
         s.marker.month = tick.quote.balance.month;
         s.marker.year = tick.quote.balance.year;
         s.marker.hour = tick.quote.balance.hour;
         s.marker.minute = tick.quote.balance.minute;
         s.marker.second = 0;
         // Moves the marker to the end of the tick's minute: 10:14 becomes 10:15, 10:59 becomes
         // 11:00, and 23:59 becomes hour 0 with the day number raised by one.
         if(s.marker.minute == 59) {
            s.marker.minute = 0;
            if(s.marker.hour == 23) {
               s.marker.hour = 0;
               s.marker.day += 1;
            } else {
               s.marker.hour += 1;
            }
         } else {
            s.marker.minute += 1;
         }
         s.marker.timestamp = PTLDate.toEpochSeconds(s.marker);
         // sessionPoints may still be null here; then c is 0 and the result is a one-element
         // array.
         ChartCandle[] buffer = new ChartCandle[c + 1];
         if(sessionPoints != null) {
            System.arraycopy(sessionPoints, 0, buffer, 0, c);
         }
         buffer[c] = s;
         sessionPoints = buffer;
      } else {
         // Updates the last candle in place, so arrays already handed out by getSeries see the
         // change; volume accumulates across ticks.
         ChartCandle s = sessionPoints[c - 1];
         s.high = tick.values[3];
         if(s.close < tick.values[3]) {
            s.close = tick.values[3];
         }
         if(s.low > tick.values[3]) {
            s.low = tick.values[3];
         }
         if(twodim && !Double.isNaN(tick.values[29])) {
            s.volume += tick.values[29];
         }
      }
   }

   /**
    * The flag is stored even when the times are rejected. The four times are taken only as a set,
    * when all are non-negative, so a partial update keeps the previous hours. The parameters come
    * stop first, unlike applySession.
    */
   public void setSessionFilter(boolean use, byte stopHour1, byte stopMinute1, byte startHour1, byte startMinute1) {
      filterEnabled = use;
      if(startHour1 >= 0 && startMinute1 >= 0 && stopHour1 >= 0 && stopMinute1 >= 0) {
         this.stopHour = stopHour1;
         this.stopMinute = stopMinute1;
         this.startHour = startHour1;
         this.startMinute = startMinute1;
      }
   }

   /**
    * Negative input counts as unknown and always reports no difference; otherwise any one of the
    * four fields differing from the stored hours returns true.
    */
   public boolean differsFromSession(byte tradeStartHour, byte tradeStartMinute, byte tradeStopHour, byte tradeStopMinute) {
      if(tradeStopHour < 0 || tradeStopMinute < 0 || tradeStartHour < 0 || tradeStartMinute < 0) {
         return false;
      }
      if(tradeStopHour != this.stopHour || tradeStopMinute != this.stopMinute || tradeStartHour != this.startHour || tradeStartMinute != this.startMinute) {
         return true;
      } else {
         return false;
      }
   }

   // merges the outside-session and session series by timestamp
   private ChartCandle[] mergeSeries() {
      // Both inputs must be ascending by marker timestamp for the result to be. A null array
      // counts as empty, and when one side is empty the other is copied as it stands.
      int m = 0;
      if(sessionPoints != null) {
         m = sessionPoints.length;
      }
      int n = 0;
      if(outsideSessionPoints != null) {
         n = outsideSessionPoints.length;
      }

      int length = n + m;
      ChartCandle[] merge = new ChartCandle[length];
      int inOutside = 0;
      int inMain = 0;
      int i = 0;
      if(m == 0) {
         for(int j = 0; j < n; j++) {
            merge[j] = outsideSessionPoints[j];
         }
         return merge;
      }
      if(n == 0) {
         for(int j = 0; j < m; j++) {
            merge[j] = sessionPoints[j];
         }
         return merge;
      }
      // On equal timestamps the session candle goes first: outside [60, 180] and session [120,
      // 180] merge to outside 60, session 120, session 180, outside 180.
      while (i < length) {
         // Once the outside side is used up, each pass of the outer loop takes one remaining
         // session candle.
         if(inOutside == n) {
            if(inMain < m) {
               merge[i++] = sessionPoints[inMain++];
            } else {
               i++;
            }
         }
         // Takes outside candles while they are strictly earlier than the next session candle, or
         // all of them once the session side is exhausted.
         while (i < length && inOutside < n && (inMain >= m || outsideSessionPoints[inOutside].marker.timestamp < sessionPoints[inMain].marker.timestamp)) {
            merge[i] = outsideSessionPoints[inOutside];
            inOutside++;
            i++;
            if(inOutside == n) {
               break;
            }
         }
         // Takes session candles while they are not later than the next outside candle.
         for(; i < length && inOutside < n && inMain < m && outsideSessionPoints[inOutside].marker.timestamp >= sessionPoints[inMain].marker.timestamp; inMain++) {
            merge[i++] = sessionPoints[inMain];
            if(inMain >= m) {
               break;
            }
         }
      }
      return merge;
   }

   /**
    * Ascending by marker timestamp; a null candle or a null marker on either side compares as -1.
    */
   public int compare(Object obj1, Object obj2) {
      if(obj1 == null || obj2 == null) {
         return -1;
      } else {
         ChartCandle c1 = (ChartCandle)obj1;
         ChartCandle c2 = (ChartCandle)obj2;
         if(c1.marker == null || c2.marker == null) {
            return -1;
         } else {
            if(c1.marker.timestamp < c2.marker.timestamp) {
               return -1;
            } else if(c1.marker.timestamp == c2.marker.timestamp) {
               return 0;
            } else {
               return 1;
            }
         }
      }
   }

   /**
    * Sorts the given array in place with compare and returns that same array; Arrays.sort on
    * objects is stable, so equal timestamps keep their order.
    */
   private ChartCandle[] sortPoints(ChartCandle[] c) {
      Arrays.sort(c, this);
      return c;
   }

   /**
    * Rebuilds outsideSessionPoints and sessionPoints as fresh candles copied from split. n counts
    * retries: at 0 the first out-of-order timestamp triggers one sort and a recursive call with n
    * = 1 that does all the work. On that retry a disorder is printed once, and each out-of-order
    * candle is skipped in both passes. A null or empty split leaves both arrays as they were.
    */
   private void splitPoints(ChartCandle[] split, int n) {
      int count = 0;

      if(split != null && split.length > 0) {

         boolean error = false;

         // Without known hours the filter stays off until setSessionFilter or applySession sets it
         // again, so every candle goes to outsideSessionPoints.
         if(stopHour < 0) {
            System.out.println("Missing marketexchange times.");
            filterEnabled = false;
         }

         int len = split.length;

         // pass 1 checks chronological ordering and counts the points for each array
         int mainPoints = 0;
         // These local counters shadow the fields of the same names, which is why the arrays are
         // reached through this below.
         int sessionPoints = 0;
         long last = -1L;
         for(int i = 0; i < len; i++) {
            ChartCandle buffer = split[i];

            if(buffer.marker.timestamp < last) {
               if(!error) {
                  // The return stops this call after the sorted retry, so the arrays are filled
                  // only once.
                  if(n == 0) {
                     System.out.println("info:resort");
                     splitPoints(sortPoints(split), n + 1);
                     return;
                  }
                  System.out.println("##ERROR# Order of intraday data is invalid." + buffer.marker.timestamp + "<" + last + " bei:" + i);
                  // Prints from five points before the offending one to four after it, clipped to
                  // the array bounds.
                  for(int j = Math.max(i - 5, 0); j < Math.min(len, i + 5); j++) {
                     System.out.println(j + ". =" + PTLDate.toDateTimeString(split[j].marker, "  "));
                  }
                  error = true;
               }
            } else {
               // The markers were moved to the end of their minute when the answer was loaded,
               // so a new split keeps them as they are. The marker objects are shared with the new
               // candles, not copied.
               last = buffer.marker.timestamp;
               if(buffer != null) {
                  if(filterEnabled) {
                     // True for times after the stop or before the start: with 9:00 to 17:30,
                     // 17:31 and 8:59 are counted for this.sessionPoints, while 9:00 and 17:30 are
                     // counted for this.outsideSessionPoints.
                     if(buffer.marker.hour >= stopHour && !(buffer.marker.hour == stopHour && buffer.marker.minute <= stopMinute) || buffer.marker.hour <= startHour && !(buffer.marker.hour == startHour && buffer.marker.minute >= startMinute)) {
                        sessionPoints++;
                     } else {
                        mainPoints++;
                     }
                  } else {
                     mainPoints++;
                  }
               }
            }
         }

         this.outsideSessionPoints = new ChartCandle[mainPoints];
         this.sessionPoints = new ChartCandle[sessionPoints];
         // Pass 1's count is kept so that pass 2 writes no further than this.sessionPoints.length.
         int sessionpivot = sessionPoints;

         // pass 2 splits  outside session and session data
         mainPoints = 0;
         sessionPoints = 0;
         last = -1L;
         for(int i = 0; i < len; i++) {
            ChartCandle buffer = split[i];
            // The timestamps are unchanged since pass 1, so this test accepts exactly the points
            // pass 1 accepted.
            if(buffer.marker.timestamp >= last) {
               last = buffer.marker.timestamp;
               if(buffer != null) {
                  if(filterEnabled) {
                     if(buffer.marker.hour >= stopHour && !(buffer.marker.hour == stopHour && buffer.marker.minute <= stopMinute) || buffer.marker.hour <= startHour && !(buffer.marker.hour == startHour && buffer.marker.minute >= startMinute)) {
                        if(sessionPoints < sessionpivot) {
                           this.sessionPoints[sessionPoints] = new ChartCandle();
                           this.sessionPoints[sessionPoints].high = buffer.high;
                           this.sessionPoints[sessionPoints].close = buffer.close;
                           this.sessionPoints[sessionPoints].low = buffer.low;
                           this.sessionPoints[sessionPoints].open = buffer.open;
                           this.sessionPoints[sessionPoints].marker = buffer.marker;
                           this.sessionPoints[sessionPoints].volume = buffer.volume;
                           sessionPoints++;
                        }
                     } else {
                        this.outsideSessionPoints[mainPoints] = new ChartCandle();
                        this.outsideSessionPoints[mainPoints].high = buffer.high;
                        this.outsideSessionPoints[mainPoints].close = buffer.close;
                        this.outsideSessionPoints[mainPoints].low = buffer.low;
                        this.outsideSessionPoints[mainPoints].open = buffer.open;
                        this.outsideSessionPoints[mainPoints].marker = buffer.marker;
                        this.outsideSessionPoints[mainPoints].volume = buffer.volume;
                        mainPoints++;
                     }
                  } else {
                     this.outsideSessionPoints[mainPoints] = new ChartCandle();
                     this.outsideSessionPoints[mainPoints].high = buffer.high;
                     this.outsideSessionPoints[mainPoints].close = buffer.close;
                     this.outsideSessionPoints[mainPoints].low = buffer.low;
                     this.outsideSessionPoints[mainPoints].open = buffer.open;
                     this.outsideSessionPoints[mainPoints].marker = buffer.marker;
                     this.outsideSessionPoints[mainPoints].volume = buffer.volume;
                     mainPoints++;
                  }
               }
            }
         }
      }
      return;
   }

   /**
    * Applies a full set of non-negative times only. It then merges the current split arrays back
    * into time order and splits them again under the new hours; mainPoints is not reassigned here.
    */
   public synchronized void applySession(byte tradeStartHour, byte tradeStartMinute, byte tradeStopHour, byte tradeStopMinute, boolean filter) {
      if(tradeStopHour >= 0 && tradeStopMinute >= 0 && tradeStartHour >= 0 && tradeStartMinute >= 0) {
         this.filterEnabled = filter;
         this.stopHour = tradeStopHour;
         this.stopMinute = tradeStopMinute;
         this.startHour = tradeStartHour;
         this.startMinute = tradeStartMinute;
         splitPoints(mergeSeries(), 0);
      }
   }

   public boolean isComplete() {
      return this.loaded;
   }

   public int getOffset() {
      return this.offset;
   }

   public void setOffset(int value) {
      this.offset = value;
   }

   /**
    * Drops every series, the request and the listener, and releases a ChartDataImpl delegate, all
    * under lock. Clearing lock afterwards makes a second call fail at synchronized and end quietly
    * in the catch.
    */
   public void dispose() {
      try {
         synchronized (lock) {
            this.listener = null;
            this.mainPoints = null;
            this.sessionPoints = null;
            this.outsideSessionPoints = null;
            this.request = null;
            if(delegate != null && delegate instanceof ChartDataImpl) {
               ((ChartDataImpl)delegate).release();
            }
            delegate = null;
         }
         lock = null;
      } catch (RuntimeException e) {}
   }

   public void setListener(PTLListener l) {
      this.listener = l;
   }

   /**
    * Only magic number 206 is handled: its answer is cast to IntraDaySubSampleAnswer, turned into
    * candles and then passed on to the listener. Any exception, such as a failed cast or a call
    * after dispose has cleared lock, is swallowed, and the listener then hears nothing.
    */
   public void PTLAnswerReceived(ProtocolMessage response) {
      try {
         switch(response.getMagicNumber()) {
            case 206: // intraday
               synchronized (lock) {
                  IntraDaySubSampleAnswer ia = (IntraDaySubSampleAnswer)response;
                  IntraDaySubSample[] subsamples = ia.subSamples;

                  // build array
                  if(subsamples != null && subsamples.length > 0) {
                     // Turns the filter off before counting, so both passes use the same setting.
                     if(stopHour < 0) {
                        System.out.println("Missing marketexchange times. stophour=" + stopHour);
                        filterEnabled = false;
                     }
                     boolean error = false;
                     int len = subsamples.length;

                     // pass 1 checks chronological ordering and maps data for the arrays
                     int mainPoints = 0;
                     int sessionPoints = 0;
                     long last = -1L;
                     for(int i = 0; i < len; i++) {
                        IntraDaySubSample buffer1 = subsamples[i];
                        if(buffer1.header.timestamp < last) {
                           if(!error) {
                              System.out.println("#ERROR# Order of intraday data is invalid.");
                              error = true;
                           }
                        } else {
                           last = buffer1.header.timestamp;
                           // Shifts each in-order sample's header forward by one minute in place:
                           // 10:14 becomes 10:15, 10:59 becomes 11:00, and the timestamp grows by
                           // 60. The header later serves as the candle marker, so the shift stays.
                           // Out-of-order samples are not shifted.
                           if(buffer1.header.minute == 59) {
                              buffer1.header.minute = 0;
                              buffer1.header.hour += 1;
                           } else {
                              buffer1.header.minute += 1;
                           }
                           buffer1.header.timestamp += 60;
                           // Samples whose adjustFlag is not 1 still move last forward but are
                           // neither counted nor stored.
                           if(buffer1 != null && buffer1.adjustFlag == 1) {
                              if(filterEnabled) {
                                 if(buffer1.header.hour >= stopHour && !(buffer1.header.hour == stopHour && buffer1.header.minute <= stopMinute) || buffer1.header.hour <= startHour && !(buffer1.header.hour == startHour && buffer1.header.minute >= startMinute)) {
                                    sessionPoints++;
                                 } else {
                                    mainPoints++;
                                 }

                              } else {
                                 mainPoints++;
                              }
                           }
                        }
                     }

                     this.mainPoints = new ChartCandle[mainPoints];
                     this.sessionPoints = new ChartCandle[sessionPoints];

                     // pass 2 populates arrays
                     mainPoints = 0;
                     sessionPoints = 0;
                     last = -1L;
                     for(int i = 0; i < len; i++) {
                        IntraDaySubSample buffer = subsamples[i];
                        // Pass 2 compares the shifted timestamps. Each accepted one moved by the
                        // same 60 seconds, and each rejected one is still below its predecessor's
                        // shifted time, so the same samples pass as in pass 1 and the arrays fill
                        // exactly.
                        if(buffer.header.timestamp >= last) {
                           last = buffer.header.timestamp;
                           if(buffer != null && buffer.adjustFlag == 1) {
                              if(filterEnabled) {
                                 if(buffer.header.hour >= stopHour && !(buffer.header.hour == stopHour && buffer.header.minute <= stopMinute) || buffer.header.hour <= startHour && !(buffer.header.hour == startHour && buffer.header.minute >= startMinute)) {
                                    this.sessionPoints[sessionPoints] = new ChartCandle();
                                    this.sessionPoints[sessionPoints].high = buffer.high;
                                    this.sessionPoints[sessionPoints].close = buffer.close;
                                    this.sessionPoints[sessionPoints].low = buffer.low;
                                    this.sessionPoints[sessionPoints].open = buffer.open;
                                    this.sessionPoints[sessionPoints].marker = buffer.header;
                                    this.sessionPoints[sessionPoints].volume = buffer.amount;
                                    sessionPoints++;
                                 } else {
                                    this.mainPoints[mainPoints] = new ChartCandle();
                                    this.mainPoints[mainPoints].high = buffer.high;
                                    this.mainPoints[mainPoints].close = buffer.close;
                                    this.mainPoints[mainPoints].low = buffer.low;
                                    this.mainPoints[mainPoints].open = buffer.open;
                                    this.mainPoints[mainPoints].marker = buffer.header;
                                    this.mainPoints[mainPoints].volume = buffer.amount;
                                    mainPoints++;
                                 }
                              } else {
                                 this.mainPoints[mainPoints] = new ChartCandle();
                                 this.mainPoints[mainPoints].high = buffer.high;
                                 this.mainPoints[mainPoints].close = buffer.close;
                                 this.mainPoints[mainPoints].low = buffer.low;
                                 this.mainPoints[mainPoints].open = buffer.open;
                                 this.mainPoints[mainPoints].marker = buffer.header;
                                 this.mainPoints[mainPoints].volume = buffer.amount;
                                 mainPoints++;
                              }
                           }
                        }
                     }
                  }
                  // outsideSessionPoints becomes the same array object as mainPoints, even when no
                  // samples arrived and mainPoints kept its earlier value.
                  this.outsideSessionPoints = this.mainPoints;
                  // The listener hears only about answers that reached this point without an
                  // exception.
                  if(listener != null) {
                     listener.PTLAnswerReceived(response);
                  }
                  break;
               }
            default:
         }
      } catch (Exception e) {
      }
   }

   public void handleException(Exception e) {
   }

   /**
    * Forwards load progress unchanged to the listener, if one is set.
    */
   public void loadedFromNetwork(int percentSize, int type) {
      if(listener != null) {
         listener.loadedFromNetwork(percentSize, type);
      }
   }

   /**
    * Largest high over all candles, through getHighAt and getHighestHigh.
    */
   public double getHighest() {
      if(this.mainPoints == null) {
         return Double.NaN;
      } else {
         return getHighAt(0, this.mainPoints.length);
      }
   }

   /**
    * Window form of getHighest, computed by getHighestHigh.
    */
   public double getHighAt(int index, int count) {
      return getHighestHigh(index, count);
   }

   /**
    * Smallest low over all candles, through getLowAt and getLowestLow.
    */
   public double getLowest() {
      if(this.mainPoints == null) {
         return Double.NaN;
      } else {
         return getLowAt(0, this.mainPoints.length);
      }
   }

   /**
    * Window form of getLowest, computed by getLowestLow.
    */
   public double getLowAt(int index, int count) {
      return getLowestLow(index, count);
   }

   public int getSampleCount() {
      return this.mainPoints != null ? this.mainPoints.length : 0;
   }

   public double getReferencePrice() {
      return this.baseValue;
   }

   public double getFirstValue() {
      return getClose(0);
   }

   public double getLastValue() {
      // Close of the last candle; NaN when there are no candles.
      return getValueAt(getSampleCount() - 1);
   }

   /**
    * Reads the same candle field as getClose, with its own bounds check.
    */
   public double getValueAt(int index) {
      if(this.mainPoints == null || index < 0 || index >= getSampleCount()) {
         return Double.NaN;
      } else {
         return this.mainPoints[index].high;
      }
   }

   /**
    * With no candles the index is -1, and getNodeAt returns null.
    */
   public CalendarDate getLastNode() {
      return getNodeAt(getSampleCount() - 1);
   }

   public CalendarDate getFirstNode() {
      return getNodeAt(0);
   }

   public CalendarDate getNodeAt(int index) {
      if(this.mainPoints == null || index < 0 || index >= this.mainPoints.length || this.mainPoints[index] == null) {
         return null;
      } else {
         return this.mainPoints[index].marker;
      }
   }

   /**
    * index must be below the array length, because only the lower bound is checked; a negative
    * timestamp keeps the old one. The marker may be shared with a subsample header or with another
    * series' candle, and those see the same change.
    */
   public void setTime(int index, byte hour, byte minute, long timestamp) {
      if(this.mainPoints != null && index >= 0) {
         this.mainPoints[index].marker.hour = hour;
         this.mainPoints[index].marker.minute = minute;
         if(timestamp >= 0) {
            this.mainPoints[index].marker.timestamp = timestamp;
         }
      }
   }

   public String toString() {
      return "IntradayChartDataImpl[ ]";
   }

   public double getFirstHigh() {
      return getHigh(0);
   }

   /**
    * Goes through getSampleCount, so an empty or null array yields NaN.
    */
   public double getLastHigh() {
      return getHigh(getSampleCount() - 1);
   }

   /**
    * Largest high in the window. Indexes outside mainPoints read as NaN and never replace a value
    * already found, so an empty or fully out-of-range window yields NaN.
    */
   public double getHighestHigh(int index, int count) {
      double max = Double.NaN;
      for(int i = index; i < index + count; i++) {
         double d = getHigh(i);
         if(Double.isNaN(max) || d > max) {
            max = d;
         }
      }
      return max;

   }

   /**
    * Smallest high in the window, with the same NaN handling as getHighestHigh.
    */
   public double getLowestHigh(int index, int count) {
      double min = Double.NaN;
      for(int i = index; i < count + index; i++) {
         double d = getHigh(i);
         if(Double.isNaN(min) || d < min) {
            min = d;
         }
      }
      return min;
   }

   public double getFirstLow() {
      return getLow(0);
   }

   public double getLastLow() {
      // Requires mainPoints to be non-null; otherwise this throws instead of returning NaN. The
      // same holds for getLastOpen, getLastClose and getLastVolume.
      return getLow(this.mainPoints.length - 1);
   }

   /**
    * Scans count lows starting at index and keeps the largest; out-of-range entries and a count of
    * 0 or less behave as in getHighestHigh.
    */
   public double getHighestLow(int index, int count) {
      double max = Double.NaN;
      for(int i = 0; i < count; i++) {
         double d = getLow(index + i);
         if(Double.isNaN(max) || d > max) {
            max = d;
         }
      }
      return max;
   }

   /**
    * Lows 5, 3, 4 give 3. An index of -1 with count 2 still gives the low at 0, because the
    * leading NaN is replaced by the first real value.
    */
   public double getLowestLow(int index, int count) {
      double min = Double.NaN;
      for(int i = 0; i < count; i++) {
         double d = getLow(index + i);
         if(Double.isNaN(min) || d < min) {
            min = d;
         }
      }
      return min;
   }

   public double getFirstOpen() {
      return getOpen(0);
   }

   public double getLastOpen() {
      return getOpen(this.mainPoints.length - 1);
   }

   /**
    * The same scan over opens, keeping the largest.
    */
   public double getHighestOpen(int index, int count) {
      double max = Double.NaN;
      for(int i = 0; i < count; i++) {
         double d = getOpen(index + i);
         if(Double.isNaN(max) || d > max) {
            max = d;
         }
      }
      return max;
   }

   /**
    * The same scan over opens, keeping the smallest.
    */
   public double getLowestOpen(int index, int count) {
      double min = Double.NaN;
      for(int i = 0; i < count; i++) {
         double d = getOpen(index + i);
         if(Double.isNaN(min) || d < min) {
            min = d;
         }
      }
      return min;
   }

   public double getFirstClose() {
      return getClose(0);
   }

   public double getLastClose() {
      return getClose(this.mainPoints.length - 1);
   }

   /**
    * Largest close in the window.
    */
   public double getHighestClose(int index, int count) {
      double max = Double.NaN;
      for(int i = 0; i < count; i++) {
         double d = getClose(index + i);
         if(Double.isNaN(max) || d > max) {
            max = d;
         }
      }
      return max;
   }

   /**
    * Smallest close in the window.
    */
   public double getLowestClose(int index, int count) {
      double min = Double.NaN;
      for(int i = 0; i < count; i++) {
         double d = getClose(index + i);
         if(Double.isNaN(min) || d < min) {
            min = d;
         }
      }
      return min;
   }

   /**
    * Each accessor from here reads one candle field, and returns NaN for an index outside
    * mainPoints or when there are no points. A candle holds its high in the field close and its
    * close in the field high, as addTick fills them.
    */
   public double getOpen(int tick) {
      if(this.mainPoints == null || tick >= getSampleCount() || tick < 0) {
         return Double.NaN;
      } else {
         return this.mainPoints[tick].open;
      }
   }

   public double getHigh(int tick) {
      if(this.mainPoints == null || tick >= getSampleCount() || tick < 0) {
         return Double.NaN;
      } else {
         return this.mainPoints[tick].close;
      }
   }

   public double getLow(int tick) {
      if(this.mainPoints == null || tick >= getSampleCount() || tick < 0) {
         return Double.NaN;
      } else {
         return this.mainPoints[tick].low;
      }
   }

   public double getClose(int tick) {
      if(this.mainPoints == null || tick >= getSampleCount() || tick < 0) {
         return Double.NaN;
      } else {
         return this.mainPoints[tick].high;
      }
   }

   public double getFirstVolume() {
      return getVolume(0);
   }

   public double getLastVolume() {
      return getVolume(this.mainPoints.length - 1);
   }

   /**
    * Checks the bounds against the array length directly and gives NaN outside it.
    */
   public double getVolume(int tick) {
      if(this.mainPoints == null || this.mainPoints.length <= tick || tick < 0) {
         return Double.NaN;
      } else {
         return this.mainPoints[tick].volume;
      }
   }

   /**
    * Unlike the other scans, this one skips NaN volumes at any position, so NaN, 7, 2 gives 7. It
    * returns NaN only when every entry in the window is NaN or out of range, or when there are no
    * points.
    */
   public double getHighestVolume(int index, int count) {
      double max = Double.NaN;
      if(this.mainPoints != null) {
         for(int i = 0; i < count; i++) {
            double d = getVolume(index + i);
            if(Double.isNaN(max) || d > max) {
               if(!Double.isNaN(d)) {
                  max = d;
               }
            }
         }
         return max;
      } else {
         return max;
      }
   }

   /**
    * Smallest volume, with the same NaN handling as getHighestVolume.
    */
   public double getLowestVolume(int index, int count) {
      double min = Double.NaN;
      if(this.mainPoints != null) {
         for(int i = 0; i < count; i++) {
            double d = getVolume(index + i);
            if(Double.isNaN(min) || d < min) {
               if(!Double.isNaN(d)) {
                  min = d;
               }
            }
         }
         return min;
      } else {
         return min;
      }
   }
}
