package velsato.ise.arch.jcvm.component.io;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.continuous.DigitalSignal;
import velsato.ise.framework.signal.continuous.VoltageSignal;

/**
 * Here we have an A/D converter with a 5V reference voltage.
 */
public class ADCChannel extends AbstractModelEntity implements ISignalReceiver {

  private float m_value = 0;
  /**
   * Full-scale input. A voltage equal to this maps to 255 in getValue().
   */
  private final static float REF_VOLTAGE = 5;

  /**
   * Constructor
   */
  public ADCChannel() {
    super("ADC Channel");
  }

  /**
   * @see velsato.ise.framework.entity.IEntity#dispose()
   */
  public void dispose() {
    // nothing to do yet
  }

  /**
   * get the channel value. the value is between [0,255] wich is in relation to
   * 5V (internal reference voltage)
   */
  public int getValue() {
    // The cast truncates toward zero: 2.5 V gives 2.5 / 5 * 255 = 127.5, returned as 127. The
    // voltage is not clamped, so levels outside 0..5 V give results outside 0..255.
    return (int) (m_value / REF_VOLTAGE * 0xff);
  }

  /**
   * @see velsato.ise.framework.entity.IEntity#init()
   */
  public void init() {
    // nothing to do yet
  }

  /**
   * @see velsato.ise.framework.entity.IEntity#receiveError(velsato.ise.framework.net.NetStateMessage)
   */
  public void receiveError(NetStateMessage error) {
    // errors are ignored
  }

  /** 
   * @see ISignalReceiver#receiveSignal(ISignal)
   */
  public void receiveSignal(ISignal signal) {
    // take signal as input
    if (signal == null) {
      // A missing signal reads as 0 V.
      m_value = 0;
    } else if (signal instanceof VoltageSignal) {
      // this is the normal case, either an internal voltage signal from a
      // beamer, ir sensor, etc or a VoltageSignal via spring
      VoltageSignal miSignal = (VoltageSignal) signal;
      // The voltage is stored unscaled. Scaling to 0..255 happens only when getValue() is called.
      m_value = miSignal.getVoltage();
    } else if (signal instanceof DigitalSignal) {
      //this is a Digital Signal in the Context of an ADC
      //FIXME should better be a exception occurs somewhere else
      DigitalSignal miSignal = (DigitalSignal) signal;
      // only the high and low states are taken over, any other state
      // leaves the value unchanged
      if (miSignal.getState() == 0xff) {
        // 5 Volt means that the pin is tied to Vcc
        m_value = miSignal.getVoltage(0);
      } else if (miSignal.getState() == 0) {
        // either 0 Volt if port is connected
        m_value = miSignal.getVoltage(0);
      }
    }
  }

  /** 
   * @see IEntity#setProperty(String, String)
   */
  public void setProperty(String name, String value) {
    // TODO implement, how ?
  }
}
