package velsato.editor;

/**
 * Marker interface.
 */
public interface NonSwingDeviceMarker {}
