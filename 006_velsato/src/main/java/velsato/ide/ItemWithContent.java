/*
 * Attribute base that holds one optional Constant and passes the constant pool on to it.
 */
package velsato.ide;

public abstract class ItemWithContent extends AttributeInfo
{
	public Constant content;

	public ItemWithContent(byte paramByte)
	{
		super(paramByte);
	}

	public ItemWithContent(byte paramByte, Constant element)
	{
		super(paramByte);
		this.content = element;
	}

	@Override
	public final void accept(ConstantPool pool)
	{
		// Content stays null after the one-argument constructor, so it is skipped.
		if (null != this.content)
			this.content.accept(pool);
	}
}
