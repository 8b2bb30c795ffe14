package velsato.ide;

/**
 * holds a MethodRef, FieldRef or InterfaceMethodRef
 * entry to distinguish them
 */
public final class MemberRefKey {

	private UsbDeviceRecord ref;
	
	public MemberRefKey(UsbDeviceRecord ref) {
		this.ref=ref;
	}
	
	/**
	 * Equal only if serialNumber, productDescription, vendorID and productID all match. The key and these fields must be
	 * non-null.
	 */
	public final boolean isSameAs(MemberRefKey key) {
		UsbDeviceRecord object=key.ref;
		if (!object.serialNumber.equals(ref.serialNumber)) return false;
		if (!object.productDescription.equals(ref.productDescription)) return false;
		if (object.vendorID!=ref.vendorID) return false;
		if (object.productID!=ref.productID) return false;
		return true;
	}
	
}
