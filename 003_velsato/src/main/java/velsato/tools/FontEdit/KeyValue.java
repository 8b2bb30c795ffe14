/*
 * Holds a name and value pair, both fixed at construction and read back only through getters.
 */
package velsato.tools.FontEdit;

/**
 * Used to represent a key value pair.
 */
public final class KeyValue implements Persistable {
	
	private final String name;
	
	private final String value;
	
	public KeyValue(final String name, final String value, Declaration declaration, int modifiers) {
		this.name = name;
		this.value = value;
	}
	
	public final String getName() {
		return name;
	}
	
	public final String getValue() {
		return value;
	}
	
}
