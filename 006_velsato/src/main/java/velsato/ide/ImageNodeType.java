package velsato.ide;

/**
 * The operation <code>anewarray</code> (opcode 189) with the pool index of its class.
 */
public final class ImageNodeType extends PoolIndexInstruction {
	public ImageNodeType(int offset, int index) {
		super(189, offset, index);
	}
}
