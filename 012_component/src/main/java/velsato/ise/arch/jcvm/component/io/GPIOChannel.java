package velsato.ise.arch.jcvm.component.io;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.continuous.DigitalSignal;
import velsato.ise.framework.time.StopWatch;

/**
 * The GPIO Pins are this activated when setting the DDR / PORTX registers
 * and they convert DAC input bits to a voltage value or sending DigitalSignals
 * with 0xff (high / Vcc) or 0x00 (low / GND) as state
 * 
 */
public class GPIOChannel extends AbstractModelEntity
    implements
      ISignalReceiver,
      ISignalSender {
  /**
   * Every DigitalSignal this pin sends spans 0 to 5 V.
   */
  private final static float AMPLITUDE = 5;
  private final static float OFFSET = 0;
  
  // GPIO IO modes
  private final static int FLOATING = 0;

  /**
   * GPIO open drain mode - the external pin of the microcontroller
   * is pulled to ground when writing a 0 to its register,
   * when writing a 1 the line is left as it is.
   * If no pull up resistor / device is added to the pin, 
   * the external pin is floating.
   * For Vcc operation a pull-up resistor has to be added.
   */
  private final static int OPENDRAIN = 0x2;
  
  /**
   * The pin has a pull-up and is configured as open-drain,
   * thus writing a 1 to it, makes the pin pull-up state active.
   * Writing a 0 leaves the pin as it is.
   */
  private final static int OPENDRAIN_HIGH = 0x3;
  
  /**
   * The pin is configured as open-drain mode,
   * this is the same as GPIO_FLOATING_LOW
   */
  private final static int OPENDRAIN_LOW = OPENDRAIN;  
  
  /**
   * GPIO pull up mode - the pin has an internal pull-up and is floating
   */
  private final static byte PULLUP = 0x4;
  
  
  //TODO implement Push-Pull Mode, when we have real connections with floating,
  // high and low state !!!
  /**
   * GPIO push pull mode 
   */
  private final static byte PUSHPULL = 0x6;

  /**
   * The pin has no Pull-Up resistor and a 0 is written to it,
   * this is the same as {@link GPIOChannel#PUSHPULL}
   */
  private final static byte PUSHPULL_LOW = PUSHPULL;

  /**
   * The pin has no Pull-Up resistor and a 1 is written to it
   */
  private final static byte PUSHPULL_HIGH = 0x7;
  
  /**
   * The current signal - may be null, sensor has stopped sending.
   */
  private ISignal m_currentSignal = null;

  /**
   * The state of the GPIO channel. Two states are valid hte LOW and HIGH
   * state. They are translated to the DDR - and PORTX value.
   */
  private boolean m_state;

  /**
   * The mode of the GPIO channel
   */
  private int m_mode;

  /**
   * Flag for receiving / sending, only in receive mode 
   * (in PULLUP / FLOATING mode) this is true
   */
  private boolean m_receiving = true;

  /**
   * Constructor
   */
  public GPIOChannel() {
    super("GPIO Channel");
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
   * Returns the current mode of the GPIO channel
   * @return {@link GPIOChannel#FLOATING}, {@link GPIOChannel#PUSHPULL}
   */
  public int getMode() {
    return m_mode;
  }

//==========================================================================
  // Class specific methods

  /**
   * Converts Digitalstates to our boolean state
   * 
   * @param digital The Digital state of the entity
   * @return The state of the GPIO channel
   */
  private boolean digital2bool(int digital) {
    boolean state = false;
    switch (digital) {
      // the connected input pin doesn't pull to GND, enable pull up, pull to Vcc
      case -1:
        // With -1 (line not driven) the state stays low unless the mode is PULLUP.
        if (m_mode == FLOATING) { //The TriState is deleted ( FLOATING )
        } else {
          // The internal pull-up makes an undriven line read as high.
          if (m_mode == PULLUP) { // we have a PullUp
            state = true;
          } else { // GPIO floating, the pin is connected to nothing 
          }
        }
        break;
      // we have a digitalSignal coming from a real pin and its drawing the Pin
      // to LOW level
      case 0x00:
        state = false;
        break;
      // we have a digitalSignal coming from a real pin and its pulling up
      case 0xff:
        state = true;
        break;
      //Default Low level pin state
      default:
        // Any state other than -1, 0x00 and 0xff reads as low.
        break;
    }

    return state;
  }

  /**
   * Converts from Signaltype to Portvalue
   * 
   * @param state the state converted to a digital signal
   * @return the converted Portvalue
   */
  private int bool2digital(boolean state) {
    //TODO inputregister play so far no role
    int digital = 0;
    // setMode stores only OPENDRAIN or PUSHPULL, which equal OPENDRAIN_LOW and PUSHPULL_LOW, so
    // these cases match the stored mode. Every other mode sends 0x00.
    switch (m_mode) {
      // OPENDRAIN: a logical 1 leaves the line floating
      case OPENDRAIN_LOW:
        if (state == true) {
          // Open drain never drives high. A 1 releases the line (-1), and a receiver in PULLUP
          // mode reads that as high.
          digital = -1;
        } else {
          digital = 0x00;
        }
        break;
      // PUSHPULL:
      case PUSHPULL_LOW:
        if (state == true) {
          digital = 0xff;
        } else {
          digital = 0x00;
        }
        break;
      //Default mode: we haven't a functional / mechanic model
      default:
        break;
    }
    return digital;
  }

  /** Initializes the model.
   * 
   */
  public void init() {
    //TODO doNothing, currently
  }

  /**
   * @return The state of the GPIO channel
   */
  public boolean getState() {
    return m_state;
  }

  /**
   * @see ISignalReceiver#receiveError(velsato.ise.framework.net.NetStateMessage)
   */

  public void receiveError(NetStateMessage error) {

  }

  /**
   * Handles incoming Signals 
   * @see ISignalReceiver#receiveSignal(ISignal)
   */
  public void receiveSignal(ISignal signal) {
    // While the pin drives the line, incoming signals are ignored so they cannot overwrite the
    // level being sent.
    if (m_receiving) {
      // take signal as input
      if (signal == null) {
        // A missing signal reads as low.
        m_state = false;
      } else if (signal instanceof DigitalSignal) {
        //TODO Dirty, the values for High and Low must
        //be defined in a global IC independet class which
        //is accessible by all components, to create the high
        //and low DigitalSignals
        DigitalSignal miSignal = (DigitalSignal) signal;
        m_state = digital2bool(miSignal.getState());
      }
    }
  }

  /**
   * Send the current values of the entity - needed from the net to start up
   */
  private void sendSignal() {
    // In receive mode nothing is sent, so setState() only changes the stored level.
    if (!m_receiving) {
      //this is only executed when there is a outputsignal to Port
      sendSignal(new DigitalSignal(StopWatch.getElapsedTime(), AMPLITUDE, OFFSET,
          bool2digital(m_state)));
    }
  }

  /**
   * @see ISignalSender#sendSignal(ISignal)
   */
  public void sendSignal(ISignal signal) {
    // Without a net the signal is dropped and m_currentSignal keeps the last sent value.
    if (m_net != null) {
      //Sender is not a real sender, its a receiver in the IC model
      //we will do nothing since we have no inputs yet and we are
      //always on receive mode
      m_currentSignal = signal;
      m_net.sendSignal(signal, this);
    }
  }

  /**
   * Sets the mechanic mode of the IO Pin / Port
   * denoted by the model.
   * @param mode The Mode to set
   */
  public void setMode(int mode) {
    // FIXME we dont have any transitions between FLOATING and PUSHPULL mode
    switch (mode) {
      // Mode codes carry the written level in bit 0: 0x2/0x3 open drain, 0x6/0x7 push-pull. The
      // level goes to m_state and the base mode to m_mode.
      case OPENDRAIN_LOW:
        m_state = false;
        m_mode = OPENDRAIN;
        break;
      case OPENDRAIN_HIGH:
        m_state = true;
        m_mode = OPENDRAIN;
        break;
      case PUSHPULL_LOW:
        m_state = false;
        m_mode = PUSHPULL;
        break;
      case PUSHPULL_HIGH:
        m_state = true;
        m_mode = PUSHPULL;
        break;
      default:
        break;
    }
    // Only FLOATING and PULLUP are stored as given; they keep m_state and return the pin to
    // receiving.
    if ((mode == FLOATING) | (mode == PULLUP)) {
      m_mode = mode;
      m_receiving = true;
    } else { // the pin is in one of the sending modes
      m_receiving = false; //we send stateinformation to other entities
      sendSignal(); // send own state to make other participants work correctly
    }
  }

  /**
   * @see IEntity#setProperty(String, String)
   */
  public void setProperty(String name, String value) {
    // no properties yet
  }

  /**
   * Sets the state of the GPIO via the View Component of this entity,
   * in our model this is the same as writing to the PORTX register
   * coming from the system there is no difference between a 
   * PORTX register - or view component - access, since only one register
   * controls the output RW
   * 
   * @param bs the state of the IO pin to be set
   */
  public void setState(boolean bs) {
    // The state is set before sending so the outgoing DigitalSignal carries the new level.
    m_state = bs;
    sendSignal();
  }

}
