package app.data;

/**
 * When highlight status of an object changes, this interface is called.
 */
public interface HighlightListener
{
  /**
   * Called with the stock, type and value of an expired request when no equal request is still
   * queued.
   */
  public void onHighlight(StockValues stockValues, int type, int value);

  public void onTimeout();
}
