package velsato.tools.FontEdit;

/**
 * A key/value pair located at a source line.
 */
public final class SourceLocation extends IndexHolder
{
    public String key;

    public String value;

    public SourceLocation(String key, String value, int index)
    {
        this.key = key;
        this.value = value;
        this.index = index;
    }

    /**
     * Equal only when key, value and index all match. Any object that is not a SourceLocation,
     * null included, is unequal. The argument's key and value must be non-null.
     */
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof SourceLocation))
        {
            return false;
        }
        SourceLocation ref = (SourceLocation) obj;

        if (!ref.key.equals(key) || !ref.value.equals(value) || ref.index != super.index)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Sums the same three fields equals compares, so equal objects hash alike.
     */
    public final int hashCode()
    {
        return key.hashCode() + value.hashCode() + super.index;
    }

    public final String toString()
    {
        // Key "k", value "v" and index 3 give: @k => "v" @ line 3.
        StringBuffer buffer = new StringBuffer();
        buffer.append('@');
        buffer.append(key);
        buffer.append(" => \"");
        buffer.append(value);
        buffer.append("\" @ line ");
        buffer.append(super.index);
        return buffer.toString();
    }
}
