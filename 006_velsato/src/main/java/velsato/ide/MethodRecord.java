/*
 * A constant item built with code 0x89 and a slot, which is -1 by default.
 */
package velsato.ide;

public final class MethodRecord extends ConstantItem {

	public MethodRecord() {
		this(-1);
	}

	public MethodRecord(int slot) {
		super(0x89, slot);
	}

}
