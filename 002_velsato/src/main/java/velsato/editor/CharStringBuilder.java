/*
 * Growable char buffer that builds a String lazily. Every change to the contents clears
 * cachedString, so getString rebuilds it only after a change.
 */
package velsato.editor;

/**
 * The <code>CharStringBuilder</code> is a character based string builder.
 */
public final class CharStringBuilder extends AbstractIdentity {

	public String cachedString;
	public char[] chars = CharStringBuilder.EMPTY_CHARS;
	public int length;
	public boolean ascii;
	public static char[] EMPTY_CHARS = {};

	public String getString() {
		if (cachedString == null)
			cachedString = new String(chars, 0, length);
		return cachedString;
	}

	public void append(int ch) {
		// When the buffer is full it doubles, with a floor of 256: an empty buffer grows to 256,
		// and a full 300-char buffer grows to 600.
		if (length + 1 > chars.length) {
			int newlen = length * 2;
			if (newlen < 256) {
				newlen = 256;
			}
			char[] newchars = new char[newlen];
			System.arraycopy(chars, 0, newchars, 0, length);
			chars = newchars;
		}
		// The int is narrowed to a 16-bit char, so code points above 0xFFFF lose their high bits.
		chars[length++] = (char) ch;
		cachedString = null;
	}

	/**
	 * Growing allocates exactly newlength. Shrinking keeps the array, so later appends overwrite
	 * the old chars.
	 */
	public void setLength(int newlength) {
		length = newlength;
		if (length > chars.length) {
			char[] newchars = new char[length];
			System.arraycopy(chars, 0, newchars, 0, chars.length);
			chars = newchars;
		}
		cachedString = null;
	}

	public CharStringBuilder copy() {
		int len = length;
		CharStringBuilder value = new CharStringBuilder();
		value.length = len;
		// The copy's array is trimmed to length. It shares the cached String.
		value.chars = new char[len];
		value.cachedString = cachedString;
		value.ascii = ascii;
		System.arraycopy(chars, 0, value.chars, 0, len);
		return value;
	}

	public String toString() {
		return getString();
	}
}
