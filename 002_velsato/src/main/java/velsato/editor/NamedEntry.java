package velsato.editor;

import java.util.List;

public final class NamedEntry {

	/**
	 * the name of the entry
	 */
	public String name;

	public NamedEntry(String name, List aliases) {
		this.name = name;
	}
}
