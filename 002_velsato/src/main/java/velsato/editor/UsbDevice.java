package velsato.editor;

/**
 * The <code>UsbDevice</code> class defines a wrapper for device management.
 */
public final class UsbDevice {

	public boolean open;
	public DescriptorKey descriptorKey;
	private DeviceChannel source;

	/**
	 * Initializes the instance with the given channel.
	 * 
	 * @param channel
	 *            The channel of the device.
	 */
	public UsbDevice(DeviceChannel channel) {
		source = channel;
		// If the descriptor cannot be read, descriptorKey stays null.
		try {
			descriptorKey = new DescriptorKey(this.getInfo());
		} catch (UsbDeviceException e) {
		}
	}

	/**
	 * Compares the descriptor keys of both objects.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof UsbDevice) {
			return descriptorKey != null && ((UsbDevice) obj).descriptorKey != null ? descriptorKey.matches(((UsbDevice) obj).descriptorKey) : obj == this;
		}
		return false;
	}

	/**
	 * Returns the descriptor information of the device.
	 * 
	 * @return The descriptor of the device.
	 */
	public Descriptor getInfo() throws UsbDeviceException {
		UsbDeviceDescriptor info = null;
		Descriptor props = null;
		info = source.getDescriptor();

		// Each getter feeds the Descriptor constructor argument in the same position.
		String manufacturer = info.getManufacturer();
		String manufacturerID = info.getManufacturerID();
		int maxPower = info.getMaxPower();
		String productDescription = info.getProductDescription();
		int productID = info.getProductID();
		String serialNumber = info.getSerialNumber();
		long signature1 = info.getSignature1();
		long signature2 = info.getSignature2();
		int vendorID = info.getVendorID();
		long version = info.getVersion();
		props = new Descriptor(manufacturer, manufacturerID, maxPower, productDescription, productID, serialNumber,
				signature1, signature2, vendorID, version);

		return props;
	}

	/**
	 * Opens the channel and marks the wrapper as open.
	 * 
	 * @throws UsbDeviceException
	 *             When the channel cannot be opened.
	 */
	public void start() throws UsbDeviceException {
		// The flag records the request. isReady asks the channel itself rather than reading this
		// flag.
		open = true;
		source.open();
	}

	/**
	 * Initializes a writer via the wrapper.
	 * 
	 * @return The reference to the writer.
	 */
	public SerialSettingsWriter createSettingsWriter() {
		// Each call builds a new writer on the channel's serial port.
		return new SerialSettingsWriter(this.source.getSerialPort());
	}

	/**
	 * Closes the channel and marks the wrapper as closed.
	 * 
	 * @throws UsbDeviceException
	 *             When the channel cannot be closed.
	 */
	public void stop() throws UsbDeviceException {
		source.close();
		// Cleared only after close succeeds, so it stays true if close throws.
		open = false;
	}

	/**
	 * Checks if the channel is open.
	 * 
	 * @return True if the channel is open, false otherwise.
	 */
	public boolean isReady() {
		return source.isOpen();
	}

	/**
	 * Reads the next byte from the device.
	 * 
	 * @throws UsbDeviceException
	 *             If the channel cannot be read.
	 */
	public int read() throws UsbDeviceException {
		return source.read();
	}

	/**
	 * Writes a byte array to the device.
	 * 
	 * @param data
	 *            The data to be written.
	 * @throws UsbDeviceException
	 *             If the channel cannot be written.
	 */
	public void write(byte[] data) throws UsbDeviceException {
		source.write(data);
	}

	/**
	 * Writes a single byte to the device.
	 * 
	 * @param ch
	 *            The byte to be written.
	 * @throws UsbDeviceException
	 *             If the channel cannot be written.
	 */
	public void writeByte(int ch) throws UsbDeviceException {
		source.writeByte(ch);
	}
}
