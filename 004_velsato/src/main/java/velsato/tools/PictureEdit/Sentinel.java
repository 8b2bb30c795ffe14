/*
 * Empty final class with no members or behaviour.
 */
package velsato.tools.PictureEdit;

public final class Sentinel {
}
