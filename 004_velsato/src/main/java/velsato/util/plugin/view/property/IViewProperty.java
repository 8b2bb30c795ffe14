package velsato.util.plugin.view.property;

import velsato.tools.PictureEdit.Setting;
import velsato.util.display.ImageStream;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ResourceBundle;

/**
 * Contract for a localized, grouped setting whose value is kept as text, with an enable state and
 * change listeners.
 */
public interface IViewProperty {

	public String getGroupName();
	
	public Setting getDataType();
	
	public void addPropertyListener(IViewPropertyListener l);
	public void removePropertyListener(IViewPropertyListener l);
	
	
	/**
	 * Gibt den lokalisierten Namen der Property zurück. 
	 */
	public String getText();
	
	/**
	 * Gibt die ID der Property zurück, unter der ihr Wert gespeichert wird.
	 */
	public String getID();
	
	
	public boolean isEnabled();
	public void setEnabled(boolean enabled);
	
	
	/**
	 * These work on the stored text; getValue returns the type-specific form of the same value.
	 */
	public String getStringValue();
	public void setStringValue(String value);
	
	public void setValue(Object o);
	public Object getValue();
	
	
	public ImageStream getIcon();
	public void setResourceBundle(ResourceBundle rb);
	public void setImageLoader(ImageLoader loader);
}
