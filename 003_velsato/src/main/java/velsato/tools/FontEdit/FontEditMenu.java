/*
 * Implements a menu node that holds an ordered list of view actions, which may themselves be
 * menus, and pushes shared settings down to them. Every add or insert gives the new action the
 * menu's parent view, its resource bundle and its image loader (the last two only when set), and
 * makes this menu the action's parent. setParentView and the bundle and loader setters carry later
 * changes to the actions. findActon searches the tree depth first, from the last action backwards.
 * The enabled state is read from the direct children, and the enabled and selected states are also
 * pushed to them.
 */
package velsato.tools.FontEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.display.ImageStream;
import velsato.util.plugin.view.IViewAdapter;
import velsato.util.plugin.view.action.IViewAction;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

public class FontEditMenu implements IViewMenu {

	/**
	 * Fallback bundle that getText uses when no resource bundle has been set.
	 */
	public static final ResourceBundle m_globalResourceBundle = ResourceBundleFactory
			.getResourceBundle("");

	/**
	 * Bit set of menu locations: addLocation ORs bits in, and isLocation is true when any of the
	 * given bits is set.
	 */
	public int m_location;

	public String m_text;

	public ImageStream m_icon;
	private ImageStream m_activatedIcon;
	public IViewMenu m_parent;

	public ResourceBundle m_resourceBundle;

	public ImageLoader m_imageLoader;

	/**
	 * Holds IViewAction elements in display order; the contains check in each add and insert
	 * method keeps duplicates out.
	 */
	public List m_actions = new ArrayList();

	public IViewAdapter m_parentView;

	public FontEditMenu(String text) {
		this.m_text = text;
	}

	public void setParentView(IViewAdapter parentView) {
		this.m_parentView = parentView;
		setParentViewToAllActions(this);
	}

	/**
	 * Recurses through nested menus and sets the parent view only on leaf actions, so a nested
	 * menu does not receive the view itself. Returns at once while this menu has no parent view.
	 */
	public void setParentViewToAllActions(IViewAction action) {
		if (m_parentView == null) {
			return;
		}
		if (action instanceof IViewMenu) {
			IViewAction[] actions = ((IViewMenu) action).getActions();
			IViewAction[] children = actions;
			IViewAction[] array = actions;
			int length = array.length;
			for (int i = 0; i < length; i++) {
				setParentViewToAllActions(children[i]);
			}
		} else if (action instanceof IViewAction) {
			action.setParentView(m_parentView);
		}
	}

	/**
	 * Mirrors setParentViewToAllActions, clearing the view on leaf actions; it also does nothing
	 * while this menu has no parent view.
	 */
	public void removeParentViewFromAllActions(IViewAction action) {
		if (m_parentView == null) {
			return;
		}
		if (action instanceof IViewMenu) {
			IViewAction[] actions = ((IViewMenu) action).getActions();
			IViewAction[] children = actions;
			IViewAction[] array = actions;
			int length = array.length;
			for (int i = 0; i < length; i++) {
				removeParentViewFromAllActions(children[i]);
			}
		} else if (action instanceof IViewAction) {
			action.setParentView(null);
		}
	}

	public void setResourceBundle(ResourceBundle resourceBundle) {
		this.m_resourceBundle = resourceBundle;
		Iterator iterator = m_actions.iterator();
		while (iterator.hasNext()) {
			IViewAction action = (IViewAction) iterator.next();
			action.setResourceBundle(m_resourceBundle);
		}
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.m_imageLoader = imageLoader;
		Iterator iterator = m_actions.iterator();
		while (iterator.hasNext()) {
			IViewAction action = (IViewAction) iterator.next();
			action.setImageLoader(m_imageLoader);
		}
	}

	/**
	 * The action is added to the list before setParent, so when setParent calls back into
	 * addAction the contains check stops a second insert.
	 */
	public void addAction(IViewAction action) {
		if (!m_actions.contains(action)) {
			m_actions.add(action);
			action.setParentView(m_parentView);
			if (m_resourceBundle != null) {
				action.setResourceBundle(m_resourceBundle);
			}
			if (m_imageLoader != null) {
				action.setImageLoader(m_imageLoader);
			}
			action.setParent(this);
		}
	}

	/**
	 * An index outside 0 to size-1 appends the action. For example, with 3 actions an index of 3
	 * or -1 appends, and an index of 1 inserts before the second action.
	 */
	public void insertAction(IViewAction action, int index) {
		if (!m_actions.contains(action)) {
			action.setParentView(m_parentView);
			if (index >= 0 && index < m_actions.size()) {
				m_actions.add(index, action);
			} else {
				m_actions.add(action);
			}
			if (m_resourceBundle != null) {
				action.setResourceBundle(m_resourceBundle);
			}
			if (m_imageLoader != null) {
				action.setImageLoader(m_imageLoader);
			}
			action.setParent(this);
		}
	}

	public void insertActionBefore(IViewAction action, String id) {
		// If no action has this id, findActon returns null, indexOf gives -1, and the action is
		// appended.
		insertActionBefore(action, findActon(id));
	}

	public void insertActionBefore(IViewAction action, IViewAction before) {
		if (!m_actions.contains(action)) {
			action.setParentView(m_parentView);
			int index = m_actions.indexOf(before);
			if (index >= 0 && index < m_actions.size()) {
				m_actions.add(index, action);
			} else {
				m_actions.add(action);
			}
			if (m_resourceBundle != null) {
				action.setResourceBundle(m_resourceBundle);
			}
			if (m_imageLoader != null) {
				action.setImageLoader(m_imageLoader);
			}
			action.setParent(this);
		}
	}

	public void insertActionAfter(IViewAction action, String id) {
		insertActionAfter(action, findActon(id));
	}

	public void insertActionAfter(IViewAction action, IViewAction after) {
		if (!m_actions.contains(action)) {
			action.setParentView(m_parentView);
			// Adding one places the action right after the target. A missing target gives -1 + 1 =
			// 0 and inserts at the front; a target in the last position gives size and appends.
			int index = m_actions.indexOf(after) + 1;
			if (index >= 0 && index < m_actions.size()) {
				m_actions.add(index, action);
			} else {
				m_actions.add(action);
			}
			if (m_resourceBundle != null) {
				action.setResourceBundle(m_resourceBundle);
			}
			if (m_imageLoader != null) {
				action.setImageLoader(m_imageLoader);
			}
			action.setParent(this);
		}
	}

	public void removeAll() {
		m_actions.clear();
		removeParentViewFromAllActions(this);
	}

	public void removeAction(IViewAction action) {
		if (m_actions.contains(action)) {
			action.setParentView(null);
			m_actions.remove(action);
		}
	}

	/**
	 * Only the first action with a matching id is removed; the break ends iteration right after
	 * the list changes.
	 */
	public void removeAction(String id) {
		Iterator iterator = m_actions.iterator();
		while (iterator.hasNext()) {
			IViewAction action = (IViewAction) iterator.next();
			if (action.getID().equals(id)) {
				action.setParentView(null);
				m_actions.remove(action);
				break;
			}
		}
	}

	public IViewAction[] getActions() {
		return (IViewAction[]) m_actions.toArray(new IViewAction[m_actions
				.size()]);
	}

	public void setText(String text) {
		this.m_text = text;
	}

	/**
	 * The stored text is a key into the set bundle, or into the global bundle when none is set.
	 */
	public String getText() {
		if (m_resourceBundle != null) {
			return m_resourceBundle.getString(m_text);
		} else {
			return m_globalResourceBundle.getString(m_text);
		}
	}

	public void setIcon(ImageStream icon) {
		this.m_icon = icon;
	}

	public ImageStream getIcon() {
		return m_icon;
	}

	public void setActivatedIcon(ImageStream activatedIcon) {
		m_activatedIcon = activatedIcon;
	}

	public ImageStream getActivatedIcon() {
		return m_activatedIcon;
	}

	public void addLocation(int menuLocation) {
		m_location |= menuLocation;
	}

	public boolean isLocation(int menuLocation) {
		if ((m_location & menuLocation) != 0) {
			return true;
		}
		return false;
	}

	public void setValue(Object value) {
	}

	public String getToolTipText() {
		return null;
	}

	public IViewMenu getParent() {
		return m_parent;
	}

	/**
	 * Registers this menu in the new parent's action list, so parent must not be null.
	 */
	public void setParent(IViewMenu parent) {
		m_parent = parent;
		m_parent.addAction(this);
	}

	/**
	 * The id is the untranslated text key, not the result of getText.
	 */
	public String getID() {
		return m_text;
	}

	/**
	 * Searches from the last action to the first. A nested menu is searched right after its own id
	 * is checked, so the first match in that order wins.
	 */
	public final IViewAction findActon(String id) {
		for (int i = m_actions.size() - 1; i >= 0; i--) {
			IViewAction action = (IViewAction) m_actions.get(i);
			if (id.equals(action.getID())) {
				return action;
			}
			if ((action instanceof IViewMenu)
					&& (action = ((IViewMenu) action).findActon(id)) != null) {
				return action;
			}
		}

		return null;
	}

	public ResourceBundle getResourceBundle() {
		if (m_resourceBundle != null) {
			return m_resourceBundle;
		} else {
			// With no bundle set, a bundle for the empty name is fetched from the factory on each
			// call.
			return ResourceBundleFactory.getResourceBundle("");
		}
	}

	public ImageLoader getImageLoader() {
		return m_imageLoader;
	}

	/**
	 * True when at least one direct child is enabled; a menu with no actions counts as disabled.
	 */
	public boolean isEnabled() {
		for (int i = m_actions.size() - 1; i >= 0; i--) {
			IViewAction action = (IViewAction) m_actions.get(i);
			if (action.isEnabled()) {
				return true;
			}
		}

		return false;
	}

	public void setEnabled(boolean enabled) {
		for (int i = m_actions.size() - 1; i >= 0; i--) {
			IViewAction action = (IViewAction) m_actions.get(i);
			action.setEnabled(enabled);
		}
	}

	public void setSelected(boolean selected) {
		for (int i = m_actions.size() - 1; i >= 0; i--) {
			IViewAction action = (IViewAction) m_actions.get(i);
			action.setSelected(selected);
		}

	}
}
