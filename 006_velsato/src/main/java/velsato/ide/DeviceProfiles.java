package velsato.ide;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import velsato.util.component.XMLEditableContentException;
import velsato.util.display.IProgressBar;
import velsato.util.display.ProgressBarManager;
import velsato.util.profile.deprecated.xml.NoFilesInPathException;
import velsato.util.profile.deprecated.xml.NoSuchPathException;
import velsato.util.profile.deprecated.xml.Profile;
import velsato.util.profile.deprecated.xml.StandardXMLDecoder;
import velsato.util.profile.deprecated.xml.XMLDevice;
import velsato.util.profile.deprecated.xml.XMLException;
import velsato.util.profile.deprecated.xml.XMLNode;
import velsato.util.profile.deprecated.xml.XMLReader;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 *        Class providing access to a list of device profiles.
 *        This class is responsible for creating the list of "standard" device
 *        profiles for a given set of directories (the directories are kept in
 *        the Directories class).
 */
public final class DeviceProfiles implements Comparator {
	//--------------------------------------------------------------------------
	// public member variables
	//--------------------------------------------------------------------------
	/** Resource bundle for this class. */
	public static ResourceBundle resources =
		ResourceBundleFactory.getResourceBundle("velsato.util.profile");


	//--------------------------------------------------------------------------
	// private static member variables
	//--------------------------------------------------------------------------
	/** Cache directory. */
	private static final String cacheDirectory =
		 System.getProperty("user.home")
		+ System.getProperty("file.separator") + ".velsato";

	/** Has the profile list been loaded? */
	private static boolean loaded = false;

	/** List of all available profiles. */
	private static List devices = null;

	/** Warnings that were generated during profile loading. */
	private static String loadWarnings = "";

	/** Single instance. */
	private static DeviceProfiles instance;

	/**
	 *        Factory method. Returns an instance of this class.
	 *        A new instance is created on the first call, and only one
	 *        instance is retrieved on all later calls.
	 *
	 *        @return the instance of the DeviceProfiles class
	 *        @throws XMLEditableContentException if profiles could not be loaded
	**/
	public static DeviceProfiles getInstance()
		throws XMLEditableContentException
	{
		if (instance == null) {
			IProgressBar bar = ProgressBarManager.getCurrentProgressBar();

			try {
				if (bar != null) {
					bar.setText(resources.getString("reading.device.profiles"));
					bar.open();
				}
				instance = new DeviceProfiles(bar);
			} catch (Exception e) {
				if (bar != null) {
					bar.close();
				}
				String msg = e.getMessage();
				if (msg == null) {
					msg = "null";
				} else if (e instanceof NoFilesInPathException) {
					msg = resources.getString("error.no.files.in.path")
						+ " "
						+ Directories.getPath("profiles");
				} else if (e instanceof NoSuchPathException) {
					msg = resources.getString("error.no.such.path")
						+ " "
						+ Directories.getPath("devicelib");
				}
				throw new XMLEditableContentException(msg);
			}
		}
		return instance;
	}


	//--------------------------------------------------------------------------
	// constructors
	//--------------------------------------------------------------------------
	/**
	 *        The constructor for this class is private.
	 *        You must use the getInstance method to obtain an
	 *        instance of DeviceProfiles.
	**/
	private DeviceProfiles(IProgressBar bar) throws XMLException {
		try {
			if (!loaded) {
				loadProfiles(bar);
			}
		} catch(XMLException xe) {
			throw xe;
		} catch(Throwable t) {
			t.printStackTrace();
			if (t.getMessage() != null) {
				throw new XMLException(t.getMessage());
			} else {
				throw new XMLException(t.toString());
			}
		}
	}

	/**
	 *        Loads profiles from the profiles directory.
	 *        Cache files associated with the profiles are also checked
	 *        and created.
	**/
	private void loadProfiles(IProgressBar bar) throws XMLException {
		File profilesDir = new File(Directories.getPath("profiles"));
		File libsDir = new File(Directories.getPath("devicelib"));
		File cacheDir = new File(cacheDirectory);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		List files = new ArrayList();
		List keys = null;
		loadWarnings = "";
		keys = KeyFileRegistry.getKeyFiles();
		if (keys.isEmpty()) {
			throw new XMLException(
					resources.getString("error.no.public.key.file"));
		}
		if (profilesDir.exists()) {
			final List keys_f = keys;
			final SignatureVerifier verifier = new SignatureVerifier();
			// Accept only XML profiles with a valid signature for one of the keys.
			File[] lists = profilesDir.listFiles(new FileFilter() {
				public final boolean accept(File file) {
					if( file.getName().toLowerCase().endsWith(".xml")) {
						Iterator it = keys_f.iterator();
						while (it.hasNext()) {
							ProjectHeaderFile header = (ProjectHeaderFile) it.next();
							String key = header.getBaseName() + ".sig";
							File sigFile = new File(file + "." + key);
							if (sigFile.exists()) {
								try {
									Digest md = new Digest(file);
									String ds = md.toHexString();
									if(verifier.verify(ds, sigFile, header)) {
										return true;
									}
								} catch (IOException e) {
								}
							}
						}
					}
					return false;
				}
			});
			if (lists == null || lists.length == 0) {
				throw new NoFilesInPathException(
					resources.getString("path.is.empty")
					+ " "
					+ profilesDir);
			}
			File[] cached;
			if (cacheDir.exists()) {
				cached = cacheDir.listFiles(new FileFilter() {
					public final boolean accept(File file) {
						return file.getName().toLowerCase().endsWith(".cache");
					}
				});
				if (cached != null && cached.length > 0) {
					for (int i=0; i<cached.length; i++) {
						files.add(cached[i]);
					}
				}
			}
			devices = new ArrayList();
			int progress = 0;
			if (bar != null) {
				bar.setMinimum(0);
				bar.setMaximum(lists.length * 100);
			}

			/*
			 * Create cache entries for the profiles
			 */
			for (int i=0; i<lists.length; i++) {
				// Check whether the cache needs to be updated.
				String filename = lists[i].getAbsolutePath();
				boolean cacheUpdated = false;
				long timestamp = lists[i].lastModified();
				String cfn = cacheDirectory
					+ File.separator
					+ lists[i].getName().substring(
						0,
						lists[i].getName().length() - 4)
					+ "_"
					+ timestamp + ".cache";
				File cacheFile = new File(cfn);
				if (cacheFile.exists()) {
					FileInputStream stream = null;
					try {
						stream = new FileInputStream(cacheFile);
						ObjectInputStream objstream = new ObjectInputStream(stream);
						XMLDevice device = (XMLDevice) objstream.readObject();
						// Is the api/lib directory still valid?
						File f = null;
						String api = device.getBuiltInApi();
						if (api != null) {
							f = new File(libsDir, api);
						}
						if (api != null && f != null && !f.exists()) {
							loadWarnings = loadWarnings + resources.getString("path.is.invalid")
								+ " " + f + "\n";
						} else {
							devices.add(device);
						}
						stream.close();
						files.remove(cacheFile);
						cacheUpdated = true;
					} catch (Throwable e) {
						if (stream != null) {
							try {
								stream.close();
							} catch (IOException x) {
							}
						}
					}
				}
				// No usable cache entry, so parse the profile and create a new one.
				try {
					if (!cacheUpdated) {
						XMLNode root = XMLReader.parseFile(
							filename,
							new StandardXMLDecoder(
								null,
								getClass().getClassLoader(),
								"velsato.util.profile.deprecated.xml",
								bar));
						if (root != null) {
							XMLDevice device = new XMLDevice(getProfile(root), filename);
							// Is the api/lib directory still valid?
							File f = null;
							String api = device.getBuiltInApi();
							if (api != null) {
								f = new File(libsDir, api);
							}
							if (api != null && f != null && !f.exists()) {
								loadWarnings = loadWarnings + resources.getString("path.is.invalid")
									+ " " + f + "\n";
							} else {
								devices.add(device);
								FileOutputStream stream = null;
								try {
									stream = new FileOutputStream(cacheFile);
									ObjectOutputStream objstream =
										new ObjectOutputStream(stream);
									objstream.writeObject(device);
									objstream.flush();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (stream != null) {
										try {
											stream.close();
										} catch (IOException ee) {
										}
									}
								}
							}
						}
					}
				} catch(XMLException xe) {
					loadWarnings = loadWarnings + xe.getMessage() + "\n";
				}
				progress++;
				if (bar != null) {
					bar.setProgress(progress * 100);
				}
			}
			// Delete cache files that are no longer needed.
			for (int j=0; j<files.size(); j++) {
				((File) files.get(j)).delete();
			}

			Collections.sort(devices, this);
			loaded = true;
		} else {
			throw new NoSuchPathException(
				resources.getString("no.such.path")
				+ " "
				+ profilesDir);
		}
	}

	/**
	 *        Compares two devices by name, revision and build date.
	 *        The actual comparison is done through the
	 *        String.compareTo method.
	 *
	 *        @return a negative integer, zero, or a positive integer as this
	 *                object is less than, equal to, or greater than the
	 *                specified object.
	**/
	private static int compareDevices(XMLDevice device1, XMLDevice device2) {
		String es1 = device1.getName()
			+ device1.getRevision()
			+ device1.getBuildDate();
		String es2 = device2.getName()
			+ device2.getRevision()
			+ device2.getBuildDate();
		return es1.compareTo(es2);
	}

	/**
	 *        Parses the given String as build date.
	 *	
	 *        @param build the build value from the XML file
	 *        @param oldest should the oldest possible date be returned if the
	 *                      build String cannot be parsed?
	 *        @return a "long" number representing the build date
	**/
	private static long parseBuildDate(String build, boolean oldest) {
		if (build == null || build.length() == 0) {
			if (oldest) {
				return 0;
			} else {
				return System.currentTimeMillis();
			}
		}

		String format = null;
		switch (build.length()) {
			case 17:
				format = "yyyyMMddHHmmZZZZZ";
				break;
			case 14:
				format = "yyyyMMddHHmmss";
				break;
			case 12:
				format = "yyyyMMddHHmm";
				break;
			case 8:
				format = "yyyyMMdd";
				break;
			default:
				format = "yyyyMMddHHmmssZZZZZ";
				break;
		}

		SimpleDateFormat format1 = new SimpleDateFormat(format);
		Date d = null;
		long time;
		try {
			d = format1.parse(build);
			time = d.getTime();
		} catch (ParseException e) {
			if (oldest) {
				return 0;
			} else {
				return System.currentTimeMillis();
			}
		}
		return time;
	}


	//--------------------------------------------------------------------------
	// public methods
	//--------------------------------------------------------------------------
	/**
	 *        Gets all the device profiles loaded in this class.
	 *
	 *        @return a one dimensional array with root nodes of device profiles
	**/
	public static XMLDevice[] getDevices() {
		if (devices == null) {
			return null;
		}
		Object[] objects = devices.toArray();
		XMLDevice[] devices_a = new XMLDevice[objects.length];
		for (int i=0; i < objects.length; i++) {
			devices_a[i] = (XMLDevice) objects[i];
		}
		return devices_a;
	}

	/**
	 *        Returns profile for the specified device type.
	 *        <br>The values of the parameter refer to <code>Device</code>
	 *        attributes, see velsato.util.profile.deprecated.xml.XMLDevice.
	 *
	 *        @param deviceType the device type
	 *        @param revision the device revision
	 *        @param buildDate the buildDate
	 *
	 *        @return the matching profile, <code>null</code> if not found
	 *
	 *        @see velsato.util.profile.deprecated.xml.XMLDevice
	**/
	public final XMLDevice findDevice(String deviceType,
									  String revision,
									  String buildDate) {
		if (devices == null) {
			return null;
		}
		List dl = new ArrayList();
		XMLDevice device = null;
		long buildDate1 = parseBuildDate(buildDate, false);
		for (int i=0; i<devices.size(); i++) {
			device = (XMLDevice) devices.get(i);
			if (device != null) {
				if ((device.getName().equals(deviceType))
						&& (revision == null
							|| (device.revision.startsWith(revision) | revision.startsWith(device.revision)))) {
					long buildDate2 = parseBuildDate(device.build, true);
					/*
					 * Take the matching device. If there is none,
					 * add the device that is closest to the requirement.
					 */
					if (buildDate2 == buildDate1) {
						return device;
					} else if (buildDate2 < buildDate1) {
						dl.add(new Candidate(buildDate2, i));
					}
				}
			}
		}
		int no = dl.size();
		if (no == 0) {
			return null;
		}
		long high = 0;
		int idx = -1;
		for (int i=0; i<no; i++) {
			Candidate c = (Candidate) dl.get(i);
			if (idx < 0 || c.time > high) {
				high = c.time;
				idx = c.index;
			}
		}
		if (idx >= 0) {
			return (XMLDevice) devices.get(idx);
		}
		return null;
	}


	//--------------------------------------------------------------------------
	// private static methods
	//--------------------------------------------------------------------------
	private static Profile getProfile(XMLNode root) {
		return (Profile) root.getChild(Profile.class);
	}

	public final int compare(Object o1, Object o2) {
		return compareDevices((XMLDevice) o1, (XMLDevice) o2);
	}


	//--------------------------------------------------------------------------
	// inner classes
	//--------------------------------------------------------------------------
	/**
	 *        A <code>Candidate</code> denotes a device candidate. 
	**/
	private static final class Candidate {
		//--------------------------------------------------------------------------
		// public member variables
		//--------------------------------------------------------------------------
		/** Time of the device. */
		public long time;

		/** Index of the device. */
		public int index;


		//--------------------------------------------------------------------------
		// constructors
		//--------------------------------------------------------------------------
		/**
		 *        Creates a <code>Candidate</code> for the given time<br>
		 *        And the given index.
		 *
		 *        @param time the time of the device
		 *        @param index the index of the device
		**/
		Candidate(long time, int index) {
			this.time = time;
			this.index = index;
		}
	}
}
