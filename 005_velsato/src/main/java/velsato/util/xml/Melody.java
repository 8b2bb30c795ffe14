/*
 * File-format type for melodies with the filter "*.imy". Any two Melody objects compare equal
 * regardless of their children.
 */
package velsato.util.xml;

public class Melody extends FileFormatType {
	public Melody() {
	}

	public String toString() {
		return "Melody :" + children.toString();
	}

	public boolean equals(Object o) {
		if (o instanceof Melody) {
			return true;
		}
		return false;
	}

	public String getTypeName() {
		return "Melody";
	}

	public String getFileFilter() {
		return "*.imy";
	}
}
