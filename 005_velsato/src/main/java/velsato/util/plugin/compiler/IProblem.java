package velsato.util.plugin.compiler;

/**
 * Class represents the problem occurred during the last compilation of
 * the object.
 *
 */
public interface IProblem
{
	/**
	 * Bit values that can be combined: 0x03 means error and warning, and isError and isWarning
	 * then both return true.
	 */
	int TYPE_ERROR = 0x01;
	int TYPE_WARNING = 0x02;
	/**
	 * Gets the message of the problem.
	 * @return Returns the message.
	 */
	String getMessage();

	/**
	 * Get the type of the problem. 
	 * <EM>For bit mask compatibility, do not change that value.</EM>
	 * @return Gets the problem's type.
	 * @see #TYPE_ERROR
	 * @see #TYPE_WARNING
	 */
	int getType();

	/**
	 * Get the position where this problem is located in the source.
	 * @return The location.
	 */
	IProblemPosition getPosition();

	/**
	 * Return some extra data.
	 */
	public Object getData();
}
