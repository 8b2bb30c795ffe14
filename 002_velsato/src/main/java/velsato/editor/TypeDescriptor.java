/*
 * Wraps a QDox Type and compares descriptors by their string form, so equals and hashCode agree.
 * For example, two descriptors built separately for "int" with dimension 0 are equal.
 */
package velsato.editor;

import com.thoughtworks.qdox.model.Type;

import java.util.HashMap;

public final class TypeDescriptor {
	
	public TypeDescriptor(ContentUpdater memberGroup, Type paramType) {
		type = paramType;
	}
	
	public TypeDescriptor(String name, int dimension) {
		type = new Type(name, dimension);		
	}
	
	public Type type;
	
	public final String toString() {
		return type.toString();
	}
	
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof TypeDescriptor) {
			TypeDescriptor other = (TypeDescriptor) obj;
			return toString().equals(other.toString());
		}
		return false;
	}
	
	public final int hashCode() {
		return toString().hashCode();
	}
	
	private static final HashMap primitiveDescriptors = new HashMap();

	/**
	 * These are parallel arrays: position i of primitiveNames pairs with position i of
	 * primitiveCodes, such as "int" with "I" and "boolean" with "Z", the JVM descriptor letters.
	 * The static block loads these pairs into primitiveDescriptors.
	 */
	private static final String[] primitiveNames = {"byte", "char", "short", "int", "boolean", "long", "float", "double"};
	private static final String[] primitiveCodes = {"B", "C", "S", "I", "Z", "J", "F", "D"};
	
	static {
		new TypeDescriptor("byte", 0);
		new TypeDescriptor("char", 0);
		new TypeDescriptor("short", 0);
		new TypeDescriptor("int", 0);
		new TypeDescriptor("boolean", 0);
		new TypeDescriptor("long", 0);
		new TypeDescriptor("float", 0);
		new TypeDescriptor("double", 0);
		for (int i = 0; i < primitiveNames.length; ++i) {
			primitiveDescriptors.put(primitiveNames[i], primitiveCodes[i]);
		}
	}

}
