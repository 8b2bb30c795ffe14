/*
 * Holds a file format's name, version, format string and FileFormatType, and builds a localized
 * multi-line description from them.
 */
package velsato.util.xml;

import velsato.tools.PictureEdit.Localizer;

public class Format extends XMLNode
{
	public String version = "";
	public String format = "";

	public FileFormatType type;

	public String toString()
	{
		return name + " " + version + " " + format;
	}

	/**
	 * @return Returns a human readable description for the format
	 */
	public String getDescription()
	{
		String result = Localizer.getString(name);
		
		// no localized text available, fall back to the plain name
		if (result.startsWith("XXX"))
			result = name;
		
		// Empty parts are skipped; for example, version "2" with format "" appends only
		// "\nVersion: 2".
		result += ((version.length() > 0) ? "\nVersion: " + version : "");
		result += ((format.length() > 0) ? "\nFormat: " + format : "");
		return result;
	}

	public void setFileFormatType(FileFormatType theFileType)
	{
		type = theFileType;
	}

	public FileFormatType getType()
	{
		return type;
	}

	public boolean equals(Object o)
	{
		if (o instanceof Format)
		{
			Format f = (Format) o;
			// The name and type of this object are dereferenced, so both must be non-null.
			if (name.equals(f.name) && version.equals(f.version) && format.equals(f.format) && type.equals(f.type))
				return true;
		}
		return false;
	}
}
