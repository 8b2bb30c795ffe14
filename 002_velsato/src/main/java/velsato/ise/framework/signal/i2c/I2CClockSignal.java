package velsato.ise.framework.signal.i2c;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.SoapData;
import velsato.ise.framework.signal.AbstractCommunicationSignal;
import velsato.ise.framework.signal.SignalInfo;

/**
 * This represents the clock line of the I2C bus.
 * Based on the baudrate the duration is split in bit signals.
 */
public class I2CClockSignal extends AbstractCommunicationSignal
{
    //constants
    /**
     * The default baudrate
     */
    public static final int BAUDRATE = 100000;

    //fields
    private long duration;

    //methods

    /**
     * Default constructor (used for reading signals from xml file)
     */
    public I2CClockSignal()
    {

    }

    /**
     * Constructor.
     * @param timestamp The time the clock signal starts
     * @param amplitude The amplitude of the signal
     * @param offset The offset of the signal
     * @param duration The duration of the signal
     */
    public I2CClockSignal(long timestamp, float amplitude, float offset, long duration, int sequence)
    {
        // The clock always runs at BAUDRATE. Times are in nanoseconds, since a period is
        // 1000000000/m_baudrate.
        super(timestamp, BAUDRATE, amplitude, offset, sequence);
        this.duration = duration;
    }

    public SoapData createNewData() {
        return new I2CClockSignal();
    }

    public long duration()
    {
        return duration;
    }

    public void fromSoap() {
        duration = m_map.getLong("duration");
    }

    public List getInfo()
    {
        List info = new ArrayList();
        // Integer division: 100000 baud shows as "100 kbit/s".
        info.add(new SignalInfo("transferrate", m_baudrate/1000+" kbit/s"));
        return info;
    }

    public String getName()
    {
        return "I\u00b2C Clock Signal";
    }

    public String getTypeName() {
        return "I2CClockSignal";    
    }

    public float getVoltage()
    {
        return m_offset + m_amplitude;
    }

    /**
     * At 100000 baud the period is 10000. Shifted by a quarter period, each period is high for
     * 0..2500, low for 2500..7500 and high up to 10000. Outside the duration, or without a
     * baudrate, the line stays high.
     */
    public float getVoltage(long timestamp)
    {
        float voltage;
        long l = timestamp - m_timestamp;
        voltage = m_offset + m_amplitude;
        if (m_baudrate > 0)
        {
            if(l < duration())
            {
                long period = 1000000000/m_baudrate;
                if(((l+period/4)%period) > period/2)
                {
                    voltage = m_offset;
                }
            }
        }
        return voltage;
    }

    public void processAttachments()
    {
    }

    public void toSoap()
    {
        m_map.put("duration", duration);

    }
}
