package velsato.editor;

import java.util.Hashtable;

/**
 * A factory class that keeps one instance per ID, each wrapping
 * the source registered for that ID (if any).
 */
public final class LibraryFactory {

	private final static Hashtable factories = new Hashtable();
	private final static Hashtable instances = new Hashtable();
	
	private DeviceMarker source;
	
	
	/**
	 * Gets the instance for the given ID, creating it on first request.
	 * 
	 * @param id unique ID of the library
	 * @return the instance for this ID
	 */
	public static LibraryFactory getInstance(String id) {
		
		// One instance per ID is cached for good; its source is read from factories only on the
		// first request.
		if (instances.containsKey(id)) {
			LibraryFactory result = (LibraryFactory)instances.get(id);
			return result;
		}
		else {
			DeviceMarker newLib = (DeviceMarker)factories.get(id);
			LibraryFactory result = new LibraryFactory(newLib);
			instances.put(id, result);
			return result;
		}
	}
	
	private LibraryFactory(DeviceMarker source) {
		this.source = source;
	}
	
	/**
	 * Is available when a source was registered for the ID.
	 * 
	 * @return whether the module is available
	 */
	public final boolean isAvailable() {
		// Depends only on whether a source was registered when the instance was created.
		if (source != null) {
			return true;
		}
		return false;
	}
}
