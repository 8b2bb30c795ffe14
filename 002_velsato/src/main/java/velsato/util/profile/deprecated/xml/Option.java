/*
 * Node that holds one key and value pair as public strings.
 */
package velsato.util.profile.deprecated.xml;

public class Option extends XMLNode {

	private static final long serialVersionUID = 1L;

	public String key;

	public String value;
}
