/*
 * Presents a device memory partition as a ProjectSession. The constructor takes the
 * DeviceConnection service from the memory layout's device and derives the size from block count
 * and block size. Children are loaded once through the device's DriverFinder service and cached.
 * commit concatenates the data of those items and writes it as one range at offset 0, flushing the
 * connection even when the write fails. Formatting and reading data are refused with a
 * DeviceException, and most status queries return fixed answers.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.editor.ValidationException;
import velsato.util.profile.Profile;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

public final class PartitionAdapter implements ProjectSession {
	public ResourceBundle resources =
			ResourceBundleFactory.getResourceBundle("velsato.framework.comm.device");
	private boolean writable = true;
	public DeviceMemoryLayout memoryLayout;
	private int size;
	private DeviceConnection connection;
	private List items;
	private String name;
	private PartitionType partitionType = PartitionType.APPLICATION;

	public PartitionAdapter(DeviceMemoryLayout memoryLayout,
							PartitionType partitionType,
							MemorySize memorySize) throws DeviceException, ValidationException {
		this.memoryLayout = memoryLayout;
		this.partitionType = partitionType;
		this.name = partitionType.name().toLowerCase();
		// Size in bytes, e.g. 64 blocks of 512 give 32768.
		this.size = memorySize.size.getBlockCount()*memorySize.size.getBlockSize();
		this.connection =
				(DeviceConnection) memoryLayout.device.getService(DeviceConnection.class);
		// The connection is handed the memory size object before any write.
		connection.setHandler(memorySize.size);
	}

	public String getSuffix() {
		return getDevice().getProfile().getBinarySuffix();
	}

	public boolean isWritable() {
		return writable;
	}

	public void addListener(ModelListener listener) {
		connection.addListener(listener);
	}

	public void removeListener(ModelListener listener) {
		connection.removeListener(listener);
	}

	public FileSystem getFileSystem() {
		return memoryLayout;
	}

	public boolean isSupported() {
		return true;
	}

	public boolean isReadable() {
		return true;
	}

	public boolean isReadOnly() {
		return false;
	}

	public void format(boolean cleanFix, boolean fastFix, boolean fillFix) throws DeviceException {
		throw new DeviceException(resources.getString("error.operation.not.supported"));
	}

	/**
	 * Items whose data is null are skipped; the rest are copied back to back, e.g. 3 and 5 bytes
	 * fill an 8-byte buffer with the second starting at 3.
	 */
	private void writeEntries(List relocatEntries) throws DeviceException, ValidationException {
		List data = new ArrayList();
		int length = 0;
		List dt = new ArrayList();
		FlashPartitionItem item;
		for (Iterator iterator = relocatEntries.iterator(); iterator.hasNext();) {
			item = (FlashPartitionItem) iterator.next();

			if (item.getData() != null) {
				byte[] bt = item.getData();
				length += bt.length;
				data.add(bt);
				dt.add(item);
			}
		}
		if (!data.isEmpty()) {
			byte[] output = new byte[length];
			int pos = 0;
			for (Iterator i = data.iterator(); i.hasNext();) {
				byte[] bt = (byte[]) i.next();
				System.arraycopy(bt, 0, output, pos, bt.length);
				pos += bt.length;
			}
			try {
				// Written as one range of the full length at offset 0; only after success does
				// items become just the written entries, so skipped items drop out of the cache.
				connection.setRange(output.length, 0);
				connection.writeBytes(output, 0, this);
				connection.flush();
				items = dt;
			} catch (DeviceException t) {
				// Flushes even on failure before rethrowing, leaving items unchanged.
				connection.flush();
				throw t;
			}
			return;
		} else {
			// With nothing to write the cache is cleared, so the next getChildren reloads, and the
			// call fails.
			items = null;
			throw new DeviceException(resources.getString("error.operation.not.supported"));
		}
	}

	public boolean needsRepair() throws DeviceException {
		return false;
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isValid() {
		return true;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the cached list when present; without a DriverFinder service an empty list is
	 * cached.
	 */
	public List getChildren() throws DeviceException {
		if (items != null)
			return items;
		Device2 device = getDevice();
		DriverFinder generator;
		if ((generator = (DriverFinder) device.getService(DriverFinder.class)) != null) {
			items = generator.findAll(this);
		}
		else items = new ArrayList();
		return items;
	}

	public int getSize() {
		return size;
	}

	public void commit() throws DeviceException, ValidationException {
		// Nothing is written unless the items have been loaded.
		if (items != null)
			writeEntries(items);
	}

	public int getOffset() {
		return 0;
	}

	public void write(byte[] data) throws DeviceException, ValidationException {
		try {
			connection.setRange(data.length, 0);
			connection.writeBytes(data, 0, this);
			connection.flush();
		} catch (DeviceException t) {
			// Same flush-before-rethrow as writeEntries, so a failed write still flushes the
			// connection.
			connection.flush();
			throw t;
		}
	}

	public byte[] getData(boolean rawMode) throws DeviceException, ValidationException {
		throw new DeviceException(resources.getString("error.operation.not.supported"));
	}

	public int getFreeSpace() {
		return 0;
	}

	public void reset() {
		connection.reset();
	}

	public boolean isLocked() {
		return false;
	}

	public String getDisplayName() {
		// Key built from the lower-case type name, e.g. APPLICATION gives partition.application.
		return resources.getString("partition."+partitionType.name().toLowerCase());
	}

	public Device2 getDevice() {
		return memoryLayout.getProvider();
	}

	public PartitionType getPartitionType() {
		return partitionType;
	}

	public Profile getProfile() {
		return getDevice().getProfile();
	}
}
