package gui;

import app.crypto.Waiter;
import app.log.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Handles and polls a URLConnection to a certain URLString.
 * 
 * Create a new instance and attach it to a PollListener object. The PollListener must implement the method receivedHTTPAnswer(String,String,Object), that is called,
 * when a request has been perfomed. To start, simply call the start() method defined in class Thread. The URL is then requested again after each poll interval, on reload()
 * or when new post data is set.
 */

public class UCHandler extends Thread {
  static Log log = Log.getLog("isg.net");
  public static int defaultTimeout = 3000;
  /**
   * counter for threads
   */
  private static int threadCount = 0;
  private URL url;
  private String postData;
  private String answer;
  private PollListener listener;
  private boolean running = false;
  private long requestStartTime;
  /**
   * size of the buffer for reading the input stream
   */
  private static final int BUFFER_SIZE = 1024;
  private boolean postPending = false;

  public boolean postOnly = false;
  public boolean keepPostData = false;
  public long pollInterval = 10000;

  /**
   * Paces the poll loop between passes; signal() wakes it early.
   */
  private Waiter waiter = new Waiter();

  /**
   * Creates a handler polling the given URL.
   */
  public UCHandler(String url, PollListener listener) throws MalformedURLException {
    this(new URL(url), listener);
  }

  /**
   * Creates a handler polling the given URL.
   */
  public UCHandler(URL url, PollListener listener) {
    super("UCHandler-" + (threadCount++));
    this.url = url;
    this.listener = listener;
  }

  /**
   * Stops the polling loop.
   */
  public void stopMe() {
    if (log.isLoggable(5)) {
      log.debug(this.toString() + "stopMe called");
    }
    running = false;
    // Wakes the loop so it exits without waiting out pollInterval. A request already in progress
    // completes first.
    waiter.signal();

  }

  public void setUrl(String urlString) {
    try {
      setUrl(new URL(urlString));
    } catch (Exception e) {
      log.error("UCHandler.setURL failed to set URL " + urlString, e);
    }

  }

  public void setUrl(URL url) {
    if (log.isLoggable(4)) {
      log.info("UCHandler.setURL to " + url);
    }
    this.url = url;
  }

  public void reload() {
    if (log.isLoggable(5)) {
      log.debug(this.toString() + ": reload called.");
    }
    // Only wakes the loop. A request is made only if postPending is set, so with keepPostData
    // false and no new post data nothing is fetched.
    waiter.signal();
  }

  /**
   * @param postString
   *          the data to send with the next request
   */
  public void setPostData(String postString) {
    if (this.postData != null && log.isLoggable(3)) {
      log.warn(this.toString() + " HTTP-POST String allready set to " + this.postData);
    }
    if (log.isLoggable(5)) {
      log.debug(this.toString() + ": setPostString to " + postString);
    }

    this.postData = postString;
    // A null string stores null but neither arms nor wakes the loop.
    if (postString != null) {
      postPending = true;
      waiter.signal();
    }
  }

  public void clearPostData() {
    if (log.isLoggable(5)) {
      log.debug(this.toString() + ": clearPostStr, postStr=" + this.postData);
    }
    postPending = false;
    postData = null;
  }

  public void run() {
    running = true;
    // Armed so that the first pass sends a request at once.
    postPending = true;

    while (running) {
      // With postOnly set, a pass without post data makes no request.
      if (postPending && (postData != null || !postOnly)) {
        postPending = false;

        try {
          URL target = url;
          String body = postData;
          if (body != null) {// truncate the url

            String urlString = url.toString();
            int queryStart = urlString.indexOf('?');

            // if there is a query string, then add the parameters to the
            // postData
            if (queryStart > 0) {
              String queryParams = urlString.substring(queryStart + 1, urlString.length());
              body += "&" + queryParams;
              if (log.isLoggable(4)) {
                log.info(this.toString() + " Adding GET " + queryParams + " to POST ");
              }
              urlString = urlString.substring(0, queryStart);
              // Only this request goes to the truncated URL, so each pass adds the query to the
              // post data it sends.
              target = new URL(urlString);
            }
          }

          if (log.isLoggable(4)) {
            log.info(this.toString() + ": run , opening connection.");
          }
          URLConnection conn = target.openConnection();
          if (log.isLoggable(4)) {
            log.info(this.toString() + ": run : connection opend.");
          }

          try {
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
          } catch (IllegalAccessError e) {
            log.error(this.toString() + ": run failed.", e);
          }

          if (body != null) {
            if (log.isLoggable(5)) {
              log.debug(this.toString() + ": sending post string " + body);
            }
            requestStartTime = System.currentTimeMillis();
            conn.setDoOutput(true);
            DataOutputStream writer = new DataOutputStream(conn.getOutputStream());
            writer.writeBytes(body);
            writer.flush();
            writer.close();
            writer = null;
          }
          // Only keepPostData re-arms postPending. Otherwise the next request waits for
          // setPostData. Clearing happens before the answer is read.
          if (!keepPostData) {
            clearPostData();
          } else {
            postPending = true;
          }
          // answer
          answer = readAnswer(conn);
          conn = null;
          // The handler itself, not a caller object, is passed to the listener as context.
          notifyListener(null);

        } catch (IOException e) {
          log.error(this.toString() + ": run, failed to connect.", e);
          notifyListener(e.getMessage());
        } catch (Throwable t) {
          log.error(this.toString() + "run, fatal while connecting.", t);

          notifyListener(t.getMessage());
        }

      }
      try {
        // Returns after pollInterval ms or on signal(). Any exception ends the loop.
        waiter.awaitTimeout(pollInterval);
      } catch (Exception e) {
        log.error(this.toString() + " run, exiting run, because of exception ", e);
        stopMe();
      }

    } // end of main run loop

    // Fields are dropped here, so the handler cannot be used again after the loop ends.
    listener = null;
    url = null;
    postData = null;
    answer = null;
    waiter = null;
  }

  private void notifyListener(String error) {
    if (listener != null) {
      listener.receivedHTTPAnswer(answer, error, this);
    }
  }

  /**
   * This method will read the response after the posting data, when needed.
   */
  private String readAnswer(URLConnection connection) throws IOException {
    if (connection != null) {

      StringBuffer textBuffer = new StringBuffer();
      byte[] buffer = new byte[BUFFER_SIZE];
      BufferedInputStream in = null;
      InputStream baseIn = null;
      int readByte;
      long fetchStartTime = System.currentTimeMillis();

      try {

        baseIn = connection.getInputStream();

        if (baseIn.available() >= 0) {

          in = new BufferedInputStream(baseIn);
          if (log.isLoggable(4)) {
            long sentTime = System.currentTimeMillis();
            log.info(this.toString() + ": Sent HTTP-request in " + (sentTime - fetchStartTime) + " ms.");
          }
          // answer
          if (in != null) {
            // Unlike TimedHTTPRequest, no inflation is applied. The whole answer is decoded with
            // the platform default charset.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((readByte = in.read(buffer, 0, buffer.length)) > 0) {
              bytes.write(buffer, 0, readByte);
            }
            textBuffer.append(new String(bytes.toByteArray()));
            if (log.isLoggable(4)) {
              long readTime = System.currentTimeMillis();
              log.info(this.toString() + ": Received HTTP-answer in " + (readTime - fetchStartTime) + " ms.");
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
      if (log.isLoggable(4)) {
        long readTime = System.currentTimeMillis();
        // requestStartTime is set only when post data is sent, so this measures from the last
        // post.
        System.out.println(this.toString() + ": " + "Answer read in " + (readTime - requestStartTime) + "ms.");
      }
      return ans;
    } else {
      log.error(this.toString() + ": readAnswer: No connection available.");
      return null;
    }
  }

  public String toString() {
    return "UCHandler[" + url + "]";
  }
}
