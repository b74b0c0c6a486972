package app.data;

import app.data.model.CalendarDate;
import app.data.model.Quote;
import app.data.model.ShareID;

/**
 * A Tick combines a date, a numerical value and the share it belongs to,
 * optionally together with the quote it was derived from.
 */
public class Tick
{
  public final short quoteType;
  
  public final CalendarDate security;
  
  public final double price;

  public final ShareID market;

  /** the original quote from which this Tick is derived */
  public final Quote raw;

  private String name;

  
  /**
   * Fields are stored as given without checks; security, market and raw may be null, and getName
   * and toString handle a null security or market.
   */
  public Tick(short quoteType, CalendarDate symbolHash, double value, ShareID mkt, Quote vals)
  {
    this.quoteType = quoteType;
    this.security = symbolHash;
    this.price = value;
    this.market = mkt;
    this.raw = vals;
  }

  /**
   * Answers the price that is marked by the given sessionCount in the raw quote.
   * If no such price could be found, NaN (Double.NaN) is returned.
   */
  public double priceFor(int sessionCount)
  {
    // Stays NaN when raw or raw.quotes is null or no entry matches; the first matching entry wins.
    double price = Double.NaN;
    if (raw != null && raw.quotes != null) {
      for (int i = 0; i < raw.quotes.length; i++) {
        if (raw.quotes[i].sessionCount == sessionCount) {
          price = raw.quotes[i].weight;
          break;
        }
      }    
    }
    return price;
  }

  public String getName()
  {
    // The name is derived once from security and cached; it stays null while security is null.
    if (name == null && security != null)
      name = PTLDate.toTimeString(security);
    return name;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer("Tick[");
    // A null market is shown as "N/A".
    String symbol = "N/A";
    if (market != null)
      symbol = market.shareCode;
    sb.append(symbol);
    sb.append(", "+PTLDate.toTimeString(security)+", "+price+"]");
    return sb.toString();
  }

  /**
   * Null input gives null. Null elements leave a null slot at the same index. Every Tick built
   * here has quoteType -1.
   */
  public static Tick[] fromRawArray(Quote[] rawlist)
  {
    Tick[] result = null;
    if (rawlist == null)
      return result;
    result = new Tick[rawlist.length];
    for (int i = 0; i < rawlist.length; i++) {
      Quote sv = rawlist[i];
      if (sv != null)
        result[i] = new Tick((short) -1, sv.balance, sv.nominalValue, sv.header, sv);
    }
    return result;
  }
}
