package velsato.editor;

public final class EndpointKey {

  private Descriptor endpoint;

  public EndpointKey(Descriptor e) {
    this.endpoint = e;
  }

  /**
   * Matches when product description, serial number, vendor ID and product ID are equal. The other
   * key's product description and serial number must not be null. equals is not overridden, so
   * hash maps compare keys by identity.
   */
  public final boolean matches(EndpointKey key2) {
    Descriptor epKey1 = key2.endpoint;
    if (!epKey1.productDescription.equals(this.endpoint.productDescription))
      return false;
    if (!epKey1.serialNumber.equals(this.endpoint.serialNumber)) {
      return false;
    }
    if (epKey1.vendorID != this.endpoint.vendorID) {
      return false;
    }
    if (epKey1.productID != this.endpoint.productID) {
      return false;
    }
    return true;
  }
}
