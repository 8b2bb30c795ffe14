package velsato.ide;

/**
 * A token for access to array data.
 */
public final class LshrInstruction extends ConstantItem {

	/**
	 * Create a new array token for an invalid location
	 */
	public LshrInstruction() {
		// -1 marks a token without a valid location.
		this(-1);
	}

	/**
	 * Create a new array token for the given location
	 */
	public LshrInstruction(int loc) {
		// Every LshrInstruction uses code 123; only the location differs.
		super(123, loc);
	}
}
