/*
 * Declares a window that hosts one view with an icon and properties; open returns an int result.
 */
package velsato.util.plugin.view;

import velsato.util.display.ImageStream;
import velsato.util.properties.IProperties;

public interface IViewWindow
{
	public void setProperties(IProperties properties);
	
	public void setView(IView view);
	
	public int open();
	
	public void setIcon(ImageStream stream);
}
