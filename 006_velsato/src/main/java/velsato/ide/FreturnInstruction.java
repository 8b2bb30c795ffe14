package velsato.ide;

/**
 * An expression token.
 */
public final class FreturnInstruction extends ConstantItem {

	/**
	 * Create a new expression token for an invalid location
	 */
	public FreturnInstruction() {
		// -1 marks a token without a valid location.
		this(-1);
	}

	/**
	 * Create a new expression token for the given location
	 */
	public FreturnInstruction(int loc) {
		// Every FreturnInstruction uses code 174; only the location differs.
		super(174, loc);
	}
}
