/*
 * Extends Marker and declares no members of its own.
 */
package velsato.tools.MelodyEdit;

public interface ScriptElement extends Marker {

}
