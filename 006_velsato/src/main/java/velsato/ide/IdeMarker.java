package velsato.ide;

/**
 * Marks a service of a device: the tasks a Device2 sets up, found by their interface through
 * Device2.getService.
 */
public interface IdeMarker {
}
