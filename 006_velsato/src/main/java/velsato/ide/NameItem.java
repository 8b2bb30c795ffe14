/*
 * Constant item with type code 106; the no-argument constructor sets index to -1.
 */
package velsato.ide;

public final class NameItem extends ConstantItem
{
	public NameItem() {
		this(-1);
	}

	public NameItem(int index) {
		super(106, index);
	}
}
