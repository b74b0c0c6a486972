/*
 * Tracks one TickListener's subscription inside a SpreaderManager: current holds every stock ID
 * the listener follows, and pending holds those still awaiting delivery. A real-time answer is
 * accepted only while the handling flag is set. Its IDs are then resolved to StockValues from the
 * context, the listener is attached to each, and handleRTAnswer receives the list. Unresolved IDs
 * go back into pending and keep handling set, so a later answer retries them.
 */
package app.data;

import app.data.model.RTMessage;

class TickListenerInfo
{
  TickListener listener;
  SpreaderManager context;
  /**
   * When false, an answer delivers only the pending IDs; when true, or when nothing is pending, it
   * delivers all of current.
   */
  boolean initialized = true;
  private boolean handling;
  private StockIDSet pending;

  StockIDSet current;

  TickListenerInfo(SpreaderManager context, TickListener listener, StockID[] sids)
  {
    this.context = context;
    this.listener = listener;
    this.current = new StockIDSet(sids);
    this.pending = new StockIDSet(sids);
  }

  void setHandling(boolean n)
  {
    this.handling = n;
  }

  boolean isHandling()
  {
    return handling;
  }

  /**
   * Adds the IDs to both sets and returns true only if current grew, meaning at least one ID was
   * new.
   */
  boolean dropStocks(StockID[] newstocks)
  {
    int oldsize = current.size();
    current.addAll(newstocks);
    boolean retval = oldsize < current.size();
    pending.addAll(newstocks);
    return retval;
  }

  StockID[] removeStockIDs(StockID[] sidList)
  {
    // first remove the listeners only if a stockvalues object
    // was previously available for this stockID.
    if (sidList != null) {
      int length = sidList.length;
      for (int i = 0; i < length; i++) {
        StockValues sv = context.lookup(sidList[i]);
        if (sv != null) {
          sv.removeListener(listener);
        } else if (context.isReady()) {
          SpreaderManager.log.error(
            "(Internal) TickListenerInfo.removeStockIDs  " + sidList[i].toString() + " not found.");
        }
      }
      // A null list returns null, and pending is left unchanged.
      return current.removeAll(sidList);
    }
    return null;
  }

  void handleRealTimeAnswer(SpreaderConnectionHandler source, RTMessage[] news)
  {
    if (this.listener == null) {
      SpreaderManager.log.error("TickListenerInfo.handleRealTimeAnswer: no listener defined!");
      return;
    }
    if (!isHandling()) {
      SpreaderManager.log.warn("TickListenerInfo.handleRealTimeAnswer: unexpected RTAnswer recieved.");
      return;
    }
    try {
      StockID[] sidsToReturn = null;

      if (!initialized) {
        sidsToReturn = pending.getStocks();
      }

      if (sidsToReturn == null || sidsToReturn.length == 0) {
        sidsToReturn = this.current.getStocks();
      }

      // pending is cleared before delivery, so deliverRealTimeAnswer can refill it with just the
      // IDs still unresolved this time.
      pending.clear();
      setHandling(false);

      if (sidsToReturn != null)
        deliverRealTimeAnswer(source, news, sidsToReturn);

    } catch (Exception e) {
      SpreaderManager.log.error("TickListenerInfo.handleRealTimeAnswer", e);
    }
  }

  private void deliverRealTimeAnswer(
    SpreaderConnectionHandler source,
    RTMessage[] news,
    StockID[] sidsToReturn)
  {
    try {
      if (sidsToReturn != null) {
        int size = sidsToReturn.length;
        StockValues[] alist = new StockValues[size];
        StockValues tmp = null;
        StockID sid = null;

        // evaluated, but not used any further
        boolean unix_xetra_ip = listener.wantXetraIndicativePrice() & source.notifyOnChange;
        boolean goPending = false;

        // loop over the list of StockIDs
        for (int i = 0; i < size; i++) {
          sid = sidsToReturn[i];
          // retrieve the StockValues for this StockID
          tmp = context.lookup(sid);

          if (tmp == null) {
            SpreaderManager.log.trace(
              "## TickListenerInfo.handleRealTimeAnswer "
                + StockID.toDisplayString(sidsToReturn[i])
                + " not found.");

            // The placeholder is a new StockValues, not one taken from the context, so alist[i]
            // always corresponds to sidsToReturn[i].
            tmp = new StockValues(sid);
            goPending = true;
            pending.add(sidsToReturn[i]); // this one's still pending ...
          }

          if (!tmp.containsListener(this.listener)) {
            tmp.addListener(this.listener);
            tmp.securityId = sid;
          }
          alist[i] = tmp;
        }

        SpreaderManager.log("handleRealTimeAnswer " + alist.length);

        // handling stays true only if some ID was missing, so the next answer is accepted and
        // retries those pending IDs.
        setHandling(goPending);
        listener.handleRTAnswer(alist, news);
      } else {
        SpreaderManager.log.trace("## TickListenerInfo.handleRealTimeAnswer - sidsToReturn is null.");
      }
    } catch (Exception e) {
      SpreaderManager.log.error("TickListenerInfo.handleRealTimeAnswer", e);
    }
  }

  public String toString()
  {
    return "TickListenerInfo[" + listener + "]";
  }
}
