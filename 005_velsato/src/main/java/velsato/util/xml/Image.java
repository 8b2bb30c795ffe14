/*
 * File-format type for images with the filter "*.jcif". Any two Image objects compare equal,
 * whatever children they hold.
 */
package velsato.util.xml;

public class Image extends FileFormatType {
	public String toString() {
		return "Image :" + children.toString();
	}

	public boolean equals(Object o) {
		if (o instanceof Image) {
			return true;
		}
		return false;
	}

	public String getTypeName() {
		return "Image";
	}

	public String getFileFilter() {
		return "*.jcif";
	}
}
