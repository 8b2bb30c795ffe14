package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

/**
 * An instance of this class represents an XSCham insertion of a source path.
 */
public class SourcePath extends XMLNode implements ProjectAcceptable {
	
	public String name;
	
	@Override
	public String toString(){
		// The name is concatenated as is, so an unset name prints as "null".
		return "SourcePath " + name;
	}
}
