package velsato.ide;

/**
 * Base class for instructions that refer to another instruction and
 * take five bytes.
 */
public abstract class AbstractLoadableNode extends BranchingInstruction {

	/**
	 * Creates a new AbstractLoadableNode instance.
	 */
	public AbstractLoadableNode(final int opcode, final int offset1,
			final int offset2) {
		super(opcode, offset1, offset2);
	}

	@Override
	public final void resolve(final ConstantPool constantPool,
			final Code code) {
		// Maps the stored position to the target instruction.
		next = code.getByPosition(targetIndex);
	}

	@Override
	public final void write(final ConstantPool constantPool) {
		// Must run after resolve, since it reads next.
		targetIndex = next.index;
	}
	
	@Override
	public final int getSize() {
		return 5;
	}
}
