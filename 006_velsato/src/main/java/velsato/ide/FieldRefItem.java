/*
 * Constant item with type code 61; the no-argument constructor sets index to -1.
 */
package velsato.ide;

public final class FieldRefItem extends ConstantItem
{
	public FieldRefItem() 
	{
		this(-1);
	}

	public FieldRefItem(int index) 
	{
		super(61, index);
	}
}
