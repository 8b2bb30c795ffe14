package velsato.framework.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.util.display.ImageStream;
import velsato.util.plugin.editor.UnsupportedContentException;
import velsato.util.plugin.view.ICommonViewAdapter;
import velsato.util.plugin.view.IMessageListener;
import velsato.util.plugin.view.IStatusContributionItem;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.IViewListener;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.ViewException;
import velsato.util.plugin.view.action.IViewAction;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * Base adapter connecting a view with its listeners and the message handling.
 */
public abstract class AbstractViewAdapter implements ICommonViewAdapter, IMessageListener {

	public AbstractView m_edit;
	public List<IViewListener> m_listeners = new Vector<IViewListener>();
	public ImageStream icon;
	public IProperties preferences;
	public ViewEvent params;
	public IMessageListener messageListener;
	public Menu m_menu;
	/**
	 * These initialisers call getResourcePath before the subclass constructor runs, so
	 * implementations must not depend on subclass instance fields.
	 */
	public ImageLoader m_imageLoader = ImageLoaderFactory.getImageLoader(getResourcePath());
	public ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle(getResourcePath());
	private boolean m_updating;
	
	public AbstractViewAdapter() {
		// getIconName runs under the same constraint; null means the adapter has no icon.
		if (getIconName() != null)
			icon = m_imageLoader.getImageStream(getIconName());
	}
	
	
	/**
	 * Open new edit adapter
	 */
	public abstract AbstractView openInternal(IViewFrame frame) throws ViewException;
	
	/**
	 * Open new edit adapter
	 */
	public AbstractView open(Object frame) throws ViewException, UnsupportedContentException {
		// The frame must be an IViewFrame. A null view leaves m_edit null, and this returns null.
		m_edit = openInternal((IViewFrame)frame);
		if (m_edit == null)
			return null;
			
		// A menu supplied through setMenu before the view existed is handed over here.
		if (m_menu != null)
			m_edit.setMenu(m_menu);
		m_edit.setParentAdapter(this);
		return m_edit;
	}
	
	/**
	 * Returns icon name for edit adapter
	 * @return icon name
	 */
	public abstract String getIconName();
	
	/**
	 * Returns resource path for editor 
	 * @return resource path
	 */
	public abstract String getResourcePath();
	
	
	/**
	 * Clean listener list on dispose edit adapter
	 */
	public void dispose() {
		m_listeners.clear();
	}
	
	/**
	 * Called when event is generated on edit model
	 * @see IViewListener#onViewEvent(ViewEvent)
	 */
	public void onViewEvent(ViewEvent params) {
		// The event is stored even when it is null or no view is open.
		this.params = params;
		if (m_edit != null && params != null)
			m_edit.onViewEvent(params);
	}
	
	public void shown() {}
	public void hidden() {}
	
	/**
	 * @see ICommonViewAdapter#getActions()
	 */
	public IViewMenu[] getActions() {
		if (m_edit != null)
			return m_edit.getActions();
		else
			return null;
	}
	
	public IMessageListener getMessageListener() {
		return messageListener;
	}

	public void setProperties(IProperties properties) {
		preferences = properties;
	}
	
	public IProperties getProperties() {
		return preferences;
	}
	
	public ImageStream getIcon() {
		return icon;
	}

	/**
	 * @see ICommonViewAdapter#actionExecuted(IViewAction)
	 */
	public void actionExecuted(IViewAction action) {
	}
	
	public Class getParentFrameType() {
		return Composite.class;
	}
	
	public void viewClosed() {
		// Event code 8 is sent to listeners when the view's frame is disposed.
		fireEvent(8);
	}
	
	/**
	 * Showing simple MessageBox
	 */
	public int showMessage(String message, int style) {
		if (messageListener != null)
			return messageListener.showMessage(message, style);
		// Without a listener, messages and errors report OK and questions report YES.
		return SWT.OK;
	}

	/**
	 * Showing error MessageBox
	 */
	public int showError(String message, int style) {
		if (messageListener != null)
			return messageListener.showError(message, style);
		return SWT.OK;			
	}

	/**
	 * Showing question MessageBox
	 */
	public int showQuestion(String message, int style) {
		if (messageListener != null)
			return messageListener.showQuestion(message, style);
		return SWT.YES;			
	}
	
	/**
	 * Showing warning MessageBox
	 */
	public int showWarning(String message, int style) {
		// Warnings go to the listener's showMessage; without a listener they report YES.
		if (messageListener != null)
			return messageListener.showMessage(message, style);
		return SWT.YES;			
	}


	public void setMessageListener(IMessageListener listener) {
		messageListener = listener;
	}
	
	/**
	 * Called when adapter is activated
	 */
	public void activated() {
		fireEvent(1);
	}
	
	/**
	 * Called when adapter is deactivated
	 */
	public void deactivated() {
		fireEvent(2);
	}

	/**
	 * Returns items for status bar
	 */
	public IStatusContributionItem[] getStatusContributionItems() {
		if (m_edit != null)
			return m_edit.getStatusContributionItems();
		else
			return null;
	}

	/**
	 * @see IViewAdapter#exit()
	 */
	public boolean exit() {
		// If the view refuses to exit, both the view and the listeners are kept. On success the
		// view is dropped before the listeners are cleared.
		if (m_edit != null) {
			boolean res = m_edit.exit();
			if (res) {
				m_edit = null;
				dispose();
			}
			return res;
		} else {
			dispose();
			return true;
		}
	}
	
	/**
	 * @see IViewAdapter#update()
	 */
	public boolean update() {
		// isUpdating reports true while the view rereads its data.
		m_updating = true;
		boolean result = true;
		if (m_edit != null)
			result = m_edit.update();
		m_updating = false;
		return result;
	}
	
	public boolean isUpdating() {
		return m_updating;
	}

	
	/**
	 * Specifiy the menu for this edit adapter
	 */
	public void setMenu(Object menu) {
		m_menu = (Menu)menu;
		if (m_edit != null)
			m_edit.setMenu(m_menu);
	}
	
	/**
	 * Invokes when event generate on model.
	 * @param event
	 */
	public void fireEvent(int event) {
		fireEvent(new ViewEvent(event, null));
	}
	
	/**
	 * Fires new event
	 */
	public void fireEvent(int event, Object data) {
		fireEvent(new ViewEvent(event, data));
	}
	
	/**
	 * Invokes when event generate on view.
	 * @param event
	 */
	public void fireEvent(ViewEvent event) {
		// Dispatches over a copy, so listeners may add or remove listeners during dispatch. Such
		// changes take effect from the next event.
		ArrayList<IViewListener> list = new ArrayList<IViewListener>(m_listeners);
		for (Iterator<IViewListener> iterator = list.iterator(); iterator.hasNext();)
			iterator.next().onViewEvent(event);
	}
	
	/**
	 * Registers view listener
	 * @param listener
	 */
	public void addEditorListener(IViewListener listener) {
		// Duplicates are allowed. Vector.remove removes only the first occurrence, so a doubly
		// added listener needs two removals.
		m_listeners.add(listener);
	}

	/**
	 * Removes edit listener.
	 * @param listener
	 */
	public void removeEditorListener(IViewListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Returns the pretty name of editor
	 */
	public String getDisplayName() {
		return getName();		
	}
}
