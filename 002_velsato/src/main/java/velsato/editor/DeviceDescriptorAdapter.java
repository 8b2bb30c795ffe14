package velsato.editor;

import com.ftdichip.ftd2xx.DeviceDescriptor;

public final class DeviceDescriptorAdapter
    implements DataRecord
{
    private DeviceDescriptor descriptor;

    public DeviceDescriptorAdapter(DeviceDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    public String getTitle()
    {
        return descriptor.getManufacturer();
    }

    public String getUnit()
    {
        return descriptor.getManufacturerID();
    }

    public int getPrecision()
    {
        return descriptor.getMaxPower();
    }

    public String getLabel()
    {
        return descriptor.getProductDescription();
    }

    public int getWidth()
    {
        return descriptor.getProductID();
    }

    public String getDescription()
    {
        return descriptor.getSerialNumber();
    }

    public long getMinValue()
    {
        return descriptor.getSignature1();
    }

    public long getMaxValue()
    {
        return descriptor.getSignature2();
    }

    public int getFlags()
    {
        return descriptor.getVendorID();
    }

    public long getStamp()
    {
        return descriptor.getVersion();
    }
}
