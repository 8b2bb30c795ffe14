package velsato.tools.FontEdit;

import java.util.Hashtable;

/**
 * This class implements a two-way repository for finding names 
 * for objects, and objects for names.
 * The nameOf method returns the name for an object, or null.
 * The objectFor method returns the object for a name, or null.
 * The register method adds an object and name to the repository.
 * 
 */
public abstract class NameRegistry {

	// Map *objects* to *names*
	public Hashtable forward = new Hashtable();
	// Map *names* to *objects*
	public Hashtable reverse = new Hashtable();

	/** Gets the name of. */
	public final String nameOf(Object o) {
		return (String) forward.get(o);
	}

	/** Gets the object for. */
	public final Object objectFor(String s) {
		return reverse.get(s);
	}

	/** Register a name for an object. */
	public final void register(Object object, String name) {
		// Both maps are updated together. Re-registering an object under a new name leaves the old
		// name mapped in reverse. Hashtable throws NullPointerException for a null object or name.
		forward.put(object, name);
		reverse.put(name, object);
	}
}
