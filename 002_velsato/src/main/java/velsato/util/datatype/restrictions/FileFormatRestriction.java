package velsato.util.datatype.restrictions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import velsato.editor.ConfigurationException;
import velsato.editor.FileFormatRegistry;
import velsato.editor.FormatInfo;
import velsato.util.datatype.IRestriction;

/**
 * <p>A restriction which restricts the file format to a set of 
 * possible formats.</p>
 * 
 * <p><b>Note:</b> This restriction is not suitable for use with 
 * primitive data types like <code>String</code> or <code>Integer</code>!
 * For these once it is possible to use <code>ChoiceRestriction</code>.</p>
 * 
 * @see velsato.util.datatype.restrictions.ChoiceRestriction
 */
public class FileFormatRestriction implements IRestriction {
	/**
	 * Formats are matched with contains, so the equals of FormatInfo decides.
	 */
	private List m_formats;
	
	/**
	 * Constructs a new instance
	 */
	public FileFormatRestriction() {
		m_formats = new ArrayList();
	}
	
	/**
	 * <p>Checks if the specified <code>File</code> object is one of the 
	 * acceptable types of files, which means that the type is have 
	 * to be added with <code>addFormat()</code>.</p>
	 * 
	 * <p><b>Note:</b> This restriction always returns <code>true</code> if
	 * <code>newval</code> is <code>null</code>.</p>
	 * @param newval File object to check
	 * @return true if the file format of specified file is one of the
	 * allowed formats, else false.
	 * @see velsato.editor.FormatInfo
	 * @see velsato.editor.FileFormatRegistry
	 * @see java.io.File
	 */
	public boolean check(Object newval) {
		if (newval == null) return true;
		// Any value that is not a File is rejected.
		if (newval instanceof File) {
			try {
				// A ConfigurationException from the registry lookup is swallowed, and the file
				// then counts as not matching.
				FormatInfo fi = FileFormatRegistry.getByFile((File)newval);
				return m_formats.contains(fi);
			} catch (ConfigurationException e) {}
		}
		return false;
	}
	
	/**
	 * Returns the allowed formats of this file type restriction
	 * @return formats
	 * @see #addFormat(FormatInfo)
	 */
	public List getFormats() {
		return m_formats;
	}
	
	/**
	 * Adds the allowed format <code>format</code> to this restriction
	 * @param format format to add
	 * @see #getFormats()
	 */
	public void addFormat(FormatInfo format) {
		m_formats.add(format);
	}
}
