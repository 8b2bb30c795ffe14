/*
 * Bytecode for JVM opcode 36 (fload_2); the no-argument form passes -1 to Bytecode.
 */
package velsato.ide;

public final class Fload2Instruction extends Bytecode {

	public Fload2Instruction() {
		this(-1);
	}


	public Fload2Instruction(int index) {
		super(36, index);
	}
	
	
}
