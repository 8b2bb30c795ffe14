/*
 * Short integer datatype on top of LongDatatype. The constructor limits values to the short range
 * with step 1. Text is matched against aliases first and then parsed with parseShort. Every other
 * conversion narrows through shortValue.
 */
package velsato.tools.MelodyEdit;

/**
 * A short integer value.
 */
public class ShortValueType extends LongDatatype implements XmlEditorContext
{
    public ShortValueType ()
    {
        try {
            // Range is -32768 to 32767 with step 1.
            newListRestriction ().setRange (
            		Short.valueOf(Short.MIN_VALUE),
                    Short.valueOf(Short.MAX_VALUE),
                    Integer.valueOf(1), null);
        }
        catch (DatatypeException t) {
        }
    }

	@Override
	public final Object defaultValue() {
		return (short) 0;
	}

    @Override
    public final Object fromString(String text) throws ValueException
    {
        if (aliases != null) {
            // An alias match wins over numeric parsing, so an alias name that looks like a number
            // still maps to its alias value.
            Number number = (Number) aliases.lookup(text);
            if (number != null) {
                return (short) number.shortValue();
            }
        }

        short result;
        try {
            result = Short.parseShort(text);
        }
        catch (NumberFormatException nfe) {
            throw new ValueFormatException("Not a short value: '" + text + "'");
        }
        return result;
    }

    @Override
    public final Object toValueObject(Object value)
        throws ValueException
    {
        // Narrowing keeps only the low 16 bits, e.g. 70000 becomes 70000 - 65536 = 4464.
        return (short) ((Number) value).shortValue ();
    }

    @Override
    public final Object copyValue(Object value) {
        return new Short(((Number) value).shortValue());
    }

    @Override
    public final Object getDefaultOrNull() throws ValueException {
        Number value = (Number) super.getDefaultOrNull();
        return (short) value.shortValue ();
    }

    public final ItemList getRoot() {
        // Each call installs a fresh ItemList as the restriction, replacing the range set by the
        // constructor.
        restriction = new ItemList();
        return (ItemList) restriction;
    }
}
