package velsato.ide;

/**
 * The lshr instruction.
 */
public final class LshrInstruction extends Bytecode {

	/**
	 * Create a new lshr instruction for an invalid location
	 */
	public LshrInstruction() {
		// -1 marks an instruction without a valid location.
		this(-1);
	}

	/**
	 * Create a new lshr instruction for the given location
	 */
	public LshrInstruction(int loc) {
		// Every LshrInstruction uses code 123; only the location differs.
		super(123, loc);
	}
}
