package velsato.ise.arch.jcvm.component.io;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.continuous.SquareWaveSignal;
import velsato.ise.framework.time.StopWatch;

/**
 * The PWM Pins are activated when setting up a
 * OCR1x or OCR0x timer register 
 * and they convert DAC input bits to a voltage value  
 * 
 * This entity has no view due to the range of values an AVR port may
 * produce, at the moment the PWMChannel, sends a SquareWaveSignal to 
 * an active pig instance. As a matter of the information loss occuring
 * along the path whereas the signal may be changed by components like the
 * voltage divider this is not thought to be a valuable extra.
 */
public class PWMChannel extends AbstractModelEntity implements ISignalSender {
  
  /**
   * The current signal - may be null, sensor has stopped sending.
   */
  private ISignal m_currentSignal = null;
  
  /**
   * The square wave swings between 0 and m_amplitude volts, and m_amplitude defaults to 1.
   */
  private final static float OFFSET = 0;
    
  /**
   * The current state of the channel
   */
  private boolean m_active = false;
  
  /**
   * The current voltagelevel of the state amplitude
   */
  private float m_amplitude = 1;

  /**
   * The current DutyCycle
   */
  private float m_dutyCycle = 0;
  
  /**
   * The frequency for the Channel
   */
  private int m_frequency = 244;

  /**
   * Constructor
   */
  public PWMChannel() {
    super("PWM Channel");
  }
  
  /**
   * @see velsato.ise.framework.entity.IEntity#dispose()
   */
  public void dispose() {
    // nothing to do yet
  }
  
  /**
   * Gets the current signal that is sent by this digital entity - may return
   * null, if the model isn't sending. Should only be used by the view.
   * 
   * @return The current signal that is emitted.
   */
  public ISignal getCurrentSignal() {
    return m_currentSignal;
  }
  
  /**
   * @return Returns the currentDutyCycle.
   */
  public float getDutyCycle() {
    return m_dutyCycle;
  }
  
  /**
   * @return Returns the currentFrequency.
   */
  public int getFrequency() {
    return m_frequency;
  }
  
  /** Initializes the model.
   * 
   */
  public void init() {
    //TODO doNothing, currently
  }

  /**
   * Returns whether the channel is currently active
   * 
   * @return true when channel is active, false if channel
   * currently not in use.
   */
  public boolean isActive() {
    return m_active;
  }
  
  //==========================================================================
  // Class specific methods
  
  /**
   * @see velsato.ise.framework.entity.IEntity#receiveError(velsato.ise.framework.net.NetStateMessage)
   */

  public void receiveError(NetStateMessage error) {
    //TODO do something ?
  }
  
  /**
   * Sends the current values of the entity - needed from the net to start up
   */
  public void sendSignal() {
    SquareWaveSignal squwaDig = null;
    // The setters do not send. Changes to active state, duty cycle, frequency or amplitude reach
    // the net only when this method runs.
    if (m_active) {
      squwaDig = new SquareWaveSignal(StopWatch.getElapsedTime(), m_amplitude, OFFSET,
          m_dutyCycle, m_frequency);
    } else {
      // a frequency of -1 marks the inactive channel
      squwaDig = new SquareWaveSignal(StopWatch.getElapsedTime(), m_amplitude, OFFSET,
          m_dutyCycle, -1);
    }
    // An inactive channel still sends, with frequency -1, which Speaker treats as stop.
    sendSignal(squwaDig);
  }

  public void sendSignal(ISignal signal) {
    // Without a net the signal is dropped and m_currentSignal keeps the last sent value.
    if (m_net != null) {
      m_currentSignal = signal;
      m_net.sendSignal(signal, this);
    }    
  }

  /**
   * Set the mode of the channel. When this Channel is active
   * it sends TTL Signals with a given Dutycycle to a 
   * on the other side connected sensor / actor.
   * 
   * @param state If the channel is active or not
   */
  public void setActive(boolean state) {
    // Takes effect on the next sendSignal() call.
    m_active = state;
  }
  
  /**
   * @param dutyCycle The currentDutyCycle to set.
   * TODO rename to DC
   */
  public void setDutyCycle(float dutyCycle) {
    m_dutyCycle = dutyCycle;
  }
  
  /**
   * @param frequency The currentFrequency to set.
   * TODO set frequency value
   */
  public void setFrequency(int frequency) {
    m_frequency = frequency;
  }
  
  /**
   * @see IEntity#setProperty(String, String)
   */
  public void setProperty(String name, String value) {
    // set the amplitude of the underlying pwm
    if (name.equals("AMPLITUDE")) {
      // Float.valueOf throws NumberFormatException for text that is not a number, leaving the
      // amplitude unchanged.
      m_amplitude = Float.valueOf(value).floatValue();
    }    
  }
  
}
