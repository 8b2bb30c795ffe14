package velsato.ide;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import velsato.editor.ValidationException;

/**
 * One memory area (partition) of a device that projects and archives are written to: its
 * entries, size and capabilities. The data goes through the DeviceConnection of its device.
 */
public interface ProjectSession extends IProjectEntry, ArchiveSource {

	/**
	 * The partition types a project can be written to.
	 */
	List supportedTypes = Collections.unmodifiableList(Arrays.asList(new PartitionType[] { PartitionType.APPLICATION }));

	int getSize();

	/**
	 * The file system (memory layout) the partition belongs to.
	 */
	FileSystem getStorage();

	String getDescription();

	int getFreeSpace();

	boolean isReadable();

	boolean isWritable();

	/**
	 * Secured partitions (and partitions holding a secured archive) are system partitions.
	 */
	boolean isSecure();

	void setAttributes(boolean readable, boolean writable, boolean secured) throws DeviceException;

	/**
	 * Reads the whole partition back: flat, or only its used blocks.
	 */
	byte[] readData(boolean flat) throws DeviceException, ValidationException;

	/**
	 * Writes an empty partition; the data blocks of the entries are left as they are.
	 */
	boolean format() throws DeviceException;

	/**
	 * True when format() works.
	 */
	boolean supportsErase();

	/**
	 * True when readData works, so the partition can be saved to a file.
	 */
	boolean supportsSave();

	/**
	 * True when load works, so the partition can be overwritten with an image.
	 */
	boolean supportsLoad();
}
