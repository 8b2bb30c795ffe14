package velsato.util.component;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A file name filter accepting names that end with a given suffix.
 *
 */
public class FileFilter implements FilenameFilter
{
	private String m_suffix;
	
	public FileFilter(String suffix)
	{
		// The suffix is given without a dot, so "xml" accepts "a.xml" but not "axml".
		m_suffix = "." + suffix;
	}

	public boolean accept(File path, String name)
	{
		if (name.endsWith(m_suffix))
		{
			return true;
		}
		return false;
	}
}
