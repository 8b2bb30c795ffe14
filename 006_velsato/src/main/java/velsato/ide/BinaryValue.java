/*
 * Abstract holder for a byte array that subclasses check from raw bytes or build by parsing a
 * string.
 */
package velsato.ide;

public abstract class BinaryValue {
	
  public byte[] data;

  public BinaryValue() {
  }

  @Override
  public int hashCode() {
    return this.toString().hashCode();
  }

  public abstract void setData(byte[] bytes) throws TlvException;

  public BinaryValue(byte[] bytes) throws TlvException {
    // If setData throws TlvException the constructor fails before data is stored.
    setData(bytes);
    this.data = bytes;
  }

  public abstract byte[] parse(String str) throws TlvException;

  public BinaryValue(String str) throws TlvException {
	    this.data = parse(str);
	  }
  
}
