/*
 * Abstract holder of raw bytes; subclasses decide how input bytes are checked through setBytes and
 * how a hex string becomes bytes through toBytes.
 */
package velsato.tools.MelodyEdit;

public
abstract
class BinaryValue
{
	
	public byte[] data;
	
	public BinaryValue() {
		
	}
	
	public BinaryValue(byte[] data)
	throws InvalidAddressException
	{
		super();

		// setBytes runs first, so an InvalidAddressException stops construction before data is
		// assigned.
		setBytes(data);
		this.data = data;
	}

	public BinaryValue(String hex)
	throws InvalidAddressException
	{
		super();
		this.data = this.toBytes(hex);
	}

	public abstract void setBytes(byte[] c)
	throws InvalidAddressException;

	public abstract byte[] toBytes(String c)
	throws InvalidAddressException;
    
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

}
