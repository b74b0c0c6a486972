/*
 * Holds one timed highlight of a stock: a type, an optional value (-1 from the shorter
 * constructor) and an expiry time. It forwards change or timeout callbacks to its listener only
 * when one is set.
 */
package app.data;

public class HighlightRequest
{
  long expiry;
  StockValues stock;
  HighlightListener listener;
  int value;
  int type;
  
  public HighlightRequest(long expiry, StockValues obj, int type, HighlightListener listener)
  {
    this(expiry, obj, type, -1, listener);
  }
  
  public HighlightRequest(long expiry, StockValues obj, int type, int value,
                          HighlightListener listener)
  {
    this.expiry = expiry;
    this.stock = obj;
    this.value = value;
    this.type = type;
    this.listener = listener;
  }
  
  /**
   * Equal means the same StockValues reference and the same type; expiry, value and listener are
   * ignored.
   */
  public boolean equals(Object other)
  {
    if (other instanceof HighlightRequest) {
      HighlightRequest otherobj = (HighlightRequest) other;
      return (otherobj.stock == this.stock &&
          otherobj.type == this.type);      
    }
    return false;
  }
  
  public void notifyChange()
  {
    if (listener != null)
      listener.onHighlight(stock, type, value);
  }
  
  public void notifyTimeout()
  {
    if (listener != null)
      listener.onTimeout();
  }
}
