/*
 * Constant item with type code 175; the no-argument constructor sets index to -1.
 */
package velsato.ide;

public final class MethodRefItem extends ConstantItem
{
	public MethodRefItem() 
	{
		this(-1);
	}

	public MethodRefItem(int index) 
	{
		super(175, index);
	}
}
