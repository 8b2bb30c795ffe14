/*
 * Base for named view settings whose values live in an IProperties store under the property's ID.
 * Subclasses supply the data type name and a run action; setters write the store, notify
 * registered listeners with an event code and then call run. Display text, group name and icon
 * come from a resource bundle and an image loader that can be swapped after construction.
 */
package velsato.util.plugin.view.property;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.DataTypeFactory;
import velsato.util.datatype.IDataType;
import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

public abstract class AbstractViewProperty implements IViewProperty {
    /**
     * resource bundle
     */
    public ResourceBundle m_resourceBundle = ResourceBundleFactory
            .getResourceBundle("velsato.util.plugin.view.property");

    /**
     * image loader 
     */
    public ImageLoader m_imageLoader = ImageLoaderFactory
            .getImageLoader("velsato.util.plugin.view.property");

    public IDataType m_dataType;

    public String m_id;

    public IProperties m_properties;

    public String m_group;

    public String m_iconName;

    public ImageStream m_icon;

    private List m_listeners = new Vector();

    /**
     * The convenience constructors delegate to one of the two full constructors with a null group
     * or icon.
     */
    public AbstractViewProperty(String id, IProperties properties) {
        this(id, null, properties, (ImageStream) null);
    }

    public AbstractViewProperty(String id, String group,
            IProperties properties) {
        this(id, group, properties, (ImageStream) null);
    }

    public AbstractViewProperty(String id, IProperties properties,
            String iconName) {
        this(id, null, properties, iconName);
    }

    public AbstractViewProperty(String id, IProperties properties,
            ImageStream icon) {
        this(id, null, properties, icon);
    }

    /**
     * getTypeName is called here, before subclass fields are initialized, so overrides must return
     * a value that does not depend on them. The icon is resolved through the loader already
     * assigned by the field initializer.
     */
    public AbstractViewProperty(String id, String group,
            IProperties properties, String iconName) {
        m_id = id;
        m_group = group;
        m_properties = properties;
        m_iconName = iconName;
        m_icon = getImageStream(iconName);
        m_dataType = DataTypeFactory.getDataType(getTypeName());
    }

    /**
     * An icon passed directly leaves m_iconName null, so a later setImageLoader keeps this icon.
     */
    public AbstractViewProperty(String id, String group,
            IProperties properties, ImageStream icon) {
        m_id = id;
        m_group = group;
        m_properties = properties;
        m_icon = icon;
        m_dataType = DataTypeFactory.getDataType(getTypeName());
    }

    public void addPropertyListener(IViewPropertyListener listener) {
        m_listeners.add(listener);
    }

    public void removePropertyListener(IViewPropertyListener listener) {
        m_listeners.remove(listener);
    }

    /**
     * Listeners are called synchronously, in the order they were added.
     */
    public void fireEvent(int event) {
        ViewPropertyEvent e = new ViewPropertyEvent(this, event);
        Iterator listeners = m_listeners.iterator();
        while (listeners.hasNext()) {
            IViewPropertyListener listener = (IViewPropertyListener) listeners
                    .next();
            listener.onPropertyEvent(e);
        }
    }

    public IDataType getDataType() {
        return m_dataType;
    }

    public abstract String getTypeName();

    /**
     * A property without a group is shown under the bundle text for the key common.
     */
    public String getGroupName() {
        if (m_group == null)
            return m_resourceBundle.getString("common");
        else
            return m_resourceBundle.getString(m_group);
    }

    public String getID() {
        return m_id;
    }

    public String getText() {
        return m_resourceBundle.getString(m_id);
    }

    /**
     * The enabled flag is stored next to the value under the ID plus ".enabled", e.g. ID grid uses
     * key grid.enabled; a missing entry counts as enabled.
     */
    public boolean isEnabled() {
        return m_properties.getBoolean(m_id + ".enabled", true);
    }

    public void setEnabled(boolean enabled) {
        // Writing and notifying happen only on a real change, so repeated calls with the same
        // state fire no event.
        if (enabled != isEnabled()) {
            m_properties.putBoolean(m_id + ".enabled", enabled);
            // event 1: enabled, event 2: disabled
            fireEvent(enabled ? 1 : 2);
        }
    }

    public void setValue(Object value) {
        String str = null;

        // If the data type cannot turn the value into text, null is passed to the store.
        try {
            str = ((AbstractPrimitiveDataType) m_dataType).toString(value);
        } catch (Exception e) {
        }
        m_properties.put(m_id, str);
        // event 4: value changed
        fireEvent(4);
        run();
    }

    public void setStringValue(String value) {
        m_properties.put(m_id, value);
        fireEvent(4);
        run();
    }
    /**
     * The fallback is the data type's default value as text, or null if that conversion fails. A
     * stored empty string also yields the fallback, e.g. stored "" with default false gives
     * "false".
     */
    public String getStringValue() {
        String defaultValueStr = null;
        try {
            defaultValueStr = ((AbstractPrimitiveDataType) m_dataType)
                    .toString(m_dataType.getDefaultValue());
        } catch (Exception e) {
        }
        String valueStr = m_properties.get(m_id, defaultValueStr);
        if ((valueStr != null) && (valueStr.length() > 0))
            return valueStr;
        else
            return defaultValueStr;
    }

    public ImageStream getImageStream(String imageID) {
        // Without a loader an ImageStream is built from images/ plus the ID; an
        // ImageNotFoundException from either path yields null.
        if (imageID == null)
            return null;
        try {
            if (m_imageLoader != null)
                return m_imageLoader.getImageStream(imageID);
            else
                return new ImageStream("images/" + imageID, 0, null);
        } catch (ImageNotFoundException e) {
            return null;
        }
    }

    public void setResourceBundle(ResourceBundle resourceBundle) {
        if (resourceBundle != null)
            m_resourceBundle = resourceBundle;
    }

    /**
     * A null loader is ignored; the icon is reloaded only when it was given by name.
     */
    public void setImageLoader(ImageLoader imageLoader) {
        if (imageLoader != null) {
            m_imageLoader = imageLoader;
            if (m_iconName != null)
                m_icon = getImageStream(m_iconName);
        }
    }

    public ImageStream getIcon() {
        return m_icon;
    }

    public abstract void run();

}
