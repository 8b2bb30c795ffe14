package velsato.tools.PictureEdit;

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
 * Base action that keeps its own display state. The setters notify every registered listener with
 * an event code.
 */
public abstract class AbstractViewAction implements IViewActionItem
{
	/** Identifier of this action */
	public String name;
	
	/** Tooltip text */
	public String toolTip;

	/** shortcut character */
	public String shortCut;

	/** Icon for this action */
	public ImageStream icon;
	
	/** Name of icon */
	public String m_iconName;

	/** Icon of activated action */
	public ImageStream activatedIcon;
	
	/** Point where this item should be located*/
	public int location;	
	
	/** Set of action listeners that receive all events changing the state of this item */
	public Set m_listeners = new HashSet();

	/** Flag indicating whether this item is enabled */
	public boolean m_enabled = true;

	/** Type of this action */
	public int m_type = 0;

	/** Flag indicating whether this action is selected. */
	public boolean m_selected = false;

	private IViewMenu m_parent = null;

	/** Object to store data temporarily for this action */
	private Object m_data;

	/** Map to store data temporarily for this action */
	private HashMap m_dataCache = new HashMap();
	
	private ResourceBundle m_resourceBundle;

	private ImageLoader m_imageLoader;

	private IViewMenu m_subMenu;
	
	private IViewAdapter m_parentView;

	/**
	 * Constructor.
	 * Unique identifier of this action has to be given.
	 */
	public AbstractViewAction(final String id)
	{
		// Only the id is set, so the type stays 0 and there is no icon or icon name.
		name = id;
	}
	

    /**
	 * Create a new Action
	 * 
	 * @param An
	 *            identifier for this action
	 * @param The
	 *            shortcut assigned to this action
	 * @param The
	 *            image displayed in toolbar
	 */
	public AbstractViewAction(final String id, final String shortcut, final String iconId)
	{
		name = id;
		m_type = 0;
		shortCut = shortcut;
		m_iconName = iconId;
	}

	/**
	 * Create a new Action
	 * 
	 * @param identifier
	 *            for this action
	 * @param flag
	 *            defines if this action is part of the menu, the button bar or
	 *            both
	 * @param icon
	 *            identifier of the image displayed in the toolbar
	 */
	public AbstractViewAction(final String id, final int type, final String iconId)
	{
		name = id;
		m_type = type;
		m_iconName = iconId;
		
	}

	/**
	 * Create a new Action
	 * 
	 * @param id of this action
	 * @param flag defines if this action is part of the menu, the button bar or
	 *            both
	 * @param shortcut for this action
	 * @param id of icon of this action
	 */
	public AbstractViewAction(final String id, final int type, final String shortcut, final String iconId)
	{
		name = id;
		m_type = type;
		shortCut = shortcut;
		m_iconName = iconId;
	}	

	/**
	 * Constructor
	 * @param Identifier of this action
	 * @param  defines if this action is part of the menu, the button bar or both
	 * @param Short cut for this action
	 * @param Image shown on this action
	 */
	public AbstractViewAction(final String id, final int type, final String shortcut, final ImageStream im)
	{
		// With a stream given directly, m_iconName stays null, so setImageLoader has no name to
		// reload the icon from.
		name = id;
		m_type = type;
		shortCut = shortcut; 
		icon = im;
	}
	
	/**
	 * @see IViewActionItem#setData(Object)
	 */
	public void setData(final Object data)
	{
		m_data = data;
	}
	
	/**
	 * @see IViewActionItem#setData(String,Object)
	 */
	public void setData(final String key, final Object data)
	{
		m_dataCache.put(key, data);
	}
	
	/**
	 * @see IViewActionItem#getData()
	 */
	public Object getData()
	{
		return m_data;
	}
	
	/**
	 * @see IViewActionItem#getData()
	 */
	public Object getData(final String key)
	{
		return m_dataCache.get(key);
	}
	
	/**
	 * Return an image displayed together with this action.
	 * @param id - String
	 * @return image
	 */
	public ImageStream getImageStream(final String id)
	{
		if (id == null)
		{
			return null;
		}
		
		try
		{
			// Without a loader, the id is looked up under "images/". A missing image gives null
			// rather than an exception.
			return m_imageLoader != null
				? m_imageLoader.getImageStream(id)
				: new ImageStream("images/" + id,  0, null); 
		}
		catch (ImageNotFoundException imgNotFound)
		{
			return null;
		}
	}
	
	/**
	 * Set parent containing this action
	 * @param parent Object on which this action is directly shown.
	 */
	public void setParent(final IViewMenu parent)
	{
		m_parent = parent;
		// Registers this action with the new parent at once. A null parent throws.
		m_parent.addAction(this);
	}

	/**
	 * Set the parent action interface of this action. In case that this action
	 * is used within a forms view part the parent view will receive a
	 * notification of the action's execution.
	 *
	 * @param view The parent view that contains this action.
	 */
	public void setParentView(final IViewAdapter view)
	{
		m_parentView = view;
	}

	/**
	 * Fires an action event for all registered listeners
	 * @see velsato.util.plugin.view.IActionListener
	 * @param newActionEvent of this action to be fired
	 */
	public void fireActionEvent(final int newActionEvent)
	{		
		// Listeners are called in HashSet order, which is not defined. A listener that adds or
		// removes listeners during the callback makes the iteration fail.
		final ViewActionEvent evt = new ViewActionEvent(this, newActionEvent);
		
		for (final Iterator iterator = m_listeners.iterator(); iterator.hasNext();)
		{
			final IActionListener listener = (IActionListener) iterator.next();
			listener.onActionEvent(evt);
		}
	}
	/**
	 * @see velsato.util.plugin.view.action.IViewActionItem#setToolTipText(String)
	 */
    public void setToolTipText(final String text)
	{
		toolTip = text;
		// Every display property setter fires code 16. Enabled and disabled fire 1 and 2, selected
		// and deselected fire 4 and 8.
		fireActionEvent(16);
	}
	
	/**
	 * @see velsato.util.plugin.view.action.IViewActionItem#setType(int)
	 */
	public void setType(final int newType)
	{		
		m_type = newType;
		fireActionEvent(16);
	}
	
	/**
	 * @see velsato.util.plugin.view.action.IViewActionItem#setIcon(ImageStream)
	 */
	public void setIcon(final ImageStream im)
	{
		icon = im;
		fireActionEvent(16);
	}

	/**
	 * @see velsato.util.plugin.view.action.IViewActionItem#setIcon(String)
	 */
	public void setIcon(final String id)
	{
		m_iconName = id;
		// The icon is resolved immediately, so an unknown id leaves the icon null.
		this.icon = getImageStream(m_iconName);
		fireActionEvent(16);
	}


	public void setActivatedIcon(final ImageStream im)
	{
		activatedIcon = im;
		fireActionEvent(16);
	}
	
	/**
	 * @see velsato.util.plugin.view.action.IViewActionItem#setActivatedIcon(String)
	 */
	public void setActivatedIcon(final String id)
	{
		// Delegates to the stream setter so the event fires only once.
		setActivatedIcon(getImageStream(id));
	}
	
	/**
	 * @see velsato.util.plugin.view.action.IViewActionItem#getToolTipText()
	 */
    public String getToolTipText()
	{
		// Uses the explicit tooltip first. Otherwise it looks up "<name>.tooltip", for example
		// "save.tooltip", in the action's bundle or the default one.
		if (toolTip != null)
		{
			return toolTip;
		}
		
		final String propertyName = name + ".tooltip";

		final String tooltip = m_resourceBundle != null ? m_resourceBundle.getString(propertyName) : ResourceBundleFactory.getResourceBundle("").getString(propertyName);
		
		// A result equal to the key counts as not found and falls back to the text. Ampersands are
		// removed in both cases.
		return
			!tooltip.equals(propertyName)
				? tooltip.replaceAll("&", "")
				: getText().replaceAll("&", "");
	}
	
	/**
	 * @see velsato.util.plugin.view.action.IViewActionItem#addActionListener(IActionListener)
	 */
    public void addActionListener(final IActionListener listener)
	{
		m_listeners.add(listener);
	}
	
	/**
	 * Remove the given action listener from the set of listeners
	 * @param listener not to receive any mnotification about events on this action anymore
	 */
    public void removeActionListener(final IActionListener listener)
	{
		m_listeners.remove(listener);
	}
	
	/**
	 * Return icon of this action
	 * @return image shown on this action
	 */
	public ImageStream getIcon()
	{
		return icon;
	}
	
	/**
	 * Return activated icon of this action
	 * @return image shown on this action
	 */
	public ImageStream getActivatedIcon()
	{
		return activatedIcon;
	}
	
	/**
	 * Returns whether this action is enabled
	 * @see IViewActionItem#isEnabled()
	 */
	public boolean isEnabled()
	{
		return m_enabled;
	}

	/**
	 * Sets a value for this action.
	 * @param Object value
	 */
	public abstract void setValue(Object o);
	
	/**
	 * @see velsato.util.plugin.view.action.IViewActionItem#setEnabled(boolean)
	 */
	public void setEnabled(final boolean enabled)
	{
		// Fires an event even when the value does not change.
		if (enabled)
		{
			m_enabled = true;
			fireActionEvent(1);
		}
		else
		{
			m_enabled = false;
			fireActionEvent(2);
		}
	}
	
	/**
	 * @see velsato.util.plugin.view.action.IViewActionItem#setSelected(boolean)
	 */
	public void setSelected(final boolean selected)
	{
		if (selected)
		{
			m_selected = true;
			fireActionEvent(4);
		}
		else
		{
			m_selected = false;
			fireActionEvent(8);
		}
	}
	
	/**
	 * Notifies the parent view that this action was executed
	 */
	public void fireRunEvent()
	{
		// Without a parent view nothing is notified.
		if (m_parentView != null)
		{
			m_parentView.actionExecuted(this);
			// otherwise it is a no operation 
		}	
	}
	
    public void run()
	{
	}

	public void setMenu()
	{
		return;
	}
	
    public void menuRun()
	{
		return;
	}
	

	/**
	 * @see IViewActionItem#getShortCut()
	 */
	public String getShortCut()
	{
		return shortCut;
	}
	
	/**
	 * @see IViewActionItem#getText()
	 */
	public String getText()
	{
		// m_text is used as a resource key, not as the shown text. Without it, the action name is
		// the key.
		if (m_text != null)
		{
			return m_resourceBundle != null ? m_resourceBundle.getString(m_text) : ResourceBundleFactory.getResourceBundle("").getString(m_text);
		}
		else
		{
		
			return m_resourceBundle != null ? m_resourceBundle.getString(name) : ResourceBundleFactory.getResourceBundle("").getString(name);
		}
	}

	/**
	 * Text shown on action
	 */
	private String m_text;
	
	public void setText(final String text)
	{
		m_text = text;
		fireActionEvent(16);
	}
	
	/**
	 * Return the type of this action
	 * @see IViewActionItem#getType()
	 * @return type of this action
	 */
	public int getType()
	{
		return m_type;
	}
	
	/**
	 * @see IViewActionItem#isSelected()
	 */
	public boolean isSelected()
	{
		return m_selected;
	}
	
	/**
	 * Returns true if flag is in Location flag
	 */
	public boolean isLocation(final int flag)
	{
		// True when any bit of flag is set in location. For example, location 1 matches flag 3.
		if ((location & flag) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Adds a flag to the Location flag
	 */
	public void addLocation(final int flag)
	{
		// Bits are only ever added here. Nothing in this class clears them.
		location |= flag;
	}

	/**
	 * Returns the parent MenuItem
	 */
	public IViewMenu getParent()
	{
		return m_parent;
	}

	/**
	 * @see IViewActionItem#getID()
	 */
	public String getID()
	{
		return name;
	}  

	/**
	 * Removes all action listeners with this action
	 */
	public void removeAllListeners()
	{
		m_listeners.clear();
	}
	
	
	public void setResourceBundle( final ResourceBundle rb)
   	{ 
   	    // Only the first bundle is kept, and later calls are ignored.
   	    if(this.m_resourceBundle == null)
   	    {
   	    	this.m_resourceBundle = rb;   	            	    	
   	    }
   	    return;
   	}
	
	public void setImageLoader(final ImageLoader il)
	{
		// Once a loader is set and the icon is not in "swt" format, later loaders are ignored.
		// Otherwise the icon is reloaded from m_iconName when one is known.
		if (m_imageLoader != null && icon != null && !"swt".equals(icon.getFormat()))
		{
			return;
		}
		
		m_imageLoader = il;
		if (m_iconName != null)
		{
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

public ResourceBundle getResourceBundle() {
	// Falls back to the default bundle "" when none has been set.
	return m_resourceBundle == null ? ResourceBundleFactory.getResourceBundle("")
					: m_resourceBundle;	
}

public ImageLoader getImageLoader() {
	return m_imageLoader;
}

}
