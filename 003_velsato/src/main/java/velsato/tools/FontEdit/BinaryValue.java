package velsato.tools.FontEdit;

/**
 * Base class for modelling values represented as binary data.
 * 
 */
public abstract class BinaryValue {
        
    /* the data as a byte array */
    public byte[] data;    

    /**
     * Default constructor
     */
    public BinaryValue() {
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * Generate a value object from the binary representation
     * 
     * @param value
     *            byte array
     * @exception InvalidAddressException
     *                if unsuitable byte array is given
     */
    public BinaryValue(final byte[] value) 
        throws InvalidAddressException {
        this.setBytes(value);
        this.data = value;
    }

    /**
     * Create an object from the given string representation
     * 
     * @param value
     *            string representation of the data
     * @exception InvalidAddressException
     *                if unsuitable string is given
     */
    public BinaryValue(final String value)  
        throws InvalidAddressException {
        this.data = this.toBytes(value);
    }

    /**
     * @param value
     *            byte array
     * @exception InvalidAddressException
     *                if unsuitable byte array is given
     */
    public abstract void setBytes(byte[] value) throws InvalidAddressException;

    /**
     * @param s
     *            string representation of the data
     * @return byte array representation of the data
     * @exception InvalidAddressException
     *                if unsuitable string is given
     */
    public abstract byte[] toBytes(String s) throws InvalidAddressException;
}
