package velsato.ide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import velsato.framework.frame.navigators.AbstractTreeNavigator;
import velsato.framework.frame.navigators.INavigator;
import velsato.util.plugin.editor.IEditor;
import velsato.util.plugin.view.ICommonViewAdapter;
import velsato.util.plugin.view.IViewAdapter;
import velsato.util.project.IEditableContent;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

/**
 * This class takes care of all navigators. Not all navigators are in the same folder
 *
 */
public final class EditorTabManager {

	/**
	 * Keys are navigator IDs. getNavigatorForEditor looks navigators up by editor category, so
	 * categories are expected to equal navigator IDs.
	 */
	private HashMap			navigators		= new HashMap(); //map<navigator ID,-
	public TabFolderPanel	mainTabFolder;
	public TabFolderPanel	secondaryTabFolder;
	/**
	 * Keys are view names, so a second view with the same name replaces the first entry.
	 */
	private HashMap			viewTabs		= new HashMap(); //map<viewName, CTabItem>
	private HashMap			editorValues	= new HashMap(); //map< navigatorID,Map<IEditor,-
	/**
	 * Holds each content at most once, because markDirty checks isDirty before adding. Lookup uses
	 * equals().
	 */
	private List			dirtyContents   = new Vector(); //contains all contents that have been modified since last save

	private INavigator getNavigator(String id) {
		return (INavigator) navigators.get(id);
	}

	/**
	 * Register a new navigator.
	 */
	public final void registerNavigator(INavigator navigator) {
		navigators.put(navigator.getID(), navigator);
	}

	/**
	 * Get the Index at which the given adapter/view has to be inserted in
	 * view tabfolder.
	 */
	public final int getViewInsertIndex(IViewAdapter view) {
		int index = 0;
		if (viewTabs.isEmpty()) {
			index = 0;
		} else {
			String name = view.getName();
			// While a "Simulator" tab is open, other views go to index 1 and Simulator stays
			// first. In every other case the index is 0.
			index = (!name.equals("Simulator") && viewTabs.containsKey("Simulator")) ? 1 : 0;
		}
		return index;
	}

	/**
	 * Adds this CTabItem to the map for a certain view.
	 * Registers the view as an open tab.
	 */
	public final void putViewTab(IViewAdapter view, CTabItem tabItem) {
		viewTabs.put(view.getName(), tabItem);
	}

	/**
	 * Removes a view as an open tab.
	 */
	public final void removeViewTab(IViewAdapter view) {
		viewTabs.remove(view.getName());
	}

	/**
	 * Checks if a certain view is open in a tab.
	 * @param view the view to be checked
	 * @return true if specified view is registered as an open tab
	 */
	public final boolean hasViewTab(IViewAdapter view) {
		return viewTabs.containsKey(view.getName());
	}

	/**
	 * Tells wether a view with name <code>name</code> is opened
	 */
	public final boolean hasViewTabNamed(String name){
		return viewTabs.containsKey(name);
	}

	/**
	 * @param name the name of the view to get the item item for
	 * @return returns the tab item for a certain view.
	 */
	public final CTabItem getViewTabByName(String name) {
		// Returns null for names with no open tab.
		return (viewTabs.containsKey(name)) ? (CTabItem) viewTabs.get(name) : null;
	}

	/**
	 * Get the tab item for this adapter/view
	 */
	public final CTabItem getViewTab(IViewAdapter view) {
		return getViewTabByName(view.getName());
	}

	/**
	 * Remove the content(object represented by this navigator, an editor)
	 * from the dirtyContent-List. The content already has been changed and
	 * so is not dirty anymore.
	 */
	public final void unmarkDirty(IEditableContent content) {
		if (content == null) return;
		dirtyContents.remove(content);
	}

	/**
	 * @param dirtyContent an object handled by a navigator to remember
	 * that the contents of this object are not
	 * the same as they have been last time (as they were saved last time)
	 */
	public final void markDirty(IEditableContent dirtyContent) {
		if (dirtyContent == null) return;
		if (!isDirty(dirtyContent)) dirtyContents.add(dirtyContent);
	}

	/**
	 * @return returns true if the contents of this object that is handled by
	 * a navigator is different from the contents written in the last save-up
	 */
	public final boolean isDirty(IEditableContent dirtyContent) {
		if (dirtyContent == null) return false;
		return dirtyContents.contains(dirtyContent);
	}

	/**
	 * @return returns true if some contents of the different navigators
	 * have been changed (not saved for example)
	 */
	public final boolean hasDirtyContent() {
		if (!dirtyContents.isEmpty()) return true;
		return false;
	}

	/*
	 * Expands all nodes of the tree
	 * viewer is currently visible in main tab folder.
	 */
	public final void expandSelectedTree() {

		if (!mainTabFolder.isDisposed()) {
			CTabItem tabItem = mainTabFolder.getSelection();
			//tab item  or view part of this item may be disposed
			if (tabItem != null && !tabItem.isDisposed()) {
				Object object = tabItem.getData();
				if (object instanceof AbstractTreeNavigator) {
					((AbstractTreeNavigator) object).expandAll();
				}
			}
		}
	}

	/*
	 * Collapses all nodes of the tree viewer
	 * that is currently visible in main tab folder.
	 */
	public final void collapseSelectedTree() {

		if (!mainTabFolder.isDisposed()) {
			CTabItem tabItem = mainTabFolder.getSelection();

			//tab item or view part of this item may be disposed

			if (tabItem != null && !tabItem.isDisposed()) {
				Object object = tabItem.getData();
				if (object instanceof AbstractTreeNavigator) {
					((AbstractTreeNavigator) object).collapseAll();
				}
			}
		}
	}

	/**
	 * @return returns true if an editor is already stored in editor
	 * values map
	 */
	public final boolean hasEditorInCategory(IEditor content, String category) {
		// Each category maps an IEditor to its stored value.
		Map map = (HashMap) editorValues.get(category);
		if (map != null) return map.containsKey(content);
		return false;
	}

	/**
	 * Returns the value stored for the given editor in any category.
	 */
	public final Object getEditorValue(IEditor editor) {
		// Returns the first match found. If an editor sits in several categories, the HashMap
		// order decides which value comes back.
		Iterator it = editorValues.values().iterator();
		while (it.hasNext()) {
			Map map = (HashMap) it.next();
			if (map.containsKey(editor)) return map.get(editor);
		}
		return null;
	}

	/**
	 * Stores an editor and an arbitrary value in a map
	 * in the category specified.
	 * @param content the editor to be stored
	 * @param editor the object to be stored
	 * @param category the category of the parent navigator
	 * to be used as the high level key
	 */
	public final void putEditorValue(IEditor content, Object editor, String category) {
		Map map = (HashMap) editorValues.get(category);
		if (map == null) {
			map = new HashMap();
			editorValues.put(category, map);
		}
		// Replaces any earlier value for this editor in this category only. Other categories keep
		// their entries.
		map.put(content, editor);
	}

	/**
	 * Removes and disposes an editor and it's editor value from
	 * the map stored in the specified category.
	 */
	public final void removeEditorValue(IEditor content, String category) {
		Map map = (HashMap) editorValues.get(category);
		if (map != null) {
			// For a CTabItem value only its image is disposed, not the item itself.
			Object value = map.remove(content);
			if (value instanceof CTabItem) {
				if (((CTabItem) value).getImage() != null) {
					((CTabItem) value).getImage().dispose();
				}
			}
		}
	}

	/**
	 * @return returns a list of all editors that we have instancates.
	 */
	public final List getAllEditors() {
		// An editor stored under several categories appears once per category.
		List list = new ArrayList();
		Iterator it = editorValues.values().iterator();
		while (it.hasNext()) {
			Map map = (HashMap) it.next();
			list.addAll(map.keySet());
		}
		return list;
	}

	/**
	 * @return returns a list of all common view adapters that are currently open
	 */
	public final List getCommonViewAdapters() {
		List adapters = new ArrayList();
		Iterator it = viewTabs.values().iterator();
		while (it.hasNext()) {
			CTabItem item = (CTabItem) it.next();
			Object data = item.getData();
			if (data instanceof ICommonViewAdapter) adapters.add(((ICommonViewAdapter) data));
		}
		return adapters;
	};

	/**
	 * Get the navigator stored in the category of the editor.
	 * @param editor the object whose category we want to determine
	 */
	public final INavigator getNavigatorForEditor(IEditor editor) {
		INavigator navigator = null;
		String category = getCategoryForEditor(editor);
		if (category != null) navigator = getNavigator(category);
		return navigator;
	}

	/*
	 * Get the category in which this editor is stored.
	 * @param editor the editor whose category we have to find out
	 * @return returns the category in which the given content object is stored
	 */
	public final String getCategoryForEditor(IEditor editor) {
		Iterator it = editorValues.keySet().iterator();
		while (it.hasNext()) {
			String category = (String) it.next();
			Map map = (HashMap) editorValues.get(category);
			if (map.containsKey(editor)) return category;
		}
		return null;
	}

	public final void refreshNavigators() {
		if (!mainTabFolder.isDisposed()) {
			CTabItem tabItems[] = mainTabFolder.getItems();

			for (int i = 0; i < tabItems.length; i++) {
				CTabItem item = tabItems[i];
				if (!item.isDisposed()) {
					Object data = item.getData();
					if (data instanceof INavigator) {
						// Only navigators that are also Composites are refreshed, and only while
						// both the control and its parent are undisposed.
						if (data instanceof Composite) {
							Composite control = (Composite) data;
							if (!control.getParent().isDisposed() && !control.isDisposed()) {
								((INavigator) control).refresh();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Selects the first ProjectNavigator tab whose ID matches and stops there. With no match
	 * nothing changes.
	 */
	public final void selectNavigator(String navigatorID, IEditableContent selection) {
		if (mainTabFolder != null) {
			CTabItem items[] = mainTabFolder.getItems();
			for (int i = 0; i < items.length; i++) {
				CTabItem item = items[i];
				Object object = item.getData();
				if (object instanceof ProjectNavigator) {
					String id = ((ProjectNavigator) object).getID();
					if (id != null && id.equals(navigatorID)) {
						//navigator found
						mainTabFolder.setSelection(item);
						// The selection is set only when it is not already a selected child, so an
						// existing selection is kept.
						if (selection != null
							&& !((ProjectNavigator) object).isChildSelected(selection)) {
							//select the layer within the navigator
							List list = new ArrayList();
							list.add(selection);
							((ProjectNavigator) object).setSelection(list);
						}
						return;
					}
				}
			}
		}

	}

	/**
	 * Selects the last project tab in the main tab folder.
	 */
	public final void selectLastProjectTab() {
		if (mainTabFolder != null) {
			CTabItem selectedTab = null;
			// Starting at 0 means only layers with an index above 0 qualify. For indices 0, 2 and
			// 1 the tab with index 2 wins. If none qualifies, the first tab is selected.
			int maxProjectIndex = 0;
			CTabItem items[] = mainTabFolder.getItems();
			for (int i = 0; i < items.length; i++) {
				CTabItem item = items[i];
				Object object = item.getData();
				if (object instanceof ProjectNavigator) {
					int index = ((ProjectNavigator) object).getProjectLayer().getIndex();
					if (index > maxProjectIndex) {
						selectedTab = item;
						maxProjectIndex = index;
					}
				}
			}

			if (selectedTab != null) {
				mainTabFolder.setSelection(selectedTab);
			} else if (items.length > 0) {
				mainTabFolder.setSelection(0);
			}
		}
	}

}
