package velsato.ide;

/**
 * Marks a service of a device: the tasks a Device sets up, found by their interface through
 * Device.getService.
 */
public interface IdeMarker {
}
