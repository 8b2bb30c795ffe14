/*
 * Rectangle subtype with no fields or methods of its own.
 */
package velsato.util.profile.deprecated.xml;

public class Icon extends Rectangle {

  private static final long serialVersionUID = 1L;

}
