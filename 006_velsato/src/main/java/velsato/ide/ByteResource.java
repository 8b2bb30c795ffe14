/*
 * A data file entry whose getVersion reports the byte count of data, or the public length field
 * while data is null; two ByteResource objects are equal when both their names and their sources
 * are equal.
 */
package velsato.ide;

public final class ByteResource extends AbstractDataFileEntry
{
  public int length;

  public ByteResource(String s, byte abyte0[], IProjectEntry entry)
  {
    super(s, abyte0, entry);
  }

  @Override
  public final int getVersion()
  {
    if(data != null)
      return data.length;
    else
      return length;
  }

  @Override
  public final boolean equals(Object obj)
  {
    if(obj == this)
      return true;
    if(obj instanceof ByteResource)
    {
      ByteResource other = (ByteResource)obj;
      if(getName().equals(other.getName()))
        return source.equals(other.source);
    }
    return false;
  }
}
