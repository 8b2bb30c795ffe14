package velsato.ide;

/**
 * A class that represents a bytecode instruction having offsets to other
 * bytecodes depending on a number of integer values
 */
public abstract class SwitchBytecode extends BranchingInstruction {
	public Bytecode[] entries;

	public int[] offsets;

	public SwitchBytecode(int opcode, int index, int maxIndex) {
		super(opcode, index, maxIndex);
	}

	public final int getPadding() {
		// Padding is 0 to 3 bytes: index 5 gives 2, index 3 gives 0, index 8 gives 3.
		return 3 - index % 4;
	}

	@Override
	public int getSize() {
		// The padding bytes count toward the instruction's size.
		return super.getSize() + getPadding();
	}

}
