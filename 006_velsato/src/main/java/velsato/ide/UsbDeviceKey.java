package velsato.ide;

/**
 * holds a UsbDeviceRecord
 * to tell USB devices apart
 */
public final class UsbDeviceKey {

	private UsbDeviceRecord ref;
	
	public UsbDeviceKey(UsbDeviceRecord ref) {
		this.ref=ref;
	}
	
	/**
	 * Equal only if serialNumber, productDescription, vendorID and productID all match. The key and these fields must be
	 * non-null.
	 */
	public final boolean isSameAs(UsbDeviceKey key) {
		UsbDeviceRecord object=key.ref;
		if (!object.serialNumber.equals(ref.serialNumber)) return false;
		if (!object.productDescription.equals(ref.productDescription)) return false;
		if (object.vendorID!=ref.vendorID) return false;
		if (object.productID!=ref.productID) return false;
		return true;
	}
	
}
