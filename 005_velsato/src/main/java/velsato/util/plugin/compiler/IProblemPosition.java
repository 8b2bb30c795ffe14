package velsato.util.plugin.compiler;

/**
 * An interface to a mark object representing a marked position in a document.
 *
 */
public interface IProblemPosition
{
	/**
	 * Gets a string which represents the position.
	 * @return The string representation of this mark.
	 */
	String getString();
}
