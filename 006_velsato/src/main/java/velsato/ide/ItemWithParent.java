/*
 * Attribute that keeps a BaseDataSource parent reference; its accept is empty, so accept never
 * passes the pool on to the parent.
 */
package velsato.ide;

public abstract class ItemWithParent extends AttributeInfo
{
  public BaseDataSource parent;

  public ItemWithParent(byte paramByte)
  {
    super(paramByte);
  }

  public ItemWithParent(byte paramByte, BaseDataSource source)
  {
    super(paramByte);
    this.parent = source;
  }

  @Override
  public final void accept(ConstantPool pool)
  {
  }
}
