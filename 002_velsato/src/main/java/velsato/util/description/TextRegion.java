package velsato.util.description;

/**
 * Representation of a piece of text with its style.
 */
public class TextRegion
{
	/**
	 * A null style is left as it is here.
	 */
	public TextStyle style;
	public String    string;
}
