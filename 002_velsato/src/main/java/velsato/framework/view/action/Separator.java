package velsato.framework.view.action;

import velsato.util.display.ImageStream;

public class Separator extends ActionItem
{

	public Separator()
	{
		// The cast selects the ImageStream constructor, since a bare null fits both it and the
		// String overload.
		super("-", 0, null, (ImageStream)null);
	}
	
	
	public Separator(int location)
	{
		this();
		addLocation(location);
	}


	/**
	 * Sets the action's modifiable value; ignored by a separator.
	 * @param value
	 */
	public void setValue(Object value)
	{
	}

}
