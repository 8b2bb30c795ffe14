package velsato.ide;

/**
 * Constant item with fixed code 112; the no-argument form passes index -1.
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
