/*
 * Shows a net's id in the Eclipse properties view: AbstractNet.getAdapter builds one of these per
 * request, the constructor fills the descriptor array, and the view then asks for values by the
 * key "id_id". Setting and resetting do nothing, so edits from the view are ignored.
 */
package velsato.ise.framework.net;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * PropertySource for displaying the net properties with the PropertyViewer
 */
public class AbstractNetPropertiesSource implements IPropertySource {

	/**
	 * Static, so all instances share one array, and each constructor call overwrites slot 0 with a
	 * descriptor of the same key.
	 */
	private static final IPropertyDescriptor[] propertyDescriptors =
		new IPropertyDescriptor[1];

	private AbstractNet net;
	/**
	 * Constructor; sets up the properties.
	 */
	public AbstractNetPropertiesSource(AbstractNet net) {
		PropertyDescriptor descriptor;

		descriptor = new PropertyDescriptor("id_id", "id");
		descriptor.setCategory("Info");
		propertyDescriptors[0] = descriptor;

		this.net = net;
	}

	/*
	 * @see IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		return null;
	}

	/*
	 * @see IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return propertyDescriptors;
	}

	/*
	 * @see IPropertySource#getPropertyValue(Object)
	 */
	public Object getPropertyValue(Object id) {
	  // Only the key registered in the constructor yields a value; any other key gets an empty
	  // string rather than null.
	  if (id.equals("id_id")) { 
      return net.getId();
    } else {
      return "";		
    }
	}

	/*
	 * @see IPropertySource#isPropertySet(Object)
	 */
	public boolean isPropertySet(Object propertyId) {
		return false;
	}

	/*
	 * @see IPropertySource#resetPropertyValue(Object)
	 */
	public void resetPropertyValue(Object id) {
	}

	/*
	 * @see IPropertySource#setPropertyValue(Object, Object)
	 */
	public void setPropertyValue(Object id, Object value) {
	}

}
