package velsato.ide;

/**
 * The ldc instruction, built with 0x12; its size is fixed at two.
 */
public final class LdcInstruction extends PoolIndexInstruction {
	public LdcInstruction(int fatherAddress, int index) {
		super(0x12, fatherAddress, index);
	}

	@Override
	public int getSize() {
		return 2;
	}
}
