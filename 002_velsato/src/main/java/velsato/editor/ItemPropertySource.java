package velsato.editor;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Read-only properties of a simulation component for a property sheet: its instance name, its
 * id and the name of its component description.
 */
public final class ItemPropertySource implements IPropertySource {

	/* the component whose properties are shown */
	private ComponentEditPart item;

	private final IPropertyDescriptor[] descriptors = new IPropertyDescriptor[3];

	public ItemPropertySource(ComponentEditPart item) {
		this.item = item;
		descriptors[0] = descriptor("id_label", "name");
		descriptors[1] = descriptor("id_id", "id");
		descriptors[2] = descriptor("id_type", "type");
	}

	private static PropertyDescriptor descriptor(String id, String name) {
		PropertyDescriptor descriptor = new PropertyDescriptor(id, name);
		descriptor.setCategory("Info");
		return descriptor;
	}

	/** There is no editable value; returns null. */
	public Object getEditableValue() {
		return null;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}

	public Object getPropertyValue(Object key) {
		if (key.equals("id_label")) {
			return item.label;
		} else if (key.equals("id_id")) {
			return item.name;
		} else if (key.equals("id_type")) {
			return item.component.getName();
		}
		// Unknown keys yield an empty string rather than null.
		return "";
	}

	public boolean isPropertySet(Object key) {
		return false;
	}

	/** Properties are read-only; does nothing. */
	public void resetPropertyValue(Object key) {
	}

	/** Properties are read-only; does nothing. */
	public void setPropertyValue(Object key, Object value) {
	}
}
