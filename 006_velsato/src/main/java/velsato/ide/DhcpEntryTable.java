package velsato.ide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** This class displays DHCP entries in a table. 
 */
public final class DhcpEntryTable extends org.eclipse.swt.widgets.Composite { 

  // Column indices
  private static final int COLUMN_ICON = 0; 
  /**
   * These indices must match the order in which the constructor creates the columns: icon, MAC,
   * IP, subnet, gateway, status, vendor.
   */
  private static final int COLUMN_MAC = 1;
  private static final int COLUMN_IP = 2;
  private static final int COLUMN_SUBNET = 3;
  private static final int COLUMN_GATEWAY = 4;
  private static final int COLUMN_STATUS = 5;
  private static final int COLUMN_VENDOR = 6;
  
  private org.eclipse.swt.widgets.Table m_table;
  private org.eclipse.swt.widgets.TableColumn m_iconColumn;
  private org.eclipse.swt.widgets.TableColumn m_ipAddressColumn;
  private org.eclipse.swt.widgets.TableColumn m_macAddressColumn;
  private org.eclipse.swt.widgets.TableColumn m_subnetAddressColumn;
  private org.eclipse.swt.widgets.TableColumn m_gatewayAddressColumn;
  private org.eclipse.swt.widgets.TableColumn m_statusColumn;
  private org.eclipse.swt.widgets.TableColumn m_vendorColumn;
  private java.util.List m_listeners = new ArrayList();
  private java.util.HashMap m_iconCache = new HashMap();
  private static final String ICON_DHCP_NEW         = "DHCP_NEW";
  private static final String ICON_DHCP_LEASED      = "DHCP_LEASED";
  private static final String ICON_DHCP_NOTLEASED   = "DHCP_NOTLEASED";
  private static final String ICON_DHCP_EXPIRED     = "DHCP_EXPIRED";

  private static final velsato.util.resource.ResourceBundle m_resourceBundle
      = velsato.util.resource.ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs");
  private static final velsato.util.resource.ImageLoader m_imageLoader 
      = velsato.util.resource.ImageLoaderFactory.getImageLoader("velsato.ide.comm.dialogs");
  /**
   * This is true unless developer.mode is set and is read once at class load; only when it is
   * false do the pop-up menu and the stored column visibility apply.
   */
  private static final boolean SHOW_ALL_COLUMS 
      = (!new velsato.ide.DeveloperSettings("velsato.ide").getBoolean("developer.mode", false));
  
  private velsato.util.properties.IProperties m_properties;


  /** Constructor 
   */
  public DhcpEntryTable(org.eclipse.swt.widgets.Composite parent, 
      velsato.util.properties.IProperties properties, 
      int style) 
  {
    // Bit 0x800 is removed from the composite's style, and it is the only caller bit the table
    // keeps, so that flag applies to the table alone.
    super(parent, style & 0xFFFFF7FF);
    
    // Set grid layout
    org.eclipse.swt.layout.GridLayout grid = new org.eclipse.swt.layout.GridLayout(1, false);
    // All margins and spacings are zero so that the table fills the composite completely.
    this.setLayout(grid);
    grid.marginWidth = 0;
    grid.marginHeight = 0;
    grid.horizontalSpacing = 0;
    grid.marginBottom = 0;
    grid.marginHeight = 0;
    grid.marginLeft = 0;
    grid.marginRight = 0;
    grid.marginTop = 0;
    grid.verticalSpacing = 0;
    if (properties != null) {
      // Column visibility choices are read from and written to the caller's "dhcp.maplist"
      // properties; without a caller, a DefaultProperties instance holds them.
      m_properties = properties.getProperties("dhcp.maplist", null);
    } else {
      m_properties = new DefaultProperties();
    }
    // Add table
    m_table = new org.eclipse.swt.widgets.Table(this, style & 0x00000800 
        | org.eclipse.swt.SWT.FULL_SELECTION | org.eclipse.swt.SWT.MULTI);
    m_table.setHeaderVisible(true);
    org.eclipse.swt.layout.GridData gridData = new org.eclipse.swt.layout.GridData(
        org.eclipse.swt.layout.GridData.FILL_BOTH);
    m_table.setLayoutData(gridData);
    
    // Icon column
    m_iconColumn = new org.eclipse.swt.widgets.TableColumn(m_table, org.eclipse.swt.SWT.LEFT);
    // The icon column has a fixed 12-pixel width and no data key, and resizeTable never touches
    // it.
    m_iconColumn.setResizable(false);
    m_iconColumn.setWidth(12);

    m_macAddressColumn  = new org.eclipse.swt.widgets.TableColumn(m_table, org.eclipse.swt.SWT.LEFT);
    m_macAddressColumn.setText(m_resourceBundle.getString("mac.address"));
    // The column data key is also the property key and the menu item's data, so resizeColumn can
    // look up whether the column is visible.
    m_macAddressColumn.setData("mac.address");
    m_ipAddressColumn = new org.eclipse.swt.widgets.TableColumn(m_table, org.eclipse.swt.SWT.LEFT);
    m_ipAddressColumn.setText(m_resourceBundle.getString("ip.address"));
    m_ipAddressColumn.setData("ip.address");
    m_subnetAddressColumn = new org.eclipse.swt.widgets.TableColumn(m_table, org.eclipse.swt.SWT.LEFT);
    m_subnetAddressColumn.setText(m_resourceBundle.getString("subnet.mask"));
    m_subnetAddressColumn.setData("subnet.mask");
    m_gatewayAddressColumn = new org.eclipse.swt.widgets.TableColumn(m_table, org.eclipse.swt.SWT.LEFT);
    m_gatewayAddressColumn.setText(m_resourceBundle.getString("gateway"));
    m_gatewayAddressColumn.setData("gateway");
    m_statusColumn  = new org.eclipse.swt.widgets.TableColumn(m_table, org.eclipse.swt.SWT.LEFT);
    m_statusColumn.setText(m_resourceBundle.getString("status"));
    m_statusColumn.setData("status");
    m_vendorColumn = new org.eclipse.swt.widgets.TableColumn(m_table, org.eclipse.swt.SWT.LEFT);
    m_vendorColumn.setText(m_resourceBundle.getString("vendor.id"));
    m_vendorColumn.setData("vendor.id");
     
    if (!SHOW_ALL_COLUMS) {
      org.eclipse.swt.widgets.Menu popUpMenu = new org.eclipse.swt.widgets.Menu(m_table);
      org.eclipse.swt.widgets.MenuItem miMacAddress;
      miMacAddress = new org.eclipse.swt.widgets.MenuItem(popUpMenu, org.eclipse.swt.SWT.CHECK);
      miMacAddress.setText(m_resourceBundle.getString("mac.address"));
      miMacAddress.setData("mac.address");
      miMacAddress.setSelection(m_properties.getBoolean("mac.address", true));
      org.eclipse.swt.widgets.MenuItem miIpAddress;
      miIpAddress = new org.eclipse.swt.widgets.MenuItem(popUpMenu, org.eclipse.swt.SWT.CHECK);
      miIpAddress.setText(m_resourceBundle.getString("ip.address"));
      miIpAddress.setData("ip.address");
      miIpAddress.setSelection(m_properties.getBoolean("ip.address", true));
      org.eclipse.swt.widgets.MenuItem miSubnetAddress;
      miSubnetAddress = new org.eclipse.swt.widgets.MenuItem(popUpMenu, org.eclipse.swt.SWT.CHECK);
      miSubnetAddress.setText(m_resourceBundle.getString("subnet.mask"));
      miSubnetAddress.setSelection(m_properties.getBoolean("subnet.mask", true));
      miSubnetAddress.setData("subnet.mask");
      org.eclipse.swt.widgets.MenuItem miGatewayAddress;
      miGatewayAddress = new org.eclipse.swt.widgets.MenuItem(popUpMenu, org.eclipse.swt.SWT.CHECK);
      miGatewayAddress.setText(m_resourceBundle.getString("gateway"));
      miGatewayAddress.setSelection(m_properties.getBoolean("gateway", true));
      miGatewayAddress.setData("gateway");
      org.eclipse.swt.widgets.MenuItem miStatus;
      miStatus = new org.eclipse.swt.widgets.MenuItem(popUpMenu, org.eclipse.swt.SWT.CHECK);
      miStatus.setText(m_resourceBundle.getString("status"));
      miStatus.setSelection(m_properties.getBoolean("status", true));
      miStatus.setData("status");
      org.eclipse.swt.widgets.MenuItem miVendor;
      miVendor = new org.eclipse.swt.widgets.MenuItem(popUpMenu, org.eclipse.swt.SWT.CHECK);
      miVendor.setText(m_resourceBundle.getString("vendor.id"));
      miVendor.setSelection(m_properties.getBoolean("vendor.id", true));
      miVendor.setData("vendor.id");
      org.eclipse.swt.events.SelectionAdapter miActive = new org.eclipse.swt.events.SelectionAdapter() {
        public final void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
          org.eclipse.swt.widgets.MenuItem target = (org.eclipse.swt.widgets.MenuItem) e.getSource();
          boolean selected = target.getSelection();
          // The checked state is stored under the item's key before resizing, because resizeColumn
          // reads visibility from the properties.
          m_properties.putBoolean((String) target.getData(), selected);
          // Resize
          setRedraw(false);
          resizeTable();
          setRedraw(true);
        }  
      };
      miMacAddress.addSelectionListener(miActive);
      miIpAddress.addSelectionListener(miActive);
      miSubnetAddress.addSelectionListener(miActive);
      miGatewayAddress.addSelectionListener(miActive);
      miStatus.addSelectionListener(miActive);
      miVendor.addSelectionListener(miActive);
      m_table.setMenu(popUpMenu);
    }
    
    // Dispose this table together with its parent
    parent.addDisposeListener(new org.eclipse.swt.events.DisposeListener() {
      public void widgetDisposed(org.eclipse.swt.events.DisposeEvent e) {
        dispose();
      }
    });
    
    m_table.addSelectionListener(new org.eclipse.swt.events.SelectionListener() {
      public void widgetSelected(org.eclipse.swt.events.SelectionEvent selectionEvent) {
        if (selectionEvent.item != null) {
          // The tooltip follows the selected row, using the text that updateTableItem built.
          m_table.setToolTipText((String) selectionEvent.item.getData("toolTip"));
        }
        // The table's own event is not passed on; fireSelectionEvent sends a new event with this
        // composite as its source.
        fireSelectionEvent(selectionEvent, false);
      }
      public void widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent selectionEvent) {
        fireSelectionEvent(selectionEvent, true);
      }
    });
    
    // Cache icons
    m_iconCache.put(ICON_DHCP_NEW, m_imageLoader.getImage("dhcp_new.gif"));
    m_iconCache.put(ICON_DHCP_LEASED, m_imageLoader.getImage("dhcp_leased.gif"));
    m_iconCache.put(ICON_DHCP_NOTLEASED, m_imageLoader.getImage("dhcp_not_leased.gif"));
    m_iconCache.put(ICON_DHCP_EXPIRED, m_imageLoader.getImage("dhcp_expired.gif"));
  }


  /** Get the icon
   * @param name name of the icon
   * @return icon for the given name
   */
  private org.eclipse.swt.graphics.Image getIcon(String name) {
    return (org.eclipse.swt.graphics.Image) m_iconCache.get(name);
  }


  /* (non-Javadoc)
   * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
   */
  public final void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    m_table.setEnabled(enabled);
  }

  
  /* (non-Javadoc)
   * @see org.eclipse.swt.widgets.Widget#dispose()
   */
  public final void dispose() {
    super.dispose();
    // Cached images are shared by all rows, so they are freed only here, once.
    Iterator iterator = m_iconCache.values().iterator();
    while (iterator.hasNext()) {
      org.eclipse.swt.graphics.Image image = (org.eclipse.swt.graphics.Image) iterator.next();
      // The isDisposed check keeps a repeated dispose from freeing an image twice.
      if (image != null && !image.isDisposed()) {
        image.dispose();
      }
    }
  }


  /** Add a new entry to the table.
   *
   *@param entry The entry to add
   *@param index The index where it should be added
   *@param resize Whether the columns should be resized afterwards
   */
  private void addItemInternal(DhcpEntry entry, int index, boolean resize) {
    org.eclipse.swt.widgets.TableItem item;
    // set Data
    if (index >= 0) {
      item = new org.eclipse.swt.widgets.TableItem(m_table, org.eclipse.swt.SWT.NONE, index);
    } else {
      item = new org.eclipse.swt.widgets.TableItem(m_table, org.eclipse.swt.SWT.NONE);
    }
    item.setData(entry);
    updateTableItem(item);
    // The composite's data maps the MAC string to its row; getEntry(MacAddress), removeEntry and
    // select depend on it, so each MAC may own only one row.
    setData(entry.mac.toString(), item);
    this.m_table.layout();
    if (resize) {
      resizeTable();
    }
  }
  
  
  /** Updates the dhcp entry table item
   *
   * @param item the table item where an entry should be updated
   */
  private void updateTableItem(org.eclipse.swt.widgets.TableItem item) {
    DhcpEntry entry = (DhcpEntry) item.getData();
    item.setText(COLUMN_MAC, entry.mac.toString());
    IpAddress ip = entry.ip;
    // A missing address is shown as "?".
    item.setText(COLUMN_IP, ip != null ? ip.toString() : "?");
    IpAddress subnet = entry.subnet;
    item.setText(COLUMN_SUBNET, subnet != null ? subnet.toString() : "?");
    IpAddress gateway = entry.gateway;
    item.setText(COLUMN_GATEWAY, gateway != null ? gateway.toString() : "?");
    // Status
    if (ip != null && subnet != null && gateway != null) {
      if (entry.isExpired()) {
        item.setText(COLUMN_STATUS, m_resourceBundle.getString("comm.dhcp.expired"));
        item.setImage(COLUMN_ICON, getIcon(ICON_DHCP_EXPIRED));
      } else if (entry.time == null) {
        item.setText(COLUMN_STATUS, m_resourceBundle.getString("comm.dhcp.not.leased"));
        item.setImage(COLUMN_ICON, getIcon(ICON_DHCP_NOTLEASED));
      } else {
        item.setText(COLUMN_STATUS, m_resourceBundle.getString("comm.dhcp.leased"));
        item.setImage(COLUMN_ICON, getIcon(ICON_DHCP_LEASED));
      }
    } else {
      item.setText(COLUMN_STATUS, m_resourceBundle.getString("comm.dhcp.new"));
      item.setImage(COLUMN_ICON, getIcon(ICON_DHCP_NEW));
    }
    // Profile and tooltip
    String tooltip = "";
    velsato.util.profile.ProfileIdentifier id = entry.profile;
    // Without a profile, the vendor cell is left unset.
    if (id != null) {
      String vendor = id.getVendorString(); 
      item.setText(COLUMN_VENDOR, vendor);
      tooltip += vendor+"\n";
    }
    tooltip += 
    	m_resourceBundle.getString("mac.address")+": "+entry.mac.toString()+"\n";
    if (ip != null) tooltip += m_resourceBundle.getString("ip.address")+": "+ip+"\n";
    if (subnet != null) tooltip += m_resourceBundle.getString("subnet.mask")+": "+subnet+"\n";
    // The gateway line comes last, so it has no trailing newline.
    if (gateway != null) tooltip += m_resourceBundle.getString("gateway")+": "+gateway;
    item.setData("toolTip", tooltip);
  }
  
  
  /** Utility method to resize a column
   *@param column the column to handle
   */
  private void resizeColumn(org.eclipse.swt.widgets.TableColumn column) {
    String key = (String) column.getData();
    boolean enabled = true;
    if (!SHOW_ALL_COLUMS && key != null) {
      enabled = m_properties.getBoolean(key, true);
    }
    if (enabled) {
      // Packing and then keeping the larger width means a visible column only grows; for example,
      // a user width of 150 with a packed width of 90 stays at 150.
      int width = column.getWidth();
      column.pack();
      column.setWidth(Math.max(width, column.getWidth()));
      column.setResizable(true);
    } else {
      // A width of 0 together with resizing disabled keeps a hidden column from being dragged
      // open.
      column.setWidth(0);
      column.setResizable(false);
    }
  }
  
  /** Resizes all text columns of the table.
   */
  private void resizeTable() {
    resizeColumn(m_macAddressColumn);
    resizeColumn(m_ipAddressColumn);
    resizeColumn(m_subnetAddressColumn);
    resizeColumn(m_gatewayAddressColumn);
    resizeColumn(m_statusColumn);
    resizeColumn(m_vendorColumn); 
  }

  
  /** Adds a new DHCP-Entry to the table
   *@param entry The entry to add.
   */
  public final void addEntry(DhcpEntry entry) {
    // An entry whose MAC is already listed is ignored silently.
    if (getEntry(entry.mac) == null) {
      setRedraw(false);
      addItemInternal(entry, -1, true);
      setRedraw(true);
    }
  }
  
  
  /** Remove the given entry from the table.
   * @param entry the entry to remove
   * @return the position of the removed item
   */
  public final int removeEntry(DhcpEntry entry) {
    if (entry == null) {
      return -1;
    }
    org.eclipse.swt.widgets.TableItem item = (org.eclipse.swt.widgets.TableItem)
    getData(entry.mac.toString());
    if (item != null) {
      // The position is taken before removal so that updateEntry can put the row back in the same
      // place.
      int selected = m_table.indexOf(item);
      setRedraw(false);
      m_table.remove(m_table.indexOf(item)); // Remove item from table
      // The MAC mapping is cleared so that lookups no longer find the disposed row.
      setData(entry.mac.toString(), null);
      item.dispose();
      resizeTable();
      setRedraw(true);
      return selected;
    }
    return -1;
  }
  
  
  /** Replaces the table content with the given DHCP-Entrys
   *@param entries List containing the entries to add.
   */
  public final void setEntryList(List entries) {
    setRedraw(false);
    org.eclipse.swt.widgets.TableItem[] oldItems = m_table.getItems();
    for (int iii = 0; iii < oldItems.length; iii++) {
      setData(((DhcpEntry) oldItems[iii].getData()).mac.toString(), null);
    }
    m_table.removeAll();
    // A null list simply leaves the table empty.
    for (int iii = 0; entries != null && iii < entries.size(); iii++) {
      DhcpEntry entry = (DhcpEntry) entries.get(iii);
      addItemInternal(entry, -1, false);
    }
    resizeTable();
    setRedraw(true);
  }
  
  
  /** Get the corresponding entry for a index
   *
   *@param index The index to search for.
   *@return The corresponding DHCpEntry for the given index.
   */
  public final DhcpEntry getEntry(int index) {
    // Any failure, such as an index out of range, yields null instead of an exception.
    try {
      org.eclipse.swt.widgets.TableItem item = m_table.getItem(index);
      return (DhcpEntry) item.getData();
    } catch (Exception exception) {
      return null;
    }
  }
  
  
  /** Get the corresponding entry for a mac address 
   *
   *@param macAddress The mac address to search for.
   *@return The corresponding DhcpEntry to the given MAC address.
   */
  public final DhcpEntry getEntry(MacAddress macAddress) {
    org.eclipse.swt.widgets.TableItem item = 
      (org.eclipse.swt.widgets.TableItem) getData(macAddress.toString());
    if (item != null) {
      return (DhcpEntry) item.getData();
    }
    return null;
  }
  
  
  /** Returns the index of a given dhcp entry
   *
   * @param entry the entry to search for
   * @return the index of the given element or -1 of not found 
   */
  public final int indexOf(DhcpEntry entry) {
    // Because the scan runs from the end, the highest matching index is returned; matching uses
    // equals, not the MAC.
    for (int index = m_table.getItemCount() - 1; index >= 0; index--) {
      DhcpEntry foundEntry = getEntry(index);
      if (foundEntry != null && foundEntry.equals(entry)) {
        return index;
      }
    }
    return -1;
  }
  
  /** Select a item by the mac address of the given entry
   *@param entry The entry of the item to search for
   */
  public final void select(DhcpEntry entry) {
    org.eclipse.swt.widgets.TableItem item = (org.eclipse.swt.widgets.TableItem) getData(entry.mac.toString());
    if (item != null) {
      // This replaces the whole selection with that one row; an unknown MAC leaves the selection
      // unchanged.
      m_table.setSelection(new org.eclipse.swt.widgets.TableItem[] {item});
    }
  }
  
  /** Adds a SelectionListener for this table.
   *@param selectionListener The SelectionListener to add. Must not be null.
   */
  public final void addSelectionListener(org.eclipse.swt.events.SelectionListener selectionListener) {
    m_listeners.add(selectionListener);
  }
  
  
  /** Generates a selectionEvent and throws it to the corresponding receivers
   *@param selectionEvent The SelectionEvent to send. Must not be null.
   *@param defaultSelected indicates if selection or defaultSelection should be fired
   */
  private void fireSelectionEvent(org.eclipse.swt.events.SelectionEvent selectionEvent,
      boolean defaultSelected) 
  {
    // The item, widget and data fields all refer to this composite rather than the row, so
    // listeners must query the selection through this class.
    org.eclipse.swt.widgets.Event e = new org.eclipse.swt.widgets.Event();
    e.item = this;
    e.widget = this;
    e.data = this;
    selectionEvent = new org.eclipse.swt.events.SelectionEvent(e);
    for (Iterator iter = m_listeners.iterator(); iter.hasNext(); ) {
      if (defaultSelected) {
        ((org.eclipse.swt.events.SelectionListener) iter.next()).widgetDefaultSelected(selectionEvent);
      } else {
        ((org.eclipse.swt.events.SelectionListener) iter.next()).widgetSelected(selectionEvent);
      }
    }
  }
  
  
  /** Get the number of selected elements
   *
   * @return The number of selected elements
   */
  public final int getSelectionCount() {
    return m_table.getSelectionCount();
  }
  
  
  /** Get the current selection index of the table
   *
   * @return The index of the current selected element
   */
  public final int getSelectionIndex() {
    return m_table.getSelectionIndex();
  }

  
  /** Get the selected indices of the table
   *
   * @return the selected indices
   */
  public final int[] getSelectedIndices() {
    return m_table.getSelectionIndices();
  }

  
  /** Updates the given entry if it previously exists in the list
   *
   * @param entry the entry to update
   */
  public final void updateEntry(DhcpEntry entry) {
    setRedraw(false);
    // The selection index is saved before the row is removed and restored afterwards; the row
    // returns at the same position, so the index still points to it.
    int selectedIndex = getSelectionIndex();
    int indexInserted = removeEntry(entry);
    if (indexInserted >= 0) {
      addItemInternal(entry, indexInserted, true);
    }
    m_table.setSelection(selectedIndex);
    setRedraw(true);
  }
}
