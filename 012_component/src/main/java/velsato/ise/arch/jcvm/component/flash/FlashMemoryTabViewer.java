/*
 * An SWT tab that shows one bank of a FlashMemoryMonitor in a read-only hex editor, with combos
 * for choosing the bank and the sector. If the tab is already open when constructed, it is filled
 * at once. Otherwise it keeps the monitor until createContents has built the combos and editor,
 * then calls setFlash, which depends on those widgets. Picking a bank or sector calls update.
 * update queues work on the SWT UI thread that reloads the bank's bytes and scrolls so the chosen
 * sector's first line is at the top.
 */
package velsato.ise.arch.jcvm.component.flash;

import velsato.ise.framework.entity.view.SimulationContext;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.viewer.AbstractTabViewer;
import velsato.ise.framework.widgets.HexEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Der Viewer fuer den FlashMemory mit Bankenauswahl und HexEditor
 */
public class FlashMemoryTabViewer extends AbstractTabViewer {
  private static ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.arch.jcvm.component.flash");
  private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ise.arch.jcvm.component.flash");
  private Combo m_combo_bank;
  private Combo m_combo_sector;
  private HexEditor m_hexEditor;
  private int m_selectedBank = 0;
  private int m_selectedSector = 0;
  private FlashMemoryMonitor m_flash;

  public FlashMemoryTabViewer(String id, FlashMemoryMonitor flash, SimulationContext context) {
    super(context, id, resourceBundle.getString("flash.viewer.title"), imageLoader.getImage("icon_flash_viewer.gif"), true);
    // m_open comes from the superclass; the widgets setFlash uses are assumed to exist only when
    // the tab is open.
    if (m_open)
      setFlash(flash);
    else
      m_flash = flash;
  }

  public Composite createContents(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);

    GridLayout gridLayout = new GridLayout();
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    composite.setLayout(gridLayout);

    GridData gridData = new GridData();
    // The fixed height keeps the selection row one combo tall above the editor, which takes the
    // rest of the space.
    gridData.heightHint = 25;
    
    Composite selection_composite = createSelection(composite);
    selection_composite.setLayoutData(gridData);
    
    m_hexEditor = new HexEditor(composite, 8390656);
    m_hexEditor.setEditable(false);
    m_hexEditor.setLayoutData(new GridData(GridData.FILL_BOTH));
    
    // event.detail carries the selected byte offset
    m_hexEditor.addSelectionListener(new SelectionAdapter () {
      // event.detail is divided by the 128-byte sector size, e.g. offset 300 gives sector 2.
      // Combo.select fires no selection event, so the view does not scroll.
      public void widgetSelected(SelectionEvent event) {
        int index = event.detail/128;
        m_combo_sector.select(index);
      }
    });
    
    // Applies a monitor that was stored by the constructor because the tab was not open then.
    if (m_flash != null)
      setFlash(m_flash);
    return composite;
  }

  private Composite createSelection(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);

    composite.setLayout(new RowLayout());
    
    CLabel bank_label = new CLabel(composite, SWT.NONE);
    bank_label.setText("Bank:");

    m_combo_bank = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
    m_combo_bank.setLayoutData(new RowData(50, 20));
    m_combo_bank.addSelectionListener(new SelectionAdapter () {
      public void widgetSelected(SelectionEvent event) {
        // The combo items are 0..n-1 in order, so the selection index equals the bank number.
        m_selectedBank = m_combo_bank.getSelectionIndex();
        update();
      }
    });

    CLabel sector_label = new CLabel(composite, SWT.NONE);
    sector_label.setText("Sector:");
    
    m_combo_sector = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
    m_combo_sector.setLayoutData(new RowData(60, 20));
    m_combo_sector.addSelectionListener(new SelectionAdapter () {
      public void widgetSelected(SelectionEvent event) {
        m_selectedSector = m_combo_sector.getSelectionIndex();
        update();
      }
    });
    
    return composite;
  }

  private void setFlash(FlashMemoryMonitor flash) {
    if (flash != null) {
      m_flash = flash;
      
      // The bank count is read from the monitor each time, so it reflects its BANKS setting after
      // init().
      String[] bankItems= new String[m_flash.getNumberOfBanks()];
      for (int i = 0; i < m_flash.getNumberOfBanks(); i++) {
        bankItems[i] = "" + i; 
      }
      m_combo_bank.setItems(bankItems);
      m_combo_bank.select(0);
      
      String[] sectorItems = new String[FlashMemoryMonitor.NUMBER_OF_SECTORS];
      for (int i = 0; i < FlashMemoryMonitor.NUMBER_OF_SECTORS; i++) {
        sectorItems[i] = "" + i; 
      }
      m_combo_sector.setItems(sectorItems);
      m_combo_sector.select(0);
      
      // Loads the bank in m_selectedBank, which stays 0 unless a bank was picked earlier, and
      // scrolls the editor to the first line.
      byte[] fdata = m_flash.getData(m_selectedBank);
      m_hexEditor.setBytes(fdata);
      m_hexEditor.setTopIndex(0);
    }
  }

  public void update() {
    // asyncExec runs the body on the SWT UI thread; the selected bank and sector are read when it
    // runs, not when it is queued.
    Display.getDefault().asyncExec(new Runnable() {
      public void run() {
        byte[] fdata = m_flash.getData(m_selectedBank);
        m_hexEditor.setBytes(fdata);
        // 16 bytes per hex editor line
        int startaddress = (m_selectedSector * FlashMemoryMonitor.BYTES_PER_SECTOR) / 16;
        m_hexEditor.setTopIndex(startaddress);
      }
    });
  }
}
