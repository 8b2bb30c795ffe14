package velsato.tools.FontEdit;

/**
 * The class {@code LineCapStyles} maps the names of line cap styles to their integer constants.
 * 
 */
public final class LineCapStyles {
	/** The names of all valid line cap styles. */
	public static final String[] CAP_NAMES =
		{"butt", "round", "square", "undefined"};
	/**
	 * The integer constants corresponding to valid line cap styles.
	 */
	public static final int[] CAP_VALUES = {1, 2, 3, 0};
}
