package velsato.ide;

/**
 * Markers are no actual objects. They should be used as object like
 * interfaces to mark capabilities and features of objects.
 *
 */
public interface Marker {
}
