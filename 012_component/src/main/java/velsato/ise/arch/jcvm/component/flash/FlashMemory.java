/*
 * Model-side flash device that owns one or more FlashMemoryBank objects and reports their writes
 * to the network. The bank count comes from setProperty("BANKS"), so it must be set before init(),
 * which creates that many banks, each holding a back-reference to this object. A bank's write
 * calls back into sendSignal, which forwards the signal over m_net and remembers it as the current
 * signal. The "flash.format" system property describes the layout, e.g. "512x128x2" for two banks.
 */
package velsato.ise.arch.jcvm.component.flash;

import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.entity.model.IPropertyProvider;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;

public class FlashMemory extends AbstractModelEntity implements IPropertyProvider, ISignalSender {
  public static final int NUMBER_OF_SECTORS = 512;
  public static final int BYTES_PER_SECTOR  = 128;
  
  private static final String PROPERTY_FORMAT = "flash.format";
  private static final String FLASHFORMAT ="512x128x";
  private ISignal m_currentSignal = null;
  /**
   * Defaults to one bank; only init() turns this count into banks.
   */
  private int m_numberOfBanks = 1;

  private List<FlashMemoryBank> m_flashbanks;

  public FlashMemory () {
    super("Flash Memory");
    m_flashbanks = new ArrayList<FlashMemoryBank>();
  }

  public void dispose() {
    
  }

  /**
   * An index at or past the number of created banks yields null, including before init() has run.
   */
  public FlashMemoryBank getBank(int bank) {
    if(bank>= m_flashbanks.size())
      return null;
    return m_flashbanks.get(bank);
  }
  
  public ISignal getCurrentSignal() {
    return m_currentSignal;
  }
  
  public String[] getProvidedProperties() {
    return new String[] {PROPERTY_FORMAT};
  }

  /**
   * The value is the fixed sector and size prefix followed by the configured bank count; any other
   * key gives null.
   */
  public String getSystemProperty(String key) {
    if(PROPERTY_FORMAT.equals(key))
      return FLASHFORMAT+m_numberOfBanks;
    else
      return null;
  }

  public void init() {
    for(int i=0;i<m_numberOfBanks;i++) {
      m_flashbanks.add(new FlashMemoryBank(i, this));
      }
    }

  public void receiveError(NetStateMessage error) {
    
  }

  /**
   * Without an attached net the signal is dropped and the current signal keeps its old value.
   */
  public void sendSignal(ISignal signal) {
    if(m_net!=null) {
      m_currentSignal = signal;
      m_net.sendSignal(signal, this);
      }
    }

  public void setProperty(String key, String value) {
    // Integer.valueOf throws NumberFormatException for a non-numeric value; a null key throws
    // NullPointerException.
    if(key.equals("BANKS"))
      m_numberOfBanks = Integer.valueOf(value); 
    }

  /**
   * System properties cannot be set here; every call reports failure.
   */
  public boolean setSystemProperty(String key, String value) {
    return false;
  }



}
