/*
 * Parameter type whose values are IpAddress objects. It converts from strings, byte arrays or
 * existing addresses and fails with ConversionException on anything else. Parse failures from
 * IpAddress construction are rewrapped as ConversionException, and formatValue validates through
 * storeValue before rendering.
 */
package velsato.tools.PictureEdit;

public class IpAddressType extends AbstractParameter
{
  public IpAddressType()
  {
    super();
  }
  public IpAddressType(String name, String title, int flags)
  { 
    super();
    setup(name, title, flags);
  }
  @Override
  public final ObjectNameMap createBinding()
  {
    return new DefaultLookup();
  }
  @Override
  public final void refresh()
  {   
  }
  @Override
  public final Object getDefaultValue() 
  {
    // Built from four zero bytes; if the IpAddress constructor rejects them, the default is null
    // rather than an exception.
    byte[] defaultAddress = { (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
    
    try
    {
      return new IpAddress(defaultAddress);
    }
    catch(ParseFailureException e)
    {
      return null;
    }
  }
  @Override
  public final Object parseValue(String value) throws ConversionException
  { 
    try
    {
      return new IpAddress(value);
    }
    catch(ParseFailureException e)
    {
      throw new ConversionException(e);
    }
  }
  @Override
  public final String formatValue(Object value) throws ConversionException
  {
    // Validation comes first, so a value that isn't an IpAddress throws instead of being rendered
    // by its own toString.
    storeValue(value);
    return value.toString();
  }
  @Override
  public final Object convertValue(Object value) throws ConversionException
  {
    if (value instanceof String)
    {
      return parseValue((String)value);
    }
    if (value instanceof byte[])
    {
      try
      {
        return new IpAddress((byte[])value);
      }
      catch(ParseFailureException e)
      {
        throw new ConversionException(e);
      }
    }
    if (value instanceof IpAddress)
    {
      return value;
    }
    // Reached for null and every other type; the message adds the value's class, or null when the
    // value is null.
    throw new ConversionException("Not an IPAddress: " + name + " = " + value + " " + (value == null ? null : value.getClass()));
  }
  /**
   * Throw an exception if type is not an IP address
   *
   * @throws ConversionException if address is invalid */
  @Override
  public final void storeValue(Object value) throws ConversionException
  {
    // Checks the type only and stores nothing; null and values that aren't IpAddress objects
    // throw.
    if (value != null && value instanceof IpAddress)
    {
      return;
    }
    throw new ConversionException("Not an IPAddress: " + name + " = " + value);
  }
  public final ObjectCollection createConverter()
  {
    // Replaces the inherited restriction with a new empty collection on every call and returns
    // that same object.
    restriction = new ObjectCollection();
    return (ObjectCollection)restriction;
  }
  public final Object toInternal(Object address)
  {
    try
    {
      // Builds a new IpAddress from the argument's data; a null or non-IpAddress argument, or a
      // constructor failure, yields null because every exception is caught.
      return new IpAddress(((IpAddress)address).data);
    }
    catch(Exception e)
    {
      return null;
    }
  }
}
