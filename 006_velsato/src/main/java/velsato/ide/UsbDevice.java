/*
 * Wraps a UsbConnection as a device handle, forwarding open, close, parameter requests, settings
 * and streams to it. A UsbDeviceKey built from the descriptor read at construction is used for
 * equality, while readInfo queries the connection again on every call. The opened flag follows
 * calls to open and close, whereas isReady asks the connection itself.
 */
package velsato.ide;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Device handle that wraps a UsbConnection, with descriptor info read once at construction.
 */
public final class UsbDevice {

    private UsbConnection target;

    /**
     * Null when reading the descriptor failed at construction.
     */
    public UsbDeviceKey cachedInfo;

    /**
     * Set before the connection is opened, so it stays true if open throws; cleared only after
     * close returns normally.
     */
    public boolean opened;

    public UsbDevice(UsbConnection conn) {
        this.target = conn;
        try {
            // A UsbException here is swallowed, leaving cachedInfo null.
            this.cachedInfo = new UsbDeviceKey(readInfo());
        }
        catch (UsbException e) {

        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Devices are equal only when both have a key and the keys report isSameAs; a device
        // without a key equals nothing, not even itself.
        if (obj instanceof UsbDevice) {
            UsbDeviceKey other = ((UsbDevice) obj).cachedInfo;
            return this.cachedInfo != null && other != null && this.cachedInfo.isSameAs(other);
        }
        return false;
    }

    public final String getLabel() {
        return this.target.getPortName();
    }

    /**
     * Reads fresh values from the target on each call, in UsbDeviceRecord's constructor argument
     * order.
     */
    public final UsbDeviceRecord readInfo() throws UsbException {
        UsbDeviceInfo di = this.target.getDeviceInfo();
        String manufacturer = di.getManufacturer();
        String manufacturerID = di.getManufacturerID();
        int maxPower = di.getMaxPower();
        String productDescription = di.getProductDescription();
        int productID = di.getProductID();
        String serialNumber = di.getSerialNumber();
        long signature1 = di.getSignature1();
        long signature2 = di.getSignature2();
        int vendorID = di.getVendorID();
        long version = di.getVersion();
        return new UsbDeviceRecord(manufacturer, manufacturerID, maxPower, productDescription, productID, serialNumber, signature1, signature2,
                vendorID, version);
    }

    public final void sendRequest(int request, BitMode data) throws UsbException {
        this.target.setParameter(request, data);
    }

    public final void open() throws UsbException {
        this.opened = true;
        this.target.open();
    }

    public final DelegateWrapper createChannel() {
        return new DelegateWrapper(this.target.getSettings());
    }

    public final OutputStream getOutputStream() {
        return this.target.getOutputStream();
    }

    public final InputStream getInputStream() {
        return this.target.getInputStream();
    }

    public final void close() throws UsbException {
        this.target.close();
        this.opened = false;
    }

    /**
     * Reflects the connection's own state rather than the opened flag.
     */
    public final boolean isReady() {
        return this.target.isOpen();
    }
}
