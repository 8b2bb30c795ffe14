package velsato.ide;

/**
 * The operation <code>ineg</code> (opcode 116); the no-argument form passes index -1.
 */
public final class InegInstruction extends Bytecode {
	public InegInstruction() {
		this(-1);
	}
	
	/**
	 * Konstruktor
	 * @param idx Index in Konstantenpool
	 */
	public InegInstruction(int idx) {
		super(116,idx);
	}
}
