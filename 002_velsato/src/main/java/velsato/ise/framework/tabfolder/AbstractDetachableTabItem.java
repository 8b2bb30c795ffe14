/*
 * A viewer that sits either as a CTabItem in a DetachableTabFolder or in its own Shell, saving its
 * open and detached state and its shell bounds in a Properties object. Subclasses supply the
 * content through createContents. getContents and getToolBar build controls lazily and reparent
 * them on later calls, so one instance can move between tab and shell. open resets the toolbar
 * items, adds attach, detach and separator items, and registers with the folder, while close and
 * dispose unregister it. setCTabItem and setShell record the current placement.
 */
package velsato.ise.framework.tabfolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

public abstract class AbstractDetachableTabItem {
	
	private boolean closable;
	private Control contents;
	private CTabItem cTabItem;
	private boolean detached;
	private Shell shell;
	private Image icon;
	private String title;
	private Control toolBarControl;
	private ToolBarManager toolBarManager;
	private ToolBar toolBar;
	private DetachableTabFolder folder;	
	/**
	 * Shared by every instance to load the attach and detach icons used in open.
	 */
	private static ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.core.desktop.viewer");
	/**
	 * Each add inserts at index 0, so the list runs newest first. It is created in open, so
	 * addToolBarAction needs open to have run first.
	 */
	private List toolBarActions;
	public Properties m_properties;
	public boolean m_open;
	
	public AbstractDetachableTabItem(DetachableTabFolder folder, String title, Image icon, boolean closable, Properties properties) {
		this.closable = closable;
		this.icon = icon;
		m_properties = properties;
		this.folder = folder;
		this.title = title;
		// Only closable items restore "open"; non-closable items always start closed.
		detached = m_properties.getBoolean("detached", false);
		if (this.closable) {
			m_open = m_properties.getBoolean("open", false);
		}
		else {
			m_open = false;
		}
		
		if (m_open) {
			// Reset first because open does nothing while m_open is true.
			m_open = false;
			open();			
		}
	}

	public abstract Control createContents(Composite parent);

	private Control createToolBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		toolBar = new ToolBar(composite, SWT.FLAT | SWT.HORIZONTAL);
		
		toolBarManager = new ToolBarManager(toolBar);
		// After open the list is [separator, detach, attach], so the toolbar shows them in that
		// order. Items added once the manager exists are appended at the manager's end instead.
		for (Iterator iterator = toolBarActions.iterator(); iterator.hasNext();) {
			IContributionItem item = (IContributionItem) iterator.next();
			toolBarManager.add(item);
		}

		toolBarManager.update(true);
		toolBar.pack();
		composite.pack();
		return composite;
	}

	public void addToolBarAction(IAction action) {
		ActionContributionItem actionItem = new ActionContributionItem(action);
		if (!toolBarActions.contains(actionItem)) {
			toolBarActions.add(0, actionItem);
			// Once the toolbar is built, the item also goes to the live manager, and the toolbar
			// and its composite are repacked to fit.
			if (toolBarManager != null) {
				toolBarManager.add(actionItem);
				toolBarManager.update(true);
				toolBar.pack();
				toolBarControl.pack();
			}
		}
	}

	public void addToolBarAction(IContributionItem item) {
		if (!toolBarActions.contains(item)) {
			toolBarActions.add(0, item);
			if (toolBarManager != null) {
				toolBarManager.add(item);
				toolBarManager.update(true);
				toolBar.pack();
				toolBarControl.pack();
			}
		}
	}

	public void close() {
		// Acts only when open. Only closable items persist "open" as false.
		if (m_open) {
			if (closable) {		
				m_properties.putBoolean("open", false);
			}
			m_open = false;
			folder.removeViewer(this);
		}
	}

	public void deselect() {
		toolBarControl.setVisible(false);
	}

	public void dispose() {
		if (folder != null) {
			folder.removeViewer(this);
		}
		// Disposes whichever container matches the current detached flag. Clearing the cached
		// controls makes the next getContents or getToolBar rebuild them.
		if (detached) {
			if ((shell != null) && (!shell.isDisposed())) {
				shell.dispose();
			}
		} else if ((cTabItem != null) && (!cTabItem.isDisposed())) {
			cTabItem.dispose();
		}
		contents = null;
		toolBarControl = null;
		toolBarManager = null;
		m_open = false;
	}

	public Control getContents(Composite parent) {
		// Rebuilt when never made or already disposed; otherwise the existing control moves to the
		// new parent.
		if (contents == null || contents.isDisposed()) {
			contents = createContents(parent);
		} else {
			contents.setParent(parent);
		}
		return contents;
	}

	public CTabItem getCTabItem() {
		return cTabItem;
	}

	public Image getIcon() {
		return icon;
	}

	public Shell getShell() {
		return shell;
	}

	public String getTitle() {
		return title;
	}

	public Control getToolBar(Composite parent) {
		// Built once, then only reparented.
		if (toolBarControl == null) {
			toolBarControl = createToolBar(parent);
		} else {
			toolBarControl.setParent(parent);
		}
		return toolBarControl;
	}

	public boolean hasClose() {
		return closable;
	}

	public boolean isDetached() {
		return detached;
	}

	public void open() {
		if (!m_open) {
	    	// A fresh list and a disposed toolbar on each open keep items from an earlier open
	    	// from piling up. getToolBar rebuilds from this list.
	    	this.toolBarActions = new ArrayList();
	    	if (toolBarControl != null) {
	    		toolBarControl.dispose();
	    	}
	    	toolBarControl = null;
	    	toolBarManager = null;
	    	
	    	final AbstractDetachableTabItem tabItem = this;
	    	
	    	// The anonymous actions reach the folder and the detached flag through the static
	    	// helpers below.
	    	Action action = new Action() {
	    		public final void run() {
	    			getFolder(tabItem).attach(tabItem);
	    			setDetached(tabItem, false);
                }
            };
            action.setImageDescriptor(imageLoader.getImageDescriptor("icon_attach.png"));
            addToolBarAction(action);
        
            action = new Action() {
            	public final void run() {
            		getFolder(tabItem).dettach(tabItem);
            		setDetached(tabItem, true);
                }
            };
            action.setImageDescriptor(imageLoader.getImageDescriptor("icon_detach.png"));
            addToolBarAction(action);
            addToolBarAction(new Separator());
            
			folder.addTabItem(this);
			
			// As in close, only closable items persist the open state.
			if (closable) {
				m_properties.putBoolean("open", true);
			}
			m_open = true;
		}
	}

	/**
	 * Both select and deselect need getToolBar to have built the toolbar first.
	 */
	public Control select() {
		toolBarControl.setVisible(true);
		return toolBarControl;
	}

	public void setCTabItem(CTabItem tabItem) {
		// Persisting "detached" lets the constructor restore the placement on the next run.
		m_properties.putBoolean("detached", false);
		detached = false;
		cTabItem = tabItem;
	}

	public void setShell(Shell detachedShell) {
    	m_properties.putBoolean("detached", true);
    	detached = true;
		shell = detachedShell;
	     // With no saved bounds the shell opens at 100,100 with a size of 600 by 200.
	     int x = m_properties.getInt("shell_x",100);
         int y = m_properties.getInt("shell_y",100);
         int wid = m_properties.getInt("shell_width",600);      
         int hei = m_properties.getInt("shell_height",200);
	     shell.setBounds(x,y,wid,hei);
		
		// Every move or resize writes the shell's position or size back, so the next setShell
		// restores the last bounds.
		shell.addControlListener(new ControlListener() {
			public final void controlMoved(ControlEvent event) {
                m_properties.putInt("shell_x",getDetachedShell(AbstractDetachableTabItem.this).getLocation().x);
                m_properties.putInt("shell_y",getDetachedShell(AbstractDetachableTabItem.this).getLocation().y);
            }

            public final void controlResized(ControlEvent event) {
                m_properties.putInt("shell_width",getDetachedShell(AbstractDetachableTabItem.this).getSize().x);
                m_properties.putInt("shell_height",getDetachedShell(AbstractDetachableTabItem.this).getSize().y); 
            }
        });
        
		shell.addShellListener(new ShellAdapter() {
			public final void shellClosed(ShellEvent shellevent) {
               // A closable item closes when its shell closes. Otherwise doit=false vetoes the
               // close and the shell stays.
               if (hasClose()) {
                   close();
               } else {
                   shellevent.doit = false;
               }
            }
        });	
	}

	@Override
	public String toString() {
		return "Viewer '" + title + "'";
	}
	
	public static DetachableTabFolder getFolder(AbstractDetachableTabItem item){
		return item.folder;
	}
	
	/**
	 * Returns the value it was given so callers can use it inline.
	 */
	public static boolean setDetached(AbstractDetachableTabItem item, boolean value){
		item.detached = value;
		return value;
	}
	
	public static Shell getDetachedShell(AbstractDetachableTabItem item){
		return item.shell;
	}
}
