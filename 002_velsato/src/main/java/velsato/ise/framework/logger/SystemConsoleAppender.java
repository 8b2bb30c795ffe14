/*
 * Prints each log entry to System.out as a level tag, a tab and the message.
 */
package velsato.ise.framework.logger;

public class SystemConsoleAppender implements ILogListener {

  public void append(LogEntry logEntry) {
    String levelString = null;

    switch (logEntry.getLevel()) {
    case Logger.ERROR:
      levelString = "[ERROR]";
      break;

    case Logger.DEBUG:
      levelString = "[DEBUG]";
      break;

    case Logger.INFO:
      // The leading space pads this tag to seven characters, matching [ERROR] and [DEBUG].
      levelString = " [INFO]";
      break;
    }

    String text = levelString + "\t" + logEntry.getMessage();

    System.out.print(text);
  }
}
