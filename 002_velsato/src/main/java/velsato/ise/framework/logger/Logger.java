package velsato.ise.framework.logger;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.ise.framework.graphics.ColorManager;

import org.eclipse.swt.graphics.Color;

/**
 * implements log4j like loggers, that support some
 * log levels at different message formay (fatal,
 * error, warning, info and debug level messages.
 */
public class Logger {

  /** system line separator */
  public final static String LINE_SEPARATOR = System
      .getProperty("line.separator");

  /** string representations of log level constants */
  public static final String[] LOG_LEVEL_NAMES = { "NONE", "FATAL", "ERROR",
      "WARN", "INFO", "DEBUG", "TRACE", "ALL" };

  /** log level constants */
  public static final int FATAL = 0x01;

  /**
   * Smaller values are more severe. A logger passes a message when its level is at least the
   * message level, so a WARN (3) logger lets FATAL, ERROR and WARN through and drops INFO, DEBUG
   * and TRACE.
   */
  public static final int ERROR = 0x02;

  public static final int WARN = 0x03;

  public static final int INFO = 0x04;

  public static final int DEBUG = 0x05;

  public static final int TRACE = 0x06;

  public static final int ALL = 0x07;

  /**
   * NONE (0) silences every named method, since each one passes a level of 1 or more.
   * LOG_LEVEL_NAMES is indexed by these values.
   */
  public static final int NONE = 0x00;

  /** list of listeners to this logger */
  private List listeners = new Vector();

  /** logger name */
  private String name;

  /** log level */
  private int level;

  /**
   * Constructs a <code>Logger</code> with default log level (<code>ALL</code>).
   * 
   * @param name
   *          name of the <code>Logger</code>
   */
  public Logger(String name) {
    // The default ALL (7) passes every level.
    this(name, ALL);
  }

  /**
   * Constructs a <code>Logger</code> with specified <code>name</code> and
   * <code>logLevel</code>.
   * 
   * @param name
   *          name of <code>Logger</code> to set
   * @param level
   *          log level of <code>Logger</code> to set
   */
  public Logger(String name, int level) {
    this.name = name;
    this.level = level;
  }

  /**
   * Adds a <code>LogListener</code> to this logger.
   * 
   * @param listener
   *          <code>LogListener</code> to add
   */
  public void addLogListener(ILogListener listener) {
    // The contains check keeps a listener from being registered twice, so each entry reaches it
    // only once.
    if (!listeners.contains(listener))
      listeners.add(listener);
  }

  /**
   * Removes <code>LogListener</code> <var>listener</var> from
   * <code>listeners</code>.
   * 
   * @param listener
   *          logListener to remove
   */
  public void removeLogListener(ILogListener listener) {
    listeners.remove(listener);
  }

  /**
   * notifies all <code>LogListener</code>s of this <code>Logger</code>,
   * that a new message was logged.
   * 
   * @param entry
   *          <code>LogEntry</code>, that is logged
   */
  private void notifyListeners(LogEntry entry) {
    // Listeners are called in registration order on the logging thread. The message already ends
    // with LINE_SEPARATOR, so appenders print it without adding one.
    Iterator iter = listeners.iterator();
    while (iter.hasNext())
      ((ILogListener) iter.next()).append(entry);
  }

  /**
   * Logs a <code>String</code> <var>message</var> at level <code>DEBUG</code>.
   * 
   * @param message
   *          String to log
   */
  public void debug(String message) {
    log(message, DEBUG);
  }

  /**
   * Logs a <code>String</code> <var>message</var> at level <code>ERROR</code>.
   * 
   * @param message
   *          <code>String</code> to log
   */
  public void error(String message) {
    log(message, ERROR);
  }

  /**
   * Logs a <code>String</code> <var>message</var> at level <code>FATAL</code>.
   * 
   * @param message
   *          <code>String</code> to log
   */
  public void fatal(String message) {
    log(message, FATAL);
  }

  /**
   * Logs a <code>String</code> <var>message</var> at level <code>INFO</code>.
   * 
   * @param message
   *          <code>String</code> to log
   */
  public void info(String message) {
    log(message, INFO);
  }

  /**
   * Logs a <code>String</code> <var>message</var> at level <code>TRACE</code>.
   * 
   * @param message
   *          <code>String</code> to log
   */
  public void trace(String message) {
    log(message, TRACE);
  }

  /**
   * Logs a <code>String</code> <var>message</var> at level <code>WARN</code>.
   * 
   * @param message
   *          <code>String</code> to log
   */
  public void warn(String message) {
    log(message, WARN);
  }

  /**
   * Logs a <code>String</code> <var>message</var> at specified log level.
   * 
   * @param message
   *          message <code>String</code> to log
   * @param logLevel
   *          level, where to log message
   */
  public void log(String message, int logLevel) {
    // log only if log level is matching
    if (level >= logLevel)
      notifyListeners(new LogEntry(message + LINE_SEPARATOR, logLevel, this));
  }

  /**
   * Returns the <code>name</code> of this <code>Logger</code>.
   * 
   * @return name of <code>Logger</code>
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the <code>level</code> of this <code>Logger</code>.
   * 
   * @param level
   */
  public void setLevel(int level) {
    // Takes effect from the next log call. The factory uses this to override an existing logger's
    // level.
    this.level = level;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    String str = "Logger " + name;
    str += ("\n\tLevel: ");
    if (level >= TRACE)
      str += ("TRACE ");
    if (level >= DEBUG)
      str += ("DEBUG ");
    if (level >= INFO)
      str += ("INFO ");
    if (level >= WARN)
      str += ("WARN ");
    if (level >= ERROR)
      str += ("ERROR ");
    if (level >= FATAL)
      str += ("FATAL ");
    if (level == NONE)
      str += ("NONE");
    return str;
  }

  /** log levels with their display colors */
  public enum LogLevel {
	
	/**
	 * Constants follow the order of the int levels, so ordinal() equals the matching constant; for
	 * example, WARN.ordinal() is 3.
	 */
	NONE(ColorManager.SYS_BLACK),
  
	FATAL(ColorManager.SYS_DARK_RED),
  
	ERROR(ColorManager.SYS_DARK_RED),
  
	WARN(ColorManager.SYS_YELLOW),
  
	INFO(ColorManager.SYS_BLUE),
  
	DEBUG(ColorManager.SYS_DARK_GREEN),
  
	TRACE(ColorManager.SYS_BLACK),
  
	ALL(ColorManager.SYS_BLACK);
	
	/**
	 * These are SWT system colors owned by the display and must not be disposed. Initializing this
	 * enum loads ColorManager.
	 */
	public Color color;
	
	private LogLevel(Color color) {
		this.color = color;
	}
	
	public final Color getColor() {
		return color;
	}
  }

}
