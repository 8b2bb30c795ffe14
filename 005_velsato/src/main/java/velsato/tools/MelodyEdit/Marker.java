package velsato.tools.MelodyEdit;

/**
 * Marker interface; declares no operations.
 */
public interface Marker
{
}
