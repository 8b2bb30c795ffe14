/*
 * Bytecode holding a short operand; passes 17 and the opcode to Bytecode, with size fixed at
 * three.
 */
package velsato.ide;

public final class SipushInstruction extends Bytecode {
	public short value;

	public SipushInstruction(int opcode, short value) {
		super(17, opcode);
		this.value = value;
	}

	@Override
	public final int getSize() {
		return 3;
	}
}
