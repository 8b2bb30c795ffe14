/*
 * Constant item with type code 62; the no-argument constructor sets index to -1.
 */
package velsato.ide;

public final class ClassItem extends ConstantItem
{
	public ClassItem() {
		this(-1);
	}

	public ClassItem(int index) 
	{
		super(62, index);
	}
}
