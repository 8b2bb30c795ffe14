package velsato.util.description;

/**
 * A text section is a part of a text file with a certain style.
 */
public class TextSection
{
	/**
	 * The style applies to the paragraph unless a region sets its own.
	 */
	public TextStyle defaultStyle;
	public TextParagraph paragraph;
}
