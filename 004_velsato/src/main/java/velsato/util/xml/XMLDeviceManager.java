package velsato.util.xml;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import velsato.editor.DeviceException;
import velsato.tools.PictureEdit.DeviceInfo;
import velsato.tools.PictureEdit.Messages;
import velsato.tools.PictureEdit.Settings;
import velsato.util.display.IProgressBar;
import velsato.util.profile.deprecated.xml.XMLNode;

/**
 * Manager for device profiles found in the xml directory. This manager is
 * responsible for reading and managing device profiles (XMLDevices).
 */
public class XMLDeviceManager implements Comparator {

	// directory holding the serialized device profiles, so the XML files need
	// not be parsed again while they are unchanged
	private static final String cacheDir = System.getProperty("user.home")
			+ System.getProperty("file.separator") + ".velsato";

	private final static boolean debug = false;

	/**
	 * This state is static and shared by every instance. Constructing a manager for another path
	 * re-parses and replaces the device list seen by all existing managers, including the default
	 * one.
	 */
	private static boolean inited = false;

	private static String path;

	private static List deviceCache = null;

	/**
	 * Cleared at the start of each parse; gets one line per rejected profile or failed xml file.
	 */
	private static String errors = "";

	private IProgressBar progressBar = null;

	private static XMLDeviceManager defaultXMLDeviceManager = null;

	/**
	 * Returns a static instance of the default XML-Device-Manager, created from
	 * the data in the local xml directory.
	 * 
	 * @param progressBar
	 *            Progress bar showing the reading of the profiles, may be
	 *            <code>null</code>.
	 * 
	 * @return The default XML-Device-Manager.
	 * 
	 * @throws XMLException
	 *             If XML read fails or something like that.
	 */
	public static XMLDeviceManager getDefaultXMLDeviceManager(
			IProgressBar progressBar) throws XMLException {
		String message;
		// The default manager is assigned only after a successful parse, so a failed call leaves
		// it null and the next call tries again. The progress bar is closed here only on failure.
		if (defaultXMLDeviceManager == null) {
			try {
				if (progressBar != null) {
					progressBar.setText(Messages
							.getString("reading.device.profiles"));
					progressBar.open();
				}
				defaultXMLDeviceManager = new XMLDeviceManager(null,
						progressBar);

			} catch (Exception ex) {
				ex.printStackTrace();
				if (progressBar != null) {
					progressBar.close();
				}
				// An exception without a message yields "null", even for the two path exceptions
				// below. When those two carry a message, it is replaced by localized text plus the
				// configured xml path.
				if ((message = ex.getMessage()) == null) {
					message = "null";
				} else if (ex instanceof NoFilesInPathException) {
					message = Messages.getString("error.no.files.in.path")
							+ " " + Settings.getXmlPath();
				} else if (ex instanceof NoSuchPathException) {
					message = Messages.getString("error.no.such.path") + " "
							+ Settings.getXmlPath();
				}
				throw new XMLException(message);
			}
		}
		return defaultXMLDeviceManager;
	}

	/**
	 * Creates a new XMLDeviceManager instance with the passed path. uses the
	 * path for the XML-File-Parsing. If the path is <code>null</code> the
	 * default XML-path is used. If no appropriate device profile(s) is/are
	 * found, a {@link NoSuchPathException} or a {@link NoFilesInPathException}
	 * are thrown.
	 * 
	 * @param path
	 *            The path to use for the xml directory.
	 * 
	 * @throws XMLException
	 *             If initialisation fails.
	 */
	public XMLDeviceManager(String path) throws XMLException {
		this(path, null);
	}

	/**
	 * Creates a new XMLDeviceManager instance with the passed path. uses the
	 * path for the XML-File-Parsing. If the path is <code>null</code> the
	 * default XML-path is used. If no appropriate device profile(s) is/are
	 * found, a {@link NoSuchPathException} or a {@link NoFilesInPathException}
	 * are thrown.
	 * 
	 * @param path
	 *            The path to use for the xml directory.
	 * 
	 * @param progressBar
	 *            Progress bar showing the reading of the profiles, may be
	 *            <code>null</code>.
	 * 
	 * @throws XMLException
	 *             If initialisation fails.
	 */
	public XMLDeviceManager(String path, IProgressBar progressBar)
			throws XMLException {
		this.progressBar = progressBar; // set status-bar immediately
		if (path == null) {
			path = Settings.getXmlPath();
		}
		// Parsing is skipped only when the path equals the last one and that parse completed. A
		// failed parse leaves inited false, so the next instance retries.
		if (!path.equals(XMLDeviceManager.path)) {
			// other search path specified
			XMLDeviceManager.path = path;
			inited = false;
		}
		try {
			if (!inited) {
				parseXMLFiles(path);
			}
		} catch (XMLException ex) {
			throw ex;
		} catch (Throwable ex) {
			ex.printStackTrace();
			if (ex.getMessage() != null) {
				throw new XMLException(ex.getMessage());
			} else {
				throw new XMLException(ex.toString());
			}
		}
	}

	/**
	 * Returns errors that occured during the creation of this
	 * {@link XMLDeviceManager}.
	 * 
	 * @return The errors as {@link String}, each one followed by a line break,
	 *         or the empty {@link String}, in case of no errors.
	 */
	public String getErrors() {
		return errors;
	}

	/**
	 * This method parses the xml directory from path to extract all device
	 * profiles. It will fill the device cache with all the profiles it finds
	 * in the xml files.
	 * 
	 * @see XMLDevice
	 * @param path
	 *            the path to the xml directory
	 * @throws XMLException
	 *             if parsing the xml files failed.
	 */
	public void parseXMLFiles(String path) throws XMLException {
		long lastModified;
		File folder = new File(path);
		String jarPath = Settings.getJarPath();
		boolean cache = Settings.getBooleanSetting(
				"velsato.profiles.caching.enabled", "true");
		File cacheFolder = new File(cacheDir);
		// A failing mkdirs is ignored. Cache reads then find nothing, and cache writes fail with a
		// printed stack trace.
		if (cache) {
			if (!cacheFolder.exists()) {
				// we just ensure that it exists...
				cacheFolder.mkdirs();
			}
		}
		InputStream stream;
		ObjectInputStream in;
		Vector cacheFiles = new Vector();
		errors = "";
		XMLNode root;
		if (folder.exists()) {
			// at least we can really start...
			int percent = 100;
			String fname;
			File[] files = folder.listFiles(new FileFilter() {
				public final boolean accept(File file) {
					return file.getName().toLowerCase().endsWith(".xml");
				}
			});
			// listFiles returns null on an I/O error or when the path is not a directory; both
			// cases are reported as an empty path.
			if (files == null || files.length == 0) {
				throw new NoFilesInPathException(Messages
						.getString("path.is.empty")
						+ " " + path);
			}
			File[] cacheFileArray;
			// Every existing .cache file is listed, whether or not caching is enabled. Those not
			// matched below are deleted at the end. With caching disabled, every .cache file in
			// the folder is therefore removed, and so are caches written for another xml path.
			if (cacheFolder.exists()) {
				cacheFileArray = cacheFolder.listFiles(new FileFilter() {
					public final boolean accept(File file) {
						return file.getName().toLowerCase().endsWith(".cache");
					}
				});
				if (cacheFileArray != null && cacheFileArray.length > 0) {
					for (int i = 0; i < cacheFileArray.length; i++) {
						cacheFiles.add(cacheFileArray[i]);
					}
				}
			}
			File file;
			File jfile;
			// The list is replaced before the loop. If an unexpected exception escapes, the list
			// stays partly filled and inited stays false.
			deviceCache = new ArrayList();
			XMLDevice dev;
			int cnt = 0;
			if (progressBar != null) {
				progressBar.setMinimum(0);
				// Each file counts 100 units. With 3 files the maximum is 300, and the bar reads
				// 200 after the second file.
				progressBar.setMaximum(files.length * percent);
			}
			for (int i = 0; i < files.length; i++) {
				fname = files[i].getAbsolutePath();
				boolean scanned = false;
				file = null;
				if (cache) {
					lastModified = files[i].lastModified();
					// the cache file name holds the xml file name and its
					// modification time
					if ((file = new File(cacheDir + File.separator
							+ files[i].getName().substring(0,
									files[i].getName().length() - 4)
							+ "_" + lastModified + ".cache")).exists()) {
						stream = null;
						try {
							stream = new FileInputStream(file);
							in = new ObjectInputStream(stream);
							// Any failure while reading the cache is swallowed, and the xml file
							// is parsed instead.
							dev = (XMLDevice) in
									.readObject();
							String arg;
							jfile = ((arg = dev.getBuiltInApi()) != null) ? new File(
									jarPath, arg)
									: null;
							// A profile whose built-in API jar is missing from the jar path is
							// reported and dropped. Its cache file is still kept and counted as
							// scanned, so the xml is not parsed again.
							if (arg == null || jfile.exists()) {
								deviceCache.add(dev);
							} else {
								errors += Messages.getString("path.is.invalid")
										+ " " + jfile + "\n";
							}
							stream.close();
							cacheFiles.remove(file);
							scanned = true;
						} catch (Throwable ex) {
							// error reading one of the cache-files...
							if (stream != null) {
								try {
									stream.close();
								} catch (IOException ex2) {
								}
							}
						}
					}
				}
				try {
					if (!scanned) {
						root = XMLReader.parseFile(fname, new StandardXMLDecoder(
								null, getClass().getClassLoader(),
								"velsato.util.xml", progressBar));
						if (root != null) {
							dev = new XMLDevice(getModule(root), fname);
							String jfileName = dev.getBuiltInApi();
							jfile = jfileName != null ? (new File(jarPath, jfileName))
									: null;
							// Only accepted profiles are written to the cache, so a rejected one
							// is parsed again on the next run.
							if (jfileName == null || jfile.exists()) {
								deviceCache.add(dev);
								if (file != null && cache) {
									try (FileOutputStream fOut = new FileOutputStream(
											file)) {
										ObjectOutputStream oOut = new ObjectOutputStream(
												fOut);
										oOut.writeObject(dev);
										oOut.flush();
									} catch (Exception exc) {
										exc.printStackTrace();
									}
								}
							} else {
								errors += Messages.getString("path.is.invalid")
										+ " " + jfile + "\n";
							}
						}
					}
				} catch (XMLException e) {
					// A failing xml file is recorded, and the remaining files are still read.
					errors += e.getMessage() + "\n";
				}
				cnt++;
				if (progressBar != null) {
					progressBar.setProgress(cnt * percent);
				}
			}
			for (int i = 0; i < cacheFiles.size(); i++) {
				// delete unused cache-files
				(file = (File) cacheFiles.get(i)).delete();
			}
			// sort devices
			Collections.sort(deviceCache, this);
			// Set only after every file has been processed and the list sorted.
			inited = true;
		} else {
			throw new NoSuchPathException(Messages.getString("no.such.path")
					+ " " + path);
		}
	}

	/**
	 * Compares device name, device revision and build-date for ordering the XML
	 * device profiles in the cache.
	 * 
	 * @param o1
	 *            The first device.
	 * @param o2
	 *            The second device. Should be ofclass {@link XMLDevice}.
	 * 
	 * @return 1 -> greater; 0 -> equal; -1 -> smaller.
	 */
	public int compare(Object o1, Object o2) {
		String a, b;
		if (o1 instanceof XMLDevice && o2 instanceof XMLDevice) {
			XMLDevice dev1 = (XMLDevice) o1;
			XMLDevice dev2 = (XMLDevice) o2;
			// Null fields appear as "null" in the key. Ordering is by the joined string, so name
			// "A" with revision "10" and name "A1" with revision "0" both start with "A10".
			a = dev1.getName() + dev1.getRevision() + dev1.getBuildDate();
			b = dev2.getName() + dev2.getRevision() + dev2.getBuildDate();
			return a.compareTo(b);
		} else
			return 0;
	}

	/**
	 * Converts a date (build-date) string into a millisecond-value for
	 * comparing build-dates when looking up a device profile.
	 * The build-date (the year) is intended to have the passed form: "yyyymmdd"
	 * or incomplete parts of that (starting from the beginning). Until the full
	 * form is present, incomplete values are set to 01 (for month and day).
	 * 
	 * @param build
	 *            The build-date (=string representing year, month (mm) and day
	 *            (dd)), e.g. 20070225 for 25.02.2007.
	 * @param zeroOnError
	 *            '<code>true</code>' will cause the method to return the value
	 *            zero (<code>0L</code>) instead of the current time for an
	 *            empty or invalid build-date.
	 * 
	 * @return The date (build-date) of the profile as milliseconds since
	 *         January, 1, 1970 00:00:00. The build-date (the year) is intended
	 *         to have the form: "yyyymmdd" or incomplete parts of that
	 *         (starting from the beginning).
	 */
	private long getDate(String build, boolean zeroOnError) {
		int year;
		int month;
		int day;
		int len;
		if (build == null || build.length() == 0) {
			if (zeroOnError) {
				return 0;
			} else {
				return System.currentTimeMillis();
			}
		}
		// An odd length gets a trailing "0", then "01" is appended until there are 8 characters.
		// "2007" becomes "20070101" and "2007021" becomes "20070210". Characters beyond the eighth
		// are ignored.
		if ((len = build.length()) % 2 != 0) {
			build += "0";
			len = build.length();
		}
		while (len < 8) {
			build += "01";
			len = build.length();
		}
		try {
			year = Integer.parseInt(build.substring(0, 4));
			month = Integer.parseInt(build.substring(4, 6));
			day = Integer.parseInt(build.substring(6, 8));
		} catch (NumberFormatException ex) {
			if (zeroOnError) {
				return 0;
			} else {
				return System.currentTimeMillis();
			}
		}
		// Local midnight in the default time zone. Month and day are not range-checked; the
		// lenient calendar rolls month 13 into January of the next year.
		return new GregorianCalendar(year, month - 1, day).getTimeInMillis();
	}

	/**
	 * Returns an array of xml device-profiles, excerpted from the xml directory.
	 * 
	 * @see XMLDevice
	 * 
	 * @return The devices found in the xml directory in alphabetical order by
	 *         name, revision and build-date.
	 */
	public XMLDevice[] getDevices() {
		if (deviceCache == null) {
			return null;
		}
		// Returns a new array, so callers may reorder it without touching the shared list. Null
		// until some manager has begun parsing.
		Object[] dc = deviceCache.toArray();
		XMLDevice ad[] = new XMLDevice[dc.length];
		for (int i = 0; i < dc.length; i++) {
			ad[i] = (XMLDevice) dc[i];
		}
		return ad;
	}

	/**
	 * Get a specific device profile from the XML directories with specific
	 * <code>name</code>, <code>revision</code> and <code>build</code>-date.
	 * If no profile has exactly that build-date, the one with the latest
	 * older build-date is returned.
	 * 
	 * @param name
	 *            The name of the device profile.
	 * @param revision
	 *            The revision of the device profile.
	 * @param build
	 *            The build-date of the device profile.
	 * 
	 * @return The device profile if found, otherwise <code>null</code>.
	 */
	public XMLDevice getDevice(String name, String revision, String build) {
		if (deviceCache == null) {
			return null;
		}
		class DeviceRevision {
			public long date;
			public int index;

			DeviceRevision(long date, int index) {
				this.date = date;
				this.index = index;
			}
		}
		XMLDevice device;
		DeviceRevision revDate;
		Vector devices = new Vector();
		// A null or empty build requests the current time, so the newest build not later than now
		// is chosen.
		long buildMillis = getDate(build, false);
		for (int i = 0; i < deviceCache.size(); i++) {
			device = (XMLDevice) deviceCache.get(i);
			// A null revision matches any device. Otherwise either revision may be a prefix of the
			// other, so "1.2" matches "1.2.3" and also "1".
			if (device != null && device.getName().equals(name)
					&& (revision == null
							|| (device.revision.startsWith(revision) | revision
									.startsWith(device.revision)))) {
				// A device with an empty or unparsable build dates to 0, so it can only serve as a
				// fallback.
				long deviceBuild = getDate(device.build, true);
				// The first exact match in sorted order wins.
				if (deviceBuild == buildMillis) {
					// exact match
					return device;
				} else {
					if (deviceBuild < buildMillis) {
						// save fallback-match (same name and revision, older build)
						devices.add(new DeviceRevision(deviceBuild, i));
					}
				}
			}
		}
		if (devices.size() == 0) {
			// no matching device found at all
			return null;
		}
		long gap = 0;
		int bestDev = -1;
		// use the device with the smallest date-gap to the given date
		for (int i = 0; i < devices.size(); i++) {
			revDate = (DeviceRevision) devices.get(i);
			// Despite its name, gap holds the latest older date seen so far. The index refers to
			// deviceCache, which must not change between the two loops.
			if (gap == 0 || (revDate.date > gap)) {
				bestDev = revDate.index;
				gap = revDate.date;
			}
		}
		if (bestDev >= 0) {
			// match
			return (XMLDevice) deviceCache.get(bestDev);
		}
		return null;
	}

	/**
	 * Get a specific device profile from the XML directories with specific
	 * details found in the {@link DeviceInfo} object passed.
	 * 
	 * @param info
	 *            A {@link DeviceInfo} object containing name, revision and
	 *            build-date.
	 * @return The device profile if found, otherwise <code>null</code>.
	 * @throws DeviceException
	 *             If reading the device info fails.
	 */
	public XMLDevice getDevice(DeviceInfo info) throws DeviceException {
		if (deviceCache == null) {
			return null;
		}
		// The path text is used as the build date and the details as the revision.
		String name = info.getDisplayName();
		String build = info.getPathText();
		String revision = info.getDetails();
		return getDevice(name, revision, build);
	}

	/**
	 * Returns an array of xml device-names, excerpted from the xml directory.
	 * 
	 * @see XMLDevice
	 * 
	 * @return The device-names of the inserted devices in an array of Strings.
	 */
	public String[] getDeviceNames() {
		// Same order as getDevices; a name repeats for each revision or build of that device.
		if (deviceCache == null) {
			return null;
		}
		Object[] dc = deviceCache.toArray();
		String ad[] = new String[dc.length];
		for (int i = 0; i < dc.length; i++) {
			ad[i] = ((XMLDevice) dc[i]).getName();
		}
		return ad;
	}

	/**
	 * Returns the {@link Profile} child of the passed root node.
	 * 
	 * @param node
	 *            The root node of a parsed xml file.
	 * 
	 * @return The profile node, or <code>null</code> if the profile class
	 *         cannot be loaded.
	 */
	private Profile getModule(XMLNode node) {
		try {
			return (Profile) node.getChild(Class.forName(
					"velsato.util.xml.Profile", true, this.getClass()
							.getClassLoader()));
		} catch (ClassNotFoundException ex) {
		}
		return null;
	}
}
