package velsato.editor;

public abstract class BinaryCodec
{

	/**
	 * Objects with equal toString output get equal hash codes.
	 */
	@Override
	public int hashCode()
	{
		return toString().hashCode();
	}

	public byte[] data;

	public abstract void setData(byte[] value)
			throws InvalidAddressException;

	public abstract byte[] decode(String value)
			throws InvalidAddressException;

	public BinaryCodec()
	{

	}
	
	/**
	 * setData runs before any subclass field initialisers. Afterwards data holds the passed array,
	 * whatever setData stored.
	 */
	public BinaryCodec(byte[] data) throws InvalidAddressException
	{
		this.setData(data);
		this.data = data;
	}
	
	/**
	 * The decoded bytes are stored without going through setData.
	 */
	public BinaryCodec(String data) throws InvalidAddressException
	{
		this.data = this.decode(data);
	}
}
