package velsato.ide;

/**
 * Users of the CommunicationHandler can implement this interface to get
 * informed about communication events.
 */
public interface CommunicationListener {

  /**
   * Called when a communication event occurs.
   *  
   * @param deviceEvent enclosing event
   */
  void onCommunicationEvent( StatusEvent deviceEvent );
}
