/*
 * Rectangle subclass that adds no members of its own.
 */
package velsato.util.xml;

public class Icon extends Rectangle {
}
