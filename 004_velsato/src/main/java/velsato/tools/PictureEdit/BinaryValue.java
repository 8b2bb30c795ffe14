package velsato.tools.PictureEdit;

/**
 * Base class for values backed by a byte array.
 */
public abstract class BinaryValue {

    public byte[] data;

	/**
     * Creates an empty value object.
     */
    public BinaryValue() {
    }
	
    /**
     * Returns the hashcode of the string representation.
     */
    @Override
	public int hashCode() {
        // Depends on the subclass toString. equals is not overridden here.
        return toString().hashCode();
    }

	/**
     * Checks the data and stores it.
     */
    public BinaryValue(byte[] d) throws ParseFailureException {
        // setData runs before subclass fields are initialized, and so does parse in the String
        // constructor. Implementations must not rely on their own fields.
        setData(d);
        // data refers to the caller's array, not a copy, whatever setData stored.
        data = d;
    }

    public BinaryValue(String s) throws ParseFailureException {
        this.data = parse(s);
    }

    /**
     * Parses a string into the data format
     */
    public abstract byte[] parse(String s) throws ParseFailureException;

    /**
     * Override this for format checks
     */
    public abstract void setData(byte[] d) throws ParseFailureException;
}
