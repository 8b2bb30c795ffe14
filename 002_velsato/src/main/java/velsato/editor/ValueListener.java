package velsato.editor;

/**
 * Listener interface indicating value-changes.
 *
 */
public interface ValueListener {
	/**
	 * This method is called when the value has changed.
	 *
	 * @param pSource The source sending the change-notification.
	 */
	public void onValueChanged(HttpConnection pSource);
}
