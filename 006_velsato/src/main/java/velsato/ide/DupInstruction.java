package velsato.ide;

/**
 * The dup instruction.
 * 
 */
public final class DupInstruction extends Bytecode {

	public DupInstruction() {
		this(-1);
	}

	/**
	 * dup carries no operands, so the opcode and index are all it needs.
	 */
	public DupInstruction(int index) {
		super(89, index); // dup opcode
	}

}
