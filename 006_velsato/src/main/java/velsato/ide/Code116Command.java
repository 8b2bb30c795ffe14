package velsato.ide;

/**
 * Constant item with fixed code 116; the no-argument form passes index -1.
 */
public final class Code116Command extends ConstantItem {
	public Code116Command() {
		this(-1);
	}
	
	/**
	 * Konstruktor
	 * @param idx Index in Konstantenpool
	 */
	public Code116Command(int idx) {
		super(116,idx);
	}
}
