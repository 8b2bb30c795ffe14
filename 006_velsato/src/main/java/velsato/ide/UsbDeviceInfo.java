package velsato.ide;

/**
 * The descriptor of an FTDI USB device, as the D2XX drivers report it.
 */
public interface UsbDeviceInfo {
    /**
     * @return the manufacturer
     */
    public String  getManufacturer();
    /**
     * @return the manufacturer id
     */
    public String  getManufacturerID();
    /**
     * @return the maximum power
     */
    public int     getMaxPower();
    /**
     * @return the product description
     */
    public String  getProductDescription();
    /**
     * @return the product id
     */
    public int     getProductID();
    /**
     * @return the serial number
     */
    public String  getSerialNumber();
    /**
     * @return the first signature
     */
    public long    getSignature1();
    /**
     * @return the second signature
     */
    public long    getSignature2();
    /**
     * @return the vendor id
     */
    public int     getVendorID();
    /**
     * @return the descriptor version
     */
    public long    getVersion();
}
