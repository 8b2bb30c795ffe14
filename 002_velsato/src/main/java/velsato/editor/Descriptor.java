package velsato.editor;

public final class Descriptor {
  public String productDescription;
  public int productID;
  public String serialNumber;
  public int vendorID;

  /**
   * Only productDescription, productID, serialNumber and vendorID are stored; the other arguments
   * are not kept.
   */
  public Descriptor(String manufacturer, String manufacturerID, int maxPower, String productDescription,
      int productID, String serialNumber, long signature1, long signature2, int vendorID, long version) {
    this.productDescription = productDescription;
    this.productID = productID;
    this.serialNumber = serialNumber;
    this.vendorID = vendorID;
  }
}
