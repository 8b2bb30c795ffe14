package velsato.editor;

/**
 * Holds an integer as a long together with its allowed range.
 */
public final class IntValue
extends ObixValue
{

    public long value;
    public long minValue;
    public long maxValue;

    public Uri extra;

    /**
     * Widens the range to the full long span and clears extra. The value is left untouched, so the
     * constructor sets it separately.
     */
    private final void reset()
    {
            this.minValue = Long.MIN_VALUE;
            this.maxValue = Long.MAX_VALUE;
            this.extra= null;
    }
    
    public IntValue()
    {
        this.reset();
        this.value = 0;
    }

    // ------------------------------------------------------------------------
    // Value Interface Methods
    // ------------------------------------------------------------------------

    public final String getTypeName()
    {
        return "int";
    }

    /**
     * Check whether supplied value is the same as this one.
     * @param value the supplied value
     * @return true if both have the same value
     */
    public final boolean equalsValue(ObixValue value)
    {
        // Only another IntValue can be equal; any other value type gives false even when it shows
        // the same number.
        if (value instanceof IntValue)
            return ((IntValue)value).value == this.value;
        else
            return false;
    }

    /**
     * {@inheritDoc}
     */
    public final int compareTo(Object o)
    {
        long v1 = this.value;
        // A null argument throws NullPointerException, and a non-IntValue throws
        // ClassCastException.
        long v2 = ((IntValue)o).value;
        
        // Comparing avoids the overflow a subtraction would hit, for example with Long.MIN_VALUE.
        if (v1 == v2)
            return 0;
        else if (v1 < v2)
            return -1;
        else
            return +1;
    }

    /**
     * Return the value as String.
     * @return the value as String
     */
    public final String asString()
    {
        return String.valueOf(this.value);
    }  

    /**
     * Set the value to the value represented in the String.
     * @param text
     * @throws NumberFormatException in case the String doesn't represent a 
     * numberic value.
     */
    public final void setFromText(String text) throws Exception
    {
        // minValue and maxValue are not checked. On a parse error the previous value is kept.
        this.value = Long.parseLong(text);
    }


}
