package velsato.ide;

/**
 * The lshl instruction.
 */
public final class LshlInstruction extends Bytecode {

	/**
	 * Create a new lshl instruction for an invalid location
	 */
	public LshlInstruction() {
		// -1 marks an instruction without a valid location.
		this(-1);
	}

	/**
	 * Create a new lshl instruction for the given location
	 */
	public LshlInstruction(int loc) {
		// Every LshlInstruction uses code 121; only the location differs.
		super(121, loc);
	}
}
