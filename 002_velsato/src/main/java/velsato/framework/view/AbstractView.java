package velsato.framework.view;

import java.util.ArrayList;
import java.util.List;

import velsato.framework.view.action.ActionItem;
import velsato.framework.view.dialogs.PropertyDialog;
import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.plugin.view.IStatusContributionItem;
import velsato.util.plugin.view.IViewAdapter;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.action.IViewAction;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.plugin.view.property.IViewProperty;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * Base class for views shown in a view frame.
 */
public abstract class AbstractView {
	public static final String ID_VIEW_MENU = "menu.view";
	
	public IViewFrame m_frame;
	
	/** List of actions and menus for editor */
	public List<IViewMenu> m_actions = new ArrayList<IViewMenu>();
	
	/** List of items for status panel of editor */
	public List<IStatusContributionItem> m_statusItems = new ArrayList<IStatusContributionItem>();
	
	/** List of items for properties dialog of editor */
	public List<IViewProperty> m_propertyItems = new ArrayList<IViewProperty>();
	
	/** Popup menu associated with this view */
	public Menu m_popupMenu;
	public IProperties m_properties;
	public IViewAdapter m_parentAdapter;
	public MessageItem m_messageItem = new MessageItem();
	public ResourceBundle m_resourceBundle;
	public ImageLoader m_imageLoader;
	
		
	/**
	 * @param frame
	 * @param properties
	 */
	public AbstractView(IViewFrame frame, IProperties properties) {
		// Loader and bundle are created first so the create* hooks below can pass them to property
		// items and menus. These hooks run inside this constructor, before subclass fields are
		// assigned, so overrides must not rely on them.
		m_imageLoader = createImageLoader();
		m_resourceBundle = createResourceBundle();
		m_frame = frame;
		// The frame must be non-null and also a Composite, since it is cast to one for the dispose
		// listener.
		m_frame.setBottomVisible(false);
		m_properties = properties;
		// Property items must exist before createMenuInternal, which adds the preferences menu
		// only if some are registered.
		createPropertyItems();
		// The message item is registered before createStatusBar so the bar can include it.
		createStatusItemsInternal();
		createStatusBar();
		createMenuInternal();
		createMenu();
		((Composite)m_frame).addDisposeListener(new DisposeListener() {
			// The adapter is notified before the subclass releases its resources.
			public final void widgetDisposed(DisposeEvent e) {
				if (m_parentAdapter != null)
					m_parentAdapter.viewClosed();
				cleanup();
			}
		});
	}
	
	
	public IProperties getProperties() {
		return m_properties;
	}
	
	/**
	 * @return image loader for this view
	 */
	public ImageLoader createImageLoader() {
		return ImageLoaderFactory.getImageLoader("");
		}
	
	/**
	 * @return resource bundle for this view
	 */
	public ResourceBundle createResourceBundle() {
		return ResourceBundleFactory.getResourceBundle("");
	}
	
	
	/**
	 * Creates menu items
	 */
	public void createMenuInternal() {
		// Property items added after construction do not add this menu.
		if (m_propertyItems!= null && !m_propertyItems.isEmpty()) {
			addEditorMenu(new InternalViewMenu(this));
		}
	}
	
	
	/**
	 * Create new property item for this view.
	 */
	public void createPropertyItems() {
	}
	
	/**
	 * Add new property item
	 * @param item
	 */
	public void addPropertyItem(IViewProperty item) {
		m_propertyItems.add(item);
		if (m_resourceBundle != null)
			item.setResourceBundle(m_resourceBundle);
		if (m_imageLoader != null)
			item.setImageLoader(m_imageLoader);
	}
	
	
	public void openViewPreferencesDialog() {
		// With no property items, no dialog is shown.
		if (!m_propertyItems.isEmpty()) {
			// Display.getCurrent() is null outside the UI thread, so this must run on it.
			PropertyDialog dialog = new PropertyDialog(Display.getCurrent().getActiveShell(), m_propertyItems);
			dialog.open();
			
			// Restore focus
			Composite left = (Composite)m_frame.getLeft();
			if (left != null && !left.isDisposed())
				left.forceFocus();
		}
	}
			
	public ResourceBundle getResourceBundle() {
		return m_resourceBundle;
	}
	
	public ImageLoader getImageLoader() {
		return m_imageLoader;
	}
	
	
	/**
	 * Showing error MessageBox
	 */
	public int showError(String message, int style) {
		// Requires a parent adapter; unlike fireEvent there is no null check here.
		return m_parentAdapter.showError(message, style);			
	}

	/**
	 * Showing question MessageBox
	 */
	public int showQuestion(String message, int style) {
		return m_parentAdapter.showQuestion(message, style);		
	}
	
	/**
	 * Release all associated resources 
	 */
	public abstract void cleanup();
	
	/**
	 * Creates status items
	 */
	public void createStatusItemsInternal() {
		addStatusContributionItem(m_messageItem);
	}
	
	/**
	 * Creates status bar for view.
	 */
	public abstract void createStatusBar();
	
	/**
	 * Shows status message
	 */
	public void showStatusMessage(String message) {
		m_messageItem.setText(message);
	}

	public void showStatusMessage(String message, ImageStream image) {
		m_messageItem.setLabel(message, image);
	}
	/**
	 * Add new menu or action for this edit adapter
	 * @param menu
	 */
	public void addEditorMenu(IViewMenu menu) {
		// A menu already in the list, by equals, is ignored, so it keeps its place.
		if (!m_actions.contains(menu)) {
			menu.setResourceBundle(m_resourceBundle);
			menu.setImageLoader(m_imageLoader);
			m_actions.add(menu);
			if (m_parentAdapter != null)
				menu.setParentView(m_parentAdapter);
		}
	}
	
	
	public void removeEditorMenu(IViewMenu menu) {
		if (m_actions.contains(menu)) {
			m_actions.remove(menu);
			menu.setParentView(null);
		}
	}
	
	
	public void insertEditorMenu(IViewMenu menu, int index) {
		// An index out of range, including one equal to the size, appends instead. There is no
		// duplicate check here.
		if (index >= 0 && index < m_actions.size()) {
			menu.setResourceBundle(m_resourceBundle);
			menu.setImageLoader(m_imageLoader);
			m_actions.add(index, menu);
		}
		else {
			menu.setResourceBundle(m_resourceBundle);
			menu.setImageLoader(m_imageLoader);
			m_actions.add(menu);
		}
		if (m_parentAdapter != null)
			menu.setParentView(m_parentAdapter);
	}
	
	
	public abstract void createMenu();
	
	
	/**
	 * @return Imagestream for path
	 */
	public ImageStream getImageStream(String imagePath) {
		// The fallback path is used only without a loader. It returns null when the image cannot
		// be found.
		if (m_imageLoader != null)
			return m_imageLoader.getImageStream(imagePath);
		try {
			return new ImageStream("images/" + imagePath, 0, null);
		} catch (ImageNotFoundException e) {
			return null;
		}
	}
	
	
	/**
	 * Finds and returns the item in hierarchy with given id
	 */
	public IViewAction findActionItem(String id) {
		IViewAction action;
		
		if (m_actions == null)
			return null;
		
		// Searches newest first and descends into submenus, so a later menu wins when ids repeat.
		// The id must not be null.
		for (int i = m_actions.size() - 1; i >= 0 ; i--) {
			action = m_actions.get(i);
			if (id.equals(action.getID()))
				return action;
			if (action instanceof IViewMenu) {
				IViewAction item = ((IViewMenu)action).findActon(id);
				if (item != null)
					return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Sets the selected state of the item
	 */
	public void setSelectedActionItem(String id, boolean selected) {
		IViewAction action;
		
		if ((action = findActionItem(id)) != null) {
			// For action items of type 1, the parent menu is deselected before this item's own
			// state is set.
			if (action instanceof ActionItem && ((ActionItem)action).getType() == 1) {
				IViewMenu parent = action.getParent();
				if (parent != null)
					parent.setSelected(false);
			}
			action.setSelected(selected);
		}
		
	}
	
	/**
	 * Sets the value of the item
	 */
	public void setValueActionItem(String id, Object value) {
		IViewAction action;
		
		if ((action = findActionItem(id)) != null)
			action.setValue(value);
	}
	
	/**
	 * Sets the enabled state of the item
	 */
	public void setEnabledActionItem(String id, boolean enabled) {
		IViewAction action;
		
		if ((action = findActionItem(id)) != null)
			action.setEnabled(enabled);
	}
	
	/**
	 * Add specified location to item.
	 */
	public void addLocationToActionItem(String id, int location) {
		IViewAction action;
		
		if ((action = findActionItem(id)) != null) {
			action.addLocation(location);
		}
	}
	
	
	/**
	 * Specify event processing.
	 * @param params
	 */
	public abstract void onViewEvent(ViewEvent params);
	
	/**
	 * Returns actions for editor
	 */
	public IViewMenu[] getActions() {
		IViewMenu[] items = new IViewMenu[m_actions.size()];
		for (int i = 0; i < m_actions.size(); i++)
			items[i] = m_actions.get(i);
		return items;
	}
	
	/**
	 * Final so onMenuSet always runs after the menu is stored.
	 */
	public final void setMenu(Menu menu) {
		m_popupMenu = menu;
		onMenuSet();
	}
	
	/**
	 * Called when menu just set in view adapter.
	 */
	public void onMenuSet() {}
	
	/**
	 * Returns associated popup menu
	 */
	public Menu getPopupMenu() {
		return m_popupMenu;
	}
	
	
	/**
	 * Fires editor event to parent model.
	 * @param event
	 * @param data
	 */
	public void fireEvent(int event, Object data) {
		if (m_parentAdapter != null)
			m_parentAdapter.fireEvent(event, data);
	}
	
	public void fireEvent(ViewEvent event) {
		if (m_parentAdapter != null)
			m_parentAdapter.fireEvent(event);
	}
	
	public void fireEvent(int event) {
		if (m_parentAdapter != null)
			m_parentAdapter.fireEvent(event);
	}
	
	public void setParentAdapter(IViewAdapter editorAdapter) {
		m_parentAdapter = editorAdapter;
		// Menus added later receive the adapter in addEditorMenu or insertEditorMenu instead.
		for (IViewMenu menu : m_actions) {
			menu.setParentView(m_parentAdapter);
		}
	}

	public IViewAdapter getParentAdapter() {
		return m_parentAdapter;
	}
	
	/**
	 * Called when the view is about to exit.
	 * @return true, if the view may exit
	 */
	public abstract boolean exit();
	
	/**
	 * Rereads data.
	 */
	public abstract boolean update();
	
	/**
	 * Adds new contribution item to status bar of editor
	 * @param item
	 */
	public void addStatusContributionItem(IStatusContributionItem item) {
		// Ids are unique; a second item with an existing id is dropped and the first is kept.
		if (findStatusContributionItem(item.getID()) != null)
			return;
		
		m_statusItems.add(item);
	}
	
	/**
	 * Returns item for status bar
	 */
	public IStatusContributionItem[] getStatusContributionItems() {
		IStatusContributionItem[] items = new IStatusContributionItem[m_statusItems.size()];
		return m_statusItems.toArray(items);
	}
	
	/**
	 * @param id
	 * @return contribution item with specified <code>id</code>
	 */
	public IStatusContributionItem findStatusContributionItem(String id) {
		IStatusContributionItem item;
		
		if (m_statusItems == null)
			return null;
		
		// The id must not be null.
		for (int i = m_statusItems.size() - 1; i >= 0 ; i--) {
			item = m_statusItems.get(i);
			if (id.equals(item.getID()))
				return item;
		}
		
		return null;
	}
}
