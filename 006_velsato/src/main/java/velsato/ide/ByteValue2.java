/*
 * Base for byte-valued items: subclasses take raw bytes through setData, which may throw
 * TlvException, or turn a string into bytes through parse, and the result lands in data; hashCode
 * hashes toString.
 */
package velsato.ide;

public abstract class ByteValue2 {
	
  public byte[] data;

  public ByteValue2() {
  }

  @Override
  public int hashCode() {
    return this.toString().hashCode();
  }

  public abstract void setData(byte[] bytes) throws TlvException;

  public ByteValue2(byte[] bytes) throws TlvException {
    setData(bytes);
    this.data = bytes;
  }

  public abstract byte[] parse(String str) throws TlvException;

  public ByteValue2(String str) throws TlvException {
	    this.data = parse(str);
	  }
  
}
