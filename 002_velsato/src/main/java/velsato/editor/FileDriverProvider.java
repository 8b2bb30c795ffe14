/*
 * Builds file-system communication drivers from stored preferences when first constructed. Each
 * child node of the preferences that names a profile becomes a FilePort rooted at its stored path.
 * If no path is stored, the instance name itself is used as a directory name, and the resulting
 * absolute path is written back to the preferences. All ports go into one static list, so they
 * outlive the provider object that created them.
 */
package velsato.editor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import velsato.util.file.FileUtils;
import velsato.util.profile.Profile;
import velsato.util.profile.ProfileFactory;
import velsato.util.profile.ProfileIdentifier;
import velsato.util.properties.IProperties;

public class FileDriverProvider implements CommDriverProvider {
	
	private static final IProperties driverProperties = new PreferencesProperties("velsato.framework.comm.FileDriver");

	static{
		if(imageLoader!=null){
			imageLoader.getImageStream("filesystem.gif");
		}
				
	}
	/**
	 * All created drivers
	 */
	private static List drivers = new ArrayList(); // <Driver>

	public FileDriverProvider() throws InstantiationException {

		// Construction fails with InstantiationException when a driver named "FileDriver" is
		// already registered.
		if (DriverFactory.hasDriver("FileDriver")) {
			throw new InstantiationException();
		}

		String[] children = driverProperties.getChildrenNames();
		for (int i = 0; children != null && i < children.length; i++) {

			String instanceID = children[i];
			IProperties prop = driverProperties.getProperties(instanceID, null);

			String profileID;
			if ((profileID = prop.get(
					"profile", null)) != null) {
				try {
					String path;
					// derive the path from the instance name when none is stored
					if ((path = prop.get("path", null)) == null
							&& FileUtils.checkDirectoryName(instanceID)) {
						path = (new File(instanceID)).getAbsolutePath();
						prop.put("path", path);
					}
					if (path != null) {
						Profile profile = ProfileFactory
								.createProfile(new ProfileIdentifier(profileID));
						if (profile != null) {
							addDriver(new File(path), profile, prop);
						}
					}
				} catch (VelsaToException2 e) {
					// An instance whose profile cannot be created is skipped, and the loop goes on
					// to the rest.
					continue;
				}
			}

		}// for

	}

	private CommDriver addDriver(File root, Profile profile, IProperties prop) {

		FilePort d = new FilePort(root, this, profile, prop);

		// A port equal to one already listed replaces it, and the old port's stored properties are
		// removed.
		if (drivers.contains(d)) {
			FilePort old = (FilePort) drivers.remove(drivers.indexOf(d));
			old.properties.remove();
		}

		drivers.add(d);

		return d;
	}

	public final List getDrivers() {
		return new ArrayList();
	}

	@Override
	public String toString() {
		return "File Driver";
	}

}
