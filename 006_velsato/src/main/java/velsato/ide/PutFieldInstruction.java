package velsato.ide;

/**
 * Operation preset to the putfield opcode; index and size pass through unchanged.
 */
public final class PutFieldInstruction
extends PoolIndexInstruction {

	public PutFieldInstruction(int index, int size) {
		// 181: putfield opcode
		super(181, index, size);
	}
	
}
