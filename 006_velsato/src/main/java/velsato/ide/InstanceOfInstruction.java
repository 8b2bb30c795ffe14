/*
 * Builds an instanceof instruction with opcode 0xc1, passing insn and i unchanged to
 * PoolIndexInstruction.
 */
package velsato.ide;

/***************************************************************
 * INSTANCEOF special constant pool entry
 *
 */
public final class InstanceOfInstruction extends PoolIndexInstruction {
	public InstanceOfInstruction(final int insn, final int i) {
		super(0xc1, insn, i);
	}
}
