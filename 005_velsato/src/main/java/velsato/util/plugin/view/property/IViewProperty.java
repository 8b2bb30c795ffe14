package velsato.util.plugin.view.property;

import velsato.tools.MelodyEdit.DataType;
import velsato.util.display.ImageStream;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ResourceBundle;

/**
 * Interface for view properties.
 * This allows an implementer of the Interface a simple handling of variable properties in a view.
 */
public interface IViewProperty {

	/**
	 * Get the group name of the property which is shown in the property window to categorize the input.
	 * @return the group name of this property.
	 */
	public String getGroupName();

	/**
	 * Implement a type controller with the data type functionality presently used. The data type can handle valid data types (e.g. boolean), input range sets (used 
	 * for setting up the edit fields) and input variables.
	 * (see: velsato.tools.MelodyEdit)
	 */
	public DataType getDataType();

	/**
	 * Add a listener for property changes.
	 * 
	 * @param listener a property listener.
	 */
	public void addPropertyListener(IViewPropertyListener listener);

	/**
	 * Remove a listener for property changes.
	 * 
	 * @param listener a property listener.
	 */
	public void removePropertyListener(IViewPropertyListener listener);

	/**
	 * Get the text of the property which should be display in the property window.
	 * @return the name of this property.
	 */
	public String getText();

	/**
	 * Return the id of the property.
	 * @return the property id.
	 */
	public String getID();

	/**
	 * Check if the property presently is enabled.
	 * @return TRUE if the property is enabled.
	 */
	public boolean isEnabled();

	/**
	 * Set the enabled state of the property.
	 * @param enabled TRUE to enable the property.
	 */
	public void setEnabled(boolean enabled);

	/**
	 * Get the string value of the property. 
	 * @return the current value or if not set, the default value)
	 */
	public String getStringValue();

	/**
	 * Set the value of the property. This feature allows to handle arguments of a view.
	 * @param value a string data.
	 */
	public void setStringValue(String value);

	/**
	 * Set the value of the property. This feature allows to handle arguments of a view.
	 * @param value arbitrary object data.
	 */
	public void setValue(Object value) ;

	/**
	 * Check the value of the property. 
	 * @return the value as object type
	 */
	public Object getValue();

	/**
	 * @return Returns the icon.
	 */
	public ImageStream getIcon();

	/**
	 * Set a different resource bundle. 
	 * @param resourceBundle a ResourceBundle.
	 */
	public void setResourceBundle(ResourceBundle resourceBundle);
	
	/**
	 * Set a different image loader. 
	 * @param imageLoader an ImageLoader.
	 */
	public void setImageLoader(ImageLoader imageLoader);
	
}
