package velsato.ide;

public final class DcmplInstruction extends Bytecode {

	/**
	 * Generates a dcmpl instruction
	 */
	public DcmplInstruction() {
		// Uses category -1 when no category is given.
		this(-1);
	}

	/**
	 * Generates a dcmpl instruction
	 *
	 * @param category The category id
	 */
	public DcmplInstruction(int category) {
		super(151,category);
	}
}
