package velsato.tools.PictureEdit;

import java.util.Vector;

import velsato.util.xml.Font;
import velsato.util.xml.Format;

/**
 * Font with its glyph entries.
 * 
 */
public class BaseFont {

	/**
	 * List of glyphs, initially 0 ... 255
	 */
	public Vector entries = new Vector(256, 1); // of Glyph

	/**
	 * Color depth.
	 */
	public int colorDepth;

	/**
	 * Currently selected font entry.
	 */
	private Glyph selected = null;

	public String toString() {
		return name;
	}

	/**
	 * An index out of range gives null instead of an exception.
	 */
	public Glyph getEntry(final int index) {
		if (index < 0 || index >= entries.size())
			return null;
		return (Glyph) entries.get(index);
	}

	/**
	 * Codes below 256 are first checked at their own index, since the constructor stores code n at
	 * index n. If that slot holds another code, the whole list is scanned. Higher codes are
	 * searched only from index 256 on.
	 */
	public Glyph findEntry(int code) {
		if (code < 0)
			return null;

		int startIndex;
		if (code < 256) {
			Glyph check = (Glyph) entries.get(startIndex = code);
			if (check.code == code)
				return check;
			startIndex = 0;
		} else {
			startIndex = 256;
		}

		for (int count = entries.size(), i = startIndex; i < count; i++) {
			Glyph entry = (Glyph) entries.get(i);
			if (entry.code == code)
				return entry;
		}

		return null;
	}

	/**
	 * Set an entry for the glyph. If entry with the same code exists, it will
	 * be replaced.
	 */
	public void putEntry(final Glyph glyph) {
		// A replaced glyph keeps its list position, and the selection moves to the new glyph if
		// the old one was selected. A code that is not found is appended.
		for (int count = entries.size(), code = glyph.code, i = 0; i < count; i++) {
			Glyph entry = (Glyph) entries.get(i);
			if (entry.code == code) {
				Glyph old = (Glyph) entries.set(i, glyph);
				if (old.equals(selected))
					selected = glyph;
				return;
			}
		}
		entries.add(glyph);
	}

	/** The current filename. */
	public String name = "";

	/**
	 * Edition format.
	 */
	public Format format = new Format();

	/**
	 * creates new empty set of 256 by default.
	 * 
	 * @param depth
	 *            Color depth.
	 */
	public BaseFont(String title, final int depth, int version, int rev) {

		// Make up the name of the font storage.
		this.name = title;

		// Create empty format as specified
		format.name = "jcfd";
		// The version is zero-padded to four characters, so 3 becomes "0003". Longer strings stay
		// as they are.
		format.version = padLeft(String.valueOf(version), 4);
		format.setFileFormatType(new Font());

		// Compose the list of glyphs
		entries.clear();
		colorDepth = depth;
		// The list is filled so that index equals code for 0 to 255, which findEntry relies on.
		for (int code = 0; code < 256; code++) {
			Glyph item = new Glyph(depth, code);
			entries.add(item);
		}
	}

	/**
	 * Helper function to convert version numbers
	 */
	private static String padLeft(String prefix, int newLength) {
		String str = prefix;
		while (str.length() < newLength) {
			str = "0" + str;
		}
		return str;
	}
}
