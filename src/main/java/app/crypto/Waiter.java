package app.crypto;

/** A simple and "lightweight" class for signalling between seperate threads. */
public class Waiter {

  public void await(){
    awaitTimeout(-1);
  }


  public synchronized void awaitTimeout(long milliseconds){
    try{
      // Zero or a negative value waits until signal with no timeout.
      if(milliseconds > 0){
          wait(milliseconds);
      }else{
          wait();
      }
    }catch(InterruptedException e){
      // just continue with the rest of the operation
    }
  }


  public synchronized void signal(){
    // Wakes every waiting thread. A signal sent before anyone waits is lost.
    notifyAll();
  }
  
}
