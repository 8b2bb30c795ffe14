/*
 * A constant item built with code 0x88 and a slot, which is -1 by default.
 */
package velsato.ide;

public final class ClassRecord2 extends ConstantItem {

	public ClassRecord2() {
		this(-1);
	}

	public ClassRecord2(int slot) {
		super(0x88, slot);
	}

}
