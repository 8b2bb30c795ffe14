package velsato.editor;

/**
 * Marker interface.
 */
public interface DeviceMarker {}
