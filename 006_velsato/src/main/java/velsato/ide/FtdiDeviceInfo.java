package velsato.ide;

import com.ftdichip.ftd2xx.DeviceDescriptor;

/**
 * This class maps FTDI specific device descriptor information of an open
 * USB connection to a <code>UsbDeviceInfo</code>.
 */
public final class FtdiDeviceInfo implements UsbDeviceInfo {
  
  /**
   * Field <code>descriptor</code>
   */
  private DeviceDescriptor descriptor;
  
  /**
   * Constructs FTDI specific device information.
   * 
   * @param pDescriptor
   */
  public FtdiDeviceInfo(final DeviceDescriptor pDescriptor) {
    // The descriptor is read on every getter call, so a null descriptor fails only at the first
    // getter.
    descriptor = pDescriptor;
  }

  /**
   * Returns the manufacturer.
   */
  public final String getManufacturer() {
    return descriptor.getManufacturer();
  }

  /**
   * Returns the manufacturer id.
   */
  public final String getManufacturerID() {
    return descriptor.getManufacturerID();
  }

  /**
   * Returns the maximum power.
   */
  public final int getMaxPower() {
    return descriptor.getMaxPower();
  }
  
  /**
   * Returns the product description.
   */
  public final String getProductDescription() {
    return descriptor.getProductDescription();
  }

  /**
   * Returns the product id.
   */
  public final int getProductID() {
    return descriptor.getProductID();
  }

  /**
   * Returns the serial number.
   */
  public final String getSerialNumber() {
    return descriptor.getSerialNumber();
  }

  /**
   * Returns the first signature.
   */
  public final long getSignature1() {
    return descriptor.getSignature1();
  }

  /**
   * Returns the second signature.
   */
  public final long getSignature2() {
    return descriptor.getSignature2();
  }

  /**
   * Returns the vendor id.
   */
  public final int getVendorID() {
    return descriptor.getVendorID();
  }

  /**
   * Returns the descriptor version.
   */
  public final long getVersion() {
    return descriptor.getVersion();
  }
}
