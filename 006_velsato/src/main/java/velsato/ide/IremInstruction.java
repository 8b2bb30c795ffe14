package velsato.ide;

/**
 * The operation <code>irem</code> (opcode 112); the no-argument form passes index -1.
 */
public final class IremInstruction extends Bytecode {
	public IremInstruction() {
		this(-1);
	}
	
	/**
	 * Konstruktor
	 * @param idx Index in Konstantenpool
	 */
	public IremInstruction(int idx) {
		super(112,idx);
	}
}
