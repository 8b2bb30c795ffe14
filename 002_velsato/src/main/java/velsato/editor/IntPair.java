package velsato.editor;

/**
 * takes two int values; nothing is stored
 */

public final class IntPair {

	/**
	 * Both arguments are discarded; instances carry no state.
	 */
	public IntPair(int left, int right) {
		// Nothing
	}
}
