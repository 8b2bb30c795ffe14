package velsato.ide;

/**
 * The freturn instruction.
 */
public final class FreturnInstruction extends Bytecode {

	/**
	 * Create a new freturn instruction for an invalid location
	 */
	public FreturnInstruction() {
		// -1 marks an instruction without a valid location.
		this(-1);
	}

	/**
	 * Create a new freturn instruction for the given location
	 */
	public FreturnInstruction(int loc) {
		// Every FreturnInstruction uses code 174; only the location differs.
		super(174, loc);
	}
}
