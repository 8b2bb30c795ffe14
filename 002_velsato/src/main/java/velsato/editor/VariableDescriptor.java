/*
 * Describes one variable of a member group: its kind, name, index, data type and owner, plus an
 * optional label, description, alias and default text. It also holds one string value per client
 * object.
 */
package velsato.editor;

import java.util.HashMap;

import velsato.util.datatype.exceptions.DataTypeException;

public final class VariableDescriptor {

	public VariableDescriptor(String kind, String name, int index,
	    ConfigurableDataType dataType) {
		this.kind = kind;
		this.name = name;
		this.index = index;
		this.dataType = dataType;
	}

	// ---------------------------------------------------------------------------------------------
	public String label;
	public String name;
	public String description;
	public MemberGroup owner; // owner of the property
	public int index;
	private String alias;

	public String kind;
	public String group;
	public ConfigurableDataType dataType;
	public String defaultText;

	private HashMap valueMap = new HashMap();

	public final String toString() {
		return dataType.getName() + " " + name;
	}

	public final void setAlias(String alias) {
		// A null or empty alias is ignored, so getAlias keeps returning the last valid alias or,
		// if none was set, the name.
		if ((alias != null) && (alias.length() > 0)) {
			this.alias = alias;
		}
	}

	public final String getAlias() {
		if (alias != null) {
			return alias;
		}
		return name;
	}

	public final int getDimension() {
		return dataType.getDimension();
	}

	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof VariableDescriptor) {
			VariableDescriptor desc = (VariableDescriptor) obj;
			// Two descriptors are equal when they share index and owner; names and data types are
			// not compared.
			if (index == desc.index) {
				return owner.equals(desc.owner);
			}
		}
		return false;
	}

	public final int hashCode() {
		// MemberGroup has no value hashCode of its own, so only the index is hashed.
		return index;
	}

	public final String getDefaultString() {
		try {
			return dataType.toString(dataType.getDefaultValue());
		} catch (DataTypeException ex) {
			// A data type that cannot render its default gives null rather than an exception.
			return null;
		}
	}

	public final void putValue(Object client, String value) {
		// Each client key holds one value; putting again for the same client replaces it.
		valueMap.put(client, value);
	}

	public final String getValue(Object client) {
		return (String) valueMap.get(client);
	}

}
