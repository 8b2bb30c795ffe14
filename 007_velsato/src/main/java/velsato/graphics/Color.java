package velsato.graphics;

/**
 * A color as 32-bit ARGB value (alpha in the top byte, then red, green and blue), as
 * {@link XGraphics#setColor(Color)} and {@link XGraphics#setBackground(Color)} take it.
 * An alpha of 0 is fully transparent, 0xFF fully opaque.
 */
public class Color {

	private final int m_argb;

	/**
	 * @param argb the color as ARGB value, e.g. 0xFFFF0000 for opaque red
	 */
	public Color(int argb) {
		m_argb = argb;
	}

	/**
	 * @return the color as ARGB value.
	 */
	public int getRGB() {
		return m_argb;
	}

	public String toString() {
		return "0x" + Integer.toHexString(m_argb);
	}
}
