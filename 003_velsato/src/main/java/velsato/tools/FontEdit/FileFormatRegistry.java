package velsato.tools.FontEdit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.util.plugin.editor.IEditorReference;
import velsato.util.properties.IProperties;

/**
 * Reads the file formats from the preferences. If they are used the first time a list
 * of default file formats is used. If the file formats are already in the preferences the
 * built-in formats are extracted from this list.<br>
 * There are methods to access a format by domain, name, suffix or file name.
 */
public final class FileFormatRegistry {
	
    /**
     * List of built-in file formats
     */
    private static final List builtinFormats = new ArrayList();
    
	static {
		// Built-in formats are read once at class load, one descriptor per child node of
		// util/fileformat.
		EditionProperties editionProperties = new EditionProperties("util/fileformat");
        String[] names = editionProperties.getChildrenNames();
        
        builtinFormats.clear();
        for (int i = 0; i < names.length; i++)  {
            String name = names[i];
            IProperties properties = editionProperties.getProperties(name);
            // build a new FormatDescriptor
            FormatDescriptor desc = new FormatDescriptor(properties, null, true);
            builtinFormats.add(desc);
            // destroy the cached format list
            FileFormatRegistry.formats = null;
        }
	}
	
    /**
     * List of file formats
     */
    private static List formats;

    /**
     * Format hash for file extension lookup
     */
    private static HashMap formatsByExtension;
    
    /**
     * Returns a list of file formats that can be used by the editor.
     * 
     * @param editor the editor to get the file formats
     * @return a list of file formats that can be used by the editor
     */
    public static List formatsFor(IEditorReference editor) {
    	// A null editor gives an empty list. Otherwise only formats whose domain equals the
    	// editor's domain are returned.
    	List formats = loadFormats();
        List result = new ArrayList();
        
        if (editor != null){
        	Iterator it = formats.iterator();
        	while (it.hasNext()) {
                FormatDescriptor desc = (FormatDescriptor) it.next();
                if (editor.getDomain().equals(desc.getDomain())) {
                    result.add(desc);
                }
        	}
        }
        return result;
    }
    
	/**
	 * Read the file formats from the preferences. Also add the built-in formats
	 * to the format list. Invalid preference entries are removed. After read there
	 * are a hash map used for file extension lookup and a list of supported formats.
	 */
	private static List loadFormats() {
		// A null formats marks the cache as empty. The lists are built on first use and rebuilt
		// after unload clears them.
		if (formats == null) {
			formats = new ArrayList();
            formatsByExtension = new HashMap();
			// create a properties reader on the preferences
			IProperties properties = new PreferencesProperties("velsato/util/fileformat");
            // get the children
			String[] names = properties.getChildrenNames();
            formats.clear();
            // list of built-in formats
            List builtinList = new ArrayList(FileFormatRegistry.builtinFormats);
            // create file formats
            for (int i = 0; i < names.length; i++) {
                String sheet = names[i];
                IProperties node = properties.getProperties(sheet);
                // get the builtin format corresponding to the descriptor 
                FormatDescriptor builtin = extractByName(builtinList, sheet);
                FormatDescriptor desc = new FormatDescriptor(node, builtin, false);
                // Entries lacking a name, suffix or description are deleted from the preferences.
                if ((desc.name != null) && (desc.suffix != null) && (desc.getDescription() != null)) {
                    formats.add(desc);
                    // A later preference entry with the same suffix replaces an earlier one in the
                    // extension map.
                    formatsByExtension.put(desc.suffix, desc);
                }
                else {
                    node.remove();
                }
            }
            // add builtin formats 
            for (int i = 0; i < builtinList.size(); i++) {
            	FormatDescriptor desc = (FormatDescriptor) builtinList.get(i);
            	formats.add(desc);
            	// use the builtin format as primary type for this extension
            	if (formatsByExtension.get(desc.suffix) == null) {
            		// A built-in takes an extension only when no preference format has registered
            		// it.
            		formatsByExtension.put(desc.suffix, desc);
            	}
            }
		}
		return formats;
	}
	
    /**
     * Unloads a format from the registry. 
     * 
     * @param format format
     */
    public static void unload(FormatDescriptor format) {
        // The next lookup reloads both formats and formatsByExtension.
        format.discard();
        formats = null;
    }

    /**
     * Returns the descriptor for a domain to support a file format.
     *
     * @param domain domain for which to retrieve the format
     * @return the descriptor
     * @throws EditException if no format is found
     */
    public static FormatDescriptor forDomain(String domain) throws EditException {
        // domain must not be null. The first match in list order wins, so preference formats come
        // before built-ins.
        for(Iterator it = loadFormats().iterator(); it.hasNext();) {
            FormatDescriptor format = (FormatDescriptor) it.next();
            if (domain.equals(format.getDomain())) {
                return format;
            }
        }
        throw new EditException();
    }

    /**
     * Returns the descriptor for a logical name to support a file format.
     *
     * @param name name for which to retrieve the format
     * @return the descriptor
     * @throws EditException if no format is found
     */
    public static FormatDescriptor forName(String name) throws EditException {
        for(Iterator it = loadFormats().iterator(); it.hasNext();) {
            FormatDescriptor desc = (FormatDescriptor) it.next();
            if (name.equals(desc.getName())) {
                return desc;
            }
        }
        throw new EditException();
    }

    /**
     * Returns the file format descriptor for a file.
     * <p>
     * The file is checked for its extension, e.g. <code>.scb</code>
     * 
     * @param file file
     * @return the descriptor
     * @throws EditException if no format is found
     */
    public static FormatDescriptor forFile(File file) throws EditException {
        // lastIndexOf gives -1 when there is no dot, so the whole name becomes the suffix. For
        // example, "a.tar.scb" gives "scb" and "Makefile" gives "Makefile".
        int b = file.getName().lastIndexOf(".");
        String suffix = file.getName().substring(b + 1);
        // Called only to make sure formatsByExtension is filled; the return value is not needed.
        loadFormats();
        FormatDescriptor desc = (FormatDescriptor)formatsByExtension.get(suffix);
        if (desc != null) {
        	return desc;
        } else {
        	throw new EditException();
        }
    }

    /**
     * Returns the file format descriptor for the file name.
     * <p>
     * The file name is checked for its extension {@code .scb}. 
     * If extension is only a name the format is found too 
     * 
     * @param fileName file
     * @return the descriptor
     * @throws EditException if no format is found
     */
    public static FormatDescriptor forFileName(String fileName) throws EditException {
        // find the extension
        int b = fileName.lastIndexOf(".");
        if (b >= 0) {
        	fileName = fileName.substring(b + 1);
        }
        loadFormats();
        // find primary format for extension
        FormatDescriptor desc = (FormatDescriptor)formatsByExtension.get(fileName);
        if (desc != null) {
        	return desc;
        } else {
        	throw new EditException();
        }
    }

    /**
     * Returns the file format descriptor for a project document.
     * <p>
     * The file is checked for its extension, e.g. &quot;.scb&quot;
     * 
     * @param document document
     * @return the descriptor
     * @throws EditException if no format is found
     */
    public static FormatDescriptor forDocument(ProjectEntry document) throws EditException {
        // Same suffix rule as forFile; fileName must not be null.
        int b = document.fileName.lastIndexOf(".");
        String suffix = document.fileName.substring(b + 1);
        loadFormats();
        FormatDescriptor desc = (FormatDescriptor)formatsByExtension.get(suffix);
        if (desc != null) {
        	return desc;
        } else {
        	throw new EditException();
        }
    }

    /**
     * Returns and removes the first entry whose suffix equals name, or returns null.
     */
    private final static FormatDescriptor extractByName(List descriptors, String name)
    {
        // try to get a builtin format corresponding to the descriptor
        for(Iterator it = descriptors.iterator(); it.hasNext();) {
            FormatDescriptor entry = (FormatDescriptor) it.next();
            if (name.equals(entry.getSuffix()))
            {
                // builtin format belongs to descriptor - remove it from the list
                it.remove();
                return entry;
            }
        }
        return null;
    }

}
