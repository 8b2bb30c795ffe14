/*
 * Wraps a qdox Type. Equality and hashing both use the type's string form, so two descriptors
 * whose types print the same are equal and hash alike. A static table maps each of the eight
 * primitive names to its one-letter descriptor code, such as "int" to "I" and "long" to "J".
 */
package velsato.ide;

import com.thoughtworks.qdox.model.Type;

import java.util.HashMap;

public final class TypeDescriptor {
	public Type type;

	final static private HashMap primitiveDescriptors = new HashMap();

	static {
		new TypeDescriptor("byte", 0);
		new TypeDescriptor("char", 0);
		new TypeDescriptor("short", 0);
		new TypeDescriptor("int", 0);
		new TypeDescriptor("boolean", 0);
		new TypeDescriptor("long", 0);
		new TypeDescriptor("float", 0);
		new TypeDescriptor("double", 0);
	}

	private static final String[] PRIMITIVE_NAMES = new String[] { "byte",
		"char", "short", "int", "boolean", "long", "float", "double", };

	private static final String[] PRIMITIVE_CODES = new String[] { "B", "C", "S",
		"I", "Z", "J", "F", "D", };

	static {
		// The two arrays are parallel: name i maps to code i. This block comes after both array
		// declarations in the source, so the arrays are already set when it runs.
		for (int i = 0; i < TypeDescriptor.PRIMITIVE_NAMES.length; i++) {
			TypeDescriptor.primitiveDescriptors
			.put(TypeDescriptor.PRIMITIVE_NAMES[i],
					TypeDescriptor.PRIMITIVE_CODES[i]);
		}
	}

	public TypeDescriptor(final SourceParser parser, final Type type) {
		this.type = type;
	}

	public TypeDescriptor(final String desc, final int dimensions) {
		this.type = new Type(desc, dimensions);
	}

	@Override
	public final String toString() {
		return this.type.toString();
	}

	@Override
	public final boolean equals(final Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof TypeDescriptor) {
			final TypeDescriptor td = (TypeDescriptor) o;
			return (this.toString().equals(td.toString()));
		}

		return false;
	}

	@Override
	public final int hashCode() {
		return this.toString().hashCode();
	}
}
