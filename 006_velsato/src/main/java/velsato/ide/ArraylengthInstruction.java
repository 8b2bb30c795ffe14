package velsato.ide;

/**
 * The operation <code>arraylength</code> (opcode 190).
 */
public final class ArraylengthInstruction extends Bytecode {
	public ArraylengthInstruction(int offset) {
		super(190, offset);
	}
}
