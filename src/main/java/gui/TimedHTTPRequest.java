package gui;

import app.crypto.ObjectCache;
import app.log.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Performs one HTTP request on its own thread. The static fetch and connect methods start it and
 * poll its state from the calling thread until an answer, an error or the timeout.
 */
public class TimedHTTPRequest extends Thread {
  static Log log = Log.getLog("isg.net");
  /**
   * Bit flags, combined with |. FLAG_INFLATE_INPUT inflates the response and FLAG_DEFLATE_OUTPUT
   * deflates the post body.
   */
  public static final int FLAG_NONE = 0;
  public static final int FLAG_INFLATE_INPUT = 1;
  public static final int FLAG_DEFLATE_OUTPUT = 1 << 1;
  public static int defaultTimeout = 3000;
  public static String userAgent = null;

  /**
   * size of the buffer for reading the input stream
   */
  private static final int BUFFER_SIZE = 1024;

  /**
   * The polling interval for receiving a request in milliseconds.
   * 
   * @see #fetch
   */
  private static final int POLL_INTERVAL = 100;
  private static ObjectCache cache = new ObjectCache();

  /**
   * counter for threads
   */
  private static int threadCount = 0;
  private URLConnection connection;
  private URL url;
  private String postData;
  private String answer;
  private IOException error;
  private PollListener listener;
  private boolean shouldRead;
  private boolean connected = false;
  private int flags;
  private String cacheKey;
  Object context;

  public static void setCacheSize(int c) {
    cache.init(c);
  }

  public static String getCacheInfo() {
    return cache.toString();
  }

  public static void clearCache() {
    cache.clear();
  }

  public static String fetchString(String request, int timeout, String postString, PollListener listener, int flags)
      throws InterruptedIOException, IOException {

    // URLs shorter than five characters return null without a request.
    if (request != null && request.length() >= 5) {
      return fetch(new URL(request), timeout, postString, listener, flags, null, true);
    } else {
      return null;
    }
  }

  public static String fetchStringWithContext(String request, int timeout, String postString, PollListener listener, int flags,
      Object context, boolean allowCaching) throws InterruptedIOException, IOException {
    if (request != null && request.length() >= 5) {
      return fetch(new URL(request), timeout, postString, listener, flags, context, allowCaching);
    } else {
      return null;
    }
  }

  public static String fetch(URL url, int timeout, String postData, PollListener listener, int flags, Object context,
      boolean allowCaching) throws InterruptedIOException, IOException {
    String key = null;
    Object cached = null;
    TimedHTTPRequest request;
    String result;

    // check for a cached version
    if (allowCaching) {
      // Post data is part of the key, so different bodies sent to one URL are cached separately.
      key = (postData == null) ? "" + url : "" + url + postData;
      cached = cache.getData(key);
    }

    if (cached == null) {

      // make a new request
      request = new TimedHTTPRequest(url, postData, listener, flags, true, context, key);
      request.start();

      // wait for the reply
      int time = 0;
      // A timeout of zero or less starts the request but returns null at once without waiting.
      if (timeout > 0) {
        do {
          // The answer is checked before the error. An empty response body still counts as an
          // answer; only a missing one keeps polling.
          if (request.hasAnswer()) {
            result = request.getAnswer();
            if (allowCaching) {
              cache.addData(result, key);
            }
            return result;
          } else {
            if (request.hasError()) {
              throw request.getError();
            }
          }
          try {
            // With the default 3000 ms the loop checks 31 times (at 0, 100, ... 3000 ms) before
            // giving up. An interrupted sleep still counts a full interval.
            sleep(POLL_INTERVAL);
          } catch (InterruptedException e) {
            // keep polling
          }
          time += POLL_INTERVAL;

        } while (time <= timeout);
        // The worker thread keeps running after this and may still notify the listener.
        throw new InterruptedIOException("Could not read HTTP-answer for " + url + " in " + timeout + " milliseconds");
      }
    } else {
      if (listener != null) {
        // A cache hit notifies the listener on the calling thread, with no error.
        listener.receivedHTTPAnswer((String) cached, null, context);
      }
      return (String) cached;
    }
    return null;
  }

  /**
   * This connects to the given URL and waits for a connection being established. The connection is only established, no data is transferred. You may want to request the
   * contentlength or the contenttype after the connection has been established.
   */
  public static URLConnection connect(URL url, int timeout, String postData, Object context) throws InterruptedIOException,
      IOException {
    TimedHTTPRequest request;
    int time;

    // make a new request
    request = new TimedHTTPRequest(url, postData, null, 0, false, context, null);
    request.start();

    // wait for the reply
    time = 0;
    if (timeout > 0) {
      do {
        if (request.isConnected()) {
          return request.getConnection();
        } else {
          if (request.hasError()) {
            throw request.getError();
          }
        }
        try {
          sleep(POLL_INTERVAL);
        } catch (InterruptedException e) {
          // keep polling
        }
        time += POLL_INTERVAL;

      } while (time <= timeout);
      throw new InterruptedIOException("Could not connect to " + url + " for " + timeout + " milliseconds");
    }
    return null;
  }

  public static URLConnection connectString(String url, int timeout, String postData, Object context)
      throws InterruptedIOException, IOException {
    return connect(new URL(url), timeout, postData, context);
  }

  /**
   * Creates a new request. If shouldRead is true, the request will read the server's answer. postData will be sent, if set.
   */
  public TimedHTTPRequest(URL url, String postData, PollListener listener, int flags, boolean shouldRead, Object context,
      String cacheKey) {
    super("TimedHTTPRequest-" + (threadCount++));

    this.url = url;
    this.postData = postData;
    this.listener = listener;
    this.shouldRead = shouldRead;
    this.flags = flags;
    this.context = context;
    this.cacheKey = cacheKey;
  }

  /**
   * This method will open the connection to the url given in the constructor and do the I/O, reading and writing.
   */
  public void run() {
    if (log.isLoggable(5)) {
      log.debug("TimedHTTPRequest.run called " + url);
    }
    connection = null;

    try {
      // Open the URLConnection for writing the post data

      try {
        if (postData != null) {// truncate the url

          String urlString = url.toString();
          int queryStart = urlString.indexOf('?');

          // if there is a query string, then add the parameters to the
          // postData
          if (queryStart > 0) {
            String queryParams = urlString.substring(queryStart + 1, urlString.length());
            postData += "&" + queryParams;
            if (log.isLoggable(4)) {
              log.info(this.toString() + " Adding GET " + queryParams + " to POST ");
            }
            urlString = urlString.substring(0, queryStart);
            url = new URL(urlString);
          }
        }
        connection = url.openConnection();
        if (userAgent != null) {
          connection.setRequestProperty("User-Agent", userAgent);
        }

        log.debug("TimedHTTPRequest.run after openConnection");
        try {
          // If a setter raises IllegalAccessError, it is logged and the request goes on with the
          // remaining defaults.
          connection.setDoInput(true);
          connection.setUseCaches(false);
          connection.setAllowUserInteraction(false);
        } catch (IllegalAccessError e) {
          log.error(this.toString() + ": run", e);
        }

        if (postData != null) {
          connection.setDoOutput(true);
          // For an HTTP connection, asking for the output stream with doOutput set makes the
          // request a POST.
          OutputStream out = connection.getOutputStream();
          if ((flags & FLAG_DEFLATE_OUTPUT) == FLAG_DEFLATE_OUTPUT) {
            out = new DeflaterOutputStream(out);
          }
          DataOutputStream writer = new DataOutputStream(out);
          writer.writeBytes(postData);
          writer.flush();
          writer.close();
          writer = null;
        }
        // answer
        if (shouldRead) {
          answer = readAnswer();
        }
        // Set only after post data is written and, when shouldRead is true, the whole answer has
        // been read.
        connected = true;
      } catch (IOException e) {
        log.warn(this.toString() + ": run, failed to connect.", e);
        // Storing the exception is what lets the polling caller rethrow it.
        error = e;
        finish(e.getMessage());
        return;
      } catch (Throwable t) {
        // Non-IO failures are not stored in error, so a polling caller sees neither answer nor
        // error and waits until its timeout.
        finish(t.getMessage());
        log.error(this.toString() + ": run, fatal while connecting.", t);
        return;
      }
      finish(null);
    } finally {
      // Fields are released only after finish, which still reads listener, cacheKey and context.
      listener = null;
      url = null;
      postData = null;
      cacheKey = null;
      context = null;
    }
  }

  public boolean hasAnswer() {
    return answer != null;
  }

  public boolean isConnected() {
    return connected;
  }

  public boolean hasError() {
    return error != null;
  }

  public String getAnswer() {
    return answer;
  }

  public URLConnection getConnection() {
    return connection;
  }

  public IOException getError() {
    return error;
  }

  private void finish(String error) {

    // if there were no errors, store in cache and notify the waiting thread
    if (error == null && cacheKey != null) {
      // Only requests given a cache key, that is by fetch with caching allowed, are stored here.
      cache.addData(answer, cacheKey);
    }

    if (listener != null) {
      // When shouldRead is false, the answer passed on is null.
      listener.receivedHTTPAnswer(answer, error, context);
    }
  }

  /**
   * This method will read the response after the posting data, when needed.
   */
  private String readAnswer() throws IOException {
    if (connection != null) {

      StringBuffer textBuffer = new StringBuffer();
      byte[] buffer = new byte[BUFFER_SIZE];
      InputStream in = null;
      InputStream baseIn = null;
      int readByte;
      long fetchStartTime = System.currentTimeMillis();

      try {
        baseIn = connection.getInputStream();
        if (baseIn.available() >= 0) {

          in = new BufferedInputStream(baseIn);
          if ((flags & FLAG_INFLATE_INPUT) == FLAG_INFLATE_INPUT) {
            in = new InflaterInputStream(in);
          }
          if (log.isLoggable(4)) {
            long sentTime = System.currentTimeMillis();
            log.info("Sent HTTP-request to " + url + " in " + (sentTime - fetchStartTime) + " ms.");
          }
          // answer
          if (in != null) {
            // Reading stops when read returns zero or end of stream. The bytes are turned into
            // text once at the end, using the platform default charset.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((readByte = in.read(buffer, 0, buffer.length)) > 0) {
              bytes.write(buffer, 0, readByte);
            }
            textBuffer.append(new String(bytes.toByteArray()));
            if (log.isLoggable(4)) {
              long readTime = System.currentTimeMillis();
              log.info("Received HTTP-answer in " + (readTime - fetchStartTime) + " ms.");
            }
          }
        }
      } finally {
        if (baseIn != null) {
          baseIn.close();
          baseIn = null;
        }
        if (in != null) {
          in.close();
          in = null;
        }
      }

      String ans = textBuffer.toString();
      if (ans.length() == 0) {
        log.error(this.toString() + ": readAnswer: No data available.");
      }
      // An empty body gives "" rather than null, and hasAnswer treats that as an answer.
      return ans;
    } else {
      log.error(this.toString() + ": readAnswer: No connection available.");
      return null;
    }
  }

  public String toString() {
    return "TimedHTTPRequest[" + url + "]";
  }

}
