package velsato.ide;

import java.util.ArrayList;
import java.util.List;

/**
 * The linker information of one class: its own flags and those of its fields and methods.
 */
public final class ClassDescriptor {

	/** The class name. */
	public final String name;

	/** The flags of the class itself, or null if none were given. */
	public CompileState theClass;

	/** The fields, as {@link NameDescriptor}s. */
	public final List fields = new ArrayList();

	/** The methods, as {@link NameDescriptor}s. */
	public final List methods = new ArrayList();

	public ClassDescriptor(String name) {
		this.name = name;
	}
}
