package velsato.tools.FontEdit;

/**
 * Marker interface.
 */
public interface Marker2  {

}
