package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

/**
 * The simple container for the bounds of any XSCham rectangle.
 */
public class Rectangle extends XMLNode {
	
	/**
	 * Bounds are kept as the raw attribute strings; the getters below parse them on each call.
	 */
	public String x, y, width, height;

	/**
	 * Returns the current width or 0 if the string is not set or contains non-numerical characters
	 */
	public int getWidth() {
		try {
			// Catching Exception covers both an unset (null) string and non-numeric text, so
			// callers always get a number, 0 in both cases.
			return Integer.parseInt(width);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns the current height or 0 if the string is not set or contains non-numerical characters
	 */
	public int getHeight() {
		try {
			return Integer.parseInt(height);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns the current x-coordinate or 0 if the string is not set or contains non-numerical characters
	 */
	public int getX() {
		try {
			return Integer.parseInt(x);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns the current y-coordinate or 0 if the string is not set or contains non-numerical characters
	 */
	public int getY() {
		try {
			return Integer.parseInt(y);
		} catch (Exception e) {
			return 0;
		}
	}
}
