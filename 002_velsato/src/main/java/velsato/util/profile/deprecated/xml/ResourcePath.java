/*
 * XML node that prints as "ResourcePath " followed by its inherited name.
 */
package velsato.util.profile.deprecated.xml;

public class ResourcePath extends XMLNode{
	
	private static final long serialVersionUID = 1L;

	public ResourcePath(){}

	public String toString(){
		return "ResourcePath " + name;
	}
}
