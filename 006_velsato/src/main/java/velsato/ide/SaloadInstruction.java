package velsato.ide;

/**
 * Der Bytecode-Befehl saload.
 *
 */
public final class SaloadInstruction extends Bytecode {
	/* ----------------------------------------------------- Konstruktoren --- */

	public SaloadInstruction() {
		// Without an offset, -1 is used.
		this(-1);
	}

	public SaloadInstruction(int offset) {
		// Tag 53 and the offset are passed to Bytecode as they are.
		super(53, offset);
	}

} /* End of class SaloadInstruction */
/* ---------------------------------------------------------------- End --- */
