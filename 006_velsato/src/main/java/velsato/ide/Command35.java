/*
 * Constant item with code 35; the no-argument form passes index -1.
 */
package velsato.ide;

public final class Command35  extends ConstantItem {

	public Command35() {
		this(-1);
	}
	

	public Command35(int index) {
		super(35, index);
	}

}
