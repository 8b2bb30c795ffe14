/*
 * View-side mirror of the flash banks that feeds a hex viewer. It keeps its own FlashBank copy per
 * bank and applies every FlashMemorySignal it receives with the same sector-rewrite rule the model
 * uses. The bank count comes from setProperty("BANKS") before init(), which creates the banks, a
 * menu entry and the FlashMemoryTabViewer. The viewer pulls bank contents through getData and
 * getNumberOfBanks. Signals naming a bank index this monitor does not hold are ignored.
 */
package velsato.ise.arch.jcvm.component.flash;

import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.internal.FlashMemorySignal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * bank switched FlashMemory Emuliert auf 512x128 Byte
 * es koennen beliebig viele Banken zugeschaltet werden
 */
public class FlashMemoryMonitor extends AbstractViewEntity implements ISignalReceiver {
  private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.arch.jcvm.component.flash");

  public static final int NUMBER_OF_SECTORS = 512;

  public static final int BYTES_PER_SECTOR = 128;

  private List<FlashBank> m_flashbanks;

  /**
   * Local copy of one bank, kept as [sector][byte] and starting at -1 like the model's banks.
   */
  private class FlashBank {
    // 512 sektoren a 128 byte
    private byte[][] m_memory = new byte[NUMBER_OF_SECTORS][BYTES_PER_SECTOR];

    public FlashBank() {
      for (int s = 0; s < NUMBER_OF_SECTORS; s++) {
        for (int i = 0; i < BYTES_PER_SECTOR; i++)
          m_memory[s][i] = (byte) -1;
      }
    }

    /**
     * Flattens the bank sector by sector, so byte i of sector s lands at s*128+i; e.g. sector 3,
     * byte 5 goes to index 389. The result is a new 65536-byte array each call.
     */
    public byte[] getData() {
      byte[] data = new byte[NUMBER_OF_SECTORS * BYTES_PER_SECTOR];
      for (int sector = 0; sector < NUMBER_OF_SECTORS; sector++) {
        for (int i = 0; i < BYTES_PER_SECTOR; i++) {
          data[sector * BYTES_PER_SECTOR + i] = m_memory[sector][i];
        }
      }
      return data;
    }

    /**
     * Same rule as the model's write: bytes before length come from data, and the rest of the
     * sector becomes -1.
     */
    public void write(byte[] data, int startindex, int length, int sector) {
      for (int i = 0; i < BYTES_PER_SECTOR; i++) {
        byte dataByte = (byte) -1;
        if (i < length) {
          dataByte = data[i + startindex];
        }
        m_memory[sector][i] = dataByte;
      }
    }

  }

  private FlashMemoryTabViewer m_flashViewer = null;

  private Image m_icon;

  private int m_numberOfBanks = 1;

  public FlashMemoryMonitor() {
    super("Flash Memory Monitor");
    m_flashbanks = new ArrayList<FlashBank>();
  }

  /**
   * Releases the menu icon and the viewer; both are null until init() has run.
   */
  public void dispose() {
    if (m_icon != null && !m_icon.isDisposed())
      m_icon.dispose();
    if (m_flashViewer != null)
      m_flashViewer.dispose();
  }

  private FlashBank getFlashBank(int bank) {
    if (bank >= m_flashbanks.size())
      return null;
    return m_flashbanks.get(bank);
  }

  /**
   * Supplies no embedded contents; the bank data is shown only through the separate tab viewer.
   */
  public Composite getContents(Composite parent) {
    return null;
  }

  /**
   * An unknown bank gives a one-byte array holding 0 rather than null, so the viewer always has
   * something to display.
   */
  public byte[] getData(int bank) {
    FlashBank flashbank = getFlashBank(bank);
    if (flashbank != null)
      return flashbank.getData();
    return new byte[] { 0 };
  }

  public int getNumberOfBanks() {
    return m_numberOfBanks;
  }

  public void init() {
    for (int i = 0; i < m_numberOfBanks; i++) {
      m_flashbanks.add(new FlashBank());
    }
    // The listener reads m_flashViewer when the menu item is clicked, so it can be registered
    // before the viewer is created below.
    Listener listener = new Listener() {
      public void handleEvent(Event event) {
        m_flashViewer.open();
      }
    };
    m_icon = imageLoader.getImage("icon_flash_viewer.gif");
    m_context.addMenuItem("Flash Memory Viewer", SWT.PUSH, m_icon, listener);
    // The viewer is created last because it queries this monitor's bank count and data.
    m_flashViewer = new FlashMemoryTabViewer("flash_viewer", this, m_context);
  }

  public void receiveError(NetStateMessage error) {

  }

  /**
   * Signals of any other type are ignored.
   */
  public void receiveSignal(ISignal signal) {
    if (signal instanceof FlashMemorySignal) {
      FlashMemorySignal memsignal = (FlashMemorySignal) signal;
      byte[] data = memsignal.getData();
      int startindex = memsignal.getStartIndex();
      int length = memsignal.getLength();
      int sector = memsignal.getSector();
      int bank = memsignal.getBank();
      // A bank index beyond the banks created in init() returns null, and the write is then
      // dropped.
      FlashBank flashbank = getFlashBank(bank);
      if (flashbank != null)
        flashbank.write(data, startindex, length, sector);
    }
  }

  /**
   * Integer.valueOf throws on non-numeric input; the count must be set before init() to take
   * effect.
   */
  public void setProperty(String key, String value) {
    if (key.equals("BANKS"))
      m_numberOfBanks = Integer.valueOf(value);
  }
}
