package gui;

import app.log.Log;

import java.net.Socket;
import java.util.Hashtable;

/**
 * Utility class for checking if a currently configured HTTP server
 * is accessible, i.e. can be connected to.
 * Storing already done tests in a hashtable, nothing is checked twice.
 *
 */

public class NetAccessChecker
{
   static Log log = Log.getLog("isg.net");

   private static Hashtable cache = new Hashtable();
   
// private constructor prohibits instantiation
private NetAccessChecker() {}

public static boolean isReachable(AccessInfo nae)   
{
   // The key is the host followed directly by the port digits, e.g. "srv" and 80 give "srv80".
   String key = new StringBuffer().append(nae.host).append(nae.port).toString();
   // Results are cached for the lifetime of the class, false results included, so a server that
   // comes up later still reports unreachable.
   Object b = cache.get(key);
   if (b == null)
   {
      b = checkNetworkEnvironment(nae);
      cache.put(key,b);
   }
   return ((Boolean)b).booleanValue();
}  



/**
 * Query, if the given server host can be accessed via the network.
 * This will be done by trying to create a socket with the given host
 * and port.
 */                 
 public static Boolean checkNetworkEnvironment(AccessInfo nae)
 {
   boolean erg=false;
   // A null host or a port of zero or below gives false without a connection attempt.
   if (nae.host!=null && nae.port>0) try
    {
      Socket s=SocketConnector.connect(nae.host,nae.port,3000);
      if (s!=null) {s.close();s=null;erg=true;}
    }
    catch (Exception e)
    {
      log.error("NetAccessChecker.checkNetworkEnvironment, socket creation failed for "+nae.host+":"+nae.port+" :\n\t"+e);
    }
   return new Boolean(erg);
 }

}   // end of class NetAccessChecker
