/*
 * Represents the sastore bytecode, opcode 0x56. The no-argument constructor passes offset -1.
 */
package velsato.ide;

/***************************************************************
 * SASTORE : Store short into array
 *
 */
public final class SastoreInstruction extends Bytecode {
	
	public SastoreInstruction() {
		this(-1);
	}

	public SastoreInstruction(final int offs) {
		super(0x56, offs);
	}
}
