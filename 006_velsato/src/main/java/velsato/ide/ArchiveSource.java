package velsato.ide;

import velsato.editor.ValidationException;

/**
 * Source of a model that is loaded from archive data and observed by listeners.
 */
public interface ArchiveSource {
	/**
	 * Loads the contents from the given archive data.
	 * @param source the archive data.
	 * @throws DeviceException if something is wrong with the data.
	 */
	void load(byte[] source) throws DeviceException, ValidationException;
	
	/**
	 * No checked exception is declared, so a reset cannot report failure to the caller that way.
	 */
	void reset();
	
	/**
	 * Add a listener to this source.
	 */
	void addListener(ModelListener listener);
	
	/**
	 * Returns the model that is manipulated by this source.
	 */
	Device getModel();
	
	/**
	 * remove the given listener so it will not recieve further updates.
	 * @see #addListener
	 */
	void removeListener(ModelListener listener);
}
