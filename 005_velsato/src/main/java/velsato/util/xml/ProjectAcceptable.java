/*
 * Empty marker interface implemented by Paths, Prefs and Project.
 */
package velsato.util.xml;

public interface ProjectAcceptable {
}
