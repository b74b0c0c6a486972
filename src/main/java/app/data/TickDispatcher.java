/*
 * Fans out real-time events to registered TickListener objects. Each dispatch method walks the
 * listener Vector in registration order and calls the matching handler. Most handlers first test a
 * bit of the listener's getTickMask, read anew on every call, so a listener receives only the tick
 * kinds it asked for. Real-time answers, new-day and extra-symbol-info events reach every listener
 * unfiltered.
 */
package app.data;

import app.data.model.RTMessage;
import app.log.Log;

import java.util.Enumeration;
import java.util.Vector;

public final class TickDispatcher
{ 
  protected static Log log = Log.getLog("isg.ptl");

  /**
   * Duplicates are allowed: a listener added twice is called twice per event, and removeListener
   * takes out only the first occurrence.
   */
  protected Vector listeners = new Vector();

  public void addListener(TickListener l)
  {
    listeners.addElement(l);
  }

  public void removeListener(TickListener l)
  {
    listeners.removeElement(l);
  }

  /**
   * securities and messages are passed unchanged to every listener, whatever its mask.
   */
  public void dispatchRTAnswer(StockValues[] securities, RTMessage[] messages)
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      TickListener l = (TickListener) e.nextElement();
      l.handleRTAnswer(securities, messages);
    }
  }

  public void dispatchNewday(StockValues av)
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      TickListener l = (TickListener) e.nextElement();
      l.handleNewday(av);
    }
  }

  /**
   * Mask bits used in this class: 1 price, 2 volume and trade count, 8 ask and bid, 0x10 ask and
   * bid sizes, 0x20 Werte, 0x80 KZS, 0x100 order book and 0x200 auction price. Bits 4 and 0x40 are
   * never tested. A listener with mask 0x18, for example, receives only ask, bid, ask-size and
   * bid-size ticks.
   */
  public void dispatchPriceTick(StockValues av)
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      TickListener l = (TickListener) e.nextElement();
      if ((l.getTickMask() & 1) != 0) {
        l.handlePriceTick(av);
      }
    }
  }

  public void dispatchVolumeTick(StockValues av)
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      TickListener l = (TickListener) e.nextElement();
      if ((l.getTickMask() & 2) != 0) {
        l.handleVolumeTick(av);
      }
    }
  }

  public void dispatchWerteTick(StockValues av)
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      TickListener l = (TickListener) e.nextElement();
      if ((l.getTickMask() & 0x20) != 0) {
        l.handleWerteTick(av);
      }
    }
  }

  public void dispatchAskTick(StockValues av)
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      TickListener l = (TickListener) e.nextElement();
      if ((l.getTickMask() & 8) != 0) {
        l.handleAskTick(av);
      }
    }
  }

  public void dispatchAskSizeTick(StockValues av)
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      TickListener l = (TickListener) e.nextElement();
      if ((l.getTickMask() & 0x10) != 0) {
        l.handleAskSizeTick(av);
      }
    }
  }

  public void dispatchBidTick(StockValues av)
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      TickListener l = (TickListener) e.nextElement();
      // Shares bit 8 with dispatchAskTick, so ask and bid ticks are switched on or off together;
      // the size ticks likewise share 0x10.
      if ((l.getTickMask() & 8) != 0) {
        l.handleBidTick(av);
      }
    }
  }

  public void dispatchBidSizeTick(StockValues av)
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      TickListener l = (TickListener) e.nextElement();
      if ((l.getTickMask() & 0x10) != 0) {
        l.handleBidSizeTick(av);
      }
    }
  }

  public void dispatchKZSTick(StockValues av)
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      TickListener l = (TickListener) e.nextElement();
      if ((l.getTickMask() & 0x80) != 0) {
        l.handleKZSTick(av);
      }
    }
  }

  public void dispatchOrderBookTick(StockValues av)
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      TickListener l = (TickListener) e.nextElement();
      if ((l.getTickMask() & 0x100) != 0) {
        l.handleOrderBookTick(av);
      }
    }
  }

  public void dispatchAuctionPriceTick(StockValues av)
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      TickListener l = (TickListener) e.nextElement();
      if ((l.getTickMask() & 0x200) != 0) {
        l.handleAuctionPriceTick(av);
      }
    }
  }

  public void dispatchExtraSymInfoTick(StockValues av)
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      TickListener l = (TickListener) e.nextElement();
      l.handleExtraSymInfoTick(av);
    }
  }

  public void dispatchNumTradesTick(StockValues av)
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      TickListener l = (TickListener) e.nextElement();
      // Uses the volume bit 2, so trade-count ticks follow the volume setting.
      if ((l.getTickMask() & 2) != 0) {
        l.handleNumTradesTick(av);
      }
    }
  }

  /**
   * Matches by reference (==), whereas removeListener uses Vector.removeElement, which matches by
   * equals.
   */
  public boolean hasListener(TickListener l)
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
      if ((TickListener) e.nextElement() == l)
        return true;
    }
    return false;
  }
}
