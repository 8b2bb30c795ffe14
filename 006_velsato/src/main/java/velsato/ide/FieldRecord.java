/*
 * A constant item built with code 0x7c and a slot, which is -1 by default.
 */
package velsato.ide;

public final class FieldRecord extends ConstantItem{

	public FieldRecord() {
		this(-1);
	}

	public FieldRecord(int slot) {
		super(0x7c, slot);
	}

}
