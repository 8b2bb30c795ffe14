package velsato.editor;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import velsato.ide.Digest;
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

/** Cache of the signed device profiles. **/
public final class DeviceProfileCache implements Comparator {
	/**
	 * Bundle to get strings from.
	 **/
	public static ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.util.profile");

	/**
	 * Path to store device information in.
	 */

	private final static String cacheDir = System.getProperty("user.home") + System.getProperty("file.separator")
			+ ".velsato";

	/**
	 * Becomes true only after a load finishes the directory scan without throwing. The constructor
	 * skips loading while it is true.
	 */
	private static boolean loaded = false;

	/**
	 * List of profiles.
	 **/
	private static List devices = null;
	/**
	 * Collects per-file problems from the last load, such as invalid reference paths and parse
	 * errors. Reset at the start of each load.
	 */
	private static String loadLog = "";

	/**
	 * Reference to this
	 */
	private static DeviceProfileCache instance;

	/**
	 * Returns the static instance of this cache.
	 */
	public static DeviceProfileCache getInstance() throws XMLEditableContentException {
		// The first call builds the cache. A failed build leaves instance null, so the next call
		// retries the whole load.
		if (instance == null) {
			IProgressBar progressBar = ProgressBarManager.getCurrentProgressBar();

			try {
				if (progressBar != null) {
					progressBar.setText(bundle.getString("reading.device.profiles"));
					progressBar.open();
				}

				instance = new DeviceProfileCache(progressBar);

			} catch (Exception e) {
				// The progress bar is closed here only on failure.
				if (progressBar != null)
					progressBar.close();

				// A null message wins over the path-specific texts. Those texts are used only when
				// the exception carries a message.
				String msg = e.getMessage();
				if (msg == null)
					msg = "null";
				else if (e instanceof NoFilesInPathException)
					msg = bundle.getString("error.no.files.in.path") + " " + DirectoryConfig.getDirectory("profiles");
				else if (e instanceof NoSuchPathException)
					msg = bundle.getString("error.no.such.path") + " " + DirectoryConfig.getDirectory("devicelib");

				throw new XMLEditableContentException(msg);
			}
		}
		return instance;
	}

	/**
	 * per default private to prevent its creation.
	 * 
	 * @param progressBar
	 *            IProgressBar show progress or null if no progress bar should be
	 *            used
	 */
	private DeviceProfileCache(IProgressBar progressBar) throws XMLException {
		try {
			if (!loaded)
				load(progressBar);
		} catch (XMLException e) {
			// An XMLException passes through unchanged. Anything else, Errors included, is printed
			// and wrapped, using its message or toString() when the message is null.
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();

			if (e.getMessage() != null)
				throw new XMLException(e.getMessage());
			throw new XMLException(e.toString());
		}
	}

	/**
	 * Load DeviceLib-Profiles from xml.
	 * 
	 * @param progressBar
	 *            IProgressBar show progress or null if no progress bar should be
	 *            used
	 */
	private void load(IProgressBar progressBar) throws XMLException {
		List oldCacheFiles = new ArrayList();
		File devLibDir = new File(DirectoryConfig.getDirectory("profiles"));
		final File devLibRefDir = new File(DirectoryConfig.getDirectory("devicelib"));
		// Create the cache directory if needed.
		File cacheDirFile = new File(cacheDir);
		if (!cacheDirFile.exists())
			cacheDirFile.mkdirs();

		loadLog = "";

		// At least one public key file is required, since no profile could be verified without
		// one.
		final List keyFiles = KeyFileRegistry.getKeyFiles();
		if (keyFiles.isEmpty())
			throw new XMLException(bundle.getString("error.no.public.key.file"));

		if (devLibDir.exists()) {
			final SignatureVerifier verifier = new SignatureVerifier();

			// list of all xml files for which a signature file exists (& both files
			// must match
			// the key files in the keystore)
			FileFilter filter = new FileFilter() {
				// A .xml file is accepted when a key file verifies its signature file. For key
				// base "k", profile.xml needs profile.xml.k.sig, verified against the file's hex
				// digest. The first verifying key wins, and I/O errors count as unverified.
				public final boolean accept(File pathname) {
					if (pathname.getName().toLowerCase().endsWith(".xml")) {
						// Let it take the first key which matches!
						for (Iterator i = keyFiles.iterator(); i.hasNext();) {

							ValidatedFile keyFile = (ValidatedFile) i.next();
							String sigName = keyFile.getBaseName() + ".sig";

							File sigFile = new File(pathname + "." + sigName);
							if (sigFile.exists()) {

								try {
									Digest digest = new Digest(pathname); // Digest for xml file.

									String digestStr = digest.toHexString(); // Create hex representation of digest.

									if (verifier.verify(digestStr, sigFile, keyFile))
										return true;
								} catch (IOException e) {
								}
							}
						}
					}
					return false;
				}
			};

			File[] fileList = devLibDir.listFiles(filter);

			// listFiles returns null on I/O error. Both that and "no verified file" end the load.
			if (fileList == null || fileList.length == 0)
				throw new NoFilesInPathException(bundle.getString("path.is.empty") + " " + devLibDir);

			// Get list of all cached files
			File[] cacheFileList;
			// Every existing .cache file starts as outdated. Each one read successfully is removed
			// from the list, and the rest are deleted after the loop.
			if (cacheDirFile.exists()
					&& (cacheFileList = cacheDirFile.listFiles(new FileFilter() {
						public final boolean accept(File pathname) {
							return pathname.getName().toLowerCase().endsWith(".cache");
						}
					})) != null && cacheFileList.length > 0) {
				for (int i = 0; i < cacheFileList.length; ++i)
					oldCacheFiles.add(cacheFileList[i]);
			}
			devices = new ArrayList();

			// Initialize the progress bar.
			int readFileCount = 0;
			if (progressBar != null) {
				progressBar.setMinimum(0);
				// 100 units per file, so 5 files give a maximum of 500, advanced in whole-file
				// steps.
				progressBar.setMaximum(fileList.length * 100);
			}

			// for each available file
			for (int i = 0; i < fileList.length; i++) {
				String fileName = fileList[i].getAbsolutePath();
				// This local shadows the static flag inside the loop only.
				boolean loaded = false; // Flag whether library could be loaded from the cache.
				// Set the file to the current current cache file.
				long lastMod = fileList[i].lastModified();
				// The filter guarantees a 4-character ".xml" ending. abc.xml with lastModified
				// 1234 becomes abc_1234.cache, so editing the xml changes the cache name.
				String cacheFileName = cacheDir + File.separator
						+ fileList[i].getName().substring(0, fileList[i].getName().length() - 4) + "_" + lastMod
						+ ".cache";
				File cacheFile = new File(cacheFileName);
				// Attempt to load the entry from the cache.
				// Load the cache file, if there is one.
				if (cacheFile.exists()) {
					FileInputStream in = null;

					try {
						in = new FileInputStream(cacheFile);
						ObjectInputStream objectIn = new ObjectInputStream(in) {
							protected Class resolveClass(ObjectStreamClass desc) throws IOException,
									ClassNotFoundException {
								// Only classes under velsato., java.lang. or java.util., arrays
								// of them, and primitive arrays may be deserialized. Anything else
								// aborts reading this cache file.
								if (!isCacheableClass(desc.getName()))
									throw new InvalidClassException(desc.getName(), "unexpected class in cache file");
								return super.resolveClass(desc);
							}
						};

						XMLDevice loadedDev = (XMLDevice) objectIn.readObject();

						// Check that the referenced C/D-file exists!
						String refFileName = loadedDev.getBuiltInApi();
						File refile = (refFileName != null) ? new File(devLibRefDir, refFileName) : null;

						// A device whose built-in API file is missing under devicelib is logged
						// and skipped, but its cache still counts as read.
						if (refFileName == null || refile.exists())
							devices.add(loadedDev);
						else
							loadLog += bundle.getString("path.is.invalid") + " " + refile + "\n";

						in.close();
						oldCacheFiles.remove(cacheFile);
						loaded = true;
					} catch (Throwable e) {
						if (in != null) {
							try {
								in.close();
							} catch (IOException ee) {
							}
						}
					}
				}

				try {
					if (!loaded) {
						XMLNode xmlRoot = XMLReader.parseFile(fileName, new StandardXMLDecoder(null, getClass()
								.getClassLoader(), "velsato.util.profile.deprecated.xml", progressBar));

						if (xmlRoot != null) {

							// Create a Device.
							XMLDevice device = new XMLDevice(getProfile(xmlRoot), fileName);

							// check, if reference file build_in is OK
							String refFileName = device.getBuiltInApi();
							File refFile = (refFileName != null) ? new File(devLibRefDir, refFileName) : null;

							if (refFileName == null || refFile.exists()) {
								devices.add(device);

								// Store library in the cache directory.
								FileOutputStream O_Stream = null;
								try {
									// A failed cache write is only printed, and the device stays
									// in the list.
									O_Stream = new FileOutputStream(cacheFile);
									ObjectOutputStream O_ObjStream = new ObjectOutputStream(O_Stream);
									O_ObjStream.writeObject(device);
									O_ObjStream.flush();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (O_Stream != null) {
										try {
											O_Stream.close();
										} catch (IOException ee) {
										}
									}
								}
							} else
								loadLog += bundle.getString("path.is.invalid") + " " + refFile + "\n";
						}
					}
				} catch (XMLException e) {
					// A parse error is logged for that file, and loading continues with the next
					// one.
					loadLog += e.getMessage() + "\n";
				}
				// Refresh the progress bar.
				readFileCount++;
				if (progressBar != null)
					progressBar.setProgress(readFileCount * 100);
			}

			// Delete outdated cache files (all still left).
			for (int j = 0; j < oldCacheFiles.size(); ++j)
				((File) oldCacheFiles.get(j)).delete();

			// sort by name and build date...
			Collections.sort(devices, this);

			// This sets the static flag, since the loop's local flag is out of scope here.
			loaded = true;
		} else
			throw new NoSuchPathException(bundle.getString("no.such.path") + " " + devLibDir);
	}

	/**
	 * Compares two devices by name, revision and build date.
	 * 
	 * @param dev1
	 *            First device to compare
	 * @param dev2
	 *            Second device to compare
	 * @return the result of comparing the concatenated descriptions.
	 */
	private static int compareDevices(XMLDevice dev1, XMLDevice dev2) {
		// Plain concatenation compared lexically, so name "A" with revision "10" sorts before "A"
		// with revision "9".
		String desc1 = dev1.getName() + dev1.getRevision() + dev1.getBuildDate();
		String desc2 = dev2.getName() + dev2.getRevision() + dev2.getBuildDate();
		return desc1.compareTo(desc2);
	}

	/**
	 * Checks whether a class may be read from a device cache file.
	 * 
	 * @param name
	 *            the class name as stored in the stream
	 * @return true if the class belongs to the device model or the core library
	 */
	private static boolean isCacheableClass(String name) {
		// Leading '[' characters are counted. "[Ljava.util.List;" is unwrapped to
		// "java.util.List", and primitive arrays like "[I" are allowed.
		int dims = 0;
		while (dims < name.length() && name.charAt(dims) == '[')
			dims++;
		if (dims > 0) {
			if (dims >= name.length() || name.charAt(dims) != 'L')
				return true;
			name = name.substring(dims + 1, name.length() - 1);
		}
		return name.startsWith("velsato.") || name.startsWith("java.lang.") || name.startsWith("java.util.");
	}

	/**
	 * The length picks the pattern: 8 for date only, 12 adds HHmm, 14 adds seconds, and 17 means
	 * minutes plus a 5-character zone. Any other length means seconds plus zone. Null, empty or
	 * unparsable input gives 0 when zero is set, else the current time.
	 */
	private static long parseBuildDate(String bd, boolean zero) {
		if (bd == null || bd.length() == 0)
			return (zero) ? 0 : System.currentTimeMillis();
		String format;
		switch (bd.length()) {
		case 8:
			format = "yyyyMMdd";
			break;
		case 12:
			format = "yyyyMMddHHmm";
			break;
		case 14:
			format = "yyyyMMddHHmmss";
			break;
		case 17:
			format = "yyyyMMddHHmmZZZZZ";
			break;
		default:
			format = "yyyyMMddHHmmssZZZZZ";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			return sdf.parse(bd).getTime();
		} catch (ParseException e) {
			return (zero) ? 0L : System.currentTimeMillis();
		}
	}

	/**
	 * @return Array of all loaded devices or null if no devices are available.
	 */
	public static XMLDevice[] getDevices() {
		// Null until a load reaches the directory scan. After that, each call returns a new array
		// in sorted order.
		if (devices == null)
			return null;

		Object[] linked = devices.toArray();
		XMLDevice[] ret = new XMLDevice[linked.length];
		for (int i = 0; i < linked.length; i++)
			ret[i] = (XMLDevice) linked[i];

		return ret;
	}

	/**
	 * Finds the device with the given name and revision whose build date matches
	 * the given one, or else the most recent older one.
	 */
	public final XMLDevice findDevice(String name, String revision, String buildDate) {
		if (devices == null)
			return null;

		class Candidate {
			long buildTime;
			int index;

			Candidate(long buildTime, int index) {
				this.buildTime = buildTime;
				this.index = index;
			}
		}

		List candidates = new ArrayList();

		// A missing or unparsable requested date means now, so every older matching build is a
		// candidate. Device dates that fail to parse count as 0.
		long wanted = parseBuildDate(buildDate, false);

		// enumerate all devices with the same name and find the most recent.
		for (int i = 0; i < devices.size(); i++) {
			final int index = i;
			XMLDevice dev = (XMLDevice) devices.get(i);
			if (dev == null)
				continue;

			// Revisions match when either one is a prefix of the other, so "1.2" matches "1.2.3"
			// and "1". A null revision matches any.
			if (dev.getName().equals(name)
					&& (revision == null || (dev.revision.startsWith(revision) | revision.startsWith(dev.revision)))) {
				long bt = parseBuildDate(dev.build, true);
				// An exact build time is returned at once, before any later devices are checked.
				if (bt == wanted) {
					// exact build date
					return dev;
				}
				if (bt < wanted)
					candidates.add(new Candidate(bt, index));
			}
		}

		int n = candidates.size();
		if (n == 0)
			return null;

		long xx = 0;
		int ndx = -1;
		// find nearest built date
		for (int i = 0; i < n; i++) {
			Candidate test = (Candidate) candidates.get(i);
			// Keeps the largest build time below the wanted one; ndx < 0 means none has been chosen
			// yet, and with equal build times the first candidate is kept.
			if (ndx < 0 || test.buildTime > xx) {
				xx = test.buildTime;
				ndx = test.index;
			}
		}

		// ndx is always set here, because the first candidate always passes the test above.
		if (ndx >= 0)
			return (XMLDevice) devices.get(ndx);

		return null;
	}

	private static Profile getProfile(XMLNode element) {
		return (Profile) element.getChild(Profile.class);
	}

	/*
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public final int compare(Object a, Object b) {
		return compareDevices((XMLDevice) a, (XMLDevice) b);
	}
}
