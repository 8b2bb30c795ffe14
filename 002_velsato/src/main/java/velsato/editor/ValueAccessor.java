package velsato.editor;

/**
 * This interface defines the methods of a value accessor.
 */
public interface ValueAccessor {

	/**
	 * Returns the key name.
	 * 
	 * @return The key name.
	 */
	public String getKey();

	/**
	 * Returns the number of values.
	 * 
	 * @return The number of values.
	 */
	public int getCount();

	/**
	 * Checks if this object is valid.
	 * 
	 * @return True if valid or false otherwise.
	 */
	public boolean isValid();

	/**
	 * Finds the connection for the given arguments.
	 * 
	 * @return The connection found.
	 * @throws ValidationException
	 *             When the lookup fails.
	 */
	public CommConnection find(String indexes, int combinationCount) throws ValidationException;
}
