package velsato.editor;

/**
 * Listener interface for errors.
 *
 */
public interface ErrorListener {
	/**
	 * Is called when an error occurs.
	 *
	 * @param pSource The source of the error.
	 * @param pException The exception.
	 */
	public void onError(HttpConnection pSource, Exception pException);
}
