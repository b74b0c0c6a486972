package gui;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Get a socket from given address.
 * Wait for the socket creation, then either the socket or the error is returned, or an exception
 *
 */
public class SocketConnector extends Thread {

   /**
    * default timeout, if connect cannot be established.
    */
   public static int connectTimeout=2500;      // 2.5 Sek

   private static final int SLEEP_MILLIS=100;    // short sleep each test

   private Socket socket;
   private String host;
   private InetAddress address;
   private int port;
   private IOException exception;

   /**
    *  Connects to the given host and port using the given connectTimeout time.
    */
   public static Socket connect(InetAddress host, int port,int connectTimeout)
      throws java.io.InterruptedIOException, IOException
   {
   // The connect runs in its own thread so the caller can stop waiting. After a timeout that
   // thread is left to finish on its own.
   SocketConnector connector = new SocketConnector(host, port);
   connector.start();

   // The loop checks until rest drops below zero. A timeout of 3000 gives 31 checks and about 3100
   // ms of sleep, and a timeout of 0 still checks once.
   long rest=connectTimeout;
   Socket sock=null;
   do
   {
      if (connector.socket != null)
      {
         // socket was established
         return connector.socket;
      }
      if (connector.exception != null)
      {
         // exception occurred: throw this exception !
         throw connector.exception;
      }
      // else: still waiting, sleep short time
      try {
         Thread.sleep(SLEEP_MILLIS);
      }
      catch (InterruptedException e) {}

      // reduce remaining waiting time:
      rest -= SLEEP_MILLIS;
   }
   while (rest >= 0);
   // if this point is reached, nothing was established and no exception was thrown:
   throw new java.io.InterruptedIOException("Could not connect for "+connectTimeout+" milliseconds");
   }

   /**
    * Connects to the given host and port using the given connectTimeout time.
    */
   public static Socket connect(String host, int port,int connectTimeout) throws java.io.InterruptedIOException, IOException
   {
      // The name lookup runs on the calling thread before the wait begins, so its delay is not
      // limited by connectTimeout.
      return connect(InetAddress.getByName(host), port, connectTimeout);
   }

   /**
    * Connects using given AccessInfo address
    */
   public static Socket connect( AccessInfo nae,int connectTimeout) throws java.io.InterruptedIOException, IOException
   {
      return connect(nae.host, nae.port, connectTimeout);
   }


private SocketConnector(String host, int port)
{
   this.host=host;this.port=port;
}

private SocketConnector(InetAddress host, int port)
{
   this.address=host;this.port=port;
}



public void run()
{
   Socket s=null;
   // Only an IOException is reported. Any other exception, such as one for an out-of-range port,
   // leaves both fields null, and the caller waits out the full timeout.
   try
    {
      if (host!=null) s = new Socket(host, port);
      else s = new Socket(address, port);
    }
    catch (IOException e) { exception = e;return; }
   socket = s;
}

}  // end of class SocketConnector
