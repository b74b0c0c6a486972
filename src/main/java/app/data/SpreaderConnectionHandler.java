/*
 * Keeps one realtime connection per worker thread: it turns client subscribe and unsubscribe calls
 * into server requests and keeps the server's answers as StockValues in two lists, neartime first
 * and then realtime. Callers queue a SubscriberInfo in pendingRequests and wake the thread. run()
 * takes the queued work only when no answer is outstanding and no transaction is open, and passes
 * a request to startRTHandler. startRTHandler either sends a partial request over the existing
 * RTRequestHandler or builds and sends the full request. Answers and ticks arrive through
 * handleRealTimeAnswer; PTLAnswerReceived updates the acknowledged symbol sets and the value
 * lists, then clears waitForRTAnswer so run() can send again. handleException asks the client to
 * restart, with a growing delay and a limit on attempts.
 */
package app.data;

import app.Globals;
import app.crypto.MathUtil;
import app.crypto.Md5;
import app.crypto.Scrambler;
import app.crypto.Waiter;
import app.data.model.AskSizeTick;
import app.data.model.AskTick;
import app.data.model.AuctionPriceTick;
import app.data.model.BidSizeTick;
import app.data.model.BidTick;
import app.data.model.ExtraSymInfoTick;
import app.data.model.ExtraSymInfoVal;
import app.data.model.KZSTick;
import app.data.model.NumTradesTick;
import app.data.model.PriceTick;
import app.data.model.ProtocolMessage;
import app.data.model.Quote;
import app.data.model.RTAddRequest;
import app.data.model.RTAnswer;
import app.data.model.RTMessage;
import app.data.model.RTNews;
import app.data.model.RTOrderBookTick;
import app.data.model.RTSubRequest;
import app.data.model.RtRequest;
import app.data.model.ShareID;
import app.data.model.TickMessage;
import app.data.model.VolumeTick;
import app.data.model.WerteTick;
import gui.AccessInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.Vector;

/**
 * Keeps one realtime connection to a spreader server and
 * dispatches the received ticks to the stock values.
 *
 * Connection states: 0 = new/stopped, 1 = receiving data,
 * 2 = request sent or connecting, 3 = unsure.
 */
class SpreaderConnectionHandler extends Thread implements 
      PhaseCodes,
      // data event listeners
      RealTimeListener {

   //------------------------------------------------------
   // statics
   //------------------------------------------------------

   public static boolean debugMode = false;

   /**
    * Default wait of one run() round. run() resets sleepMillis to this value at the start of every
    * round, and wakeUp, a pending answer or a deferred request shorten it.
    */
   static final long idleWaitMillis = 2500;
   /**
    * Twice the idle wait: 2500 × 2 = 5000 ms.
    */
   static final long maxWaitMillis = idleWaitMillis * 2;

   /**
    * Initial tickMask of every new handler. run() ORs each taken request's tick mask into it, so
    * bits only accumulate unless unsubscribe replaces the whole mask.
    */
   static int defaultTickMask = 64;

   /**
    * Shared by all handlers; the first constructor reads and increments it to give each thread
    * name a running number.
    */
   static int instanceCount = 0;
   static int spareCounter = 0;
   /**
    * Shared by all handlers; it is incremented once for every message with magic number 179 and
    * for nothing else.
    */
   static int heartbeatCount = 0;

   //------------------------------------------------------
   // members
   //------------------------------------------------------

   /** username for login */
   String username = "";

   /** key words sent with the request */
   int[] keyWords = new int[4];

   /**
    *  bitmask for setting transmitted ticks
    */
   int tickMask = defaultTickMask;

   /** the client handle of this connection */
   SpreaderManager client;

   /** address of the server */
   AccessInfo serverAddress;

   /** state of the connection */
   int connectionState;

   /** neartime values received from the server */
   private Vector neartimeValues = new Vector();

   /** realtime values received from the server */
   private Vector realtimeValues = new Vector();

   /** when true the \SYNPHASE symbol is subscribed as well */
   boolean synchPhase = false;

   /** notify flag set by the client */
   boolean notifyOnChange = false;

   //------------------------------------------------------
   // locals
   //------------------------------------------------------

   /** key for login */
   private String key;

   /** time period for new keys */
   private int keyPeriod;

   /** values already initialized? */
   private boolean initialized;

   /** time in millis */
   private int timeoutMillis = 30000;

   /** number of this connection among all connections */
   private int connectionId;

   /**
    * Lookup table indexed by share number. A true entry sends symbols with that share number to
    * the realtime list. Null or empty means every symbol is neartime. A child handler shares its
    * parent's array by reference.
    */
   private boolean[] enabledPriceIndexes;

   /** symbols being subscribed currently */
   private StockIDSet neartimeSymbols = new StockIDSet();

   /**
    * Realtime counterpart of neartimeSymbols. Like that set, it changes as soon as the client
    * subscribes or unsubscribes, before the server confirms anything.
    */
   private StockIDSet realtimeSymbols = new StockIDSet();

   /** last time of reconnect */
   private long lastReconnectTime = 0L;

   /** time when the last data was received */
   private long lastSignOfLife = 0L;

   /** bitmask indicating which special functions to use */
   private short featureFlags = 0;

   /** requests from client are gathered here */
   private Vector pendingRequests = new Vector();

   /**
    * run() blocks on this between rounds; wakeUp and stopThread signal it to cut the wait short.
    * It is set to null by stopThread.
    */
   private Waiter waiter;

   /** This is false once stopThread() is called. */
   private boolean running;

   /** sends the requests to the server */
   private RTRequestHandler rtHandler;

   /** the full request, rebuilt on demand */
   private RtRequest rtRequest;

   /**
    * The RTSubRequest that startRTHandler last sent, or null. PTLAnswerReceived uses it to pick
    * the removal branch and clears it afterwards; every call to startRTHandler resets it first.
    */
   private RTSubRequest lastSubRequest = null;

   /** this is set to true if we are waiting for an answer */
   private boolean waitForRTAnswer = false;

   /** index of the \SYNPHASE value in the neartime and realtime values */
   private int neartimeIndex = -1;
   /**
    * -1 when the values hold no \SYNPHASE value.
    */
   private int realtimeIndex = -1;

   /** handler this one was created from, source of the key */
   private SpreaderConnectionHandler parent;

   /** request deferred to the next round, and the request last sent */
   private ProtocolMessage deferredRequest;
   /**
    * The request last given to rtHandler. PTLAnswerReceived looks at its type to decide how the
    * acknowledged sets and the value lists change. The local of the same name in run() is a
    * separate variable.
    */
   private ProtocolMessage currentRequest;

   /**
    * Listings from the last answer that went through the request branch of PTLAnswerReceived. They
    * are handed to listeners by notifyListeners and, when nothing new is subscribed, directly by
    * subscribe.
    */
   private RTMessage[] rtAnswerSymbols;

   /** if >0 then do not serve any requests */
   private int transactionDepth;

   /**
    * Symbols the server has confirmed. run() compares these with neartimeSymbols and
    * realtimeSymbols to find what still has to be added or removed.
    */
   private StockIDSet neartimeAcked = new StockIDSet();
   private StockIDSet realtimeAcked = new StockIDSet();

   /**
    * Set while run() or movePendingToLists takes queued requests; waitTillWorkIsOver polls it.
    */
   private boolean busy = false;

   // some temporary flags
   /** this flag is set while a reconnect is pending */
   private boolean newConnectionPending = false;

   // internal thread management
   private long sleepMillis;

   // count automatic reconnects
   private int reconnectAttempts = 0;

   //------------------------------------------------------
   // construction
   //------------------------------------------------------

   SpreaderConnectionHandler(SpreaderManager client, String hostName, 
            int hostPort, int connectionId) {

        // The thread name carries the connection id and a running instance number. For example,
        // connection 2 created as the sixth handler is named "SpreaderConnectionHandler-2-5".
        super("SpreaderConnectionHandler-"+connectionId+"-"+
               SpreaderConnectionHandler.instanceCount++);

        this.client = client;
        this.connectionId = connectionId;
        String serverName;
        if (hostPort>0) {
            serverName = "http://" + hostName + ":" + hostPort;
        } else {
            serverName = "http://" + hostName;
        }
        this.serverAddress = new AccessInfo(serverName, hostName, hostPort);

        // The Waiter must exist before start(), because run() waits on it from its first round.
        this.waiter = new Waiter();
        this.setState(0);
        this.transactionDepth = 0;
        
        // The thread starts inside the constructor. run() can therefore begin before the caller
        // has used setCredentials, setLimits or the other setters.
        start();
   }

   /**
    * Creates a handler that inherits settings from an existing one and keeps a reference to it.
    * applyKey then takes the parent's current key each time a full request is built.
    */
   SpreaderConnectionHandler(SpreaderConnectionHandler parent, 
                             SpreaderManager client, int connectionId) {

        super("SpreaderConnectionHandler-"+connectionId);

        this.connectionId = connectionId;
        this.client = client;
        this.parent = parent;

        // These share references or copy plain values. The enabledPriceIndexes array is the same
        // object as the parent's, so a later setEnabledPriceIndexes on either handler replaces
        // only that handler's reference.
        this.serverAddress = parent.serverAddress;
        this.notifyOnChange = parent.notifyOnChange;
        this.enabledPriceIndexes = parent.enabledPriceIndexes;
        this.timeoutMillis = parent.timeoutMillis;
        this.featureFlags = parent.featureFlags;

        // Only the index setting of the symbol sets is copied. The new handler starts with no
        // symbols of its own.
        this.neartimeSymbols.setIndex(parent.neartimeSymbols.getIndex());
        this.realtimeSymbols.setIndex(parent.realtimeSymbols.getIndex());

        // The copied key is used only until applyKey replaces it with the parent's key at the next
        // full request.
        setCredentials(parent.username, parent.key, parent.keyPeriod);

        this.waiter = new Waiter();
        this.setState(0);
        this.transactionDepth = 0;
        
        // As in the other constructor, the thread starts before the constructor returns.
        start();
   }

   //------------------------------------------------------
   // settings
   //------------------------------------------------------

   public void setCredentials(String username, String key, int period) {
      // applyKey uses the key only when it has at least 24 characters, read as three groups of 8
      // hex digits. The period divides the time slot, so it must be non-zero whenever such a key
      // is set.
      this.username = username;
      this.key = key;
      this.keyPeriod = period;
   }

   /**
    * Set runtime limits.
    */
   public void setLimits(int timeoutMillis, int neartimeMax, int realtimeMax) {

       // checkSignOfLife uses twice this value, and prepareRequest sends it in whole seconds.
       this.timeoutMillis = timeoutMillis;

       // The null checks cover a call made after stopThread, which clears both sets.
       if (neartimeSymbols != null) {
           neartimeSymbols.setIndex(neartimeMax);
       }
       if (realtimeSymbols != null) {
           realtimeSymbols.setIndex(realtimeMax);
       }
   }

   /**
   * Set the notify flag.
   */
   public void setNotifyOnChange(boolean set) {
      this.notifyOnChange = set;
   }

   /**
   * Set the price indexes served in realtime.
   */
   public void setEnabledPriceIndexes(short[] indexes) {

      // A null or empty array keeps the current table, including one shared with a parent.
      if (indexes==null || indexes.length<=0) {
         return;
      }

      // determine biggest index
      short max = 0;
      // The table is sized by the largest index. For {3, 7} it gets 8 entries, and only 3 and 7
      // are true. max starts at 0, so the table has at least one entry.
      for (int i=0; i<indexes.length; i++) {
         if (indexes[i]>max) {
            max = indexes[i];
         }
      }

      // allocate index table
      this.enabledPriceIndexes = new boolean[max+1];

      // set booleans
      for (int i=0; i<indexes.length; i++) {
         this.enabledPriceIndexes[indexes[i]] = true;
      }
   }

   /**
   * Enable or disable ticks. 
   * Ticks are disabled by default.
   */
   public void setTickEnabled(boolean set) {
      if (set) {
         // Bit 0 of featureFlags. The mask 0xfffe clears only that bit. The flags go to the server
         // as the channel of the full request and to a newly created RTRequestHandler.
         this.featureFlags |= 1;
      } else {
         this.featureFlags &= 0xfffe;
      }
   }

   /**
   * Enable or disable scrambling.
   * Scrambling is disabled by default.
   */
   public void setScrambling(boolean set) {
      if (set) {
         // Bit 1 of featureFlags. startRTHandler checks it to build a Scrambler from the key when
         // it sends a full request.
         this.featureFlags |= 2;
      } else {
         this.featureFlags &= 0xfffd;
      }
   }

   //------------------------------------------------------
   // others
   //------------------------------------------------------

   /**
   * Nested transactions are possible.
   */
   public void beginTransaction() {
      if (this.transactionDepth==0) {
      }
      // The depth is a counter. While it is above zero, run() sends nothing, and subscribe and
      // unsubscribe only queue their requests.
      this.transactionDepth++;
   }

   /**
   * Close transaction, only commit is supported.
   */
   public void endTransaction(boolean commit) {
      // The depth is decremented before commit is checked, so a rollback call still closes its
      // level before the Error is thrown.
      this.transactionDepth--;
      if (!commit) {
         throw new Error("endTransaction, rollback is currently not supported!!");
      }
      // Only the outermost end wakes the thread. After begin, begin, end the depth is 1 and
      // nothing is sent yet.
      if (!this.isInTransaction()) {
         wakeUp();   // try to send the requests
      }
   }

   boolean isInTransaction() {
      return (this.transactionDepth>0);
   }

   /**
    * Start thread
    */
   public void startWithoutRequest() {
      // A null request makes startRTHandler build the full request from the current symbol sets
      // and start the request handler if there is none.
      startRTHandler(null);
   }

   /**
   * Issue a subscription request.
   * New items are merged with existing items.
   */
   public void subscribe(StockID[] securities, 
                         TickListenerInfo[] listeners,
                         boolean notify) {

      // wait till work is over
      waitTillWorkIsOver();

      if (SpreaderManager.log.isLoggable(4)) {
         SpreaderManager.log.debug("SpreaderConnectionHandler.subscribe: Client wants to subscribe "
                      +(securities!=null?securities.length:-1)+" symbols, notify="+notify);
      }

      // issue subrequest
      RTAddRequest request = null;

      // issue updateRequest
      StockID[] neartimeNew = null;
      StockID[] realtimeNew = null;
      // The input is replaced by what StockIDSet.checkStockIDs returns for the neartime index. The
      // code below accepts a null result.
      securities = StockIDSet.checkStockIDs(securities, neartimeSymbols.getIndex());
      // Set sizes before the merge. They are compared afterwards to decide whether anything new
      // was added.
      int ankerCount = this.neartimeSymbols.size();
      int extraCount = this.realtimeSymbols.size();

      // Without a price index table every symbol goes to the neartime set.
      if (this.enabledPriceIndexes==null || this.enabledPriceIndexes.length==0) {
         // simple case: no realtime services available
         neartimeNew = StockIDSet.difference(securities, neartimeSymbols.getStocks());
         neartimeSymbols.addAll(neartimeNew);
      } else {
         // may have to divide into neartime and realtime parts
         if (securities!=null) {

            // count realtime symbols
            int splits = 0;
            // A counting pass sizes the two arrays for the mixed case. For example, 5 symbols of
            // which 2 have enabled share numbers give 2 realtime and 3 neartime entries.
            for (int i=0; i<securities.length; i++) {
               if (isPriceIndexEnabled(securities[i].shareNumber)) {
                  splits++;
               }
            }

            // Both extreme cases avoid the split. In each, only the symbols not yet in the
            // matching set are added and sent.
            if (splits==0) {
               // all symbols are neartime
               // add new symbols to neartime list
               neartimeNew = StockIDSet.difference(securities, neartimeSymbols.getStocks());
               neartimeSymbols.addAll(neartimeNew);

            } else if (splits==securities.length) {
               // all symbols are realtime
               // add new symbols to realtime list
               realtimeNew = StockIDSet.difference(securities, realtimeSymbols.getStocks());
               realtimeSymbols.addAll(realtimeNew);

            } else {
               // a mixed request ...
               StockID[] neartimeTmp = new StockID[securities.length-splits];
               StockID[] realtimeTmp = new StockID[splits];
               int j = 0; int k = 0;
               for (int i=0; i<securities.length; i++) {
                  if (isPriceIndexEnabled(securities[i].shareNumber)) {
                     realtimeTmp[j++] = securities[i];
                  } else {
                     neartimeTmp[k++] = securities[i];
                  }
               }

               // Each part is reduced to symbols missing from its set, so a repeated subscription
               // adds nothing.
               neartimeNew = StockIDSet.difference(neartimeTmp, neartimeSymbols.getStocks());
               realtimeNew = StockIDSet.difference(realtimeTmp, realtimeSymbols.getStocks());
               neartimeSymbols.addAll(neartimeNew);
               realtimeSymbols.addAll(realtimeNew);
            }
         }
      }

      // any changes?
      if (ankerCount == this.neartimeSymbols.size()
             && extraCount == this.realtimeSymbols.size()) {
         // no new symbols
         if (SpreaderManager.log.isLoggable(4)) {
            SpreaderManager.log.debug("SpreaderConnectionHandler.subscribe: all stocks already subscribed.");
         }

         // set to handling
         if (listeners!=null) {

            // The last answer is delivered right away only when no request is outstanding and no
            // transaction is open. Otherwise listeners are just marked as handling, and run()
            // passes the answer to them later through notifyListeners.
            boolean sendDirectly = !waitForRTAnswer && !isInTransaction();

            for (int i=0; i<listeners.length; i++) {
               if (listeners[i]!=null) {
                  listeners[i].setHandling(true);
                  if (sendDirectly) {
                     listeners[i].handleRealTimeAnswer(this, this.rtAnswerSymbols);
                  }
               }
            }
         }

      } else {
         // got new symbols, send request

         // create combined request
         request = new RTAddRequest();
         // Each field is filled only when the difference returned an array; otherwise it keeps the
         // value RTAddRequest starts with.
         if (neartimeNew!=null) {
            request.orders = neartimeNew;
         }
         if (realtimeNew!=null) {
            request.extraOrders = realtimeNew;
         }

         if (SpreaderManager.log.isLoggable(4)) {
            SpreaderManager.log.debug("SpreaderConnectionHandler.subscribe: created RTAddRequest with "
                +request.orders.length+" neartime and "
                +request.extraOrders.length+" realtime symbols.");
         }


         // The symbol sets already contain the new symbols. When several requests are queued,
         // run() works from those sets instead of from this request.
         this.pendingRequests.addElement(new SubscriberInfo(listeners, request));
         // Inside a transaction the request waits in the queue until endTransaction.
         if (!isInTransaction()) {
            wakeUp();   // try to send request
         }
      }
   }

   /**
   * Remove symbols from active subscription.
   * A non-negative newIndex replaces the tick mask.
   */
   public void unsubscribe(StockID[] securities,
                           int newIndex,
                           TickListenerInfo[] listeners, 
                           boolean notify) {

      // A null or empty list changes nothing, not even the tick mask.
      if (securities==null || securities.length<=0) {
         return;
      }

      if (SpreaderManager.log.isLoggable(4)) {
         SpreaderManager.log.debug("SpreaderConnectionHandler.unsubscribe: Client wants to unsubscribe "
                      +securities.length+" symbols, notify="+notify);
      }

      // wait till work is over
      waitTillWorkIsOver();

      // A counting pass sizes the arrays. A symbol found in both sets counts as neartime only,
      // because the neartime set is checked first.
      int nearCount = 0;
      int realCount = 0;
      for (int i=0; i<securities.length; i++) {
         if (neartimeSymbols.indexOf(securities[i])>=0) {
            nearCount++;
         } else if (realtimeSymbols.indexOf(securities[i])>=0) {
            realCount++;
         }
      }

      StockID[] nearTmp = new StockID[nearCount];
      StockID[] realTmp = new StockID[realCount];
      int i = 0; int j = 0;
      for (int k=0; k<securities.length; k++) {
         StockID id = securities[k];
         // The same order as the counting pass keeps the fill positions within the array sizes.
         if (neartimeSymbols.indexOf(id)>=0) {
            // delete from anker list
            nearTmp[i++] = id;
         } else if (realtimeSymbols.indexOf(id)>=0) {
            // delete from realtime list
            realTmp[j++] = id;
         } else {
            // Symbols that are in neither set are logged and left out of the request.
            SpreaderManager.log.warn("SpreaderConnectionHandler.unsubscribe, "
                       +id+" not found.");
         }
      }

      // change the tick mask if one is given
      if (newIndex>=0) {
         // A non-negative value replaces the whole mask, unlike run(), which only ORs bits in.
         tickMask = newIndex;
      }

      // delete symbols from my internal lists
      neartimeSymbols.removeAll(nearTmp);
      // The symbols leave the sets at once. The acknowledged sets change only when the server
      // answers.
      realtimeSymbols.removeAll(realTmp);

      // Both arrays are allocated above, so both fields are set, possibly to empty arrays.
      RTSubRequest request = new RTSubRequest();
      if (nearTmp!=null) {
         request.items = nearTmp;
      }
      if (realTmp!=null) {
         request.altItems = realTmp;
      }

      if (SpreaderManager.log.isLoggable(5)) {
         SpreaderManager.log.trace("SpreaderConnectionHandler.unsubscribe: created RTSubRequest with "
            +request.items.length+" neartime and "
            +request.altItems.length+" realtime symbols.");
      }

      // Queued with its listeners, like a subscription; it is sent on wake-up unless a transaction
      // is open.
      this.pendingRequests.addElement(new SubscriberInfo(listeners, request));
      if (!isInTransaction()) {
         wakeUp();   // try to send request
      }
   }

   /**
   * Wake up the worker thread to send pending requests.
   */
   public void wakeUp() {
      // After stopThread, running is false, so nothing is signalled on the waiter that has been
      // set to null.
      if (this.running) {
         if (SpreaderManager.log.isLoggable(5)) {
            SpreaderManager.log.trace("SpreaderConnectionHandler.notifyMe called.");
         }
         // A 10 ms wait is also used if the signal arrives during a round, before run() reaches
         // awaitTimeout.
         this.sleepMillis = 10;
         waiter.signal();
      }
   }

   /**
    * dayLevel selects the realtime list and its \SYNPHASE position; otherwise the neartime pair is
    * used.
    */
   public int getValueIndex(long ticket, boolean dayLevel) {
      if (dayLevel) {
         return resolveIndex(ticket, realtimeValues, realtimeIndex);
      } else {
         return resolveIndex(ticket, neartimeValues, neartimeIndex);
      }
   }
   
   public boolean isRunning() {
      return running;
   }

   /**
   * check the state of the stream and also
   * check for a stale connection.
   */
   public boolean isConnected() {

      // This check can set the state to 3, so the call itself can turn the answer to false.
      checkSignOfLife();  // check only

      return this.connectionState==1;
   }
   
   /**
   * Return true when the realtime request handler is connected.
   */
   public boolean isRTHandlerIdle() {
      // Returns rtHandler's own connection flag. rtHandler is null before the first full request
      // and after stopRTHandler.
      return rtHandler.isConnected();
   }

   private void reportUnsure(String reason) {
      // State 3 is left when setState(1) is called on the next answer or tick.
      setState(3);
      SpreaderManager.log.info("ATTENTION ["+PTLDate.nowString()+"]: Current connection ("
         +connectionId+") is unsure: "+reason);
   }

   private void setState(int state) {

      // Only the change from unsure to receiving is logged.
      if (connectionState==3 && state==1) {
         SpreaderManager.log.info(PTLDate.nowString()+" : current connection ("+connectionId
                +") is once again ok!");
      }

      this.connectionState = state;
   }

   /**
   * check for last sign of life
   */
   void checkSignOfLife() {
      // Only a receiving connection is checked; the other states are left as they are.
      if (this.connectionState == 1) {
         // check for stale connection
         long now = System.currentTimeMillis();
         long diff = now - this.lastSignOfLife;
         // The limit is twice the timeout. With the default 30000 ms, more than 60000 ms without
         // data marks the connection unsure.
         if (diff > (this.timeoutMillis * 2)) {
            reportUnsure("Got no sign of life for "+(int)(diff/1000)
                             +" seconds.");
         }
      }
   }

   /**
    * Turns a ticket into a value index. A negative ticket packs Unix seconds, times 256, plus a
    * fallback index in the low 8 bits. Zero uses the remembered \SYNPHASE value. A positive ticket
    * gives 0.
    */
   private int resolveIndex(long ticket, Vector valueList, int resolvedIndex) {

      int result = 0;

      if (ticket<0) {
         
         // try to resolve
         long positive = -ticket;
         // For ticket -(1000 × 256 + 7), positive is 256007, which gives 1000 seconds for the date
         // and 7 for the fallback below.
         PTLDate date = PTLDate.fromUnixSeconds(positive/256);

         // When the remembered \SYNPHASE value's balance falls on the same date, its nominal value
         // is used as the index.
         if (resolvedIndex>=0 && resolvedIndex<valueList.size()) {
            // shortcut
            StockValues values = (StockValues)valueList.elementAt(resolvedIndex);
            boolean isSame = PTLDate.isEqual(values.quote.balance, date, true);
            if (isSame) {
               result = (int)values.quote.nominalValue;
            }
         }

         // The low byte is used when the dates differ, when nothing is remembered, or when the
         // nominal value is 0.
         if (result==0) {
            result = (int)(positive % 256);
         }

      } else if (ticket==0) {

         // resolve using last index
         if (resolvedIndex>=0 && resolvedIndex<valueList.size()) {
            // Gives 0 when no \SYNPHASE value is remembered or the stored position is outside the
            // list.
            result = (int)((StockValues)valueList.elementAt(resolvedIndex)).quote.nominalValue;
         }
      }
      
      return result;
   }

   /**
    * subscribe, unsubscribe, restart and the find methods call this before they touch the symbol
    * sets or value lists that run() may be working on.
    */
   private void waitTillWorkIsOver() {

      int i = 0;
      while (busy) {
         Globals.sleep(25);
         if (++i>20) {
            SpreaderManager.log.info("INTERNAL Problem: waitTillWorkIsOver: reached limit.");
         }
         busy = false;   // try to get to work
      }
   }

   //------------------------------------------------------
   // main thread
   //------------------------------------------------------

   /**
    * Main loop.
    */
   public void run() {

      // running is set here, not in the constructor, so a wakeUp that comes before the thread runs
      // has no effect.
      running = true;
      while (running) {

         try {

            // The default wait for this round; the branches below may shorten it.
            this.sleepMillis = idleWaitMillis;

            //--------------------------------------------------
            // only do something when not waiting and not in a transaction
            //--------------------------------------------------

            if (!this.waitForRTAnswer && !isInTransaction()) {

               boolean isNewRequest = false;
               ProtocolMessage currentRequest = null;

               // A request deferred in the previous round is sent before anything new. Queued
               // requests stay in the queue until a later round.
               if (deferredRequest!=null) {

                  // a request deferred in the last round is sent first
                  isNewRequest = true;
                  currentRequest = deferredRequest;
                  deferredRequest = null;

               } else {

                  // atomic copy / temp variable
                  synchronized(pendingRequests) {

                     // The queue is read and cleared while holding its lock.
                     int numberOfRequests = pendingRequests.size();
                     busy = (numberOfRequests > 0);

                     // With several queued requests, the symbol sets are compared with the
                     // acknowledged sets instead of sending each request. For example, if A was
                     // subscribed and B unsubscribed, the add request gets {A} and the remove
                     // request gets {B}.
                     if (numberOfRequests>1) {

                        // gather all together
                        if (SpreaderManager.log.isLoggable(4)) {
                           SpreaderManager.log.debug("SpreaderConnectionHandler.run "
                                      +"requestsToHandle.size="+numberOfRequests);
                        }

                        SubscriberInfo twig;

                        // move all requests to waitlists
                        for (int i=0; i<numberOfRequests; i++) {
                           twig = (SubscriberInfo)this.pendingRequests.elementAt(i);
                           twig.setWait(true);     // set to wait mode
                           // The tick masks of all queued requests are ORed into the handler's
                           // mask.
                           this.tickMask |= twig.tickMask();
                        }

                        // handle new symbols: difference between master list and acked list
                        StockID[] neartimeStocks = StockIDSet.difference(neartimeSymbols.getStocks(), neartimeAcked.getStocks());
                        StockID[] neartimeRemove = StockIDSet.difference(neartimeAcked.getStocks(), neartimeSymbols.getStocks());

                        StockID[] realtimeStocks = StockIDSet.difference(realtimeSymbols.getStocks(), realtimeAcked.getStocks());
                        StockID[] realtimeRemove = StockIDSet.difference(realtimeAcked.getStocks(), realtimeSymbols.getStocks());

                        RTAddRequest addRequest = new RTAddRequest();
                        RTSubRequest subRequest = new RTSubRequest();

                        boolean switchedFromAdd = false;
                        boolean switchedFromSub = false;
                        // An add request is built when any symbol has not been acknowledged yet.
                        if ( (neartimeStocks!=null && neartimeStocks.length>0) 
                             || (realtimeStocks!=null && realtimeStocks.length>0) ) {

                           // RTAddRequest, new symbols and maybe also new symbols in realtime
                           if (neartimeStocks!=null) {
                              addRequest.orders = neartimeStocks;
                           }
                           if (realtimeStocks!=null) {
                              addRequest.extraOrders = realtimeStocks;
                           }
                           currentRequest = addRequest;
                           switchedFromAdd = true;
                        }

                        // When removals exist too, the remove request is sent in this round and
                        // the add request is deferred. It follows only after waitForRTAnswer is
                        // cleared, at the earliest after the 100 ms wait.
                        if ( (neartimeRemove!=null && neartimeRemove.length>0) 
                             || (realtimeRemove!=null && realtimeRemove.length>0) ) {

                           // RTSubRequest, removed symbols ...
                           if (neartimeRemove!=null) {
                              subRequest.items = neartimeRemove;
                           }
                           if (realtimeRemove!=null) {
                              subRequest.altItems = realtimeRemove;
                           }
                           switchedFromSub = true;
                           if (currentRequest!=null) {
                              // send the add request in the next round
                              deferredRequest = currentRequest;
                              sleepMillis = 100;  // very short
                           }
                           currentRequest = subRequest;
                        }

                        if (SpreaderManager.log.isLoggable(4)) {
                           SpreaderManager.log.debug("SpreaderConnectionHandler.run: created "
                                      +"RTAddRequest with "
                              +addRequest.orders.length+" neartime and "
                              +addRequest.extraOrders.length+" realtime symbols.\n"
                              +"      created RTSubRequest with "
                              +subRequest.items.length+" neartime and "
                              +subRequest.altItems.length+" realtime symbols.");
                        }

                        // All queued requests are consumed here, including their listeners, which
                        // were put into wait mode above.
                        this.pendingRequests.removeAllElements();
                        // When the sets already match the acknowledged sets, nothing is sent this
                        // round.
                        isNewRequest = (switchedFromSub | switchedFromAdd);
                        // Dropping the cached full request makes prepareRequest rebuild it with
                        // the new tick mask next time.
                        this.rtRequest = null;

                     } else if (numberOfRequests==1) {

                        // only one request, handle it first
                        SubscriberInfo twig = (SubscriberInfo)this.pendingRequests.elementAt(0);
                        // A single request is sent unchanged, without comparing against the
                        // acknowledged sets.
                        this.pendingRequests.removeElementAt(0);
                        twig.setWait(true);    // set to wait mode
                        this.tickMask |= twig.tickMask();
                        currentRequest = twig.request;
                        isNewRequest = true;
                     }
                  }
               }

               // A new request is sent. When there is none and the connection is receiving, the
               // last answer is passed to all handling listeners each round.
               if (isNewRequest) {
                  startRTHandler(currentRequest);

               } else if (SpreaderConnectionHandler.this.isConnected()) {
                  // this is a permit for receiving the values
                  this.notifyListeners(this.rtAnswerSymbols);

               }

            } else if (waitForRTAnswer) {
               // While an answer is outstanding, the loop checks again every 100 ms.
               logDebug("run: waitForRTAnswer");

               this.sleepMillis = 100;

            } else {
               logDebug("run: inTransaction");
            }

            // uniform ending
            busy = false;
            // After stopThread the waiter is null and running is false, so the loop ends without
            // waiting.
            if (waiter!=null) {
               waiter.awaitTimeout(sleepMillis);
            }

         } catch (Exception oe) {
            // An exception is logged and the loop goes on with the next round.
            SpreaderManager.log.error("SpreaderConnectionHandler.run",oe);

         } finally {
             busy = false;
         }
      } // while(running)
   }

   /**
   * Apply pending requests to the symbol lists.
   */
  private void movePendingToLists() {

      // Applies each queued request to the symbol sets one by one, unlike run(), which compares
      // sets. The caller then sends the full request.
      int numberOfRequests = pendingRequests.size();
      busy = (numberOfRequests > 0);
      new StockIDSet(neartimeSymbols.getStocks());
      new StockIDSet(realtimeSymbols.getStocks());

      for (int i=0; i<numberOfRequests; i++) {

         SubscriberInfo twig = (SubscriberInfo)pendingRequests.elementAt(i);
         twig.setWait(true);     // set to wait mode
         this.tickMask |= twig.tickMask();

         ProtocolMessage request = twig.request;
         // Removal requests take symbols out of the sets, add requests put them in, and anything
         // else is logged and skipped.
         if (request instanceof RTSubRequest) {
            RTSubRequest subRequest = (RTSubRequest)request;
            if (subRequest.items.length>0) {
               neartimeSymbols.removeAll((StockID[])subRequest.items);
            }
            if (subRequest.altItems.length>0) {
               realtimeSymbols.removeAll((StockID[])subRequest.altItems);
            }
         } else if (request instanceof RTAddRequest) {
            RTAddRequest addRequest = (RTAddRequest)request;
            if (addRequest.orders.length>0) {
               neartimeSymbols.addAll((StockID[])addRequest.orders);
            }
            if (addRequest.extraOrders.length>0) {
               realtimeSymbols.addAll((StockID[])addRequest.extraOrders);
            }
         } else {
            SpreaderManager.log.warn("SpreaderConnectionHandler.run: found an invalid request "
               +request);
         }
      }

      // The queue is emptied; the listeners stay in wait mode.
      this.pendingRequests.removeAllElements();
   }

   /**
    * Synchronized, so it cannot overlap stopRTHandler or the answer handling on this object.
    */
   public synchronized void restart() {

      if (SpreaderManager.log.isLoggable(4)) {
         SpreaderManager.log.debug("SpreaderConnectionHandler.restart called.");
      }

      // move new requests to the symbol lists, set wait-mode
      waitTillWorkIsOver();
      // Queued changes are merged into the sets first, so the full request sent next already
      // includes them.
      movePendingToLists();

      // skip create request and send directly
      startRTHandler(null);
   }

   public synchronized void stopRTHandler() {
      // The state is set to 0 first, so isConnected reports false during the shutdown.
      setState(0);

      if (SpreaderManager.log.isLoggable(4)) {
         SpreaderManager.log.debug("SpreaderConnectionHandler.stopRTHandler called.");
      }
      log("stopRTHandler called", true);

      // Dropping the handler makes the next startRTHandler create a new RTRequestHandler.
      if (rtHandler!=null) {
         rtHandler.stop();
         rtHandler = null;
      }

      // Value positions belong to the answers of this connection, so they are discarded together
      // with it.
      neartimeValues.removeAllElements();
      realtimeValues.removeAllElements();
      // Clearing the flag lets run() send again; the client's resubscribeAll is then asked to act.
      this.waitForRTAnswer = false;

      // trigger symbol info update
      notifyClientChanged();
   }

   public void stopThread() {

      try {
         if (SpreaderManager.log.isLoggable(4)) {
            SpreaderManager.log.debug("SpreaderConnectionHandler.stopThread called.");
         }

         log("stopThread called", true);
         // Clearing running and signalling the waiter lets run() leave its loop.
         running = false;
         waiter.signal();
         if (rtHandler!=null) {
            // stopRTHandler still needs the lists and the client, so the fields are cleared only
            // afterwards, in finally.
            stopRTHandler();
         }
      } finally {
          // From here on most methods depend on fields that are null, so the handler cannot be
          // used again.
          client = null;
          serverAddress = null;
          neartimeValues = null;
          realtimeValues = null;
          key = null;
          enabledPriceIndexes = null;
          neartimeSymbols = null;
          realtimeSymbols = null;
          pendingRequests = null;
          waiter = null;
          rtHandler = null;
          rtRequest = null;
          lastSubRequest = null;
          parent = null;
          deferredRequest = null;
          currentRequest = null;
          rtAnswerSymbols = null;
          neartimeAcked = null;
          realtimeAcked = null;
      }
   }

   /**
   * Send a request to the server. A null request, or no running
   * request handler, sends the full request and starts the
   * request handler if needed.
   * Returns false on an internal error.
   */
   private boolean startRTHandler(ProtocolMessage request) {

      if (SpreaderManager.log.isLoggable(4)) {
         SpreaderManager.log.debug("SpreaderConnectionHandler.startRTHandler called.");
      }
      log("startRTHandler called", true);
      boolean result;

      try {
         // A handler that has lost its connection is stopped, so the full-request path below
         // creates a new one.
         if ((rtHandler!=null) && !rtHandler.isConnected()) {
            stopRTHandler();
         }

         this.lastSubRequest = null;
         // The partial path needs a live handler. Without one, even an add or remove request is
         // replaced by the full request built from the symbol sets.
         if (request!=null && rtHandler!=null) {

            // this is a partial (RTSubRequest / RTAddRequest) request, send directly
            setState(2);

            // Both kinds set waitForRTAnswer. Only a removal request is kept in lastSubRequest,
            // which steers PTLAnswerReceived.
            if (request instanceof RTSubRequest) {

               this.lastSubRequest = (RTSubRequest)request;

               if (SpreaderManager.log.isLoggable(5) || debugMode) {
                  logDebug("startRTHandler");
                  logRTSubRequest(this.lastSubRequest);
               }
               this.waitForRTAnswer = true; 
               logDebug("Setting waitForRTAnswer to "+this.waitForRTAnswer);

            } else {

               if (SpreaderManager.log.isLoggable(5) || debugMode) {
                  logDebug("startRTHandler");
                  logRTAddRequest((RTAddRequest)request);
               }
               this.waitForRTAnswer = true; 
               logDebug("Setting waitForRTAnswer to "+this.waitForRTAnswer);

            }

            // currentRequest is stored before the handler sends, so the answer can be matched to
            // it.
            this.currentRequest = request;
            rtHandler.setHandler(request);

         } else {

            // Reuses the cached full request unless run() dropped it, and refreshes its key and
            // symbol lists.
            prepareRequest();

            if (SpreaderManager.log.isLoggable(5) || debugMode) {
                logDebug("startRTHandler");
                logRTRequest(this.rtRequest);
            }

            // scramble when the feature flag is set
            Scrambler scrambler = null;
            // Bit 1 of featureFlags enables scrambling; the Scrambler is built from the current
            // key.
            if ((this.featureFlags & 2) == 2) {

               logDebug("startRTHandler: Using key *** for scrambling.");
               scrambler = new Scrambler(key);
            }

            // The flag is set before the handler is started or given the request, so run() sends
            // nothing until the answer is handled.
            this.waitForRTAnswer = true; 
            logDebug("Setting waitForRTAnswer to "+this.waitForRTAnswer);

            this.currentRequest = this.rtRequest;
            if (rtHandler!=null) {
               // After the check at the top, a non-null handler here is a connected one, and it
               // gets the full request.
               if (rtHandler.isConnected()) {
                  setState(2);
                  rtHandler.setHandler(this.rtRequest);
               }
            } else {
               setState(2);
               // The feature flags and the scrambler reach the handler only when it is created.
               rtHandler = new RTRequestHandler(serverAddress, rtRequest, 
                                                this, this.featureFlags, scrambler);
               if (SpreaderManager.log.isLoggable(4) || debugMode) {
                  SpreaderManager.log.debug("SpreaderConnectionHandler.startRTHandler URL="
                             +serverAddress.url);
               }
               rtHandler.start();
            }

            // Neartime and realtime values are rebuilt from the answer to the full request. Emptying
            // them keeps answer positions equal to list positions, which the \SYNPHASE indexes rely on.
            if (this.neartimeValues!=null) {
               this.neartimeValues.removeAllElements();
            }
            if (this.realtimeValues!=null) {
               this.realtimeValues.removeAllElements();
            }

            // trigger symbol info update
            notifyClientChanged();
         }

         result = true;

      } catch (Throwable ee) {
         // Any Throwable sets state 0 and makes the method return false.
         setState(0);
         SpreaderManager.log.error("startRTHandler:: INTERNAL error while sending a request "
                       +"to the server",ee);
         result = false;
      }

      // reset reconnect timer
      lastReconnectTime = 0L;
      logDebug("result of startRTHandler is "+result);
      return result;
   }

   /**
   * Creates the full RTRequest from the current settings
   * and symbol lists.
   */
   private void prepareRequest() {

      // Built once and reused until run() sets it to null, so later changes to tickMask, flags,
      // username or timeout apply only after that. A timeout of 30000 ms is sent as 30, and the
      // connection id is cut to a byte.
      if (this.rtRequest==null) {
         // create new request from the current settings
         this.rtRequest = new RtRequest();

         this.rtRequest.sequenceNumber = this.tickMask;
         this.rtRequest.channel = this.featureFlags;
         this.rtRequest.label = username;
         this.rtRequest.fifthValue = this.timeoutMillis / 1000;
         this.rtRequest.tag = (byte)this.connectionId;
         this.rtRequest.trailer = 3;
      }

      // date dependent value
      applyKey(this.rtRequest);

      // With synchPhase set, \SYNPHASE with share number 180 is put into the neartime set, and
      // into the realtime set when that share number is enabled there, at every full request.
      if (this.synchPhase) {
         // hook this stock to neartime AND realtime
         this.neartimeSymbols.add(new StockID((short)180, "\\SYNPHASE"), 0);

         if (isPriceIndexEnabled((short)180)) {
            this.realtimeSymbols.add(new StockID((short)180, "\\SYNPHASE"), 0);
         }
      }

      // this method can be called repeatedly, so calculate here
      this.rtRequest.items = (this.neartimeSymbols==null)?null:this.neartimeSymbols.getStocks();
      // Empty arrays instead of null let the logging and PTLAnswerReceived read the lengths.
      if (this.rtRequest.items==null) {
         this.rtRequest.items = new StockID[0];
      }

      this.rtRequest.secondaryItems = (this.realtimeSymbols==null)?null:this.realtimeSymbols.getStocks();
      if (this.rtRequest.secondaryItems==null) {
         this.rtRequest.secondaryItems = new StockID[0];
      }
   }

   /**
   * Build key from internal private key and date.
   */
   private boolean applyKey(RtRequest request) {

      // A child always takes its parent's current key, which the parent replaces whenever an
      // answer brings a new one.
      if (this.parent!=null) {
         this.key = this.parent.key;
      }

      // A key shorter than 24 characters leaves the request's four values unchanged and returns
      // false.
      if ((this.key!=null) && (this.key.length()>=24)) {

         // The time comes from a UTC calendar shifted by SpreaderManager.timeOffset.
         SimpleTimeZone gmt = new SimpleTimeZone(0, "");
         Calendar today = new GregorianCalendar(gmt);
         today.setTime(new Date(new Date().getTime()
            +SpreaderManager.timeOffset));

         // time slot, the year taken modulo 8
         int slot = ((((((today.get(Calendar.YEAR) & 0x7) *12
                  +today.get(Calendar.MONTH))
                     *31+today.get(Calendar.DAY_OF_MONTH))
                        *24+today.get(Calendar.HOUR_OF_DAY))
                        *60+today.get(Calendar.MINUTE))
                        *60+today.get(Calendar.SECOND)
                     ) / keyPeriod;

         this.keyWords[0] = slot;
         // The key is read as three 8-digit hex words. Long.parseLong followed by the int cast
         // turns words above 0x7fffffff into negative ints.
         this.keyWords[1] = (int)Long.parseLong(this.key.substring(0, 8), 16);
         this.keyWords[2] = (int)Long.parseLong(this.key.substring(8, 16), 16);
         this.keyWords[3] = (int)Long.parseLong(this.key.substring(16, 24), 16);

         // Each of the four words goes into the digest as 4 little-endian bytes, 16 bytes in all.
         Md5 digest = new Md5();
         byte[] tmpSlot = new byte[4];
         for (int i=0; i<4; i++) {
            MathUtil.writeIntLittleEndian(this.keyWords[i], tmpSlot);
            digest.update(tmpSlot, 0, tmpSlot.length);
         }

         // now calculate the md5sum and substitute the partial keys
         byte digestResult[] = digest.digest();
         // The first 16 digest bytes are read in groups of four, each group reversed into hex.
         // Bytes 01 02 03 04 become "04030201", so each new word is the little-endian int of its
         // group.
         for (int i=0; i<4; i++) {
            StringBuffer keyword = new StringBuffer();
            for (int j=3; j>=0; j--) {
               keyword.append( MathUtil.toHexPadded((digestResult[i * 4 + j]),2) );
            }
            this.keyWords[i] = (int)Long.parseLong(keyword.toString(), 16);
         }

         request.firstValue = keyWords[0];
         request.secondValue = keyWords[1];
         request.thirdValue = keyWords[2];
         request.fourthValue = keyWords[3];
         return true;
      }

      return false;
   }

   private void notifyClientChanged() {
      // client is null after stopThread.
      if (this.client!=null) {
         this.client.resubscribeAll();
      }
   }

   /**
   * Pass the realtime answer to all listeners that are handling.
   */
   private void notifyListeners(RTMessage[] slot) {

      try {
         // Only listeners marked as handling receive the answer; the others stay in wait mode.
         Enumeration answerList = client.listenerMap.elements();
         TickListenerInfo currentListener;

         while (answerList.hasMoreElements()) {
            currentListener = (TickListenerInfo)answerList.nextElement();
            if (currentListener!=null && currentListener.isHandling()) {
               currentListener.handleRealTimeAnswer(this, slot);
               if (debugMode) {
                  logDebug("Sending RTAnswer to RTRequestListener "
                                +currentListener);
               }
            }
         }

      } catch(Exception oe) {
         // An exception stops delivery to the remaining listeners and is logged, so the caller
         // goes on.
         SpreaderManager.log.error("SpreaderConnectionHandler.notifyAllListeners",oe);
      }
   }

   //------------------------------------------------------
   // protocol trigger
   //------------------------------------------------------

   /** not implemented here */
   public void loadedFromNetwork(int len, int success) {}

   /**
   * Handle the answer to the request last sent: store the new key,
   * update the acknowledged symbols and the values.
   */
   public void PTLAnswerReceived(ProtocolMessage ptlMessage) {
      
      try {

         // The flag is set by handleException before it asks the client to restart.
         if (this.newConnectionPending) {
            this.newConnectionPending = false;
            SpreaderManager.log.info("New connection established.");
         }

         // Reentrant with the synchronized block in handleRealTimeAnswer, which calls this method
         // for magic number 11.
         synchronized(this) {

            logDebug("PTLAnswerReceived");

            setState(1);
            this.lastSignOfLife = System.currentTimeMillis();

            // A message of another type throws here; the exception is caught below and
            // waitForRTAnswer is still cleared.
            RTAnswer reply = (RTAnswer)ptlMessage;

            // set key
            keyWords[1] = reply.mode;
            // The answer's mode, level and index fields hold the three key words.
            keyWords[2] = reply.level;
            keyWords[3] = reply.index;

            // store back new key
            if (keyWords[1]!=0 || keyWords[2]!=0 || keyWords[3]!=0) {
               this.key = MathUtil.toHexPadded(keyWords[1],8)
                         +MathUtil.toHexPadded(keyWords[2],8)
                         +MathUtil.toHexPadded(keyWords[3],8);
            }

            // check for failed inits
            for (int i=0; i<reply.entries.length; i++) {
               Quote w = reply.entries[i];
               // A share number of zero or less is logged as a failed subscription, but the value
               // is still added below.
               if (w.header.shareNumber <=0) {
                  SpreaderManager.log.info("WARNING: Failed to subscribe symbol " 
                           + w.header.shareCode);
               }
            }
            for (int i=0; i<reply.extraEntries.length; i++) {
               Quote w = reply.extraEntries[i];
               if (w.header.shareNumber <=0) {
                  SpreaderManager.log.info("WARNING: Failed to subscribe realtime symbol "
                           + w.header.shareCode);
               }
            }

            // hook the server indexes
            if (this.currentRequest!=null && this.lastSubRequest==null) {

               // A request with magic number 10 is treated as the full request, so all of its
               // symbols become acknowledged. Symbols acknowledged earlier stay in the sets.
               if (this.currentRequest.getMagicNumber()==10) {

                  // store all symbols as new subscription
                  RtRequest rtrequest = (RtRequest)this.currentRequest;
                  if (rtrequest.items.length>0) {
                        this.neartimeAcked.addAll((StockID[])rtrequest.items);
                  }
                  if (rtrequest.secondaryItems.length>0) {
                        this.realtimeAcked.addAll((StockID[])rtrequest.secondaryItems);
                  }

               } else if (this.currentRequest instanceof RTSubRequest) {
                  // remove received symbols

                  this.lastSubRequest = (RTSubRequest)this.currentRequest;
                  // Acknowledged symbols are removed, and their values are taken out of the lists,
                  // first by exact id and then with share number 0.
                  if (this.lastSubRequest.items.length>0) {
                        this.neartimeAcked.removeAll((StockID[])this.lastSubRequest.items);
                  }
                  if (this.lastSubRequest.altItems.length>0) {
                        this.realtimeAcked.removeAll((StockID[])this.lastSubRequest.altItems);
                  }
                  boolean removed = removeSymbols(this.lastSubRequest.items,
                                                  this.neartimeValues)
                                  | removeSymbols(this.lastSubRequest.altItems,
                                                  this.realtimeValues);
                  this.lastSubRequest = null;

               } else {
                  // add received symbols

                  RTAddRequest addrequest = (RTAddRequest)this.currentRequest;
                  // The sent symbols become acknowledged; their values are appended by addValues
                  // below.
                  if (addrequest.orders.length>0) {
                        this.neartimeAcked.addAll((StockID[])addrequest.orders);
                  }
                  if (addrequest.extraOrders.length>0) {
                        this.realtimeAcked.addAll((StockID[])addrequest.extraOrders);
                  }
               }

               // add values, remember the \SYNPHASE indexes
               int neartimeBase = this.neartimeValues.size();
               // For example, with 4 values in the list and \SYNPHASE at position 1 of the answer,
               // the stored index becomes 5.
               int realtimeBase = this.realtimeValues.size();
               this.neartimeIndex = phaseIndex(addValues(reply.entries, this.neartimeValues, false),
                                               neartimeBase, this.neartimeIndex);
               // New values are appended in answer order. addValues returns \SYNPHASE positions
               // within this answer, or -1 when absent; phaseIndex turns them into list positions.
               this.realtimeIndex = phaseIndex(addValues(reply.extraEntries, this.realtimeValues, true),
                                               realtimeBase, this.realtimeIndex);

               // Gated on log level 5 or debugMode, because it writes every symbol of the answer
               // and both value lists.
               if (SpreaderManager.log.isLoggable(5) || debugMode) {
                  logDebug("PTLAnswerReceived");
                  logRTAnswer(reply);
                  logStockValues(this.neartimeValues);
                  logStockValues(this.realtimeValues);
               }

               // set rtAnswer bit for receiving ticks
               this.rtAnswerSymbols = reply.listings;

            } else if (this.lastSubRequest!=null) {
               // reply to a subrequest
               if (this.lastSubRequest.items.length>0) {
                     // A removal answer takes the symbols out of the acknowledged sets and their
                     // values out of the lists, and adds nothing.
                     this.neartimeAcked.removeAll((StockID[])this.lastSubRequest.items);
               }
               if (this.lastSubRequest.altItems.length>0) {
                     this.realtimeAcked.removeAll((StockID[])this.lastSubRequest.altItems);
               }

               boolean removed = removeSymbols(this.lastSubRequest.items,
                                               this.neartimeValues)
                               | removeSymbols(this.lastSubRequest.altItems,
                                               this.realtimeValues);
               this.lastSubRequest = null;
            }
         }

      } catch (Exception e) {
         SpreaderManager.log.error("SpreaderConnectionHandler.PTLAnswerReceived", e);

      } finally {
         // The flag is cleared even after an error, so run() does not wait for this answer
         // forever.
         waitForRTAnswer = false;
         logDebug("PTLAnswerReceived, setting waitForRTAnswer to "+waitForRTAnswer);

      }

      // Wakes run() so queued or deferred requests go out without waiting for the idle timeout.
      wakeUp();      // try to get to work
   }

   /** dispatch a message received from the server */
   public void handleRealTimeAnswer(ProtocolMessage ptlMessage) {

      // got contact
      setState(1);
      // Any message, including a null one, counts as a sign of life and sets the state to
      // receiving.
      this.lastSignOfLife = System.currentTimeMillis();

      if (ptlMessage==null) {
         SpreaderManager.log.warn("handlePTLTick: message is null");
         return;
      }

      // Value lists are read and changed only while holding this object's lock.
      synchronized(this) {
         int index = -1;
         StockValues values = null;

         try {

            ProtocolMessage ptlTick = ptlMessage;
            // Each tick type carries its value index in a different field, such as quantity,
            // channel or tick. The index counts the neartime values first and the realtime values
            // after them.
            short magic = ptlTick.getMagicNumber();

            switch (magic) {

               case 11 : {
                  // Magic number 11 is the answer to a request and goes through the full answer
                  // handling.
                  PTLAnswerReceived(ptlTick);
                  break;
               }

               case 12 : {
                  PriceTick tick = (PriceTick)ptlTick;
                  // With 10 neartime values, an index of 12 selects realtime position 2.
                  index = tick.quantity;
                  values = findValueByIndex(index);
                  if (values!=null) {
                     values.updateFromPrice(tick);
                  } else {
                     SpreaderManager.log.warn("handlePTLTick: no value found for "
                         + "price-index " + index + " found.");
                  }

                  break;
               }

               case 13 : {
                  VolumeTick tick = (VolumeTick)ptlTick;
                  // Magic number 210 also calls updateFromReport, with a NumTradesTick.
                  index = tick.channel;
                  values = findValueByIndex(index);
                  if (values!=null) {
                     values.updateFromReport(tick);
                  } else {
                     SpreaderManager.log.warn("handlePTLTick: no value found for "
                         + "volume-index " + index + " found.");
                  }

                  break;
               }

               case 15 : {
                  WerteTick tick = (WerteTick)ptlTick;
                  index = tick.tick;
                  values = findValueByIndex(index);
                  if (values!=null) {
                     values.updateFromQuote(tick);
                  } else {
                     SpreaderManager.log.warn("handlePTLTick: no value found for "
                         + "werte-index " + index + " found.");
                  }

                  break;
               }

               case 148 : {
                  BidTick tick = (BidTick)ptlTick;
                  index = tick.sequence;
                  values = findValueByIndex(index);
                  if (values!=null) {
                     values.updateFromDepth(tick);
                  } else {
                     SpreaderManager.log.warn("handlePTLTick: no value found for "
                         + "bidindex " + index + " found.");
                  }

                  break;
               }

               case 149 : {
                  AskTick tick = (AskTick)ptlTick;
                  index = tick.size;
                  values = findValueByIndex(index);
                  if (values!=null) {
                     values.updateFromReady(tick);
                  } else {
                     SpreaderManager.log.warn("handlePTLTick: no value found for "
                         + "ask-index " + index + " found.");
                  }

                  break;
               }

               case 150 : {
                  BidSizeTick tick = (BidSizeTick)ptlTick;
                  index = tick.bidSize;
                  values = findValueByIndex(index);
                  if (values!=null) {
                     values.updateFromChange(tick);
                  } else {
                     SpreaderManager.log.warn("handlePTLTick: no value found for "
                         + "bidsize-index " + index + " found.");
                  }

                  break;
               }

               case 151 : {
                  AskSizeTick tick = (AskSizeTick)ptlTick;
                  index = tick.bookId;
                  values = findValueByIndex(index);
                  if (values!=null) {
                     values.updateFromTrade(tick);
                  } else {
                     SpreaderManager.log.warn("handlePTLTick: no value found for "
                         + "asksize-index " + index + " found.");
                  }

                  break;
               }

               case 177 : {
                  KZSTick tick = (KZSTick)ptlTick;
                  index = tick.sequence;
                  values = findValueByIndex(index);
                  if (values!=null) {
                     values.updateFromStatus(tick);
                  } else {
                     SpreaderManager.log.warn("handlePTLTick: no value found for "
                         + "kzs-index " + index + " found.");
                  }

                  break;
               }

               // Magic number 179 carries no index, so index stays -1 and the \SYNPHASE check
               // below is skipped.
               case 179 : {
                  // activity indicator
                  heartbeatCount++;
                  break;
               }

               case 207 : {
                  RTOrderBookTick tick = (RTOrderBookTick)ptlTick;
                  index = tick.sequenceNumber;
                  values = findValueByIndex(index);
                  if (values!=null) {
                     values.updateFromOrder(tick);
                  } else {
                     SpreaderManager.log.warn("handlePTLTick: no value found for "
                         + "orderbook-index " + index + " found.");
                  }

                  break;
               }

               case 208 : {
                  AuctionPriceTick tick = (AuctionPriceTick)ptlTick;
                  index = tick.auctionId;
                  values = findValueByIndex(index);
                  if (values!=null) {
                     values.updateFromStop(tick);
                  } else {
                     SpreaderManager.log.warn("handlePTLTick: no value found for "
                         + "auction-price-index " + index + " found.");
                  }
                  break;
               }

               case 209 : {
                  ExtraSymInfoTick tick = (ExtraSymInfoTick)ptlTick;
                  index = tick.flags;
                  values = findValueByIndex(index);
                  if (values!=null) {
                     values.updateFromSecurity(tick);
                  } else {
                     SpreaderManager.log.warn("handlePTLTick: no value found for "
                         + "esi-index " + index + " found.");
                  }
                  break;
               }

               case 210 : {
                  NumTradesTick tick = (NumTradesTick)ptlTick;
                  index = tick.buyCount;
                  values = findValueByIndex(index);
                  if (values!=null) {
                     values.updateFromReport(tick);
                  } else {
                     SpreaderManager.log.warn("handlePTLTick: no value found for "
                         + "num-index " + index + " found.");
                  }
                  break;
               }

               case 211 : {
                  TickMessage tick = (TickMessage)ptlTick;
                  // pass the payload to all listeners
                  Enumeration answerList = client.listenerMap.elements();
                  while (answerList.hasMoreElements()) {
                     TickListenerInfo clientInfo
                              = (TickListenerInfo)answerList.nextElement();
                     clientInfo.listener.handleTickMessage(tick.payload);
                  }

                  break;
               }

               case 230 : {
                  RTNews news = (RTNews)ptlTick;
                  // pass the news to all listeners
                  Enumeration answerList = client.listenerMap.elements();
                  while (answerList.hasMoreElements()) {
                     TickListenerInfo  clientInfo
                           = (TickListenerInfo)answerList.nextElement();
                     clientInfo.listener.handleRTNews(news);
                  }

                  break;
               }

               default : {
                  // Unknown magic numbers are only logged.
                  SpreaderManager.log.warn("handlePTLTick : got (unknown) magic number "
                     + magic + " but didn't handle it");
               }
            }

            // A tick on the neartime \SYNPHASE value is passed on after it has been applied. Ticks
            // without an index keep the value -1 and never match.
            if (index>=0 && index == this.neartimeIndex) {
               // a tick on the \SYNPHASE value: pass its value on to
               // all values with share number 32
               try {
                  values = findValueByIndex(index);
                  // A synthetic tick with one entry. Its weight is the \SYNPHASE value's nominal
                  // value, and its sessionCount is the given constant.
                  ExtraSymInfoTick tick =  new ExtraSymInfoTick();
                  tick.extraInfos = new ExtraSymInfoVal[1];
                  tick.extraInfos[0] = new ExtraSymInfoVal();
                  tick.extraInfos[0].sessionCount = 1073742101;
                  tick.extraInfos[0].weight = (int)values.quote.nominalValue;
                  Enumeration pufcher = neartimeValues.elements();
                  while (pufcher.hasMoreElements()) {
                     values = (StockValues)pufcher.nextElement();
                     // Only neartime values with share number 32 receive it.
                     if (values.getSecurityId().shareNumber==32) {
                        values.updateFromSecurity(tick);
                     }
                  }
               } catch (Exception e) {
                  // Failures in this propagation are logged as warnings and do not reach the outer
                  // handler.
                  SpreaderManager.log.warn("during phase change: " + e);
               }
            }

         } catch (Exception e) {
            SpreaderManager.log.error("handlePTLTick()", e);
         }
      } // synch
   }

   //------------------------------------------------------
   // errors
   //------------------------------------------------------

   public void handleException(Exception e) {
      // Cleared first, so run() is not blocked even when no reconnect follows.
      waitForRTAnswer = false;

      // Without a logger the method returns before changing the state or stopping anything.
      if (SpreaderManager.log == null) {
         return;
      }

      SpreaderManager.log.error("Broken network to " + serverAddress.url, e);
      setState(0);
      boolean reconnect = true;
      long now = 0L;

      // No reconnect when there is no request handler or the thread is stopping.
      if (rtHandler==null || !isRunning()) {
         reconnect = false;
      } else {
         // check last connect time
         now = System.currentTimeMillis();
         reconnectAttempts++;
         // Attempts are counted before the check. A reconnect is refused when the last one was at
         // most 10 s ago and this is at least the third attempt.
         if (lastReconnectTime != 0L
            && now - lastReconnectTime <= 10000L // last reconnect less than 10 seconds ago
            && reconnectAttempts >= 3 ) { // too many attempts
            SpreaderManager.log.info("Do not reconnect, because last reconnect was "
                 + (now - lastReconnectTime ) + " ms ago.");
            reconnect = false;
         }
      }

      if (reconnect) {

         try {
            // The wait grows with the attempts: 1 gives 10 s, 2 gives 15 s, 3 gives 20 s. It
            // sleeps in the thread that reported the error.
            Thread.sleep((reconnectAttempts + 1) * 5000L);
            // During the sleep another path may have reconnected or be reconnecting; then the
            // method returns without stopping the handler.
            if (connectionState == 1
                    || connectionState == 2) {
               if (connectionState == 1) {
                  SpreaderManager.log.info("Do not reconnect, because we already have a connection.");
               } else {
                  SpreaderManager.log.info("Do not reconnect, because we already try to reconnect.");
               }
               return;
            }

            setState(2);
            SpreaderManager.log.info("Try to establish new connection.");
            // The counter restarts when there was no previous reconnect or the last one was more
            // than 30 s ago. That gap is measured with the time taken before the sleep.
            if (lastReconnectTime == 0L
               || now - lastReconnectTime > 30000L) {
               // first attempt since failtime
               reconnectAttempts=0;
            }
            lastReconnectTime = now;
            newConnectionPending = true;
            // The client decides how to restart; the pending flag is cleared by the next answer.
            client.restart();
            lastReconnectTime = now;
            return;

         } catch (Exception ce) {
            SpreaderManager.log.error("Failed to establish a new connection.", ce);

            // fallback
            setState(0);
            // On failure the handler is stopped and the method calls itself, which counts another
            // attempt under the same limits.
            stopRTHandler();
            handleException(ce);
         }
      }

      // Reached when no reconnect is tried, and again after the fallback path above.
      stopRTHandler();
   }

   //------------------------------------------------------
   // Convenience functions
   //------------------------------------------------------

   private boolean isPriceIndexEnabled(short index) {
      // No table, a negative index or an index past the table gives false.
      if (index>=0 && this.enabledPriceIndexes!=null
                   && index<this.enabledPriceIndexes.length) {
         return this.enabledPriceIndexes[index];
      }
      return false;
   }

   /**
    * Realtime values are numbered after the neartime ones. With 3 neartime values, id 4 is
    * realtime position 1. An id outside both lists makes elementAt throw, which
    * handleRealTimeAnswer catches and logs.
    */
   private StockValues findValueByIndex(int id) {

      // realtime is always at the end
      StockValues w = null;
      int i = neartimeValues.size();

      if (id<i) {
         w = (StockValues)this.neartimeValues.elementAt(id);
      } else {
         w = (StockValues)this.realtimeValues.elementAt(id - i);
      }

      return w;
   }

   /**
   * Get the raw neartime stock values.
   */
   StockValues[] getNeartimeValues() {
      // A snapshot copy, so the caller can iterate without holding the lock. It returns null after
      // stopThread.
      StockValues result[] = null;
      if (neartimeValues!=null) {
         result = new StockValues[this.neartimeValues.size()];
         this.neartimeValues.copyInto(result);
      }
      return result;
   }

   /**
   * Get the raw realtime stock values.
   */
   StockValues[] getRealtimeValues() {
      StockValues result[] = null;
      if (realtimeValues!=null) {
         result = new StockValues[this.realtimeValues.size()];
         this.realtimeValues.copyInto(result);
      }
      return result;
   }

   /** 
   * Replacement for neartimeValues.indexOf
   */
   StockValues findNeartimeValue(ShareID securityId) {

      // wait till work is over
      waitTillWorkIsOver();
      StockValues result = null;
      int idx = indexOfSymbol(securityId, this.neartimeValues);

      // The retry with share number 0 is tried only for symbols in neartimeAcked; the realtime
      // lookup below retries for every symbol.
      if (idx>=0) {
         result = (StockValues)this.neartimeValues.elementAt(idx);
      } else if (this.neartimeAcked.indexOf(securityId)>=0) {
         // acknowledged symbol: try without share number
         securityId = new StockID((short)0, securityId.shareCode);
         // This matches values whose quote was stored with share number 0.
         idx = indexOfSymbol(securityId, this.neartimeValues);
         if (idx>=0) {
            result = (StockValues)this.neartimeValues.elementAt(idx);
         }
      }
   
      return result;
   }

   /** 
   * Replacement for realtimeValues.indexOf
   */
   StockValues findRealtimeValue(ShareID securityId) {

      // wait till work is over
      waitTillWorkIsOver();
      StockValues result = null;

      int idx = indexOfSymbol(securityId, this.realtimeValues);

      if (idx>=0) {
         result = (StockValues)this.realtimeValues.elementAt(idx);
      } else {
         // try without share number
         ShareID security2 = new StockID(securityId);
         security2.shareNumber = 0;
         idx = indexOfSymbol(security2, this.realtimeValues);
         if (idx>=0) {
            result = (StockValues)this.realtimeValues.elementAt(idx);
         }
      }

      return result;
   }

   private int indexOfSymbol(ShareID searched, Vector values) {
      // Linear scan that returns the first value whose id matches by StockID.isSame, or -1.
      if (searched==null || values==null) {
        return -1;
      }
      int length = values.size();
      for (int i=0; i<length; i++) {
         StockValues w = (StockValues)values.elementAt(i);
         if (StockID.isSame(searched, w.getSecurityId())) {
             return i;
         }
      }
      return -1;
   }

   /**
   * Add a value for every quote; returns the position of the
   * \SYNPHASE value among the quotes, or -1.
   */
   private int addValues(Quote[] aktien, Vector results, boolean realtime) {

      // When the quotes contain \SYNPHASE more than once, the last position wins.
      int syncFound = -1;
      int l = aktien.length;
      logDebug("processAktienWerte("+l+")");

      if (l>0) {
         for (int i = 0; i < l; i++) {
            // keep these values
            StockValues values = new StockValues(aktien[i], client.handler, this, realtime);
            results.addElement(values);
            if ("\\SYNPHASE".equals(values.getSecurityId().shareCode)) {
               syncFound = i;
            }
         }
         return syncFound;

      } else {

         return syncFound;
      }
   }

   /**
    * Turns a \SYNPHASE position within an answer into a list position; keeps the previous index
    * when the answer lacks it and the list was not empty before.
    */
   private int phaseIndex(int found, int base, int previous) {
      // Found 2 with base 7 gives 9. Not found with base 0 gives -1. Not found with base 7 keeps
      // the previous index.
      if (found>=0) {
         return base + found;
      }
      return (base==0) ? -1 : previous;
   }

   /**
    * Removes each symbol's value, retrying with share number 0. A symbol not found either way is
    * skipped and the method returns true. A null array, or all symbols found, gives false.
    */
   private boolean removeSymbols(ShareID[] aktien, Vector results) {
      boolean notFound = false;

      // only remove symbols when aktien is not null
      if (aktien!=null) {
         int length = aktien.length;

         // Lists of the removed values and of the remaining values are written only at log level 4
         // or in debug mode.
         boolean printAuswahl = SpreaderManager.log.isLoggable(4) || debugMode;
         int i;
         StringBuffer auswahlMessage = new StringBuffer("SpreaderConnectionHandler.removeAktien-----------------------\n");

         for (i=0; i<length; i++) {

            // The exact id is tried first, then a copy with share number 0, as in the find
            // methods.
            int idx = indexOfSymbol(aktien[i], results);

            if (idx<0) {
               // maybe another index?
               ShareID security2 = new StockID(aktien[i]);
               security2.shareNumber = 0;
               SpreaderManager.log.info(aktien[i].shareCode+"."+aktien[i].shareNumber
                  +" not found, now testing "+security2);
               idx = indexOfSymbol(security2, results);
            }

            if (idx<0) {
               SpreaderManager.log.info("["+PTLDate.nowString()+"] ERROR: AktienID "
                  +aktien[i].shareCode+"."+aktien[i].shareNumber
                  +" not found in removeAktien!!");
               SpreaderManager.log.warn("removeAktien: AktienID "
                  +aktien[i].shareCode+"."+aktien[i].shareNumber
                  +" not found.");
               // Dumps every remaining id, so a missing symbol can be compared with what the list
               // holds.
               if (SpreaderManager.log.isLoggable(4) || debugMode) {
                  int size = results.size();
                  for (int k=0; k<size; k++) {
                     ShareID rel = ((StockValues)results.elementAt(k)).getSecurityId();
                     if (rel==null) {
                        SpreaderManager.log.info("____________________________________________FEHLER....");
                     } else {
                        SpreaderManager.log.info(rel.shareCode+"."+rel.shareNumber);
                     }
                  }
               }
               notFound = true;

            } else {
               if (debugMode) {
                  StockValues w = (StockValues)(results.elementAt(idx));
                  auswahlMessage.append(w.getValue(24)+" ");
               }
               // Removing shifts every later value in the list down by one position.
               results.removeElementAt(idx);
            }

         } // for all symbols to be removed

         if (printAuswahl) {
            auswahlMessage.append("\n-------------------------------------------------\n");
            SpreaderManager.log.info(auswahlMessage.toString());
         }
      }

      return notFound;
   }

   //------------------------------------------------------

   public String toString() {
      // Shows the connection id and whether the loop is still running.
      return "SpreaderConnectionHandler["+this.connectionId+", "+this.running+"]";
   }

   //------------------------------------------------------
   // private wrapper functions
   //------------------------------------------------------

   private StockID[] toStockIds(Vector stocks) {
      // Null entries become a placeholder id with share number 0, so the array stays as long as
      // the vector.
      StockID[] result = null;
      if (stocks!=null) {
         result = new StockID[stocks.size()];
         Enumeration elements = stocks.elements();
         StockValues twig;
         int i = 0;
         while (elements.hasMoreElements()) {
            twig = (StockValues)elements.nextElement();
            if (twig!=null) {
               result[i] = twig.getSecurityId();
            } else {
               result[i] = new StockID((short)0, "");
               SpreaderManager.log.warn(i+"th. StockValues is null in toStockIDs.");
            }
            i++;
         }
      }
      return result;
   }

   private void logRTSubRequest(RTSubRequest request) {

      if (request==null) {
         return;
      }

      ShareID[] aktien;
      int i;

      StringBuffer message = new StringBuffer("RTSubRequest-------------------------------------------------\n");

      // Neartime symbols are written as "i=code.number" and realtime ones as "rt_i:code.number".
      aktien = request.items;
      for (i=0; i<aktien.length; i++) {
         message.append(i+"="+aktien[i].shareCode+"."
                  +aktien[i].shareNumber+" ");
      }

      // The line break is added only when there are realtime symbols.
      aktien = request.altItems;
      if (aktien.length>0) {
          message.append("\n");
      }

      for (i=0; i<aktien.length; i++) {
         message.append("rt_"+i+":"+aktien[i].shareCode+"."
               +aktien[i].shareNumber+" ");
      }

      message.append("\n-----------------------------------------------------------\n");
      SpreaderManager.log.info(message.toString());
   }

   private void logRTAddRequest(RTAddRequest request) {

      if (request==null) {
         return;
      }

      StringBuffer message = new StringBuffer("RTAddRequest-------------------------------------------------\n");

      // Same layout as the removal log, but with ':' after the neartime position.
      ShareID[] aktien = request.orders;
      for (int i=0; i<aktien.length; i++) {
         message.append(i+":"+aktien[i].shareCode + "."
               +aktien[i].shareNumber+" ");
      }
      aktien = request.extraOrders;
      if (aktien.length>0) {
          message.append("\n");
      }
      for (int i=0; i<aktien.length; i++) {
         message.append("rt_"+i+":"+aktien[i].shareCode + "."
            +aktien[i].shareNumber+" ");
      }
      message.append("\n------------------------------------------------------------\n");
      SpreaderManager.log.info(message.toString());
   }

   private void logRTRequest(RtRequest request) {

      if (request==null) {
         return;
      }

      StringBuffer message = new StringBuffer("RTRequest-------------------------------------------------\n");
      // The tick mask and the feature flags are logged from the request fields they were copied
      // into.
      message.append("TickMask: "+request.sequenceNumber+"\n");
      message.append("FeatureFlagMask: "+request.channel+"\n");

      ShareID[] aktien = request.items;
      for (int i=0; i<aktien.length; i++) {
            message.append(i+":"+aktien[i].shareCode + "."
            +aktien[i].shareNumber+" ");
      }

      aktien = request.secondaryItems;
      if (aktien.length>0) {
          message.append("\n");
      }
      for (int i=0; i<aktien.length; i++) {
            message.append("rt_"+i+":"+aktien[i].shareCode + "."
            +aktien[i].shareNumber+" ");
      }

      message.append("\n");
      // The four key words are masked; only their count shows.
      for (int i=0; i<keyWords.length; i++) {
            message.append("tmp_pw_"+i+"=*** ");
      }
      // The username is logged in clear text, while the key is masked.
      message.append("\nUsername="+this.username+", Key=***");

      message.append("\n--------------------------------------------------------\n");
      SpreaderManager.log.info(message.toString());
   }

   private void logRTAnswer(RTAnswer reply) {

      if (reply==null) {
         return;
      }

      StringBuffer message = new StringBuffer("RTAnswer-------------------------------------------------\n");
      // The answer's quotes are listed by share code and number, neartime first, then realtime.
      Quote[] aktien = reply.entries;

      for (int i=0; i<aktien.length; i++) {
         message.append(i+":"+aktien[i].header.shareCode + "."
            + aktien[i].header.shareNumber+" ");
      }

      aktien = reply.extraEntries;
      if (aktien.length>0) {
          message.append("\n");
      }
      for (int i=0; i<aktien.length; i++) {
         message.append("rt_"+i+":"+aktien[i].header.shareCode + "."
            + aktien[i].header.shareNumber+" ");
      }

      message.append("\n---------------------------------------------------------\n");
      SpreaderManager.log.info(message.toString());
   }

   private static void logStockValues(Vector stocks) {

      int length = stocks.size();
      StockValues w = null;
      StringBuffer buffer = new StringBuffer("StockValues, length="+length+"\n");

      for (int i=0; i<length; i++) {
            w = (StockValues)stocks.elementAt(i);
            // Null entries or entries without a quote are marked instead of throwing.
            if (w==null || w.quote==null) {
               buffer.append(i+": NO StockValue found!!! ");
            } else {
               buffer.append(i+":"+w.quote.header.shareCode+"."
                                       +w.quote.header.shareNumber+" ");
            }
      }
      buffer.append("\n");
      SpreaderManager.log.info(buffer.toString());
   }

   //------------------------------------------------------
   // logging
   //------------------------------------------------------

   void logDebug(String message) {
         // Writes with the connection id, and only in debug mode.
         log(message, false);
   }

   /**
    * Nothing is written unless debugMode is set. threadOnly uses the current thread's name as the
    * prefix, which differs from this handler's name when another thread calls.
    */
   void log(String message, boolean threadOnly) {
         if (debugMode) {
            if (threadOnly) {
               SpreaderManager.log.info("SpreaderConnectionHandler["
                     +Thread.currentThread().getName()+"]: "+message);
            } else {
                  SpreaderManager.log.info("SpreaderConnectionHandler("+connectionId+"): "+message);
            }
         }
   }

}
