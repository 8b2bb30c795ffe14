package velsato.tools.MelodyEdit;

/**
 * Marker interface.
 */
public interface Marker2 {
}
