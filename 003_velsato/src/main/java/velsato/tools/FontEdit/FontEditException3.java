package velsato.tools.FontEdit;

/**
 * General checked Exception used for FontEdit errors.
 */
public final class FontEditException3 extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Construct a new FontEditException3 with the given detailed message.
	 * 
	 * @param message informative describing the condition/situation.
	 */
	public FontEditException3(String message) {
		// Message-only form. The no-argument constructor leaves getMessage() returning null.
		super(message);
	}

	/**
	 * Construct a new FontEditException3.
	 * 
	 */
	public FontEditException3() {
	}
}
