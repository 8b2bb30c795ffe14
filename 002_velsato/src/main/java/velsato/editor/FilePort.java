package velsato.editor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import velsato.util.profile.Profile;
import velsato.util.properties.IProperties;

/**
 * Driver class for local file ports
 */
public final class FilePort implements CommDriver {

	/**
	 * 
	 * get file/directory associated with driver
	 */
	private java.io.File file;

	/**
	 * 
	 * get profile associated with comport
	 */
	private Profile profile;

	/**
	 * 
	 * get connection properties
	 */
	public IProperties properties;

	static {
		// The icon is requested only when an image loader is available.
		if (imageStreamLoader != null) {
			imageStreamLoader.getImageStream("fileport.gif");
		}
	}

	/**
	 * Constructor
	 * 
	 * @param fl
	 *            file associated with the driver
	 */
	public FilePort(java.io.File fl, CommDriverProvider prov, Profile prf,
			IProperties prp) {
		new HashMap();
		new Vector();

		file = fl;
		// A file is replaced by its directory, so the driver name and equality refer to the
		// directory.
		if (file.isFile()) {
			file = file.getParentFile();
		}
		profile = prf;
		properties = prp;

		// prf and prp must not be null; the profile identifier is stored under "profile".
		properties.put("profile", profile.getProfileIdentifier().toString());
	}

	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Canonical paths are compared, falling back to absolute paths if resolution fails.
		if (o instanceof FilePort) {
			try {
				return file.getCanonicalPath().equals(
						((FilePort) o).file.getCanonicalPath());
			} catch (IOException ioex) {
				return file.getAbsolutePath().equals(
						((FilePort) o).file.getAbsolutePath());
			}
		}
		return false;
	}

	@Override
	public final int hashCode() {
		try {
			return file.getCanonicalPath().hashCode();
		} catch (IOException ioex) {
			return file.getAbsolutePath().hashCode();
		}
	}

	/**
	 * get the driver name - the absolute path of the file is used
	 * 
	 * @return the name of the driver
	 */
	public final String getDriverName() {
		return file.getAbsolutePath();
	}
}
