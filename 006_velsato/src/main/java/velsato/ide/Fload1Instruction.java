/*
 * Bytecode for JVM opcode 35 (fload_1); the no-argument form passes -1 to Bytecode.
 */
package velsato.ide;

public final class Fload1Instruction  extends Bytecode {

	public Fload1Instruction() {
		this(-1);
	}
	

	public Fload1Instruction(int index) {
		super(35, index);
	}

}
