package app.data;

import app.crypto.ObjectCache;
import app.data.model.CommunicationException;
import app.data.model.IntraDaySubSampleAnswer;
import app.data.model.ProtocolException;
import app.data.model.ProtocolMessage;
import gui.AccessInfo;
import app.log.Log;

/**
 * Workerclass to start a Network- and a ProtocolMessage-Object. ProtocolMessage
 * must be set by Caller in order to send a request to the PTL-Server.
 *
 */

public class PTLRequestHandler extends Thread {
    /** Number of milliseconds to wait between polls. */
    public static long POLL_INTERVAL_MS = 250;

    /** Number of polls to abort after. */
    public static long MAX_POLLS = 40;

    /** Thread counter for unique name building. */
    private static int s_threadCounter = 0;

    /** Instance for the PTL logging. */
    private static Log logger = Log.getLog("isg.ptl");

    /** Cache for PTL answers. */
    private static ObjectCache cache = new ObjectCache();

    /** Whether a request is currently running. */
    protected boolean running;

    /** NetworkObject to observe. */
    protected NetworkStream network;

    /** Network connection details. */
    protected AccessInfo request;

    /** To wrap the given query String. */
    protected ProtocolMessage answerHandler;

    /** Answer for a received message(answerHandler). */
    protected ProtocolMessage answer;

    /** ReceivedListener to set. */
    protected PTLListener listener;

    /** Query to send. */
    protected String query;

    /** use cache. */
    protected boolean useCache;

    /** key in cache to use. */
    private String cacheKey;

    /**
     * Request priority passed to the network stream.
     */
    short priority = 0;

    // Receive information
    private long lastReceiveTime;

    /**
     * Creates a worker for the given query. PTLListener will be triggered.
     *
     * @param httpRequest
     *                access information
     * @param handler
     *                will process answer after receive
     * @param query
     *                to send
     * @param listener
     *                listens to PTLSocket. Can be null.
     */
    public PTLRequestHandler(final AccessInfo httpRequest,
		    final ProtocolMessage handler, final String query,
		    final PTLListener listener) {
	this(httpRequest, handler, listener, "PTLRequestHandler", true);
	this.query = query;
    }


    /**
     * Creates a worker. PTLListener will be triggered.
     *
     * @param httpRequest
     *                access information
     * @param handler
     *                will process answer after receive
     * @param listener
     *                listens to PTLSocket. Can be null.
     * @param threadname
     *                A unique name will be created out of this parameter. (For
     *                debugging reasons only.)
     * @param cacheResult
     *                specifies if the result should be cached.
     */
    protected PTLRequestHandler(final AccessInfo httpRequest,
		    final ProtocolMessage handler, final PTLListener listener,
		    final String threadname, final boolean cacheResult) {
	// The static counter gives each thread a suffix, for example PTLRequestHandler-0 and
	// PTLRequestHandler-1.
	super(threadname + "-" + s_threadCounter++);
	this.request = httpRequest;
	this.answerHandler = handler;
	this.listener = listener;
	this.useCache = cacheResult;
    }


    /**
     * Sets the priority of the request.
     *
     * @param p the priority to set for this request.
     */
    public void setPriority(short p) {
	priority = p;
    }

    /**
     * Sets the answerHandler of the request.
     *
     * @param handler the new answer handler
     */
    public void setHandler(ProtocolMessage handler) {
	answerHandler = handler;
    }


    /**
     * Sends the query through the answer handler and processes the answer,
     * using a cached result while it is still valid.
     *
     */
    public void run() {
	if (logger.isLoggable(5)) {
	    logger.debug(toString() + ": run started.");
	}
	// running is left untouched because it belongs to the run already in progress.
	if (running) {
	    logger.error(toString() + ": run: try to run a running thread.");
	    // dont set (this.running) to false !
	    return;
	}

	try {
	    running = true;

	    // To make sure that we had no errors in the PTLSocket...
	    clearNetwork2();

	    long t1 = System.currentTimeMillis();
	    network = new NetworkStream(request, priority, null);
	    network.setUsePost(true);
	    // The handler writes its own query part first. The caller's query is appended after it,
	    // with "&" for POST.
	    answerHandler.send(network, Thread.currentThread());
	    // Append query string given to the handler
	    if (query != null) {
		if (network.isUsePost()) {
		    network.query.append("&" + query);
		} else {
		    network.query.append("?" + query);
		}
	    }

	    Object cacheData = null;
	    long queryTime = -1;
	    if (useCache) {
		// The key includes the appended query, so only identical requests share an entry.
		cacheKey = network.query.toString();
		queryTime = cache.getTimestamp(cacheKey);
		cacheData = cache.getData((Object) cacheKey);
	    }

	    // check if cache data is still valid
	    if (cacheData != null) {
		// A cached answer is used only if it was stored on the same day of month.
		boolean cacheOK = PTLDate.isSameDay(queryTime);
		if (cacheOK && cacheData instanceof IntraDaySubSampleAnswer) {
		    // 150 * 1000 = 150000 ms. IntraDaySubSampleAnswer entries older than that are dropped.
		    long isdsTimeLimit = 150 * 1000; // 2.5 minutes
		    if (System.currentTimeMillis() - queryTime > isdsTimeLimit) {
			cacheOK = false;
		    }
		}

		if (!cacheOK) {
		    cache.removeData(cacheKey);
		    cacheData = null;
		}
	    }

	    if (cacheData == null) {
		lastReceiveTime = System.currentTimeMillis();
		if (logger.isLoggable(4)) {
		    logger.info(toString()
				    + ":run() creation of NetworkStream took "
				    + (lastReceiveTime - t1) + "ms.");
		}

		network.connect2();
		if (logger.isLoggable(4)) {
		    logger.info(toString() + ": run() connected");
		}

		receive2();
	    } else {
		if (logger.isLoggable(4)) {
		    logger.info(toString() + ": run() using cached result");
		}

		// Inform listener of data
		this.answer = (ProtocolMessage) cacheData;
		if (listener != null) {
		    listener.PTLAnswerReceived(this.answer);
		}
	    }
	} catch (Exception e) {
	    // Errors are reported to the listener and are not rethrown.
	    logger.error(toString() + ": run : (internal) network problem", e);
	    clearNetwork2();
	    if (listener != null) {
		listener.handleException(e);
	    }
	} finally {
	    // All references are cleared, so getAnswer returns null once run ends. Callers must take
	    // the answer from the listener.
	    running = false;
	    clearNetwork2();
	    this.listener = null;
	    this.network = null;
	    this.request = null;
	    this.answerHandler = null;
	    this.answer = null;
	    this.query = null;
	    this.cacheKey = null;
	}
    }


    /**
     * Allows the worker to be reset (after an exception occurred in run()).
     */
    public void reset() {
	running = false;
	// To make sure that we had no errors in the PTLSocket...
	clearNetwork2();
    }


    /**
     * Returns the current instance of the PTL query answer.
     *
     * @return the current PTL query answer
     */
    public ProtocolMessage getAnswer() {
	return answer;
    }


    /**
     * Receives the answer and triggers the PTLListener registered with this
     * worker.
     *
     * The answer will be processed by the Message / Instance which has been
     * passed into this object.
     *
     * @throws CommunicationException
     *                 if an communication error occurs
     * @throws ProtocolException
     *                 if an error results from the ProtocolMessage instance
     */
    protected void receive2() throws CommunicationException, ProtocolException {
	// Data receiving
	if (logger.isLoggable(4)) {
	    long t = System.currentTimeMillis();
	    logger.info(toString() + ": receive() receiving data took "
			    + (t - lastReceiveTime) + "ms");
	}
	// PTLSocket is already inside a Thread...
	this.answer = answerHandler.receiveMessage(network,
			true, listener, Thread.currentThread());

	// Put answer into cache if possible
	// IDSD data is not worth storing...
	if (useCache && cacheKey != null
			&& !(answer instanceof IntraDaySubSampleAnswer)) {
	    cache.addData(answer, cacheKey);
	}

	if (listener != null) {
	    listener.PTLAnswerReceived(answer);
	}
    }


    /**
     * Waits for the Thread to finish.
     *
     * @return if waiting for SocketThread ended normally
     */
    public boolean waitForAnswer() {
	int counter = 0;

	// This returns true at once if run has not started yet. The maximum wait is 41 polls × 250 ms
	// = 10250 ms.
	while (running) {
	    counter++;
	    try {
		Thread.sleep(POLL_INTERVAL_MS);
	    } catch (Exception e) {
		logger.error(toString()
				+ ": waitForAnswer : internal thread problem", e);
		// An interrupt ends the wait and reports true.
		running = false;
	    }
	    if (counter > MAX_POLLS) {
		logger.error(toString() + "waitForAnswer : connection timeout.");
		// The timeout only stops waiting; the request itself keeps running.
		return false;
	    }
	}
	return true;
    }


    public String toString() {
	return "PTLRequestHandler[" + network + ", " + running + "]";
    }

    /**
     * Closes and drops the current network stream.
     *
     */
    protected void clearNetwork2() {
	if (logger.isLoggable(5)) {
	    logger.debug(toString() + ": clearNetwork() called.");
	}
	// network is nulled after closing, so repeated calls do nothing.
	if (network != null) {
		network.close2();
	    network = null;
	}
    }

    /**
     * Inits the cache with the given number of elements.
     *
     * @param capacity to set
     */
    public static void init(int capacity) {
	cache.init(capacity);
    }

    /**
     * Returns a description of the cache fill level with debug data.
     *
     * @return a string describing the cache status
     */
    public static String describeCache() {
	return cache.toString();
    }


    /**
     * Clears all cached elements.
     */
    public static void clearCache() {
	cache.clear();
    }

}
