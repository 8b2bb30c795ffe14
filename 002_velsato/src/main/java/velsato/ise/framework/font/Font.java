/*
 * Wraps a font from the SWT display utility layer and exposes its metrics, letters and pixel data.
 * Letters going in or out are wrapped in or unwrapped from this package's Letter class, and a new
 * wrapper is made on every call.
 */
package velsato.ise.framework.font;

import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;

public class Font {
	private velsato.util.display.swt.font.Font font;
	
	/**
	 * Font file type codes compared against getType.
	 */
	public static final int TYPE_FONTFILE_16 = 1;
	public static final int TYPE_FONTFILE_8 = 2;
	public static final int TYPE_FONTFILE_16_V2 = 3;
	public static final int TYPE_UNKNOWN = 6;
	
	/**
	 * Style values; bold, italic and monospaced each use a distinct bit, and plain is zero.
	 */
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_MONOSPACED = 4;
	
	/**
	 * Loaded once when the class is first used and shared by all instances.
	 */
	public static ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.display.swt");

	public Font(final velsato.util.display.swt.font.Font f) {
		font = f;
	}
	
	public Font(final int size, final int style) {
		font = new velsato.util.display.swt.font.Font(size, style);
	}
	
	/**
	 * Returns a fresh wrapper around the letter the wrapped font adds for this code point.
	 */
	public Letter addLetter(final int unicodeValue) {
		velsato.util.display.swt.font.Letter l = font.addLetter(unicodeValue);
		return new Letter(l);
	}
	
	public int getHeight() {
		return font.getHeight();
	}

	public Letter getLetter(final int unicodeValue) {
		final velsato.util.display.swt.font.Letter l = font.getLetter(unicodeValue);
		// Returns null when the font has no letter for the code point, so callers must check.
		if (l != null) {
			return new Letter(l);
		}
		return null;
	}

	public Letter getLetterAt(final int index) {
		final velsato.util.display.swt.font.Letter l = font.getLetterAt(index);
		// A null letter at this index is passed on as null instead of being wrapped.
		if (l == null) { return null; }
		return new Letter(l);
	}

	public int getLetterCount() {
		return font.getLetterCount();
	}

	public boolean[][] getPixels(final Letter letter) {
		// Unwraps the letter before asking the font, so letter must not be null.
		return font.getPixels(letter.getLetter());
	}

	public int getSize() {
		return font.getSize();
	}
	
	public int getSpacing() {
		return font.getSpacing();
	}
	
	public int getStyle() {
		return font.getStyle();
	}
	
	public int getType() {
		return font.getType();
	}

	public String getTypeName() {
		return font.getTypeName();
	}
}
