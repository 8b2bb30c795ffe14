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
			throws ConfigurationException2;

	public abstract byte[] decode(String value)
			throws ConfigurationException2;

	public BinaryCodec()
	{

	}
	
	/**
	 * setData runs before any subclass field initialisers. Afterwards data holds the passed array,
	 * whatever setData stored.
	 */
	public BinaryCodec(byte[] data) throws ConfigurationException2
	{
		this.setData(data);
		this.data = data;
	}
	
	/**
	 * The decoded bytes are stored without going through setData.
	 */
	public BinaryCodec(String data) throws ConfigurationException2
	{
		this.data = this.decode(data);
	}
}
