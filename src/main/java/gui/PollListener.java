package gui;

/**
 * Common Listener interface for asynchronous HTTP server requests.
 */
public interface PollListener {

   /**
    * Process the response from a former HTTP server request as an answer string.
    * @param serverAddr the requested server base address
    * @param answer the answer data string
    * @param obj is another object that could be used within the receivedHTTPAnswer(.) process.
    * can be null is not used.
    */
   abstract public void receivedHTTPAnswer(String serverAddr, String answer, Object obj);

}
