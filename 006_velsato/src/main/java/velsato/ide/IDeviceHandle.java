package velsato.ide;

/**
 * Interface for a device handle.
 */
public interface IDeviceHandle extends ArchiveSource, IdeMarker {

}
