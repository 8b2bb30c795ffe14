/*
 * Holds detachable items in one CTabFolder that fills this composite; each item lives either as a
 * tab or in its own tool shell. addTabItem registers an item and places it by its detached flag,
 * and attach and dettach move it between the two forms. The item's contents and toolbar controls
 * are reparented through getContents and getToolBar rather than rebuilt. activate keeps at most
 * one selected item, whose toolbar is shown at the folder's top right. Maximize and restore come
 * from the folder buttons or a double-click and go through the subclass hooks maximizeFolder and
 * restoreFolder.
 */
package velsato.ise.framework.tabfolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractDetachableTabFolder extends Composite {

    /**
     * Every registered item, tabbed or detached; contains checks keep an item from being added
     * twice.
     */
    private Collection items = new ArrayList();
    /**
     * The item whose toolbar is currently shown, or null when none is; set only by activate.
     */
    private AbstractDetachableTabItem selectedItem;
    /**
     * Toggle state used by the double-click handler; getMaximized reads the CTabFolder's own flag
     * instead.
     */
    private boolean maximized = false;
    
    public CTabFolder m_tabFolder;

    public AbstractDetachableTabFolder(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        createTabFolder();
    }

    public void addTabItem(AbstractDetachableTabItem item) {
        // Registering the same item again does nothing, so a repeated open cannot create a second
        // tab or shell.
        if (!items.contains(item)) {
            items.add(item);
            
            // The detached flag is read from the item's stored properties, so an item reopens in
            // the form it was last left in.
            if (item.isDetached()) {
                openShell(item);            	
            }
            else {
            	createTabItem(item);
            	// The item is already in items before createTabItem runs, so the activate call
            	// inside it can find the item and show its toolbar.
            	m_tabFolder.setSelection(item.getCTabItem());            	
            }
        }
    }

    public void attach(AbstractDetachableTabItem item) {
        if (item.isDetached()) {
        	Shell detachShell = item.getShell();
            // Relies on openShell having made a ViewForm the shell's first child.
            ViewForm viewer = (ViewForm)detachShell.getChildren()[0];
            // Contents and toolbar are unhooked from the ViewForm before createTabItem reparents
            // them into the folder, so disposing the shell afterwards does not take them with it.
            viewer.setContent(null);
            viewer.setTopRight(null);
            
            createTabItem(item);
            m_tabFolder.setSelection(item.getCTabItem());            	
            
            activate(item.getCTabItem());
            // The shell is disposed only after its controls have moved out.
            detachShell.dispose();	
        }
    }
    
    private void createTabFolder() {
        m_tabFolder = new CTabFolder(this, SWT.BORDER);
        
        m_tabFolder.setBorderVisible(true);
        m_tabFolder.setMaximizeVisible(true);
        m_tabFolder.setSimple(false);
        // Tab height in pixels.
        m_tabFolder.setTabHeight(22);
        m_tabFolder.setUnselectedCloseVisible(false);

        // Selected tabs get a vertical gradient from white to the widget background colour,
        // changing at 100 percent.
        m_tabFolder.setSelectionBackground(
        		new Color[] { Display.getDefault().getSystemColor(SWT.COLOR_WHITE), 
                              Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND) },
                new int[] { 100 },
                true);
        m_tabFolder.setSelectionForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        

        m_tabFolder.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
                activateItem(AbstractDetachableTabFolder.this, m_tabFolder.getSelection());
            }
        });

        m_tabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			// Finds the registered item that owns the closed tab. item.close then calls
			// removeViewer, which disposes the item and its tab.
			public final void close(CTabFolderEvent e) {
                CTabItem tabItem = (CTabItem) e.item;
                
                for (Iterator i = getItems(AbstractDetachableTabFolder.this).iterator(); i.hasNext();) {
                	AbstractDetachableTabItem item = (AbstractDetachableTabItem)i.next();
                    
                	if (item.getCTabItem() == tabItem) {
                        item.close();
                        break;
                    }
                }
            }
            public final void maximize(CTabFolderEvent event) {
                AbstractDetachableTabFolder.this.maximizeFolder();
                AbstractDetachableTabFolder.setMaximized(AbstractDetachableTabFolder.this, true);
            }
            public final void restore(CTabFolderEvent event) {
                AbstractDetachableTabFolder.this.restoreFolder();
                AbstractDetachableTabFolder.setMaximized(AbstractDetachableTabFolder.this, false);
            }
        });
        
        m_tabFolder.addMouseListener(new MouseAdapter() {
			// A double-click anywhere on the folder toggles between maximized and restored, using
			// the maximized field to decide which.
			public final void mouseDoubleClick(MouseEvent event) {
                if (isMaximized(AbstractDetachableTabFolder.this)) {
                    AbstractDetachableTabFolder.this.restoreFolder();
                    setMaximized(AbstractDetachableTabFolder.this, false);
                } else {
                    AbstractDetachableTabFolder.this.maximizeFolder();
                    setMaximized(AbstractDetachableTabFolder.this, true);
                }
            }
        });  
    }

    /**
     * A non-closable item gets a shell without a close style. Its close request is also vetoed by
     * the listener that setShell installs.
     */
    private void openShell(AbstractDetachableTabItem item) {
		Shell itemShell = null;
		boolean closable = item.hasClose();
        if (closable) {
            itemShell = new Shell(getShell(), SWT.CLOSE | SWT.RESIZE | SWT.TOOL);
        }
        else {
            itemShell = new Shell(getShell(), SWT.TITLE | SWT.RESIZE | SWT.TOOL);
        }
        itemShell.setText(item.getTitle());
        itemShell.setLayout(new FillLayout());

        ViewForm viewForm = new ViewForm(itemShell, SWT.NONE);
        viewForm.setLayout(new FillLayout());

        // Returns the item's existing contents reparented into the ViewForm, or builds them on
        // first use.
        Control contents = item.getContents(viewForm);
        viewForm.setContent(contents);
        contents.setVisible(true);

        Control toolBar = item.getToolBar(viewForm);
        viewForm.setTopRight(toolBar);
        toolBar.setVisible(true);

        // The packed size is overridden at once, because setShell applies the stored bounds
        // (default 100,100 with size 600x200).
        itemShell.pack();

        // Must run before open, so the stored bounds and the listeners that save them are in place
        // when the shell appears.
        item.setShell(itemShell);
        itemShell.open();
    }

    private void createTabItem(AbstractDetachableTabItem item) {
        CTabItem tabItem = null; 
        if (item.hasClose()) {
            tabItem = new CTabItem(m_tabFolder, SWT.CLOSE);
        }
        else {
            tabItem = new CTabItem(m_tabFolder, SWT.NONE);
        }
        
        tabItem.setImage(item.getIcon());
        tabItem.setText(item.getTitle());

        tabItem.setControl(item.getContents(m_tabFolder));
        
        // the tool bar is placed on the folder when the item is activated
        item.getToolBar(m_tabFolder);
        
        // setCTabItem also clears and saves the detached flag.
        item.setCTabItem(tabItem);  
        // Shows this item's toolbar at the folder's top right and hides the previous item's
        // toolbar.
        activate(tabItem);
    }

    /**
     * Does nothing for an item that is already detached; openShell, through setShell, marks the
     * item detached and saves that.
     */
    public void dettach(AbstractDetachableTabItem item) {
        if (!item.isDetached()) {
            CTabItem tabItem = item.getCTabItem();
            m_tabFolder.setTopRight(null);
            tabItem.setControl(null);
            tabItem.dispose();
            
            // Activates whichever tab the folder selects after the disposal; if none remain,
            // tabItem is null and activate only deselects.
            activate(m_tabFolder.getSelection());
            openShell(item);
        } 
    }
    
    /**
     * Reports the CTabFolder's state, which maximizeFolder and restoreFolder set, not the
     * maximized field.
     */
    public boolean getMaximized() {
    	return m_tabFolder.getMaximized();
    }

    public abstract void maximizeFolder();
    
    /**
     * item.dispose calls back into removeViewer, but the item is already gone from items by then,
     * so the second call does nothing.
     */
    public void removeViewer(AbstractDetachableTabItem item) {
        if (items.contains(item)) {
            items.remove(item);
            item.dispose();
        }
    }
    
    public abstract void restoreFolder();
    
    /**
     * Unregistered or detached items are ignored, since only tabbed items can be selected in the
     * folder.
     */
    public void select(AbstractDetachableTabItem item) {
        if (items.contains(item)) {
        	if (!item.isDetached()) {
                m_tabFolder.setSelection(item.getCTabItem());
                activate(item.getCTabItem());
        	}
        }
    }
    
    /**
     * The previous item is deselected first so that only one toolbar is visible. Items are matched
     * to the tab by identity. If nothing matches, or tabItem is null, selectedItem stays null.
     */
    private void activate(CTabItem tabItem) {
        if (selectedItem != null) {
            selectedItem.deselect();
            selectedItem = null;
        }
        
        if (tabItem != null) {
            for (Iterator i = items.iterator(); i.hasNext();) {
                AbstractDetachableTabItem item = (AbstractDetachableTabItem) i.next();
                if (item.getCTabItem() == tabItem) {
                    selectedItem = item;                    
                    Control toolbarControl = selectedItem.select();
                    m_tabFolder.setTopRight(toolbarControl, SWT.RIGHT);
                }
            }
        }
    }
    
    /**
     * Static accessors that give the anonymous listeners access to private state; setMaximized
     * returns the value it stored.
     */
    public static void activateItem(AbstractDetachableTabFolder folder, CTabItem tabItem){
    	folder.activate(tabItem);
    }
    
    public static Collection getItems(AbstractDetachableTabFolder folder){
    	return folder.items;
    }
    
    public static boolean setMaximized(AbstractDetachableTabFolder folder, boolean value){
    	folder.maximized = value;
    	return value;
    }
    
    public static boolean isMaximized(AbstractDetachableTabFolder folder){
    	return folder.maximized;
    }
}
