package velsato.ide;

public final class DefaultTypedEntry extends ConstantItem {

	/**
	 * Generates a typed entry
	 */
	public DefaultTypedEntry() {
		// Uses category -1 when no category is given.
		this(-1);
	}

	/**
	 * Generates a typed entry
	 *
	 * @param category The category id
	 */
	public DefaultTypedEntry(int category) {
		super(151,category);
	}
}
