/*
 * exposes a descriptor from the ftd2xx library through the program's UsbDeviceDescriptor
 * interface, so callers need not depend on that library type. Each getter forwards straight to the
 * wrapped descriptor with no caching or conversion, so every value is whatever that descriptor
 * reports at call time.
 */
package velsato.editor;

import com.ftdichip.ftd2xx.DeviceDescriptor;

public final class DeviceDescriptorAdapter
    implements UsbDeviceDescriptor
{
    /**
     * set only by the constructor; a null here fails at the first getter call, not at
     * construction.
     */
    private DeviceDescriptor descriptor;

    public DeviceDescriptorAdapter(DeviceDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    public String getManufacturer()
    {
        return descriptor.getManufacturer();
    }

    public String getManufacturerID()
    {
        return descriptor.getManufacturerID();
    }

    public int getMaxPower()
    {
        return descriptor.getMaxPower();
    }

    public String getProductDescription()
    {
        return descriptor.getProductDescription();
    }

    public int getProductID()
    {
        return descriptor.getProductID();
    }

    public String getSerialNumber()
    {
        return descriptor.getSerialNumber();
    }

    public long getSignature1()
    {
        return descriptor.getSignature1();
    }

    public long getSignature2()
    {
        return descriptor.getSignature2();
    }

    public int getVendorID()
    {
        return descriptor.getVendorID();
    }

    public long getVersion()
    {
        return descriptor.getVersion();
    }
}
