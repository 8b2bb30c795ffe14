package velsato.editor;

/**
 * Listener told when a connection is lost.
 */
public interface DisconnectedListener {

  /**
   * Called each time the connection fires its disconnected event.
   */
  public abstract void disconnected();
}
