/*
 * Contract for a configurable view setting: an ID with localized text and group, an enabled flag,
 * a typed value that can also be read and written as text, listener registration, and a swappable
 * resource bundle and image loader for text and icon.
 */
package velsato.util.plugin.view.property;

import velsato.util.datatype.IDataType;
import velsato.util.display.ImageStream;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ResourceBundle;

public interface IViewProperty {

    public String getGroupName();

    public IDataType getDataType();

    public void addPropertyListener(IViewPropertyListener listener);

    public void removePropertyListener(IViewPropertyListener listener);

    public String getText();

    public String getID();

    public boolean isEnabled();

    public void setEnabled(boolean enabled);

    public String getStringValue();

    public void setStringValue(String value);

    public void setValue(Object value);

    public Object getValue();

    public ImageStream getIcon();

    public void setResourceBundle(ResourceBundle resourceBundle);

    public void setImageLoader(ImageLoader imageLoader);

}
