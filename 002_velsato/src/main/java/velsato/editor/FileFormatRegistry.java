package velsato.editor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.util.library.entry.Entry;
import velsato.util.plugin.editor.IEditorReference;
import velsato.util.properties.IProperties;

/**
 * Registry of the known file formats. Formats can be looked up by
 * domain, name, file, entry or extension.
 */
public final class FileFormatRegistry {

    /**
     * Built-in formats, loaded once by the static initializer; getAllFormats works on a copy, so
     * this list keeps every built-in entry.
     */
    private static final List formats = new ArrayList();

    /*
     * Cached list of all formats; null when it has to be rebuilt.
     */
    private static List cachedFormats;

    /*
     * Map from file extensions (without '.') to FormatInfo instances.
     */
    private static HashMap formatsByExtension;

    /*
     * Preload the built-in file formats from the registry.
     */
    static {
    	// Runs once at class load; each child of the registry node becomes one format, in the
    	// order the registry lists them.
    	final RegistryProperties registry =
            new RegistryProperties("util/fileformat");
        final String childrenNames[] = registry.getChildrenNames();
        formats.clear();
        for (int i = 0; i < childrenNames.length; i++) {
            final String name = childrenNames[i];
            final IProperties properties = registry.getProperties(name);
            final FormatInfo formatInfo =
                new FormatInfo(properties, null, true);
            formats.add(formatInfo);
            cachedFormats = null;
        }
    }

    /**
     * Retrieve the <code>FormatInfo</code> objects whose domain matches
     * the domain of the given editor reference.
     */
    public static List getFormatsFor(final IEditorReference ref) {

    	// The cache is built before the null check, so even a null reference triggers a rebuild.
    	final List all = getAllFormats();
    	final List info = new ArrayList();
    	if (ref == null)
    		return info;
    	
        for (Iterator i = all.iterator(); i.hasNext(); ) {
            
            final FormatInfo formatInfo = (FormatInfo)i.next();
            // Matches the editor's domain against the format's href; the result may be empty but
            // is never null.
            if (ref.getDomain().equals(formatInfo.getHref()))
            	info.add(formatInfo);
        }

        return info;
    }

    /*
     * Build (if needed) and return the list of all formats: the
     * user-defined ones first, followed by the remaining built-in ones.
     */
    private static List getAllFormats() {
        // Rebuilt lazily after invalidate clears the cache; the extension map is recreated
        // alongside it, so both describe the same formats.
        if (cachedFormats == null) {
            cachedFormats = new ArrayList();
            formatsByExtension = new HashMap();
            final IProperties preferences = new PreferencesProperties(
                    "velsato/util/fileformat");
            final String[] childrenNames =
                preferences.getChildrenNames();
            cachedFormats.clear();
            // Copy of the built-ins: takeByName removes those that a preference entry takes over,
            // and whatever is left is appended afterwards.
            final List customerdFormats =
                new ArrayList(formats);
            for (int i = 0; i < childrenNames.length; i++) {
                final String name = childrenNames[i];
                final IProperties properties =
                    preferences.getProperties(name);
                // A preference node is paired with the built-in format whose suffix equals the
                // node name; that built-in is consumed and passed to the new format.
                final FormatInfo formatInfo =
                    new FormatInfo(properties, takeByName(
                            customerdFormats, name), false);
                // Incomplete entries are deleted from the stored preferences, so they are dropped
                // for good, not just skipped for this build.
                if (formatInfo.name == null || formatInfo.suffix == null
                    || formatInfo.getType() == null) {
                    // incomplete entry: drop it from the preferences
                    properties.remove();
                } else {
                    // keep utilized formats
                    cachedFormats.add(formatInfo);
                    formatsByExtension.put(formatInfo.suffix,
                            formatInfo);
                }
            }
            // Built-ins come after the user formats, so lookups by domain or name find a user
            // format first.
            for (int i = 0; i < customerdFormats.size(); i++) {
                // keep static formats
                final FormatInfo formatInfo =
                    (FormatInfo)customerdFormats.get(i);
                cachedFormats.add(formatInfo);
                // User formats claim their extension first; a built-in only fills an extension not
                // yet taken.
                if (formatsByExtension.get(formatInfo.suffix) == null) {
                    formatsByExtension.put(formatInfo.suffix,
                            formatInfo);
                }
            }
        }
        return cachedFormats;
    }

    /** All formats: the user's first, then the built-in ones. */
    public static List getFormats() { return getAllFormats(); }

	/**
	 * Creates (or takes over) the user format stored under the given suffix in the preferences; a format
	 * given as parent lends it the values the new one leaves unset.
	 */
	public static FormatInfo createFormat(final String suffix, final FormatInfo parent) {
		final IProperties properties = new PreferencesProperties("velsato/util/fileformat").getProperties(suffix);
		final FormatInfo format = new FormatInfo(properties, parent, false);
		format.setName((parent != null && parent.getName() != null) ? parent.getName() : suffix);
		format.setSuffix(suffix);
		cachedFormats = null;
		return format;
	}

    /**
     * Release the properties of the given format and drop the cached
     * list, so that it is rebuilt on the next lookup.
     **/
    public static void invalidate(final FormatInfo format) {
        // The next lookup of any kind rebuilds both the list and the extension map from the
        // preferences.
        format.releaseProperties();
        cachedFormats = null;
    }

    /**
     * Find a format by its domain.
     *
     * @param domain the domain of the format.
     */
    public static FormatInfo getByDomain(final String domain) throws ConfigurationException {
        for (Iterator i = getAllFormats().iterator(); i.hasNext(); ) {
            final FormatInfo format = (FormatInfo)i.next();
            if (domain.equals(format.getHref())) {
                return format;
            }
        }
        throw new ConfigurationException();
    }

	/**
	 *  Find a format by its name.
	 */
	public static FormatInfo getByName(final String name) throws ConfigurationException {

	    for (Iterator i = getAllFormats().iterator(); i.hasNext(); ) {
	    	
	        final FormatInfo info = (FormatInfo)i.next();
	        if (name.equals(info.getName())) {
	            return info;
	        }
	    }
	    throw new ConfigurationException();
	}

    /**
     * Return a format on the basis of a file.
     */
    public static FormatInfo getByFile(final File file) throws ConfigurationException {
        // lastIndexOf yields -1 without a dot, so the whole name is used: "a.tar.gz" gives "gz",
        // "Makefile" gives "Makefile".
        final int pos = file.getName().lastIndexOf(".");
        final String extension = file.getName().substring(pos + 1);
        // make sure that 'formatsByExtension' is initialized
        getAllFormats();
        final FormatInfo format =
            (FormatInfo)formatsByExtension.get(extension);
        if (format != null) {
            return format;
        }
        throw new ConfigurationException();
    }

    /**
     * Return a format on the basis of a file name or an extension.
     */
    public static FormatInfo getByExtension(final String extension) throws ConfigurationException {
        // Accepts "txt", ".txt" or "report.txt"; all three look up "txt".
        int pos = extension.lastIndexOf(".");
        String extensionImpl = extension;
        if (pos >= 0) {
            extensionImpl = extension.substring(pos + 1);
        }
        // make sure that 'formatsByExtension' is initialized
        getAllFormats();
        final FormatInfo format =
            (FormatInfo)formatsByExtension.get(extensionImpl);
        if (format != null) {
            return format;
        }
        throw new ConfigurationException();
    }

    /**
     * Return a format on the basis of an entry.
     */
    public static FormatInfo getByEntry(final Entry entry) throws ConfigurationException {
        // Same rule as for files: the text after the last dot of the entry path, or the whole path
        // when it has no dot.
        final int pos = entry.getPath().lastIndexOf(".");
        final String extension = entry.getPath().substring(pos + 1);
        // make sure that 'formatsByExtension' is initialized
        getAllFormats();
        final FormatInfo format =
            (FormatInfo)formatsByExtension.get(extension);
        if (format != null) {
            return format;
        }
        throw new ConfigurationException();
    }

    /*
     * Remove and return the first format of the list matching the name,
     * or null if there is none.
     */
    private final static FormatInfo takeByName(final List list, final String name) {

        // Removes through the iterator, so the caller's list shrinks and one built-in is paired
        // with at most one preference node.
        for (final Iterator i = list.iterator(); i.hasNext(); ) {
            final FormatInfo format = (FormatInfo)i.next();
            if (name.equals(format.getSuffix())) {
                i.remove();
                return format;
            }
        }
        return null;
    }
}
