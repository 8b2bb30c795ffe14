package velsato.framework.view.action;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.plugin.view.IActionListener;
import velsato.util.plugin.view.IViewAdapter;
import velsato.util.plugin.view.ViewActionEvent;
import velsato.util.plugin.view.action.IViewActionItem;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * Base for view actions. Listeners receive event codes 1 enabled, 2 disabled, 4 selected, 8
 * deselected and 16 changed. Every setter below fires its event even when the value is unchanged.
 */
abstract public class AbstractActionItem implements IViewActionItem
{
	/**
     * The name and the ID of this action
     */
	public String name;
	
	/**
     * The tool tip text of this action
     */
	public String toolTip;
	
	/**
     * The keyboard shortcut
     */
	public String shortCut;
	
	/**
     * A ImageStream corresponding to this action
     */
	public ImageStream icon;
	
	/**
     * The name of the icon.
     */
	public String m_iconName;
	
	/**
	 * The image that is displayed when the action is activated.
	 */
	public ImageStream activatedIcon;

	/**
     * The location of this Action
     */
	public int location;
	
	/**
     * The type of this Action (0 = push)
     */
	public int m_type = 0;

	
	/**
	 * The parent Action/Menu of this Action.
	 */
	private IViewMenu m_parent;
	
	/**
     * The text of this ActionItem (may be null; then the name will be used
     * to get the I18N-text.
     */
	private String m_text;
	
	/**
     * The data object of this Action
     */
	private Object m_data;
	/**
	 * Keyed store kept apart from m_data; setData(String, Object) never touches m_data.
	 */
	private HashMap m_dataCache = new HashMap();
	
	/**
     * The registered ActionListeners
     */
	public Set m_listeners = new HashSet();
	
	/**
     * The current state of this Action
     */
	public boolean m_enabled = true, m_selected = false;

	/**
	 * The resourceBundle of this Action
	 */
	private ResourceBundle m_resourceBundle;
	
	/**
	 * The outside ImageLoader
	 */
	private ImageLoader m_imageLoader;
	
	private IViewMenu m_subMenu;
	
	
	/**
	 * The ViewAdapter related to this action.
	 */
	private IViewAdapter m_parentView;
	
	
	public AbstractActionItem(String name)
	{
		this.name = name;
	}

	/**
	 * Creates a new Action with the given properties. The Action has
	 * the push type (0).
	 * 
	 * @param name the name of the Action
	 * @param shortCut the keyboard shortcut
	 * @param iconName the name of the icon
	 */
	public AbstractActionItem(String name, String shortCut, String iconName)
	{
		this.name = name;
		m_type = 0;
		this.shortCut = shortCut;
		m_iconName = iconName;
	}
	
	public AbstractActionItem(String name, int type, String iconName)
	{
		this.name = name;
		m_type = type;
		m_iconName = iconName;
	}

	
	/**
	 * Creates a new Action with the given properties.
	 * 
	 * @param name the name of the Action
	 * @param type the type of the Action
	 * @param shortCut the keyboard shortcut
	 * @param iconName the name of the icon
	 */
	public AbstractActionItem(String name, int type, String shortCut, String iconName)
	{
		this.name = name;
		m_type = type;
		this.shortCut = shortCut;
		m_iconName = iconName;
	}
	
	
	/**
	 * Creates a new Action with the given properties.
	 * 
	 * @param name the name of the Action
	 * @param type the type of the Action
	 * @param shortCut the keyboard shortcut
	 * @param icon a ImageStream corresponding to this action
	 */
	public AbstractActionItem(String name, int type, String shortCut, ImageStream icon)
	{
		this.name = name;
		m_type = type;
		this.shortCut = shortCut;
		this.icon = icon;	
	}
	
	
	/**
     * Sets the <i>data</i>-object of this ActionItem.
     */
	public void setData(Object data)
	{
		m_data = data;
	}
	
	
	/**
     * Stores the given object under the given name inside a HashMap.
     */
	public void setData(String key, Object data)
	{
		m_dataCache.put(key, data);
	}
	
	
	/**
     * Returns the <i>data</i> object of this ActionItem.
     * 
     * @return the data object
     */
	public Object getData()
	{
		return m_data;
	}
	
	
	/**
     * Returns the stored object of this ActionItem.
     * 
     * @return the data object
     */
	public Object getData(String key)
	{
		return m_dataCache.get(key);
	}
	
	
	/**
	 * Returns the predefined or an embedded ImageStream for the
	 * given name and the active ImageLoader.
	 * 
	 * @param name the name/key of the ImageStream
	 * @return the corresponding ImageStream
	 */
	public ImageStream getImageStream(String name)
	{
		ImageStream imgStream;
		// A null name yields null without consulting the loader.
		if (name == null)
			return null;
		
		try
		{
			// Without a loader, the name is resolved under "images/". A missing image yields null
			// instead of an exception, so icon can end up null.
			if (m_imageLoader != null)
				imgStream = m_imageLoader.getImageStream(name);
			else
				imgStream = new ImageStream("images/" + name, 0, null);
		}
		catch (ImageNotFoundException e)
		{
			return null;
		}
		
		return imgStream;
	}
	
	
	/**
     * Sets the parent Menu/Action of this ActionItem.
     * @param parent the parent Menu
     */
	public void setParent(IViewMenu parent)
	{
		m_parent = parent;
		// The parent must not be null. ViewMenu.addAction calls setParent back, and its contains
		// check ends that cycle.
		m_parent.addAction(this);
		
	}
	
	
	/**
     * Sets the parent view of this ActionItem.
     * @param parent the parent view
     */
	public void setParentView(IViewAdapter parent)
	{
		m_parentView = parent;
		
	}

	public void fireActionEvent(int type)
	{
		ViewActionEvent e = new ViewActionEvent(this, type);
		// HashSet gives no notification order. A listener must not add or remove listeners during
		// the callback, or the iterator throws ConcurrentModificationException.
		for(Iterator it = m_listeners.iterator(); it.hasNext();)
		{
			IActionListener l = (IActionListener)it.next();
			l.onActionEvent(e);
		}
	}

	public void setToolTipText(String txt)
	{
		toolTip = txt;
		fireActionEvent(16); // changed
	}

	/**
	 * Sets the type of this action
	 */
	public void setType(int type)
	{
		m_type = type;
		fireActionEvent(16); // changed
	}

	public void setIcon(ImageStream imageStream)
	{
		icon = imageStream;
		fireActionEvent(16); // changed
	}

	public void setIcon(String imageName)
	{
		m_iconName = imageName;
		// The name is kept so a later setImageLoader can reload the icon.
		icon = getImageStream(m_iconName);
		fireActionEvent(16); // changed
	}

	public void setActivatedIcon(ImageStream imageStream)
	{
		activatedIcon = imageStream;
		fireActionEvent(16); // changed
	}

	public void setActivatedIcon(String imageName)
	{
		// Goes through the stream overload so exactly one change event fires.
		setActivatedIcon(getImageStream(imageName));
	}

	public String getToolTipText()
	{
		if (toolTip != null)
			return toolTip;
		
		// else try to find it in the resource bundle
		String key = name + ".tooltip", translated;
		// Looks up name + ".tooltip", e.g. "open.tooltip". The bundle is expected to return the
		// key itself when missing, which the equals check relies on.
		if(m_resourceBundle != null)
			translated = m_resourceBundle.getString(key);
		else
			translated = ResourceBundleFactory.getResourceBundle("").getString(key);
		// Ampersands are stripped from the translated tooltip.
		if(!translated.equals(key))
			return translated.replaceAll("&","");
		
		// otherwise use the text as tooltip
		return getText().replaceAll("&","");
	}

	public void addActionListener(IActionListener l)
	{
		m_listeners.add(l);
	}

	public void removeActionListener(IActionListener l)
	{
		m_listeners.remove(l);
	}

	public ImageStream getIcon()
	{
		return icon;
	}

	public ImageStream getActivatedIcon()
	{
		return activatedIcon;
	}
	
	
	/**
	 * Sets the action's modifiable value
	 * 
	 * @param value
	 */
	abstract public void setValue(Object value);

	public boolean isEnabled()
	{
		return m_enabled;
	}

	public void setEnabled(boolean on)
	{
		if(on)
		{
			m_enabled = true;
			fireActionEvent(1); // enabled
		}
		else
		{
			m_enabled = false;
			fireActionEvent(2); // disabled
		}
	}

	public void setSelected(boolean on)
	{
		if(on)
		{
			m_selected = true;
			fireActionEvent(4); // selected
		}
		else
		{
			m_selected = false;
			fireActionEvent(8); // deselected
		}
	}

	public void fireRunEvent()
	{
		// Without a parent view the run event is dropped.
		if(m_parentView != null)
		{
			m_parentView.actionExecuted(this);
		}
	}
	
	
	public void run()
	{}


	public void setMenu()
	{
		
	}


	public void menuRun()
	{
		
	}
	
	
	public String getShortCut()
	{
		return shortCut;
	}


	public String getText()
	{
		// m_text is a lookup key, not display text; when set it replaces name as the key.
		if (m_text != null)
		{
			if (m_resourceBundle != null)
				return m_resourceBundle.getString(m_text);
			else
				return ResourceBundleFactory.getResourceBundle("").getString(m_text);
		}

		if (m_resourceBundle != null)
			return m_resourceBundle.getString(name);
		else
			return ResourceBundleFactory.getResourceBundle("").getString(name);
	}


	/**
     * Sets the text id to look up, set this to override the default lookup.
     */
	public void setText(String text)
	{
		m_text = text;
		fireActionEvent(16); // changed
	}


	/**
     * Returns the type of this ActionItem.
     * 
     * @return the type
     */
	public int getType()
	{
		return m_type;
	}


	public boolean isSelected()
	{
		return m_selected;
	}


	public boolean isLocation(int location)
	{
		// location is a bit mask and any shared bit matches. With location 5, isLocation(4) is
		// true and isLocation(2) is false.
		if(((this.location & location) != 0))
			return true;
		else
			return false;
	}
	
	/**
     * Adds the given location to this ActionItem.
     */
	public void addLocation(int location)
	{
		// Bits are only ever added here, never cleared.
		this.location |= location;
	}


	/**
	 * Returns the parent Action/Menu of this Action.
	 */
	public IViewMenu getParent()
	{
		return m_parent;
	}
	

	public String getID()
	{
		return name;
	}
	
	
	public void removeAllListeners()
	{
		m_listeners.clear();
	}
	/**
	 * @see velsato.util.plugin.view.action.IViewActionItem#setResourceBundle(velsato.util.resource.ResourceBundle)
	 */
	public void setResourceBundle(ResourceBundle resourceBundle)
	{
		// The first bundle set wins, so a menu's bundle passed down later never overrides one
		// already given to this item.
		if (m_resourceBundle == null)
			m_resourceBundle = resourceBundle;
	}


	/**
	 * @see velsato.util.plugin.view.action.IViewActionItem#setImageLoader(velsato.util.resource.ImageLoader)
	 */
	public void setImageLoader(ImageLoader imageLoader)
	{
		// The loader is replaced only when none is set, no icon exists, or the icon has the "swt"
		// format. The icon is then reloaded from m_iconName; with no name the current icon stays.
		if ((m_imageLoader == null) || (icon == null) || ("swt".equals(icon.getFormat())))
		{
			m_imageLoader = imageLoader;
			if (m_iconName != null)
				icon = getImageStream(m_iconName);
		}
	}


	public void setDropDownMenu(IViewMenu menu)
	{
		m_subMenu = menu;
		
	}
	
	
	public IViewMenu getDropDownMenu()
	{
		return m_subMenu;
	}
	
	
	public ResourceBundle getResourceBundle()
	{
		if (m_resourceBundle != null)
			return m_resourceBundle;
		return ResourceBundleFactory.getResourceBundle("");
	}
	
	
	public ImageLoader getImageLoader()
	{
		return m_imageLoader;
	}

}
