package app.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * This class is the default LogHandler implementation, responsible for
 * logging messages.<br/>
 * Once the appropriate message is formatted, it is written to standard
 * output stream. 
 */
public final class Log implements LogHandler
{
  /** A date formatter **/  
  public static DateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm");
  
  /** The default logging level to be set for all new <b>Log</b> instances. **/
  private static int defaultLevel = LogHandler.ERROR;
  
  /** The default LogHandler delegate to be set for all new <b>Log</b> instances. **/
  private static LogHandler defaultDelegate;

  /** A map with all the existent <b>Log</b> instances. **/
  private static Hashtable loggers = new Hashtable();

  /** Determines whether exception stack traces are to be printed. **/
  private boolean printStack;
  
  /** Determines whether the thread name is to be shown on each logged messages. **/
  private boolean showThread = true;
  
  /** Log level. **/
  private int threshold;
  
  /** Instance that will receive logging messages. **/
  private LogHandler delegate;
  
  /** Utility class. **/
  private GregorianCalendar calendar = new GregorianCalendar();

  /**
   * Creates a new <b>Log</b> instance to be shared by the clients of this class.
   * See the <b>Log.getLog(String)</b> method.
   */
  private Log(int threshold)
  {
    // Every instance starts with the default delegate; a null default means this instance formats
    // and prints messages itself.
    this.threshold = threshold;

    // Uses the default delegate, see the setDefaultDelegate method
    this.delegate = defaultDelegate;
    
    // Stack traces are printed by default only when this class is app.log.Log
    this.printStack = getClass().getName().equals(Log.class.getName());

  }

  /**
   * Assigns another <b>LogHandler</b> instance to which messages
   * will be delegated, other than itself.
   * @param delegate The <b>LogHandler</b> instance to which messages will
   * be delegated.
   * @see #setDefaultDelegate
   */
  public void setDelegate(LogHandler delegate)
  {
    // A null delegate routes messages back to this instance's own log method.
    this.delegate = delegate;
  }

  /**
   * Gets the <b>Log</b> instance threshold, which determines the amount of information to
   * be logged. The corresponding levels range from 0 to 5, inclusive; a message is logged
   * when its level is not greater than the threshold. See the constants values defined
   * in <b>LogHandler</b> interface.
   * @return The threshold associated to this <b>Log</b> instance.
   * @see #setDefaultLevel
   * @see #setDefaultDelegate
   */
  public int getThreshold()
  {
    return threshold;
  }

  /**
   * Sets the <b>Log</b> instance threshold. The corresponding levels range from 0 to 5,
   * inclusive; a message is logged when its level is not greater than the threshold.
   * See the constants values defined in <b>LogHandler</b> interface.
   * @param threshold The threshold value to set.
   * @see #setDefaultLevel
   */
  public void setThreshold(int threshold)
  {
    this.threshold = threshold;
  }

  /**
   * Sets whether or not stack traces are printed in logged error messages.
   * @param printStack Determines whether or not stack traces are printed.
   */
  public void setPrintStack(boolean printStack)
  {
    this.printStack = printStack;
  }

  /**
   * Indicates whether this <b>Log</b> instance accepts logging messages of 
   * the given level. See <b>LogHandler</b>.
   * @param level The message logging level.
   */
  public final boolean isLoggable(int level)
  {
    // Lower numbers are more severe and TRACE is 0, so TRACE passes any non-negative threshold.
    // With the default threshold ERROR (2), TRACE, FATAL and ERROR are kept, while WARNING, INFO
    // and DEBUG are dropped.
    return threshold >= level;
  }

  /**
   * Verifies whether the condition is <b>true</b>. If <b>false</b>, logs the 
   * specified message. See the <b>app.log.Log.error(String)</b> method.
   */
  public void assertTrue(boolean condition, String msg)
  {
    // Reported at ERROR level, so it is dropped when the threshold is below 2.
    if (!condition)
      error(msg);
  }

  /**
   * Logs an informational message.
   */
  public void info(String msg)
  {
    dispatch(INFO, null, msg, null);
  }

  /**
   * Logs an informational message and indicate the exception reason that caused the message 
   * to be logged.
   */
  public void info(String msg, Throwable reason)
  {
    dispatch(INFO, null, msg, reason);
  }

  /**
   * Logs a debug message.
   */
  public void debug(String msg)
  {
    dispatch(DEBUG, null, msg, null);
  }

  /**
   * Logs a debug message and indicate the exception reason that caused the message 
   * to be logged.
   */
  public void debug(String msg, Throwable reason)
  {
    dispatch(DEBUG, null, msg, reason);
  }

  /**
   * Logs a warning message.
   */
  public void warn(String msg)
  {
    dispatch(WARNING, null, msg, null);
  }

  /**
   * Logs a warning message and indicate the exception reason that caused the message 
   * to be logged.
   */
  public void warn(String msg, Throwable reason)
  {
    dispatch(WARNING, null, msg, reason);
  }

  /**
   * Logs a recoverable error message.
   */
  public void error(String msg)
  {
    dispatch(ERROR, null, msg, null);
  }

  /**
   * Logs a recoverable error message and indicate the exception reason that caused the message 
   * to be logged.
   */
  public void error(String msg, Throwable reason)
  {
    dispatch(ERROR, null, msg, reason);
  }

  /**
   * Logs a fatal error message.
   */
  public void fatal(String msg)
  {
    dispatch(FATAL, null, msg, null);
  }

  /**
   * Logs a fatal error message and indicate the exception reason that caused the message 
   * to be logged.
   */
  public void fatal(String msg, Throwable reason)
  {
    dispatch(FATAL, null, msg, reason);
  }

  /**
   * Logs a trace message.
   */
  public void trace(String msg)
  {
    dispatch(TRACE, null, msg, null);
  }
  
  /**
   * Forward logging message to delegate.
   */
  private void dispatch(int level, Object o, String msg, Throwable reason)
  {
    // Only this instance's threshold is checked. The delegate's log method is called directly, so
    // a Log delegate's own threshold and delegate are not consulted.
    if (isLoggable(level)) {
      if (delegate != null) {
        delegate.log(level, o, msg, reason);
      } else {
        // When delegate is undefined, sends message to itself
        log(level, o, msg, reason);
      }
    }
  }
  

  /**
   * Log default handler function.
   */
  public void log(int level, Object o, String msg, Throwable reason)
  {
    // This method applies no threshold; filtering happens only in dispatch.
    StringBuffer buffer = new StringBuffer();
    try {
      // Tells the thread step whether to open a new bracket or to continue the date bracket.
      boolean displayDate = false;
      
      // Messages of ERROR level or below are logged with date and time
      if (level <= ERROR) {
        // Only TRACE, FATAL and ERROR entries carry a timestamp. For example, "[05/03 14:07 -
        // main] ERROR: text", while an INFO entry reads "[main] text".
        Date d = new Date();
        calendar.setTime(d);
        buffer.append("["+dateFormat.format(calendar.getTime()));
        displayDate = true;
      }
      
      // Next, show the thread information
      if (showThread) {
        // The date and the thread name share one bracket, separated by " - ".
        if (displayDate)
          buffer.append(" - ");
        else
          buffer.append("[");
        buffer.append(Thread.currentThread().getName()+"]");
      } 
      // Or, if thread name is not shown, complete the information in the case of
      // a date entry was made
      else if (displayDate)
        buffer.append("]");

      // Hereafter, shows the source instance identification, if applicable.
      if (o != null) {
        // Only the class name of the source object is written, not its toString.
        buffer.append("["+o.getClass().getName()+"]");
      }
      
      // Then shows the specified message, preceded by the level name
      // when the level has one
      if (msg != null) {
        // A separating space is added only when some bracketed prefix was written.
        if (buffer.length() > 0)
          buffer.append(" ");
        // The level indexes LEVEL_NAMES directly. A level outside 0 to 5 throws here, and the
        // catch below reports it on standard error instead of printing the entry. TRACE and INFO
        // have no name, so their text appears bare.
        if (LEVEL_NAMES[level] != null) {
          buffer.append(LEVEL_NAMES[level]+": "+msg);
        } else
          buffer.append(msg);
      }
      
      // Last, shows the exception reason and its stacktrace, if applicable
      if (reason != null) {
        // Uses the throwable's toString; the full trace follows only when printStack is set.
        buffer.append("\n    reason: "+reason);

        if (printStack) {
          buffer.append("\n"+ stackTraceOf(reason));
        }
      }
      
      // Sends the result to standard output
      System.out.println(buffer.toString());
    } catch (Throwable e) {
      // Any failure while formatting is reported on standard error and never reaches the caller.
      System.err.println("[Log.log] Internal ERROR: "+e);
    }
  }

  /**
   * @return A description of this instance's settings.
   */
  public String toString()
  {
    // Prints threshold, showThread and printStack, e.g. "Log[2, true, false]".
    return "Log["+threshold+", "+showThread+", "+printStack+"]";
  }

  /**
   * Gets a string representing the stack trace for a given
   * exception object.
   * @return A string containing the stack trace information for the given reason.
   */
  public static String stackTraceOf(Throwable reason)
  {
    // A null reason yields an empty string rather than an exception.
    if (reason != null) {
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      reason.printStackTrace(printWriter);
      return stringWriter.getBuffer().toString();
    }
    return "";
  }

  /**
   * Gets a default <b>Log</b> instance to be shared by the clients of this class. 
   * This instance is created using the default level and delegate previously defined 
   * by the respective <b>Log</b> class parameters.
   * If the given name is already registered, the associated <b>Log</b> instance is 
   * returned instead. In this case the default level and delegate are ignored.
   * @param name
   * @see #setDefaultLevel
   * @see #setDefaultDelegate
   */
  public static Log getLog(String name)
  {
    Log returnLog = null;
    // The name must not be null, since Hashtable rejects null keys.
    Object found = loggers.get(name);
    if (found == null) {
      // The instance is built from the defaults in force at its first request. Later default
      // changes reach it only through the updateExistent flag.
      returnLog = new Log(defaultLevel);
      loggers.put(name, returnLog);
    } else {
      returnLog = (Log) found;
    }
    return returnLog;
  }

  /**
   * @return The default level for newly created <b>Log</b> instances.
   * @see #setDefaultLevel
   * @see #setDefaultDelegate
   */
  public static int getDefaultLevel()
  {
    return defaultLevel;
  }

  /**
   * Sets the default logging level for all new <b>Log</b> instances, and optionally,
   * for all existent instances. The corresponding levels range from 0 to 5
   * inclusive; a message is logged when its level is not greater than the threshold.
   * See the constants values defined in <b>LogHandler</b> interface.
   * @param defaultLevel The default logging level.
   * @param updateExistent Defines whether or not the given parameters are to be applied
   * to already created <b>Log</b> instances.
   * @see #setThreshold
   */
  public static void setDefaultLevel(int defaultLevel, boolean updateExistent)
  {
    Log.defaultLevel = defaultLevel;
    // Overwrites any threshold set on a single instance through setThreshold.
    if (updateExistent) {
      Enumeration enm = loggers.elements();
      while (enm.hasMoreElements()) {
        Log l = (Log) enm.nextElement();
        l.setThreshold(defaultLevel);
      }
    }
  }

  /**
   * Sets the default <b>LogHandler</b> instance to which messages will be delegated 
   * for all new <b>Log</b> instances.
   * @param defaultDelegate The default <b>LogHandler</b> instance.
   * @param updateExistent Defines whether or not the given parameter is to be applied
   * to already created <b>Log</b> instances.
   * @see #setDelegate
   */
  public static void setDefaultDelegate(LogHandler defaultDelegate, boolean updateExistent)
  {
    Log.defaultDelegate = defaultDelegate;
    // Passing null here with updateExistent set makes every registered instance print by itself
    // again.
    if (updateExistent) {
      Enumeration enm = loggers.elements();
      while (enm.hasMoreElements()) {
        Log l = (Log) enm.nextElement();
        l.setDelegate(defaultDelegate);
      }
    }
  }

}
