/*
 * Wraps one device description (an ElementView) and derives everything else from it. The
 * ElementView constructor builds the identifier from the element's key, owner and type, then
 * collects compiler options and linker parameter lists once. Property maps, content formats and
 * the icon are built on first request and cached in fields, so later changes to the description
 * are not seen. Most other getters read the element directly, and equality and hashing rest only
 * on the identifier.
 */
package velsato.util.profile;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import velsato.tools.PictureEdit.PropertyDefinition;
import velsato.tools.PictureEdit.ContentFormat;
import velsato.tools.PictureEdit.PropertyOption;
import velsato.tools.PictureEdit.FileFilterBase;
import velsato.tools.PictureEdit.PropertyGroupNode;
import velsato.tools.PictureEdit.CompilerGroup;
import velsato.tools.PictureEdit.TreeNode;
import velsato.tools.PictureEdit.SteppedRangeSet;
import velsato.tools.PictureEdit.PropertySheet;
import velsato.tools.PictureEdit.Directories;
import velsato.tools.PictureEdit.AbstractParameter;
import velsato.tools.PictureEdit.PictureException;
import velsato.tools.PictureEdit.LocalizedMap;
import velsato.tools.PictureEdit.MiscFilter;
import velsato.tools.PictureEdit.LineRestPattern;
import velsato.tools.PictureEdit.StringType;
import velsato.tools.PictureEdit.ElementView;
import velsato.tools.PictureEdit.MacAddress;
import velsato.tools.PictureEdit.LibraryManager;
import velsato.tools.PictureEdit.TypedEntry;
import velsato.tools.PictureEdit.ParseFailureException;
import velsato.tools.PictureEdit.LongDataType;
import velsato.tools.PictureEdit.IpAddress;
import velsato.tools.PictureEdit.ListenerRegistry;
import velsato.tools.PictureEdit.MacAddressType;
import velsato.tools.PictureEdit.TextType;
import velsato.tools.PictureEdit.EditorException;
import velsato.tools.PictureEdit.ObjectCollection;
import velsato.tools.PictureEdit.ObjectSet;
import velsato.tools.PictureEdit.EditionProperties;
import velsato.tools.PictureEdit.NamedEntry;
import velsato.tools.PictureEdit.BooleanDataType;
import velsato.tools.PictureEdit.PropertyEntry;
import velsato.tools.PictureEdit.BooleanLabelMap;
import velsato.tools.PictureEdit.PropertyRange;
import velsato.tools.PictureEdit.RestrictionException;
import velsato.tools.PictureEdit.FileFormatRegistry;
import velsato.tools.PictureEdit.IpAddressType;
import velsato.tools.PictureEdit.NumberWriter;
import velsato.util.display.ImageStream;
import velsato.util.plugin.compiler.AbstractCompilerOption;
import velsato.util.plugin.compiler.CompilerFactory;
import velsato.util.plugin.linker.ParameterList;
import velsato.util.plugin.linker.TargetList;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * Profile of a target device, read from its XML description.
 */
public class Profile {
	/**
	 * Shared by all profiles; when it is null, getIcon leaves m_image null and returns null.
	 */
	public static IImageStreamLoader imageLoader = ImageStreamLoaderFactory
			.getImageStreamLoader("velsato.util.profile");
	/** resource bundle */
	public static ResourceBundle resBundle = ResourceBundleFactory
			.getResourceBundle("velsato.util.profile");
	/** Information about profile. */
	public ProfileIdentifier identifier;
	/** Libraries of the profile. */
	public Hashtable libraries = new Hashtable();
	/** XML Description */
	public ElementView xmldevice = null;
	/** Compiler options read from the device description; null if there are
	 * none */

	private AbstractCompilerOption compilerOptions[];

	/**
	 * Set once by readLinkerOptions; holds "upload", sometimes "debugger", and "simulator" unless
	 * reading the descriptor type failed.
	 */
	private TargetList linkerTargets;

	/**
	 * Property name to PropertyEntry, filled together with m_propertyGroups by the first
	 * getPropertyMap call.
	 */
	private HashMap m_properties;

	/**
	 * Group name to the ListenerRegistry collecting that group's entries; null until
	 * getPropertyMap runs.
	 */
	private HashMap m_propertyGroups;

	/**
	 * Cached result of getFormats; it holds no duplicates.
	 */
	private List /*ContentFormat*/m_formats;

	private ImageStream m_image;

	/**
	 * Leaves xmldevice and identifier null, so the methods that read either one need the
	 * ElementView constructor instead.
	 */
	public Profile() {
	}

	/**
	 * Each element of libs must be a String naming a file relative to dir. A library that fails to
	 * load is printed and skipped, and two files with the same source path leave only the later
	 * one in the map.
	 */
	public void loadLibraries(List libs, String dir) {
		Iterator it = libs.iterator();
		while (it.hasNext()) {
			String lib = (String) it.next();
			LibraryManager library = new LibraryManager();
			try {
				File f = new File(dir, lib);
				library.load(f.getCanonicalPath());
				// Keyed by the loader's reported source path, not by the name given in libs.
				libraries.put(library.getSourcePath(), library);
			} catch (PictureException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	public Hashtable getLibraries() {
		return libraries;
	}

	public void setLibraries(Hashtable libraries) {
		this.libraries = libraries;
	}

	/**
	 * Create device protocol object.
	 * 
	 * @param xml
	 *            XML description of the device.
	 */
	public Profile(ElementView xml) {
		// xmldevice must be set first because both read methods below take all their input from
		// it.
		xmldevice = xml;
		identifier = new ProfileIdentifier(xml.getKey(), xml.getOwner(), xml
				.getType());
		readCompilerOptions();
		readLinkerOptions();
	}

	/**
	 * Every sub-element is cast to CompilerGroup, and groups with a null name are skipped. Only
	 * NamedEntry children are passed to the factory, and options it returns as null are dropped.
	 */
	private void readCompilerOptions() {
		TreeNode group;
		List groups = xmldevice.getSubElements();
		if (groups != null && groups.size() > 0) {
			List collected = new ArrayList();
			Iterator it = groups.iterator();
			while (it.hasNext()) {
				group = (TreeNode) it.next();
				String name = ((CompilerGroup) group).getName();
				String key = null, value = null;
				if (name != null) {
					Vector params = group.children;
					for (int i = 0; i < params.size(); i++) {
						TreeNode ch = (TreeNode) params.get(i);
						if (ch instanceof NamedEntry) {
							key = ((NamedEntry) ch).key;
							value = ((NamedEntry) ch).value;
							AbstractCompilerOption opt = CompilerFactory
									.getDefaultInstance().getCompilerOption(
											name, key, value);
							if (opt != null) {
								collected.add(opt);
							}
						}
					}
				}
			}
			// When nothing was collected compilerOptions stays null rather than an empty array, so
			// getCompilerOptions callers must check for null.
			if (collected.size() > 0) {
				compilerOptions = new AbstractCompilerOption[collected.size()];
				for (int i = 0; i < collected.size(); i++) {
					compilerOptions[i] = (AbstractCompilerOption) collected
							.get(i);
				}
			}
		}
	}

	/**
	 * Assumes a non-null label; for example "MOCT" gives the "classic" ID, while any other label
	 * gives "smart".
	 */
	private void readLinkerOptions() {
		linkerTargets = new TargetList();
		ParameterList pl;
		EditionProperties prop;
		String simType = "smart";
		String mode = xmldevice.getLabel();
		if (mode.toLowerCase().equals("moct"))
			simType = "classic";
		// upload parameter list
		prop = new EditionProperties("linker");
		pl = new ParameterList();
		pl.m_name = "upload";
		pl.m_ID = simType;
		pl.put("architecture", mode);
		pl.putBoolean("shrink", prop.getBoolean("enableShrinking", true));
		pl.putBoolean("obfuscate", prop.getBoolean("enableObfuscating", true));
		linkerTargets.setParameterList("upload", pl);

		// The debugger list is added only for "jcvm8" or labels starting with "bft", compared
		// case-insensitively, so "BFT2" qualifies.
		if (mode.toLowerCase().equals("jcvm8")
				|| mode.toLowerCase().startsWith("bft")) {
			pl = new ParameterList();
			pl.m_name = "debugger";
			pl.m_ID = simType;
			pl.put("architecture", mode);
			pl.putBoolean("shrink", prop.getBoolean("enableShrinking", true));
			pl.putBoolean("obfuscate", prop.getBoolean("enableObfuscating",
					true));
			linkerTargets.setParameterList("debugger", pl);
		}
		// If reading or lower-casing the descriptor type throws, the exception is dropped before
		// setParameterList, so no "simulator" entry is registered.
		try {
			pl = new ParameterList();
			pl.m_name = "simulator";
			pl.m_ID = simType;
			pl.put("architecture", xmldevice.getDescriptorType().toLowerCase());
			linkerTargets.setParameterList("simulator", pl);
		} catch (Exception e) {
		}
	}

	/**
	 * Get information about profile.
	 * 
	 * @return information about profile.
	 */
	public ProfileIdentifier getProfileIdentifier() {
		return identifier;
	}

	/**
	 * Check whether this profile is compatible with a given one: both use the
	 * same protocol and at least the first two parts of their revisions are
	 * equal.
	 * 
	 * @param profile
	 * @return true, if this is compatible with the given profile.
	 */
	public boolean isCompatible(Profile profile) {
		// Protocols must match exactly. The revisions are then compared part by part from the
		// left, stopping at the first difference.
		if (!getProtocol().equals(profile.getProtocol()))
			return false;
		String rev1 = getRevision();
		String rev2 = profile.getRevision();

		int parts = 0;

		StringTokenizer st1 = new StringTokenizer(rev1, ".");
		StringTokenizer st2 = new StringTokenizer(rev2, ".");

		while (st1.hasMoreTokens() && st2.hasMoreTokens()) {
			String k1 = st1.nextToken();
			String k2 = st2.nextToken();
			try {
				// When both tokens are integers, leading zeros are dropped, so "01" matches "1";
				// when parsing fails, they are compared as text.
				k1 = String.valueOf(Integer.parseInt(k1));
				k2 = String.valueOf(Integer.parseInt(k2));
			} catch (NumberFormatException nfe) {
			}
			if (!k1.equals(k2))
				break;
			parts++;
		}

		// For example, "1.02.3" against "1.2.7" gives 2 matching parts, so they are compatible,
		// while "1.2" against "1.3" gives 1. A one-part revision can never be compatible.
		if (parts < 2) {
			return false;
		}
		return true;
	}

	/**
	 * Get the build date of that profile.
	 * 
	 * @return build string.
	 */
	public String getBuild() {
		return identifier.getBuild();
	}

	/**
	 * Get the revision of that profile
	 * 
	 * @return revision string
	 */
	public String getRevision() {
		return identifier.getRevision();
	}

	/**
	 * Get name of the profile.
	 * 
	 * @return name of profile.
	 */
	public String getName() {
		return identifier.getName();
	}

	/**
	 * @return simulator id of that profile
	 */
	public String getSimulatorID() {
		return xmldevice.getSignature();
	}

	/**
	 * Get simulation file type.
	 * 
	 * @return simulation file type.
	 */
	public String getSimulationFileType() {
		return xmldevice.getDescriptorType();
	}

	/**
	 * Profiles are equal if their identifiers are equal.
	 * 
	 * @param obj
	 *            another protocol
	 * @return true, if this is equal to the given protocol. false otherwise.
	 */
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof Profile) {
			Profile other = (Profile) obj;
			// ProfileIdentifier.equals accepts build dates where one is a prefix of the other, so
			// profiles with builds "20200101" and "202001011200" and otherwise equal identifiers
			// count as equal.
			return identifier.equals(other.identifier);
		}
		return false;
	}

	public int hashCode() {
		// Consistent with equals because the identifier's hash ignores the build.
		return (identifier != null) ? identifier.hashCode() : 0;
	}

	/**
	 * get icon, if available. Otherwise return a default image.
	 * 
	 * @return icon, or default image for that profile
	 */
	public ImageStream getIcon() {
		// The element comment is taken as an icon file name under the "icon" directory and loaded
		// at 32x32. With no name, a default 32x32 image is created instead.
		if (m_image == null) {
			String iconname = xmldevice != null ? xmldevice.getComment() : null;
			if (imageLoader != null) {
				if (iconname != null && iconname.length() > 0) {
					String iconPath = Directories.getPath("icon");
					m_image = imageLoader.getImageStream(new File(iconPath,
							iconname).getAbsolutePath(), 32, 32, true);
				} else {
					m_image = imageLoader.createDefaultImage(32, 32);
				}
			}
		}
		// The result is cached after the first success; while the loader is null, every call
		// retries and returns null.
		return m_image;
	}

	/**
	 * Get the names of the library.
	 * 
	 * @return the names/paths of the library files
	 */
	public List getLibraryNames() {
		return xmldevice.getValueStrings();
	}

	/**
	 * Get the names of the library
	 * 
	 * @return the names/paths of the library files
	 */
	public List getStandardLibraryName() {
		return xmldevice.getNames();
	}

	/**
	 * Get the names of the library
	 * 
	 * @return the names/paths of the library files
	 */
	public List getOptionalLibraryName() {
		return xmldevice.getTokenValues();
	}

	/**
	 * get the builtin api for this protocol
	 * 
	 * @return the builtin api of the target
	 */
	public String getBuiltInApi() {
		return xmldevice.getFirstValue();
	}

	/**
	 * get the binary suffix for this target
	 * 
	 * @return the binary suffix
	 */
	public String getBinarySuffix() {
		return xmldevice.getDisplayName();
	}

	public String getProtocol() {
		return xmldevice.getLabel();
	}

	/**
	 * Get the descriptions of the supported file format filters
	 */
	public List getFormatFilters() {
		// Returns a new Vector on each call, with one description per parameter, or an empty
		// Vector when the element has none; every parameter must be a FileFilterBase.
		Vector params, result = null;
		params = xmldevice.getParameterList();
		result = new Vector();
		if (params != null)
			for (int i = 0; i < params.size(); i++) {
				result.add(((FileFilterBase) params.get(i)).getDescription());
			}
		return result;
	}

	/**
	 * Get the supported content formats
	 */
	public List getFormats() {
		// Built once; returns null when xmldevice is null.
		if (m_formats == null && xmldevice != null) {
			m_formats = new Vector();
			Vector params;
			params = xmldevice.getParameterList();
			String desc;
			int k;
			if (params != null) {
				for (int i = 0; i < params.size(); i++) {
					FileFilterBase fb = (FileFilterBase) params.get(i);
					if (fb instanceof MiscFilter) {
						Vector entries = fb.getEntries();
						for (int j = 0; j < entries.size(); j++) {
							TypedEntry entry = (TypedEntry) entries.get(j);
							ContentFormat cf = null;
							try {
								// Each entry name is tried as a format name, then as a title, then
								// as a path. The first lookup that does not throw wins, and names
								// matching none are skipped.
								cf = FileFormatRegistry.findByName(entry.name);
							} catch (EditorException e) {
								try {
									cf = FileFormatRegistry
											.findByTitle(entry.name);
								} catch (EditorException e1) {
									try {
										cf = FileFormatRegistry
												.findByPath(entry.name);
									} catch (EditorException e2) {
									}
								}
							}
							if (cf != null) {
								if (!m_formats.contains(cf))
									m_formats.add(cf);
							}

						}
					} else {
						desc = fb.getDescription();
						// For example, "*.bmp" yields the path key "bmp"; a description whose only
						// dot is at index 0 is used whole.
						k = desc.lastIndexOf(".");
						if (k > 0)
							desc = desc.substring(k + 1);
						ContentFormat cf = null;
						try {
							cf = FileFormatRegistry.findByPath(desc);
						} catch (EditorException e1) {
						}
						if (cf != null) {
							if (!m_formats.contains(cf))
								m_formats.add(cf);
						}
					}
				}
			}
		}
		return m_formats;
	}

	/**
	 * Returns the element's own parameter list, not a copy made here.
	 */
	public List getFormatTypes() {
		Vector params;
		params = xmldevice.getParameterList();
		return params;
	}

	public TargetList getLinkerOptions() {
		return linkerTargets;
	}

	/**
	 * @return Returns the compilerOption.
	 */
	public AbstractCompilerOption[] getCompilerOptions() {
		return compilerOptions;
	}

	/**
	 * Both maps are created in the same getPropertyMap call, so building the property map also
	 * fills the groups.
	 */
	public Map getPropertyGroups() {
		if (m_propertyGroups == null) {
			getPropertyMap();
		}
		return m_propertyGroups;
	}

	/**
	 * Both maps start empty and stay empty when the element has no binding info. Otherwise each
	 * collected definition becomes a PropertyEntry that copies the key, name and value.
	 */
	public Map getPropertyMap() {
		if (m_properties == null) {
			Vector childs;
			PropertySheet sheet = xmldevice.getBindingInfo();
			m_properties = new HashMap();
			m_propertyGroups = new HashMap();
			if (sheet != null) {
				ListenerRegistry groups;
				childs = sheet.collectProperties();
				for (Iterator it = childs.iterator(); it.hasNext();) {
					PropertyDefinition node = (PropertyDefinition) it.next();
					PropertyEntry entry = new PropertyEntry();
					entry.key = node.key;
					entry.name = node.name;
					entry.value = node.value;
					String label;
					if ((label = node.comment) != null) {
						if (label.length() > 0) {
						}
					}
					if ((label = node.description) != null) {
						entry.description = new LocalizedMap();
						// The description is stored under a null locale key.
						entry.description.putLocalized(null, label);
					}
					// Only definitions whose parent is a PropertyGroupNode join a group; the
					// registry is created on the first member of each group name.
					if (node.parent instanceof PropertyGroupNode) {
						String gName = node.parent.getName();
						groups = (ListenerRegistry) m_propertyGroups
								.get(gName);
						if (groups == null) {
							groups = new ListenerRegistry(gName);
							m_propertyGroups.put(gName, groups);
							if ((label = ((PropertyGroupNode) node.parent).label) != null) {
								if (label.length() > 0) {
								}
							}
						}
						groups.addListener(entry);
					}
					PropertyOption[] options = node.getOptions();
					PropertyRange[] ranges = node.getRanges();
					// Type names are matched exactly and case-sensitively; unknown types fall
					// through to the plain-string branch at the end.
					if ("Bool".equals(node.type)) {
						AbstractParameter ap = new BooleanDataType(entry.key,
								entry.name, 0);
						BooleanLabelMap map = new BooleanLabelMap();
						map.putLabel(Boolean.valueOf(true), resBundle
								.getString("on"));
						map.putLabel(Boolean.valueOf(false), resBundle
								.getString("off"));
						ap.binding = map;

					} else if ("Int".equals(node.type)
							|| "Byte".equals(node.type)) {

						LongDataType param = new LongDataType(entry.key,
								entry.name, 0);
						// When ranges exist, options are ignored and only the last range is used.
						// For example, ranges 0..7 and 0..255 give 0..255, and non-integer bounds
						// are silently dropped.
						if (ranges != null) {
							if (ranges != null && ranges.length > 0) {
								PropertyRange r = ranges[ranges.length - 1];
								SteppedRangeSet set;
								try {
									set = param.createRangeRestriction();
									set.addRange(Integer.valueOf(Integer
											.parseInt(r.min)), Integer
											.valueOf(Integer.parseInt(r.max)),
											null, null);
								} catch (Exception e) {
								}
							}
						} else if (options != null) {
							ObjectSet set;
							set = param.createEnumRestriction();
							NumberWriter nw = new NumberWriter();
							// Options whose value is not an integer are skipped, and a label is
							// bound only when it is non-empty.
							for (int i = 0; i < options.length; i++) {
								try {
									long val = Integer
											.parseInt(options[i].value);
									set.add(val);
									String text = options[i].label;
									if (text != null && text.length() > 0) {
										nw.putNumber(Long.valueOf(val), text);
									}
								} catch (Exception e) {
								}
							}
							param.binding = nw;
						}
					} else if ("String".equals(node.type)) {
						StringType sp = new StringType(entry.key, entry.name, 0);
						if (options != null) {
							ObjectCollection set = sp.newCollection();
							TextType map = new TextType();
							sp.binding = map;
							for (int i = 0; i < options.length; i++) {
								set.addItem(options[i].value);
								// An option without a label shows its value as the label.
								map.setValue(options[i].value,
										(options[i].label != null) ? options[i].label
												: options[i].value);
							}
						} else {
							try {
								// With no options the string is restricted by a LineRestPattern,
								// and a RestrictionException is ignored.
								sp.read(new LineRestPattern());
							} catch (RestrictionException e) {
							}
						}
					} else if ("MacAdress".equals(node.type)) {
						MacAddress mac;
						MacAddressType map = new MacAddressType(entry.key,
								entry.name, 0);
						if (options != null) {
							ObjectCollection set = map.createCollection();
							for (int i = 0; i < options.length; i++) {
								try {
									// Options that fail to parse as a MAC address are left out of
									// the collection.
									mac = new MacAddress(options[i].value);
									set.addItem(mac);
								} catch (ParseFailureException e1) {
								}
							}
						}
					} else if ("IPAdress".equals(node.type)) {
						IpAddress ip;
						IpAddressType map = new IpAddressType(entry.key,
								entry.name, 0);
						if (options != null) {
							ObjectCollection set = map.createCollection();

							for (int i = 0; i < options.length; i++) {
								try {
									// Options that fail to parse as an IP address are left out of
									// the collection.
									ip = new IpAddress(options[i].value);
									set.addItem(ip);
								} catch (ParseFailureException e1) {
								}
							}
						}
					} else {
						// any other type is handled as a plain string
						StringType sp = new StringType(entry.key, entry.name, 0);
						if (options != null) {
							ObjectCollection set = sp.newCollection();
							for (int i = 0; i < options.length; i++) {
								set.addItem(options[i].value);
							}
						} else {
							try {
								sp.read(new LineRestPattern());
							} catch (RestrictionException e) {
							}
						}
					}
					// node.access must be non-null; bit 1 means readable and bit 2 writable, so
					// "rw" gives 3 and "w" gives 2.
					if (node.access.indexOf("r") >= 0) {
						entry.access |= 1;
					}
					if (node.access.indexOf("w") >= 0) {
						entry.access |= 2;
					}

					// Keyed by name rather than key, so a later definition with the same name
					// replaces an earlier one.
					m_properties.put(node.name, entry);

				}
			}
		}
		return m_properties;
	}

	/**
	 * 
	 * @param key -
	 *            the property name
	 * @return the value of the given key, if it is readable; null otherwise
	 */
	public String getPropertyEntryAsString(String key) {
		// Builds the property map if needed; an entry whose access lacks the read bit, such as
		// "w", yields null.
		PropertyEntry pe = getPropertyEntry(key);
		return (pe != null && (pe.access & 1) == 1) ? pe.value
				: null;
	}

	public PropertyEntry getPropertyEntry(String key) {
		PropertyEntry pe = null;
		Map map = getPropertyMap();
		if (map != null) {
			pe = (PropertyEntry) map.get(key);
		}
		return pe;
	}

	/**
	 * Defaults for a concrete profile: not abstract, no sub-profiles, no parent, location or
	 * custom name.
	 */
	public boolean isAbstract() {
		return false;
	}

	public List getSubProfiles() {
		return null;
	}

	public Profile getParent() {
		return null;
	}

	/**
	 * Walks up the parent chain recursively; since getParent returns null here, the result is
	 * false for any argument.
	 */
	public boolean isSubProfileOf(Profile profile) {
		if (profile != null) {
			if (profile.equals(getParent())) {
				return true;
			} else if (getParent() != null) {
				return getParent().isSubProfileOf(profile);
			}
		}
		return false;
	}

	public String getLocationString() {
		return null;
	}

	public String getCustomName() {
		return null;
	}

	public String toString() {
		String text = null;
		String name = identifier.getName();
		String build = identifier.getBuild();
		String rev = identifier.getRevision();

		if (build != null) {
			String pattern;
			// An 8-character build is read as a plain date, and any other length uses the longer
			// pattern with a zone.
			pattern = (build.length() == 8) ? "yyyyMMdd" : "yyyyMMddhhmmZ";
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			Date d;
			try {
				d = format.parse(build);
				DateFormat df = DateFormat
						.getDateInstance(DateFormat.MEDIUM);
				// The date is formatted in the default locale's medium style.
				text = df.format(d);
			} catch (ParseException pe) {
			}
		}
		// A build that fails to parse is left out, giving just the name and revision; a null
		// revision is left out as well.
		return name + ((rev != null) ? " " + rev : "")
				+ ((text != null) ? " (" + text + ")" : "");
	}
	
}
