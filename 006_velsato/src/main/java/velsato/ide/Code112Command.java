package velsato.ide;

/**
 * Constant item with fixed code 112; the no-argument form passes index -1.
 */
public final class Code112Command extends ConstantItem {
	public Code112Command() {
		this(-1);
	}
	
	/**
	 * Konstruktor
	 * @param idx Index in Konstantenpool
	 */
	public Code112Command(int idx) {
		super(112,idx);
	}
}
