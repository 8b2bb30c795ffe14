/*
 * Library node with a spec string; its text reads Library, then the name, then the spec.
 */
package velsato.util.profile.deprecated.xml;

public class Library extends XMLNode {

	private static final long serialVersionUID = 1L;

	public String spec;

	public String getSpec() {
		return spec;
	}

	public String toString() {
		return "Library " + name + ", " + spec;
	}
}
