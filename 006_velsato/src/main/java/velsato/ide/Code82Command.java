package velsato.ide;

/**
 * Constant item with fixed code 82; the no-argument form passes index -1.
 */
public final class Code82Command extends ConstantItem {
	public Code82Command() {
		this(-1);
	}
	
	/**
	 * Konstruktor
	 * @param idx Index in Konstantenpool
	 */
	public Code82Command(int idx) {
		super(82,idx);
	}
}
