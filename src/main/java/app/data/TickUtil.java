/*
 * Sorts arrays of StockValues in place by a numeric field code, ascending or descending, using a
 * recursive quicksort driven by compareByField. For each field the comparison picks a string, date
 * or double comparison of the matching quote data or values slot. The helpers order null or NaN
 * before any real value.
 */
package app.data;

import app.data.model.CalendarDate;
import app.log.Log;

/**
 * Utility class for sorting and other operations related to the handling
 * of ticks.
 *
 * @see StockValues
 */
public class TickUtil
{
  /** constant for ascending sort */
  public static final int ASCENDING = 1;
  /** constant for descending sort */
  public static final int DESCENDING = -1;

  private static Log log = Log.getLog("isg.util");

  private TickUtil()
  {
  }

  public static void sort(StockValues[] a, int field, int orderType)
  {
    // On an empty array the pivot index (0 + -1) / 2 is 0, which would throw
    // ArrayIndexOutOfBoundsException; a null array throws NullPointerException here.
    if (a.length > 0)
      quickSort(a, field, 0, a.length - 1, orderType);
  }

  private static void quickSort(StockValues[] sva, int field, int lo0, int hi0, int orderType)
  {
    int lo = lo0;
    int hi = hi0;
    // Hoare-style partition around the middle element: afterwards lo0..hi holds entries not after
    // the pivot and lo..hi0 entries not before it, and each part is sorted recursively.
    StockValues mid = sva[(lo0 + hi0) / 2];

    while (lo <= hi) {
      while (compareByField(sva[lo], mid, field, orderType) < 0)
        ++lo;

      while (compareByField(sva[hi], mid, field, orderType) > 0)
        --hi;

      if (lo <= hi) {
        swap(sva, lo, hi);
        ++lo;
        --hi;
      }
    }

    if (lo0 < hi) {
      quickSort(sva, field, lo0, hi, orderType);
    }
    if (lo < hi0) {
      quickSort(sva, field, lo, hi0, orderType);
    }
  }

  public static int compareByField(StockValues av1, StockValues av2, int field, int orderType)
  {
    int comparison = 0;
    // If either entry is null the result stays 0, so null entries count as equal to every other
    // entry.
    if (av1 != null && av2 != null) {
      // Some codes share a comparison: 2 and 25 both order by quote.balance, and 13/26, 14/27 and
      // 20/28 each share a values slot. Code 19 orders by values[3] minus values[10], so 3.5 - 3.0
      // = 0.5 sorts after 0.2. Any other code compares values[field].
      switch (field) {
        case 0 :
        case 1 :
        case 11 :
        case 21 :
        case 22 :
        case 24 :
        case 30 :
          comparison = compareStrings(av1.getValue(field), av2.getValue(field));
          break;
        case 2 :
        case 25 :
          comparison = compareQuotes(av1.quote.balance, av2.quote.balance);
          break;
        case 3 :
          comparison = compareDoubles(av1.values[3], av2.values[3]);
          break;
        case 9 :
          comparison = compareStrings(av1.quote.isin, av2.quote.isin);
          break;
        case 12 :
          comparison = av1.quote.sectorCode - av2.quote.sectorCode;
          break;
        case 13 :
        case 26 :
          comparison = compareDoubles(av1.values[13], av2.values[13]);
          break;
        case 14 :
        case 27 :
          comparison = compareDoubles(av1.values[14], av2.values[14]);
          break;
        case 15 :
          comparison = compareStrings(av1.quote.wkn, av2.quote.wkn);
          break;
        case 16 :
          comparison = compareStrings(av1.quote.ticker, av2.quote.ticker);
          break;
        case 19 :
          comparison = compareDoubles(av1.values[3] - av1.values[10], av2.values[3] - av2.values[10]);
          break;
        case 20 :
        case 28 :
          comparison = compareDoubles(av1.values[20], av2.values[20]);
          break;
        default :
          comparison = compareDoubles(av1.values[field], av2.values[field]);
          break;
      }
      // reverse sort order for 'descending'
      if (orderType == DESCENDING) {
        // Only the sign is flipped and 0 stays 0: for values 5 and 3, ascending gives 1 and
        // descending -1.
        if (comparison > 0)
          comparison = -1;
        else if (comparison < 0)
          comparison = 1;
      }
    }
    return comparison;
  }

  public static void swap(Object[] a, int i, int j)
  {
    if (a == null)
      return;
    Object T;
    T = a[i];
    a[i] = a[j];
    a[j] = T;
  }

  public static int compareStrings(String s1, String s2)
  {
    if (s1 != null) {
      // a null string sorts before any other string
      return (s2 != null) ? s1.compareTo(s2) : 1;
    }
    else if (s2 != null) {
      return -1;
    } else {
      return 0;
    }
  }

  public static int compareQuotes(CalendarDate q1, CalendarDate q2)
  {
    if (q1 == null) {
      if (q2 == null) {
        return 0;
      } else { // calendar 2 > calendar 1
        return -1;
      }
    } else if (q2 == null)
      // calendar 1 > calendar 2
      return 1;

    int comparison;

    // Fields are compared from year down to second and the first nonzero difference is returned,
    // so the result is not limited to -1 or 1; month 3 against month 5 gives -2.
    comparison = q1.year - q2.year;
    if (comparison != 0)
      return comparison;

    comparison = q1.month - q2.month;
    if (comparison != 0)
      return comparison;

    comparison = q1.day - q2.day;
    if (comparison != 0)
      return comparison;

    comparison = q1.hour - q2.hour;
    if (comparison != 0)
      return comparison;

    comparison = q1.minute - q2.minute;
    if (comparison != 0)
      return comparison;

    return q1.second - q2.second;
  }

  public static int compareDoubles(double n1, double n2)
  {
    int comparison = 0;
    // NaN sorts before every number, and two NaNs are equal.
    if (Double.isNaN(n1)) {
      if (Double.isNaN(n2))
        return 0;
      else
        return -1;
    } else if (Double.isNaN(n2))
      return 1;
    // For two equal infinities the difference is NaN, which passes neither test and yields 0.
    double difference = n1 - n2;
    if (difference > 0)
      comparison = 1;
    else if (difference < 0)
      comparison = -1;
    // no action for 0 -> comparison = 0
    return comparison;
  }
}
