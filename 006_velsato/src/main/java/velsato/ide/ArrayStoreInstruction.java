/*
 * Defines the array-store item with opcode value 0x56; the no-argument form passes offset -1.
 */
package velsato.ide;

/***************************************************************
 * ASTORE : Store reference into array
 *
 */
public final class ArrayStoreInstruction extends ConstantItem {
	
	public ArrayStoreInstruction() {
		this(-1);
	}

	public ArrayStoreInstruction(final int offs) {
		super(0x56, offs);
	}
}
