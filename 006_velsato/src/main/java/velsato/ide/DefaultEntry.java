/*
 * Constant item with fixed type code 81; the no-argument form uses index -1.
 */
package velsato.ide;

public final class DefaultEntry extends ConstantItem {
	public DefaultEntry() {
		this(-1);
	}

	public DefaultEntry(final int aindex) {
		super(81, aindex);
	}
}
