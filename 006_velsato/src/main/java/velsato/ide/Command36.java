/*
 * Constant item with code 36; the no-argument form passes index -1.
 */
package velsato.ide;

public final class Command36 extends ConstantItem {

	public Command36() {
		this(-1);
	}


	public Command36(int index) {
		super(36, index);
	}
	
	
}
