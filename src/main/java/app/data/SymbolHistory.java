/*
 * Stores news entries in a fixed-size ring buffer where each write overwrites the oldest slot.
 * Entries are read back by position, with position 0 the newest.
 */
package app.data;

import app.data.model.RTNews;

/**
 * This class implements a <i>ring buffer</i> with a certain <i>size</i> where historical
 * news entries can be stored.
 */
public final class SymbolHistory
{
  /**
   * The default size of the ring buffer.
   */
  public static int defaultSize = 25;

  private int size;
  private int head;
  private RTNews[] entries;
  private String[] keys, names;

  public SymbolHistory()
  {
    this(defaultSize);
  }

  public SymbolHistory(int size)
  {
    this.size = size;
    clear();
  }

  public final void clear()
  {
    // head is set to size-1, resulting in first index of 0
    entries = new RTNews[size];
    keys = new String[size];
    names = new String[size];
    head = size-1;
  }
  
  public int getSize()
  {
    return size;
  }
  
  public boolean contains(String symbol)
  {
    for (int i = 0; i < names.length; i++)
      if (names[i] != null && names[i].equals(symbol)) {
        return true;
      }
    return false;
  }
  
  public void add(RTNews item)
  {
    int index = advance();
    entries[index] = item;
    keys[index] = PTLDate.toDateString(item.footer);
    // The name is the provider code and article number joined by a comma; contains searches only
    // these names.
    names[index] = item.header.providerCode+","+item.header.articleNumber;
  }
  
  public void addEntry(String name, String timestamp, String value)
  {
    int index = advance();
    names[index] = name;
    keys[index] = timestamp;
    // The plain value is wrapped as the headline of an otherwise empty RTNews, so valueAt reads
    // both kinds of entry the same way.
    RTNews tmp = new RTNews();
    tmp.headline = value;
    entries[index] = tmp;
  }
  
  public String nameAt(int pos)
  {
    return names[indexOf(pos)];
  }
  
  public String keyAt(int pos)
  {
    return keys[indexOf(pos)];
  }
  
  public String valueAt(int pos)
  {
    RTNews news = entries[indexOf(pos)];
    return (news != null)? news.headline : null;
  }
  
  private int indexOf(int offset)
  {
    // Java's % keeps the sign, so a negative result is wrapped: with size 25 and head 2, offset 3
    // gives -1, corrected to 24.
    int result = (head - offset) % size;
    if (result < 0) result = size + result;
    return result;
  }
  
  private int advance()
  {
    head += 1;
    // size must be positive; with size 0 this modulo throws ArithmeticException.
    head %= size;
    return head;
  }
}
