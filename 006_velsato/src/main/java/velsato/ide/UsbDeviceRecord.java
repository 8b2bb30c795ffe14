package velsato.ide;

/**
 * The descriptor values of a USB device, as UsbDevice.readInfo reads them.
 */
public final class UsbDeviceRecord {

  public String manufacturer;
  public String productDescription;
  public int productID;
  public String serialNumber;
  public int vendorID;
  public long version;

  // Public constructor.

  /**
   * Constructs a new USB device record. Some of the given values are not stored.
   */
  public UsbDeviceRecord(String manufacturer, String manufacturerID, int maxPower,
                    String productDescription, int productID, String serialNumber,
                    long signature1, long signature2, int vendorID, long version) {
    // manufacturerID, maxPower, signature1 and signature2 are accepted but never stored;
    // only the six public fields keep values.
    this.manufacturer = manufacturer;
    this.productDescription = productDescription;
    this.productID = productID;
    this.serialNumber = serialNumber;
    this.vendorID = vendorID;
    this.version = version;
  }
}
