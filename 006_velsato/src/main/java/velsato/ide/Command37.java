/*
 * Constant item with code 37; the no-argument form passes index -1.
 */
package velsato.ide;

public final class Command37 extends ConstantItem {

	public Command37() {
		this(-1);
	}


	public Command37(int index) {
		super(37, index);
	}

}
