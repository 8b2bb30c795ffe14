/*
 * One file format entry made of name, version and format text, linked back to the FileFormatType
 * that added it.
 */
package velsato.util.profile.deprecated.xml;

import velsato.util.resource.ResourceBundleFactory;

public class Format extends XMLNode{
    
	private static final long serialVersionUID = 1L;

	public String version = "";
    
    public String format = "";
    
    public FileFormatType type;
    
    public String toString(){
    	return name+" "+version+" "+format; 
    }
    
    public String getDescription(){
    	// Looks the name up in the fileformat resource bundle; a text that starts with XXX falls
    	// back to the raw name.
    	String desc = ResourceBundleFactory.getResourceBundle("velsato.util.fileformat").getString(name);
    	if (desc.startsWith("XXX")) desc = name;
    	// Version and format lines are appended only when non-empty; version 2 with an empty
    	// format gives the description followed by one Version: 2 line.
    	String strVersion = ((this.version.length()>0)?("\nVersion: "+this.version):"");
    	String strFormat  = ((this.format.length()>0)?("\nFormat: "+this.format):"");
    	return desc+strVersion+strFormat;
    }
    
    public void setFileFormatType(FileFormatType f){
    	type = f;
    }

	public FileFormatType getType() {
		return type;
	}
	
	public boolean equals(Object o) {
		if(o instanceof Format) {
			Format f=(Format) o;
			if(name.equals(f.name) && version.equals(f.version) && format.equals(f.format) && type.equals(f.type)) return true; 
		}
		return false;
	}
}
