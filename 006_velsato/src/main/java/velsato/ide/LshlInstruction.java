package velsato.ide;

/**
 * A token for access to a reference variable.
 */
public final class LshlInstruction extends ConstantItem {

	/**
	 * Create a new ref token for an invalid location
	 */
	public LshlInstruction() {
		// -1 marks a token without a valid location.
		this(-1);
	}

	/**
	 * Create a new ref token for the given location
	 */
	public LshlInstruction(int loc) {
		// Every LshlInstruction uses code 121; only the location differs.
		super(121, loc);
	}
}
