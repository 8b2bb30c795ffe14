package velsato.ide;

/**
 * A token for access to a reference variable.
 */
public final class RefToken extends ConstantItem {

	/**
	 * Create a new ref token for an invalid location
	 */
	public RefToken() {
		// -1 marks a token without a valid location.
		this(-1);
	}

	/**
	 * Create a new ref token for the given location
	 */
	public RefToken(int loc) {
		// Every RefToken uses code 121; only the location differs.
		super(121, loc);
	}
}
