package velsato.framework.view.action;

import velsato.util.display.ImageStream;

/**
 * Abstraction of an Action. Its state can be switched,
 * (de)selected, its icon and tooltip may be changed.
 */
public class ActionItem extends AbstractActionItem
{
	public ActionItem(String name)
	{
		super(name);
	}
	
	/**
	 * Always the push type 0, as set by the base constructor.
	 */
	public ActionItem(String name, String shortCut, String iconName)
	{
		super(name, shortCut, iconName);
	}
	
	
	public ActionItem(String name,	int type, String iconName)
	{
		super(name, type, iconName);
	}
	
	
	public ActionItem(String name,	int type, String shortCut, String iconName)
	{
		super(name, type, shortCut, iconName);
	}

	/**
	 * The stream is used as given; m_iconName stays null, so setImageLoader never reloads this
	 * icon.
	 */
	public ActionItem(String name, int type, String shortCut, ImageStream icon)
	{
		super(name, type, shortCut, icon);
	}


	/**
	 * Sets the action's modifiable value; ignored by this implementation.
	 * 
	 * @param value
	 */
	public void setValue(Object value)
	{
	}

}
