/*
 * Profile node whose text fields start as empty strings, except revision, which stays null until
 * set. toString returns just the inherited name.
 */
package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

public class Profile extends XMLNode implements PropertyAcceptable,
		JCManagerAcceptable, SimulationAcceptable {
	public java.lang.String build = "";

	public java.lang.String vm = "";

	public java.lang.String filetype = "";

	public java.lang.String suffix = "";

	public java.lang.String protocol = "";

	public java.lang.String archive = "";

	public java.lang.String revision;

	public String toString() {
		return name;
	}
}
