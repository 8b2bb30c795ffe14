/*
 * Base for view properties whose values are kept as strings in an IProperties store under the
 * property id. The enabled state is stored under id + ".enabled". Each constructor loads this
 * package's resource bundle and image loader, then creates the data type from the subclass's
 * getTypeName. That call runs during construction, before subclass fields are initialized. Setters
 * write the store, notify listeners with an event code and then call the subclass's run. Reads
 * fall back to the data type's value formatted as text.
 */
package velsato.util.plugin.view.property;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.tools.PictureEdit.AbstractParameter;
import velsato.tools.PictureEdit.Setting;
import velsato.tools.PictureEdit.TypeRegistry2;
import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * 
 * Implementiert die Basisfunktionalität von IViewProperty 
 * und stellt einige Hilfsmethoden zur Verfügung.
 * Zur Erzeugung müssen lediglich
 * {@link #run()}, {@link #getTypeName()} und
 * {@link IViewProperty#getValue()} implementiert werden.
 *
 */
public abstract class AbstractViewProperty implements IViewProperty {

	public ResourceBundle m_resourceBundle;
	public ImageLoader m_imageLoader;
	public Setting m_dataType;
	public IProperties m_properties;
	public ImageStream m_icon;
	public String m_id;
	public String m_group;
	public String m_iconName;
	/**
	 * Listeners are notified in the order they were added. A listener added twice is notified
	 * twice.
	 */
	private List m_listeners = new Vector();
	
	
	public AbstractViewProperty(String id, IProperties properties) {
		this(id, null, properties, (ImageStream) null);
	}

	public AbstractViewProperty(String id, String group, IProperties properties) {
		this(id, group, properties, (ImageStream) null);
	}
	
	public AbstractViewProperty(String id, IProperties properties, String iconName) {
		this(id, null, properties, iconName);
	}
	
	public AbstractViewProperty(String id, IProperties properties, ImageStream icon) {
		this(id, null, properties, icon); 
	}
	
	public AbstractViewProperty(String id, String group, IProperties properties, String iconName) {

		m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.plugin.view.property");
		m_imageLoader = ImageLoaderFactory.getImageLoader("velsato.util.plugin.view.property");
		
		m_id = id;
		m_group = group;
		m_properties = properties;
		m_iconName = iconName;
		// The icon is resolved now with the package loader. setImageLoader can resolve it again
		// later because the name is kept in m_iconName.
		m_icon = getImageStream(iconName);
		m_dataType = TypeRegistry2.createType(getTypeName());
	}
	
	public AbstractViewProperty(String id, String group, IProperties properties, ImageStream icon) {

		m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.plugin.view.property");
		m_imageLoader = ImageLoaderFactory.getImageLoader("velsato.util.plugin.view.property");
		
		m_id = id;
		m_group = group;
		m_properties = properties;
		// No icon name is stored here, so setImageLoader leaves this icon unchanged.
		m_icon = icon;
		m_dataType = TypeRegistry2.createType(getTypeName());			
	}
	
	
	
	public void addPropertyListener(IViewPropertyListener listener) {
		m_listeners.add(listener);
	}
	
	public void removePropertyListener(IViewPropertyListener listener) {
		m_listeners.remove(listener);
	}
	
	public void fireEvent(int id) {
		ViewPropertyEvent e = new ViewPropertyEvent(this, id);
		for (Iterator it = m_listeners.iterator(); it.hasNext();) {
			IViewPropertyListener l = (IViewPropertyListener) it.next();
			l.onPropertyEvent(e);
		}
	}
	
	public Setting getDataType() {
		return m_dataType;
	}
	
	public String getGroupName() {
		// A property without a group falls under the localized "common" group.
		if (m_group == null) {
			return m_resourceBundle.getString("common");
		}
		return m_resourceBundle.getString(m_group);
	}

	public String getID() {
		return m_id;
	}
	
	/**
	 * Gibt den Namen des Datentyps zurück, aus dem m_dataType erzeugt wird.
	 */
	abstract public String getTypeName();
	
	public String getText() {
		return m_resourceBundle.getString(m_id);
	}


	public boolean isEnabled() {
		return m_properties.getBoolean(m_id + ".enabled", true);
	}
	
	public void setEnabled(boolean enabled) {
		// Only a real change is stored and announced, so setting the current state fires no event.
		// A missing key reads as enabled.
		if (enabled != isEnabled()) {
			m_properties.putBoolean(m_id + ".enabled", enabled);
			// 1 = aktiviert, 2 = deaktiviert
			fireEvent(enabled ? 1 : 2);
		}
	}
	
	public void setValue(Object value) {
		String str = null;
		try {
			// If formatting throws, str stays null and that null is what gets stored.
			str = ((AbstractParameter)m_dataType).formatValue(value);
		} catch (Exception e) {}
		m_properties.put(m_id, str);
		// 4 = Wert geändert
		fireEvent(4);
		// run comes after the store write and the event, so the subclass acts on the value already
		// stored.
		run();		
	}

	public void setStringValue(String value) {
		m_properties.put(m_id, value);
		fireEvent(4);
		run();
	}
	
	abstract public void run();
	
	
	public String getStringValue() {
		String stdv = null;
		try {
			stdv = ((AbstractParameter) m_dataType).formatValue(m_dataType.getValue());
		} catch (Exception e) {}
		// An empty stored string counts as unset. For example, a stored "" with default false
		// returns "false".
		String val = m_properties.get(m_id, stdv);
		if (val != null && val.length() > 0) {
			return val;
		} else {
			return stdv;
		}
	}
	
	public ImageStream getImageStream(String iconName) {
		
		if (iconName == null) {
			return null;
		}
		
		try {
			
			// Without a loader, the path falls back to images/<name>.
			if (m_imageLoader != null) {
				return m_imageLoader.getImageStream(iconName);
			} else {
				return new ImageStream("images/" + iconName, 
						0, null);
			}
		} catch (ImageNotFoundException e) {
			return null;
		}
	}
	
	public void setResourceBundle(ResourceBundle resourceBundle) {
		// A null argument is ignored and the current bundle is kept.
		if (resourceBundle != null) {
			m_resourceBundle = resourceBundle;
		}
	}
	
	public void setImageLoader(ImageLoader imageLoader) {
		if (imageLoader != null) {
			m_imageLoader = imageLoader;
			if (m_iconName != null) {
				m_icon = getImageStream(m_iconName);
			}
		}
	}

	public ImageStream getIcon() {
		return m_icon;
	}

	
}
