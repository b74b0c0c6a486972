/*
 * Expires queued highlight requests on a background thread. The run loop checks only the head of
 * the queue against the current time, so requests leave in queue order. An expired head is
 * removed, and its listener is notified unless a request for the same stock and type is still
 * queued. enqueue, clear and the loop synchronize on the queue, and requestStop ends the loop
 * after the current pass.
 */
package app.data;

import app.crypto.LinkedQueue;
import app.log.Log;

/**
 * This class iterates over the active highlights and removes
 * them once they've reached their expiry date.
 */
public class HighlightThread extends Thread
{
  static Log log = Log.getLog("isg.gui.highlight");
  private HighlightRequest probe;
  private boolean running;
  private LinkedQueue queue;

  static final int POLL_INTERVAL_MS = 250;

  public HighlightThread()
  {
    probe = new HighlightRequest(0L, null, 0, null);
    queue = new LinkedQueue();
  }

  public void enqueue(HighlightRequest req)
  {
    synchronized (queue) {
      queue.add(req);
    }
  }

  public boolean isHighlighted(StockValues sv, int type)
  {
    // probe is reused as a lookup key and only needs stock and type, the two fields
    // HighlightRequest.equals compares.
    probe.stock = sv;
    probe.type = type;
    return queue.contains(probe);
  }

  public void clear()
  {
    synchronized (queue) {
      queue.clear();
    }
  }

  public void requestStop()
  {
    this.running = false;
  }

  public void run()
  {
    this.running = true;
    while (running) {
      try {
        boolean doSleep = true;
        synchronized (queue) {
          Object o = queue.peek();
          if (o != null) {
            HighlightRequest req = (HighlightRequest) o;
            // expiry is an absolute System.currentTimeMillis time; after a removal the sleep is
            // skipped, so several expired requests drain without delay.
            doSleep = System.currentTimeMillis() <= req.expiry;
            if (!doSleep) {
              queue.remove();
              if (!queue.contains(o)) {
                req.notifyChange();
                if (queue.count != queue.size()) {
                  log.error(
                    "ACHTUNG: error in queue...., len="
                      + queue.count
                      + ", length="
                      + queue.size());
                  // error - rescue
                  queue.count = queue.size();
                  req.notifyTimeout();
                }
              }
            }
          }
        }
        if (doSleep)
          Thread.sleep(POLL_INTERVAL_MS);
      } catch (InterruptedException ie) {
        running = false;
      } catch (Exception e) {
        log.error("HighlightThread.run", e);
      }
    }
  }
}
