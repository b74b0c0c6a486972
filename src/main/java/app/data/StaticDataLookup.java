package app.data;

/**
 * Lookup of names and limits for static data items.
 */
public interface StaticDataLookup
{
  /**
   * Map short static-data IDs to display names.
   */
  public String categoryID2Name(short id);

  public String boersenID2Kurzname(short platzId);

  public String currencyID2Name(short id);

  public int getMaxOrderBookDepth();
}
