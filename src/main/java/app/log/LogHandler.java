package app.log;

/**
 * This interface must be implemented by all message loggers.<br><br>
 * 
 * <p>Log entries will be written in the form:</p>
 * 
 * <b>[date hour - thread]</b><b>[class]</b> <i><b>LEVEL</b>:</i> Log entry message<br><br>
 * 
 * <p>Identifier elements between square brackets are all optional. Only the log message
 * is mandatory.</p>
 * 
 * <p>The text message can be followed by an exception reason.</p>
 */
public interface LogHandler 
{
  /**
   * Trace level.
   */
  public static final int TRACE = 0;
  
  /**
   * Fatal error level.
   */
  public static final int FATAL = 1;
  
  /**
   * Recoverable error level.
   */
  public static final int ERROR = 2;
  
  /**
   * Warning level.
   */
  public static final int WARNING = 3;

  /**
   * Informational level.
   */
  public static final int INFO = 4;
  
  /**
   * Debug level.
   */
  public static final int DEBUG = 5;
  
  /**
   * Corresponding levels identification
   */
  public static final String[] LEVEL_NAMES = {null, "FATAL", "ERROR", "WARNING", null, "DEBUG"};
  
  /**
   * Logs a message.
   * 
   * @param level A logging level of type <code>int</code> identifying the log message level.
   * @param arg An optional <code>Object</code> parameter.
   * @param msg The log message.
   * @param reason An optional exception reason.
   */ 
  public void log(int level, Object arg, String msg, Throwable reason);
  
}
