package velsato.ise.arch.jcvm.component.io;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.internal.SoundSignal;
import velsato.ise.framework.time.StopWatch;

/**
 * The Buzzer Buffer models the sending operation of a nonspecific buzzer
 * and pushes the sensor-/buzzer-specific information from the upper 
 * entities (Microcontroller) to the outside.
 */
public class BuzzerBuffer extends AbstractModelEntity implements ISignalSender {

  /**
   * The current signal - may be null, sensor has stopped sending.
   */
  private ISignal m_currentSignal = null;

  /**
   * Constructor
   */
  public BuzzerBuffer() {
    super("Buzzer");
  }

  /**
   * @see ISignalSender#sendSignal(ISignal)
   */
  public void sendSignal(ISignal signal) {
    // Without a net the signal is dropped and m_currentSignal keeps the last signal that was
    // actually sent.
    if (m_net != null) {
      // Recorded before forwarding, so getCurrentSignal() reports what the net was given.
      m_currentSignal = signal;
      m_net.sendSignal(signal, this);
    }
  }

  /**
   * @see velsato.ise.framework.entity.IEntity#dispose()
   */
  public void dispose() {
    // nothing to do yet
  }

  /**
   * @see velsato.ise.framework.entity.IEntity#setProperty(String, String)
   */
  public void setProperty(String key, String value) {
    // no properties yet
  }

  /** Initializes the model.
   * 
   */
  public void init() {
    //TODO doNothing, currently
  }

  /**
   * Receives net errors.
   */
  public void receiveError(NetStateMessage error) {
    //TODO do Something ???
  }

  //==================================================
  // class specific methods

  /**
   * Gets the current signal that is sent by this sensor - may return null, if 
   * the sensor isn't sending. Should only be used by the view.
   * 
   * @return The current signal that is emitted.
   */
  public ISignal getCurrentSignal() {
    return m_currentSignal;
  }

  public void startSound(int freq) {
    // The signal is stamped with the simulation time from StopWatch.
    SoundSignal signal = new SoundSignal(StopWatch.getElapsedTime(), freq);
    sendSignal(signal);
  }

  public void stopSound() {
    // Frequency -1 is the stop marker. Speaker stops its sound when a SoundSignal carries -1.
    SoundSignal signal = new SoundSignal(StopWatch.getElapsedTime(), -1);
    sendSignal(signal);
  }
}
