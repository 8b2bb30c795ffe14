package velsato.editor;

public final class DescriptorKey {

  private Descriptor descriptor;

  public DescriptorKey(Descriptor e) {
    this.descriptor = e;
  }

  /**
   * Matches when product description, serial number, vendor ID and product ID are equal. The other
   * key's product description and serial number must not be null. equals is not overridden, so
   * hash maps compare keys by identity.
   */
  public final boolean matches(DescriptorKey key2) {
    Descriptor other = key2.descriptor;
    if (!other.productDescription.equals(this.descriptor.productDescription))
      return false;
    if (!other.serialNumber.equals(this.descriptor.serialNumber)) {
      return false;
    }
    if (other.vendorID != this.descriptor.vendorID) {
      return false;
    }
    if (other.productID != this.descriptor.productID) {
      return false;
    }
    return true;
  }
}
