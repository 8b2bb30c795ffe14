package velsato.ide;

/**
 * The operation <code>dastore</code> (opcode 82); the no-argument form passes index -1.
 */
public final class DastoreInstruction extends Bytecode {
	public DastoreInstruction() {
		this(-1);
	}
	
	/**
	 * Konstruktor
	 * @param idx Index in Konstantenpool
	 */
	public DastoreInstruction(int idx) {
		super(82,idx);
	}
}
