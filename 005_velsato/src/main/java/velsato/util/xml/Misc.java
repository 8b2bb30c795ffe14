/*
 * File-format type with the filter "*.*". equals is true for any other Misc, whatever children
 * either one holds.
 */
package velsato.util.xml;

public class Misc extends FileFormatType {

	public Misc() {
	}

	public String toString() {
		return "Misc :" + children.toString();
	}

	public boolean equals(Object o) {
		if (o instanceof Misc) {
			return true;
		}
		return false;
	}

	public String getTypeName() {
		return "Misc";
	}

	public String getFileFilter() {
		return "*.*";
	}
}
