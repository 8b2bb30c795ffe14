package velsato.framework.view.action;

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

/**
 * Abstraction of a Menu. The actions added are managed in a List
 * and can be accessed, inserted and removed.
 */

public class ViewMenu implements IViewMenu
{
	/**
	 * The default ResourceBundle
	 */
	public final static ResourceBundle m_globalResourceBundle = ResourceBundleFactory.getResourceBundle("");
	
	/**
	 *  The list of its childs
	 */
	public List m_actions = new ArrayList();
	/**
	 * The name of the Menu
	 */
	public String m_text;
	
	/**
	 * The location of the Menu
	 */
	public int m_location;
	
	/**
	 * The icon of the Menu.
	 */
	public ImageStream m_icon;
	
	/**
	 * The activated icon.
	 */
	private ImageStream m_activatedIcon;
	
	/**
	 * The parent Menu of this Menu.
	 */
	public IViewMenu m_parent;
	
	/**
	 * The parent View of this Menu.
	 */
	public IViewAdapter m_parentView;


	/**
	 * The resourceBundle of this Action
	 */
	public ResourceBundle m_resourceBundle;
	
	
	/**
	 * The ImageLoader
	 */
	public ImageLoader m_imageLoader;

	
	
	/**
	 * Creates a new Menu with the given name.
	 */
	public ViewMenu(String name)
	{
		// The name serves both as ID and as resource key for getText.
		m_text = name;
	}
	
	
	/**
	 *  Sets the parent View this Menu belongs to
	 */
	public void setParentView(IViewAdapter parentView)
	{
		m_parentView = parentView;

		// set parent view to all actions in this ViewMenu
		setParentViewToAllActions(this);
	}
	
	
	/**
	 * @param action
	 */
	public void setParentViewToAllActions(IViewAction action)
	{
		// Does nothing while this menu has no view. In the remove variant this means actions keep
		// their view.
		if(m_parentView == null)
			return;
		
		// Recurses into submenus and sets the view only on leaf actions; nested menus keep their
		// own m_parentView.
		if(action instanceof IViewMenu)
		{
			// call the method recursive for each sub action
			IViewAction[] actions = ((IViewMenu)action).getActions();
			int i = 0, len = actions.length;
			for(;i<len;i++)
				setParentViewToAllActions(actions[i]);
		}
		else if(action instanceof IViewAction)
			action.setParentView(m_parentView);
	}

	
	/**
	 * @param action
	 */
	public void removeParentViewFromAllActions(IViewAction action)
	{
		if(m_parentView == null)
			return;
		
		if(action instanceof IViewMenu)
		{
			// call the method recursive for each sub action
			IViewAction[] actions = ((IViewMenu)action).getActions();
			int i = 0, len = actions.length;
			for(;i<len;i++)
				removeParentViewFromAllActions(actions[i]);
		}
		else if(action instanceof IViewAction)
			action.setParentView(null);
	}
	
	
	public void setResourceBundle(ResourceBundle bundle)
	{
		m_resourceBundle = bundle;
		
		// pass the bundle to all actions in this ViewMenu
		Iterator it = m_actions.iterator();
		while (it.hasNext())
		{
			IViewAction action = (IViewAction) it.next();
			action.setResourceBundle(bundle);
		}
	}
	
	
	public void setImageLoader(ImageLoader imageLoader)
	{
		m_imageLoader = imageLoader;
		
		// pass the image loader to all actions in this ViewMenu
		Iterator it = m_actions.iterator();
		while (it.hasNext())
		{
			IViewAction action = (IViewAction) it.next();
			action.setImageLoader(m_imageLoader);
		}
	}


	public void addAction(IViewAction action)
	{
		if(!m_actions.contains(action))
		{
			m_actions.add(action);
			action.setParentView(m_parentView);
			
			// Only non-null bundle and loader are passed on; an action keeps a bundle it already
			// has.
			if (m_resourceBundle != null)
				action.setResourceBundle(m_resourceBundle);
			if (m_imageLoader != null)
				action.setImageLoader(m_imageLoader);

			// setParent calls addAction back on this menu. The action must already be in the list
			// so the contains check stops the recursion.
			action.setParent(this);
		}
	}
	

	/**
	 * Inserts the given Action at the given index into this Menu.
	 */
	public void insertAction(IViewAction action, int afterIndex)
	{
		if(!m_actions.contains(action))
		{
			action.setParentView(m_parentView);
			
			// add or append to position
			if((afterIndex >= 0) && (afterIndex < m_actions.size()))
				m_actions.add(afterIndex, action);
			else
				m_actions.add(action);
			
			if (m_resourceBundle != null)
				action.setResourceBundle(m_resourceBundle);
			if (m_imageLoader != null)
				action.setImageLoader(m_imageLoader);

			action.setParent(this);
		}
	}

	
	/**
	 * Insert a given action into view
	 */
	public void insertActionBefore(IViewAction action, String afterID)
	{
		insertActionBefore(action, findActon(afterID));
	}
	
	
	/**
	 * Insert a given action into view
	 */
	public void insertActionBefore(IViewAction action, IViewAction afterAction)
	{
		// if action not already in actionList
		if(!m_actions.contains(action))
		{
			action.setParentView(m_parentView);
			
			// get position
			int afterIndex = m_actions.indexOf(afterAction);

			// add or append to position
			if((afterIndex >= 0) && (afterIndex < m_actions.size()))
				m_actions.add(afterIndex, action);
			else
				m_actions.add(action);
			
			if (m_resourceBundle != null)
				action.setResourceBundle(m_resourceBundle);
			if (m_imageLoader != null)
				action.setImageLoader(m_imageLoader);

			action.setParent(this);
		}
	}
	

	/**
	 * Insert a given action into view
	 */
	public void insertActionAfter(IViewAction action, String afterID)
	{
		insertActionAfter(action, findActon(afterID));
	}
	
	
	/**
	 * Insert a given action into view
	 */
	public void insertActionAfter(IViewAction action, IViewAction afterAction)
	{
		if(!m_actions.contains(action))
		{
			action.setParentView(m_parentView);
			
			// get position behind the given action
			int afterIndex = m_actions.indexOf(afterAction) + 1;

			// add or append to position
			if((afterIndex >= 0) && (afterIndex < m_actions.size()))
				m_actions.add(afterIndex, action);
			else
				m_actions.add(action);
			
			if (m_resourceBundle != null)
				action.setResourceBundle(m_resourceBundle);
			if (m_imageLoader != null)
				action.setImageLoader(m_imageLoader);

			action.setParent(this);
		}
	}

	
	public void removeAll()
	{
		m_actions.clear();
		
		// remove parent view from all actions in this ViewMenu
		removeParentViewFromAllActions(this);
	}
	
	
	public void removeAction(IViewAction action)
	{
		if(m_actions.contains(action))
		{
			action.setParentView(null);
			m_actions.remove(action);
		}
	}


	public void removeAction(String ID)
	{
		Iterator it = m_actions.iterator();
		while(it.hasNext())
		{
			IViewAction action = (IViewAction)it.next();
			// The stored ID must not be null. Only the first match is removed.
			if(action.getID().equals(ID))
			{
				action.setParentView(null);
				m_actions.remove(action);
				// Leaving right away is required: the list was changed outside the iterator, so a
				// further next() would throw ConcurrentModificationException.
				break;
			}
		}
	}

	
	public IViewAction[] getActions()
	{
		// Returns a new array, so changes to it do not touch the child list.
		return (IViewAction[])m_actions.toArray(new IViewAction[m_actions.size()]);
	}


	public void setText(String s)
	{
		m_text = s;
		
	}


	public String getText()
	{
		if (m_resourceBundle != null)
			return m_resourceBundle.getString(m_text);
		else
			return m_globalResourceBundle.getString(m_text);
	}


	public void setIcon(ImageStream is)
	{
		m_icon = is;
	}


	public ImageStream getIcon()
	{
		return m_icon;
	}


	public void setActivatedIcon(ImageStream is)
	{
		m_activatedIcon = is;
	}


	public ImageStream getActivatedIcon()
	{
		return m_activatedIcon;
	}


	public void addLocation(int location)
	{
		m_location |= location;
		
	}


	public boolean isLocation(int location)
	{
		if(((m_location & location) != 0))
			return true;
		else
			return false;
	}


	public String getToolTipText()
	{
		// Menus never have a tooltip.
		return null;
	}

	
	public IViewMenu getParent()
	{
		return m_parent;
	}

	
	public void setParent(IViewMenu parent)
	{
		m_parent = parent;
		// The parent must not be null; addAction calls setParent back and its contains check ends
		// the cycle.
		m_parent.addAction(this);
	}

	
	public String getID()
	{
		return m_text;
	}
	
	
	/**
	 *  Searches recursively for the given menu or action.
	 */
	public final IViewAction findActon(String ID)
	{
		// Depth-first, from last child to first, so with duplicate IDs the later one wins. ID must
		// not be null.
		for(int i = m_actions.size() - 1; i >= 0; i--)
		{
			final IViewAction item = (IViewAction)m_actions.get(i);
			if(ID.equals(item.getID()))
				return item;
			else if(item instanceof IViewMenu)
			{
				IViewAction action;
				if ((action = ((IViewMenu)item).findActon(ID)) != null)
					return action;
			}
		}
		return null;
	}
	
	
	/**
	 *  If at least one action is enabled, this menu is also enabled.
	 */
	public boolean isEnabled()
	{
		// An empty menu reports disabled.
		for(int i = m_actions.size() - 1; i >= 0; --i)
		{
			if(((IViewAction)m_actions.get(i)).isEnabled())
				return true;
		}
		return false;
	}


	public void setEnabled(boolean active)
	{
		// The menu keeps no state of its own; the call only forwards to the direct children.
		for(int i = m_actions.size() - 1; i >= 0; --i)
			((IViewAction)m_actions.get(i)).setEnabled(active);
	}


	public void setSelected(boolean sel)
	{
		for(int i = m_actions.size() - 1; i >= 0; --i)
			((IViewAction)m_actions.get(i)).setSelected(sel);
	}


	/**
	 * Sets the action's modifiable value; ignored by a menu.
	 * @param value
	 */
	public void setValue(Object value)
	{
	}


	/**
	 * @see velsato.util.plugin.view.action.IViewActionItem#getResourceBundle()
	 */
	public ResourceBundle getResourceBundle()
	{
		// Falls back to the global bundle when none was set.
		if (m_resourceBundle != null)
			return m_resourceBundle;
		return ResourceBundleFactory.getResourceBundle("");
	}


	/**
	 * @see velsato.util.plugin.view.action.IViewActionItem#getImageLoader()
	 */
	public ImageLoader getImageLoader()
	{
		return m_imageLoader;
	}
	

}
