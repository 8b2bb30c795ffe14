package velsato.ide;

import java.io.File;
import java.io.FileFilter;

/**
 * This is a simple class implementing the <code>FileFilter</code> interface,
 * accepting files whose name contains one of the given strings
 * (case-insensitive).
 *
 * @see java.io.FileFilter
 */
public final class ExtensionFilter implements FileFilter {
  
	private String[] extensions;
	
	
	// ------------------------- Constructors ----------------------------

	/**
	 * Creates a new instance of an {@link ExtensionFilter} object.
	 */
	public ExtensionFilter(PathDialog parent, String[] extensions) {
		this.extensions = extensions;
	}

	public ExtensionFilter(PathDialog parent, String extension) {
		this.extensions = new String[] {extension};
	}
  

	// ---------------------------- Methods -------------------------------
	
	/**
	 * Returns whether or not the name of the {@link File} object contains
	 * any of the given strings.
	 */
	public boolean accept(File pathname) {
		// The match is a case-insensitive substring anywhere in the name, so ".xml" accepts
		// "a.XML" and "a.xml.bak", and "lib" accepts "library.txt". An empty array rejects every
		// file.
		for (int i = 0; i < extensions.length; i++)
			if (pathname.getName().toLowerCase().indexOf(extensions[i].toLowerCase()) >= 0)
				return true;
		return false;
	}
  
}
