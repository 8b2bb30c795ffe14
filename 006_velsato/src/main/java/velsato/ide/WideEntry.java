/*
 * Bytecode holding an extra int value; getSize reports 2 unless a subclass overrides it.
 */
package velsato.ide;

public abstract class WideEntry extends Bytecode {

	public int value;

	public WideEntry(int type, int index, int value) {
		super(type, index);
		this.value = value;
	}

	@Override
	public int getSize() {
		return 2;
	}
}
