package velsato.tools.PictureEdit;

/**
 * Specifies a source code-location.
 */
public final class SourceLocation extends IntHolder
{

	/**
	 * The source name.
	 */
	public String source;
	/**
	 * The supporting (informative) text.
	 */
	public String message;

	public SourceLocation(final String source, final String message, final int value)
	{
		this.source = source;
		this.message = message;
		// value is inherited from IntHolder and holds the line number that toString prints.
		super.value = value;
	}

	/**
	 * Determines if this location declaration equals to the provided parameter.
	 *
	 * @return true if objects have the same values, false otherwise.
	 */
	public boolean equals(final Object o)
	{
		if (!(o instanceof SourceLocation))
		{
			return false;
		}
		final SourceLocation tmp = (SourceLocation) o;

		if (tmp.source.equals(source) &&
			tmp.message.equals(message) &&
			tmp.value == super.value)
		{
			return true;
		}
		return false;
	}

	public int hashCode()
	{
		// Matches equals, since equal fields give equal sums. A null source or message throws
		// NullPointerException.
		return source.hashCode() + message.hashCode() + super.value;
	}

	/**
	 * Obtain a textual representation of the location.
	 *
	 * @return the textual representation.
	 */
	public String toString()
	{
		final StringBuffer result;

		// Example: source "A.java", message "x" and value 12 give @A.java => "x" @ line 12.
		result = new StringBuffer();
		result.append('@');
		result.append(source);
		result.append(" => \"");
		result.append(message);
		result.append("\" @ line ");
		result.append(super.value);

		return result.toString();
	}

}
