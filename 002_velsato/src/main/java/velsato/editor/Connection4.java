package velsato.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * An event of a layout component: its listener's methods with their parameters, and the
 * argument types it can be connected with.
 */
public final class Connection4 {
	public String name;
	private NamedList rootGroup;
	private HashMap entries = new HashMap();
	public LayoutComponent context;

	/**
	 * Builds one NetSignature per listener method, each holding one ParameterDescriptor per
	 * parameter. The root group takes the name of the listener.
	 */
	public Connection4(LayoutComponent context, ParameterSet event) {
		this.context = context;
		this.name = event.name;
		List signatures = new ArrayList();
		String listenerName = null;
		if (event.definition != null) {
			listenerName = event.definition.name;
			for (Iterator i = event.definition.items.iterator(); i.hasNext();) {
				MemberGroup method = (MemberGroup) i.next();
				NetSignature signature = new NetSignature(context, method);
				signatures.add(signature);
				for (Iterator j = method.members.iterator(); j.hasNext();) {
					signature.pins.add(new ParameterDescriptor(signature, null, (VariableDescriptor) j.next()));
				}
			}
		}
		this.rootGroup = new NamedList(listenerName, signatures);
		// The type names and values are copied now; later changes to the event are not seen.
		entries.putAll(event.attributes);
	}

	/**
	 * Returns a live view of the argument type names.
	 */
	public final Collection getTypes() {
		return entries.keySet();
	}

	/**
	 * Events are equal when their name, listener name and component are all equal.
	 */
	public final boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (object instanceof Connection4) {
			Connection4 other = (Connection4) object;
			return name.equals(other.name)
					&& (rootGroup.name == null ? other.rootGroup.name == null : rootGroup.name.equals(other.rootGroup.name))
					&& context.equals(other.context);
		}
		return false;
	}

	public final int hashCode() {
		return name.hashCode();
	}
}
