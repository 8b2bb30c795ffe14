package velsato.util.plugin.view.property;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.tools.MelodyEdit.AliasedType;
import velsato.tools.MelodyEdit.DataType;
import velsato.tools.MelodyEdit.TypeRegistry;
import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * Basic implementation of a view property.
 * Serves as base class for more specific property types.
 * 
 */
public abstract class AbstractViewProperty implements IViewProperty {

	/**
	 * Each instance looks up the shared property bundle and loader under the same base name. The
	 * setters below replace them for this instance only.
	 */
	public ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.plugin.view.property");
	public ImageLoader m_imageLoader = ImageLoaderFactory.getImageLoader("velsato.util.plugin.view.property");
	public DataType m_dataType;
	public String m_id;
	public IProperties m_properties;
	public String m_group;
	public ImageStream m_icon;
	public String m_iconName;
	/**
	 * Duplicates are allowed, so a listener added twice gets every event twice. remove drops only
	 * the first occurrence.
	 */
	private List m_listeners = new Vector();

	public AbstractViewProperty(String id, IProperties properties, ImageStream icon) {
		this(id, null, properties, icon);
	} 

	public AbstractViewProperty(String id, IProperties properties, String icon) {
		this(id, null, properties, icon);
	} 
	
	public AbstractViewProperty(String id, IProperties properties) {
		// The cast is needed because a bare null would match both four-argument constructors.
		this(id, null, properties, (ImageStream) null);
	} 

	public AbstractViewProperty(String id, String group, IProperties properties) {
		this(id, group, properties, (ImageStream) null);
	} 

	public AbstractViewProperty(String id, String group, IProperties properties, String iconName) {
		m_id = id;
		m_group = group;
		m_properties = properties;
		m_iconName = iconName;
		// The name is kept so that setImageLoader can load the icon again from a new loader.
		m_icon = getImageStream(m_iconName);
		// getTypeName is called from the constructor, before subclass fields are set. It must
		// return a constant.
		m_dataType = TypeRegistry.createType(getTypeName());
	} 

	public AbstractViewProperty(String id, String group, IProperties properties, ImageStream icon) {
		m_id = id;
		m_group = group;
		m_properties = properties;
		m_icon = icon;
		m_dataType = TypeRegistry.createType(getTypeName());
	} 

	/**
	 * Add a listener for property changes.
	 * 
	 * @param listener a property listener.
	 */
	public void addPropertyListener(IViewPropertyListener listener) {
		m_listeners.add(listener);
	}

	/**
	 * Remove a listener for property changes.
	 * 
	 * @param listener a property listener.
	 */
	public void removePropertyListener(IViewPropertyListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Fire property events.
	 * 
	 * @param type the event type (TYPE_ENABLED, ..)
	 */
	public void fireEvent(int type) {
		// All listeners receive the same event object. A listener that adds or removes listeners
		// during the call breaks the iteration with a ConcurrentModificationException.
		ViewPropertyEvent event = new ViewPropertyEvent(this, type);
		Iterator it = m_listeners.iterator();
		while (it.hasNext()) {
			((IViewPropertyListener) it.next()).onPropertyEvent(event);
		}
	}

	/**
	 * Implement a type controller with the data type functionality presently used. The data type can handle valid data types (e.g. boolean), input range sets (used 
	 * for setting up the edit fields) and input variables.
	 * (see: velsato.tools.MelodyEdit)
	 */
	public DataType getDataType() {
		return m_dataType;
	}

	/**
	 * Get the group name of the property which is shown in the property window to categorize the input.
	 * @return the group name of this property.
	 */
	public String getGroupName() {
		if (m_group == null) {
			// The group is a resource key, not display text. A null group uses the key "common".
			return m_resourceBundle.getString("common");
		} else {
			return m_resourceBundle.getString(m_group);
		}
	}

	/**
	 * Return the id of the property.
	 * @return the property id.
	 */
	public String getID() {
		return m_id;
	}

	/**
	 * Get the text of the property which should be display in the property window.
	 * @return the name of this property.
	 */
	public String getText() {
		return m_resourceBundle.getString(m_id);
	}

	/**
	 * Check if the property presently is enabled.
	 * @return TRUE if the property is enabled.
	 */
	public boolean isEnabled() {
		// The flag is kept in the same properties under id + ".enabled" and defaults to true. For
		// example, "speed" is stored as "speed.enabled".
		return m_properties.getBoolean(m_id + ".enabled", true);
	}

	/**
	 * Set the enabled state of the property.
	 * @param enabled TRUE to enable the property.
	 */
	public void setEnabled(boolean enabled) {
		// The value is stored and an event fired only when the state actually changes.
		if (enabled != isEnabled()) {
			m_properties.putBoolean(m_id + ".enabled", enabled);
			fireEvent(enabled ? ViewPropertyEvent.TYPE_ENABLED : ViewPropertyEvent.TYPE_DISABLED);
		}
	}

	/**
	 * Set the value of the property. This feature allows to handle arguments of a view.
	 * @param value arbitrary object data which a IProperty implementer can handle.
	 */
	public void setValue(Object value) {
		String s = null;
		try {
			// Any failure, including a data type that is not an AliasedType, stores null. The
			// event and run() still follow.
			s = ((AliasedType) m_dataType).formatValue(value);
		} catch (Exception e) {
			s = null;
		}
		m_properties.put(m_id, s);
		fireEvent(ViewPropertyEvent.TYPE_VALUE_CHANGED);
		// The order is store, notify, then run(), so listeners see the new value before run()
		// does.
		run();
	}

	/**
	 * Set the value of the property. This feature allows to handle arguments of a view.
	 * @param value a string data.
	 */
	public void setStringValue(String value) {
		// The text is stored without checking it against the data type.
		m_properties.put(m_id, value);
		fireEvent(ViewPropertyEvent.TYPE_VALUE_CHANGED);
		run();
	}

	/**
	 * Get the string value of the property. 
	 * @return the current value or if not set, the default value)
	 */
	public String getStringValue() {
		String defaultValueString = null;
		try {
			defaultValueString = ((AliasedType) m_dataType).formatValue(m_dataType.getDefaultOrNull());
		} catch (Exception e) {
			defaultValueString = null;
		}
		String result = null;
		// An empty stored string counts as unset and yields the default.
		if ((result = m_properties.get(m_id, defaultValueString)) != null && result.length() > 0) {
			return result;
		} else {
			return defaultValueString;
		}
	}

	/**
	 * Get the image stream ("images/"+name) from the default image folder.
	 * @param name the file name of the image.
	 * @return a JRE image stream or null if NOT found.
	 */
	public ImageStream getImageStream(String name) {
		if (name == null) {
			return null;
		} else {
			try {
				if (m_imageLoader != null) {
					return m_imageLoader.getImageStream(name);
				} else {
					// Without a loader, the stream is built under "images/". A missing image gives
					// null rather than an exception.
					return new ImageStream("images/"+name, 0, null);
				}
			} catch (ImageNotFoundException e) {
				return null;
			}
		}
	}

	/**
	 * Set a different resource bundle. 
	 * @param resourceBundle a ResourceBundle.
	 */
	public void setResourceBundle(ResourceBundle resourceBundle) {
		// A null argument is ignored and the current bundle is kept.
		if (resourceBundle != null) {
			m_resourceBundle = resourceBundle;
		}
	}

	/**
	 * Set a different image loader. 
	 * @param imageLoader an ImageLoader.
	 */
	public void setImageLoader(ImageLoader imageLoader) {
		if (imageLoader != null) {
			m_imageLoader = imageLoader;
			// An icon passed in as an ImageStream has no name, so it is not reloaded.
			if (m_iconName != null) {
				m_icon = getImageStream(m_iconName);
			}
		}
	}

	/**
	 * @return Returns the icon.
	 */
	public ImageStream getIcon() {
		return m_icon;
	}

	/**
	 * Return the type which the property is handling.
	 * @return the type.
	 */
	public abstract String getTypeName();

	/**
	 * Is called when Value is changed
	 */
	public abstract void run();

}
