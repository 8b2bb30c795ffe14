package velsato.editor;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public final class FormatPropertySource implements IPropertySource {

	  /* the node whose properties are shown */
	  private Probe node = null;      

	  /* descriptors of the properties */
	  private static final IPropertyDescriptor[] descriptors = new IPropertyDescriptor[2];

	  /**
	   * The descriptor array is static, so each construction overwrites both shared entries and
	   * every instance returns the same array.
	   */
	  public FormatPropertySource(Probe node) {
	    super();
	    /* list of the read-only properties */
		PropertyDescriptor descType =
		  new PropertyDescriptor("id_type", "type");
	    descType.setCategory("Info");
	    descriptors[0] = descType;

		PropertyDescriptor descNetId =
		  new PropertyDescriptor("id_net", "net id");
	    descNetId.setCategory("Info");
	    descriptors[1] = descNetId;
	    this.node = node;
	  }

	  /** There is no editable value; returns null.
	  */
	  public Object getEditableValue() {
	    return null;
	  }

	  public IPropertyDescriptor[] getPropertyDescriptors() {
	    return descriptors;
	  }

	  public Object getPropertyValue(Object key) {
	    // A null key throws NullPointerException here.
	    if (key.equals("id_type")) {
	      return node.type.label;
	    } else if (key.equals("id_net")) {
	      return node.net.getId();
	    } else {
	      // Unknown keys yield an empty string rather than null.
	      return "";
		}
	  }

	  public boolean isPropertySet(Object key) {
	    return false;
	  }

	  /** Properties are read-only; does nothing.
	  */
	  public void resetPropertyValue(Object key) {
	  }

	  /** Properties are read-only; does nothing.
	  */
	  public void setPropertyValue(Object key, Object value) {
	  }

	}
