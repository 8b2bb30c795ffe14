package velsato.ide;

import com.ftdichip.ftd2xx.DeviceDescriptor;

/**
 * This class maps FTDI specific device descriptor information of an open
 * USB connection to an <code>AppDescriptor</code>.
 */
public final class FtdiDeviceInfo implements AppDescriptor {
  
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
   * Returns the manufacturer as name.
   */
  public final String getName() {
    return descriptor.getManufacturer();
  }

  /**
   * Returns the manufacturer id as path.
   */
  public final String getPath() {
    return descriptor.getManufacturerID();
  }

  /**
   * Returns the maximum power as version.
   */
  public final int getVersion() {
    // FTDI fields fill unrelated AppDescriptor slots, such as max power as version and product id
    // as flags. Callers must read them with that mapping in mind.
    return descriptor.getMaxPower();
  }
  
  /**
   * Returns the product description as vendor.
   */
  public final String getVendor() {
    return descriptor.getProductDescription();
  }

  /**
   * Returns the product id as flags.
   */
  public final int getFlags() {
    return descriptor.getProductID();
  }

  /**
   * Returns the serial number as description.
   */
  public final String getDescription() {
    return descriptor.getSerialNumber();
  }

  /**
   * Returns the first signature as length.
   */
  public final long getLength() {
    return descriptor.getSignature1();
  }

  /**
   * Returns the second signature as offset.
   */
  public final long getOffset() {
    return descriptor.getSignature2();
  }

  /**
   * Returns the vendor id as kind.
   */
  public final int getKind() {
    return descriptor.getVendorID();
  }

  /**
   * Returns the descriptor version as checksum.
   */
  public final long getChecksum() {
    return descriptor.getVersion();
  }
}
