/*
 * Mutable record holding a name, path, type string and integer size, stored as given without
 * checks.
 */
package velsato.ide;

public final class ConfigEntry {
	public String name;
	public String path;
	public String type;
	public int size;
	
	public ConfigEntry(String name, String path, String type, int size) {
		this.name = name;
		this.path = path;
		this.type = type;
		this.size = size;
	}
}
