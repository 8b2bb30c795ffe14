package velsato.ide;

/**
 * Service of a device that reads a block of bytes from it, such as its syslog.
 */
public interface ByteSource extends IdeMarker {

	byte[] getBytes() throws DeviceException;
}
