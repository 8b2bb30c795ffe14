/*
 * Marker node type that adds nothing beyond what XMLNode provides.
 */
package velsato.util.profile.deprecated.xml;

public class Device extends XMLNode {

  private static final long serialVersionUID = 1L;

}
