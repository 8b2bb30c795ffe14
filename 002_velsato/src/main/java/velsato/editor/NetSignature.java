package velsato.editor;

import java.util.ArrayList;
import java.util.List;
import velsato.ide.LayoutComponent;

/**
 * Signature for a net. It consists of a name and a list of
 * DataTypes describing the data connected to a net.
 */
public final class NetSignature {

	/**
	 * The name of the net. 
	 */
	public String name;

	/**
	 * List<ParameterDescriptor> describing the net. These are the pins
	 * connected to the net.
	 */
	public List pins = new ArrayList();
	public LayoutComponent net;


	/**
	 * The name comes from the implementation group, not from the component.
	 */
	public NetSignature(LayoutComponent comp, MemberGroup implementation) {
		this.name = implementation.name;
		name.equals(comp.getName());
		net = comp;
	}

	/**
	 * Compare two NetSignatures by name and by the data types of their pins. 
	 */
	@Override
	public final boolean equals(Object o) {
		if (o == this)
			return true;

		if (!(o instanceof NetSignature))
			return false;

		NetSignature sig = (NetSignature) o;
		if (!name.equals(sig.name))
			return false;

		// Pin lists must match in length and, position by position, in data type ID. Pin order
		// matters and pin names are ignored.
		int size = pins.size();
		if (size != sig.pins.size())
			return false;

		for (int i = 0; i < size; i++) {
			ParameterDescriptor pi = (ParameterDescriptor) pins.get(i);
			ParameterDescriptor oi = (ParameterDescriptor) sig.pins.get(i);
			if (!pi.dataType.getID().equals(oi.dataType.getID()))
				return false;
		}
		return true;
	}

	/**
	 * Hash code consistent with equals: built from the name and the pin data type IDs.
	 */
	@Override
	public final int hashCode() {
		int h = name.hashCode();
		for (int i = 0; i < pins.size(); i++)
			h = 31 * h + ((ParameterDescriptor) pins.get(i)).dataType.getID().hashCode();
		return h;
	}

}
