package velsato.ise.framework.logger;

/**
 * sends all logging data to the framework. This is done by simply writing to System.out.
 */
public class RemoteAppender implements ILogListener {

  public void append(LogEntry logEntry) {
    // Output reads name__level__message, with the level as a number, for example app__2__text.
    String text = logEntry.getLogger().getName();
    text += ("__" + logEntry.getLevel());
    text += ("__" + logEntry.getMessage());

    System.out.print(text);
  }
}
