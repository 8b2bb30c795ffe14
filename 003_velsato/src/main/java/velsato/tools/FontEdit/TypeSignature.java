package velsato.tools.FontEdit;

import java.util.HashMap;

/**
 * Simple structure to hold a type descriptor.
 */
public final class TypeSignature {
	/** Identifier of the type. */
	public Identifier signature;

	/** Map of type names to signature descriptors. */
	private static final HashMap descriptors = new HashMap();

	static {
		new TypeSignature("byte", 0);
		new TypeSignature("char", 0);
		new TypeSignature("short", 0);
		new TypeSignature("int", 0);
		new TypeSignature("boolean", 0);
		new TypeSignature("long", 0);
		new TypeSignature("float", 0);
		new TypeSignature("double", 0);
	}

	/** Name strings for all the primitive types. */
	private static final String[] primitiveNames = { "byte", "char", "short",
			"int", "boolean", "long", "float", "double" };

	/** Defined descriptors for all the primitive types. */
	private static final String[] descriptorCodes = { "B", "C", "S", "I", "Z",
			"J", "F", "D" };

	// Assign the primitive descriptors.
	static {
		// primitiveNames and descriptorCodes are parallel arrays: index i pairs with index i, e.g.
		// "long" with "J". Keep both the same length and order. This block must stay after both
		// array declarations.
		for (int i = 0; i < primitiveNames.length; i++)
			descriptors.put(primitiveNames[i], descriptorCodes[i]);
	}

	/**
	 * Construct a new type-reference from an identifier.
	 * 
	 * @param file
	 *            from which this reference is created.
	 * @param name
	 *            identifier of the type.
	 */
	public TypeSignature(FileLoader file, Identifier name) {
		this.signature = name;
	}

	/**
	 * Construct a new type-reference from a type name.
	 * 
	 * @param ccode
	 *            name of the type.
	 * @param arrayDepth
	 *            dimension for the created type.
	 */
	public TypeSignature(String ccode, int arrayDepth) {
		signature = new Identifier(ccode, arrayDepth);
	}

	/**
	 * Get the type name.
	 * 
	 * @return the text of the identifier.
	 */
	@Override
	public final String toString() {
		return signature.toString();
	}

	/**
	 * Compare two types for equality. Two types are equal if their names are
	 * equal.
	 * 
	 * @param obj
	 *            TypeSignature to compare this TypeSignature with.
	 * @return whether the types are equal.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof TypeSignature))
			return false;
		TypeSignature other = (TypeSignature) obj;
		// Equality compares identifier text only, so two separately built signatures with the same
		// name are equal.
		return toString().equals(other.toString());
	}

	/**
	 * Hash code consistent with {@link #equals(Object)}.
	 * 
	 * @return hash of the identifier text.
	 */
	@Override
	public final int hashCode() {
		return toString().hashCode();
	}
}
