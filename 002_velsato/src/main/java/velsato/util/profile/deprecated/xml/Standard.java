/*
 * Field-less node type; XMLDevice classpath lookups check for it.
 */
package velsato.util.profile.deprecated.xml;

public class Standard extends XMLNode{
	
	private static final long serialVersionUID = 1L;
	public Standard(){}
	
}
