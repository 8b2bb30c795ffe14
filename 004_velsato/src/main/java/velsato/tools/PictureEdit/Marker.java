package velsato.tools.PictureEdit;

/**
 * Marker interface without members.
 */
public interface Marker
{
}
