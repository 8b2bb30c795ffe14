/*
 * Project node. toString joins name, profile, revision and build with spaces, printing "null" for
 * any field that is unset.
 */
package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

public class Project extends XMLNode implements ProjectAcceptable {

	public java.lang.String profile;

	public java.lang.String revision;

	public java.lang.String build;

	public String toString() {
		return "Project " + name + " " + profile + " " + revision + " "
				+ build;
	}
}
