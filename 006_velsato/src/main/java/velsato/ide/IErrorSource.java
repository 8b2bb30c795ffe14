package velsato.ide;

/**
 * Keeps informations about a position of an error.
 */
public interface IErrorSource {
	
	/**
	 * Returns the name of the method where the error occurred
	 * @return String the method name
	 */
	public String getMethodName();
	
	/**
	 * Returns the line number where the error occurred.
	 * @return int the line number
	 */
	public int getLineNumber();
}
