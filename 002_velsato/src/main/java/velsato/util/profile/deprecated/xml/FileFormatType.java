package velsato.util.profile.deprecated.xml;

import java.util.Vector;

public abstract class FileFormatType extends BasicFormatType{
    
	private static final long serialVersionUID = 1L;

    public Vector getFormats(){
        Vector v = new Vector();
        for(int i=0;i<children.size();i++){
            if(children.get(i) instanceof Format)
                v.add((Format)children.get(i));
        }
        return v;
    }
    
    public void add(XMLNode xmlNode) {
    		// Adds to children directly instead of calling super.add, and links each Format back
    		// to this type so Format.getType() returns it.
    		children.add(xmlNode);
    		xmlNode.setParent(this);
    		if (xmlNode instanceof Format) ((Format)xmlNode).setFileFormatType(this);
	}

    /**
     * Converts to a description that is readable by Humans.
     * @param o Object to be converted
     * @return Human readable description
     */
	public String toString(Object o) {
		// The argument is ignored; the type's own description is returned.
		return toString();
	}

	/**
	 * Converts a human readable description back to the the original class
	 * @param desc Object to be converted
	 * @return Instance of <code>desiredType</code> class
	 */
	public Object fromString(String desc, Class desiredType) {
		// Parsing back is not supported; this always returns null.
		return null;
	}
	
	/**
	 * Returns the a filename filter pattern like '*.abc'.
	 * @return string containing the pattern
	 */
	public abstract String getFileFilter();

}
