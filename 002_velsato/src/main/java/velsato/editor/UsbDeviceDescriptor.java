package velsato.editor;

/**
 * Getters only; nothing here lets a caller change a record.
 */
public interface UsbDeviceDescriptor {
  public abstract java.lang.String getManufacturer();

  public abstract java.lang.String getManufacturerID();

  public abstract int getMaxPower();

  public abstract java.lang.String getProductDescription();

  public abstract int getProductID();

  public abstract java.lang.String getSerialNumber();

  public abstract long getSignature1();

  public abstract long getSignature2();

  public abstract int getVendorID();

  public abstract long getVersion();
}
