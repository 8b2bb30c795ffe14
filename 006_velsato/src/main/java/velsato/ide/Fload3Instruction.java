/*
 * Bytecode for JVM opcode 37 (fload_3); the no-argument form passes -1 to Bytecode.
 */
package velsato.ide;

public final class Fload3Instruction extends Bytecode {

	public Fload3Instruction() {
		this(-1);
	}


	public Fload3Instruction(int index) {
		super(37, index);
	}

}
