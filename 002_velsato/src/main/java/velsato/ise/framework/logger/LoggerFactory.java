package velsato.ise.framework.logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 *  manages a set of loggers and adds log listeners
 */
public class LoggerFactory {

  /** hashtable of singleton logger instances */
  private static Hashtable loggers = new Hashtable();

  /** list of <code>LogListener</code>s to add to new <code>Logger</code> */
  private static List listeners = new ArrayList();

  /**
   * Adds a <code>LogListener</code> to all logers registered at this <code>LoggerFactory</code>
   * and to all upcomming <code>Logger</code>s created by this <code>LoggerFactory</code>.
   * @param logListener <code>LogListener</code> to add
   */
  public static void addLogListener(ILogListener logListener) {
    // A listener is kept only once. A new one is attached to every existing logger, and
    // createLogger attaches the whole list to later loggers.
    if (!listeners.contains(logListener)) {
      listeners.add(logListener);

      // add logListener to all loggers in local loggers
      Iterator iter = loggers.values().iterator();
      while (iter.hasNext())
        ((Logger) iter.next()).addLogListener(logListener);
    }
  }

  /**
   * Removes <code>LogListener</code> <var>listener</var> from listener list.
   * @param listener <code>LogListener</code> to remove
   */
  public static void removeLogListener(ILogListener listener) {
    // remove listener from local list
    listeners.remove(listener);

    // remove listener from all loggers
    Iterator iter = loggers.values().iterator();
    while (iter.hasNext())
      ((Logger) iter.next()).removeLogListener(listener);
  }

  /**
   * Returns the <code>listeners</code> of this class.
   * @return contents of <code>listeners</code>
   */
  public static List getListeners() {
    // Returns the live list. Adding to it directly does not attach the listener to existing
    // loggers.
    return listeners;
  }

  /**
   * Creates a singleton <code>Logger</code> for a specified <var>name</var>.
   * @param name of the <code>Logger</code> to create
   * @return <code>Logger</code> <var>name</var>
   */
  public static Logger createLogger(String name) {
    Logger logger;

    // There is one Logger per name, and Hashtable rejects a null name with a NullPointerException.
    // An existing logger keeps its current level here.
    if (!loggers.containsKey(name)) {
      logger = new Logger(name);
      loggers.put(name, logger);

      // add logListeners to new logger
      Iterator it = listeners.iterator();
      while (it.hasNext())
        logger.addLogListener((ILogListener) it.next());

    } else {
      logger = (Logger) loggers.get(name);
    }

    return logger;
  }

  /**
   * creates a singleton <code>Logger</code> for a specified name 
   * and logger level. If a logger with this name
   * already exists, only it's log level is overwritten.
   * 
   * @param name  logger name 
   * @param level logger level
   * @return the <code>Logger</code> registered under name
   */
  public static Logger createLogger(String name, int level) {
    Logger logger;

    if (!loggers.containsKey(name)) {
      logger = new Logger(name, level);
      loggers.put(name, logger);

      // add logListeners to new logger
      Iterator it = listeners.iterator();
      while (it.hasNext())
        logger.addLogListener((ILogListener) it.next());
    } else {
      logger = (Logger) loggers.get(name);
      // Reusing a name changes the level of the shared logger for everyone holding it.
      logger.setLevel(level);
    }

    return logger;
  }

  public static Hashtable getLoggers() {
    return loggers;
  }

}
