/*
 * Models the bytes a slave sends back after an I2C request as a voltage waveform. getVoltage
 * splits the time offset into nine-period byte slots, uses dataBitVoltage for each bit inside the
 * data, and after the last byte draws half a period low followed by the high stop level. duration
 * counts nine periods per byte plus one for the stop. The request's start time is kept alongside,
 * and toSoap and fromSoap store it and the bytes in the inherited map.
 */
package velsato.ise.framework.signal.i2c;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.SoapData;
import velsato.ise.framework.signal.AbstractCommunicationSignal;
import velsato.ise.framework.signal.SignalInfo;
import velsato.ise.framework.soap.signals.IRemoteSignal;

/**
 * This signal represents a response received from the I2C component
 */
public class I2CResponseSignal extends AbstractCommunicationSignal implements IRemoteSignal
{

    //fields
    private byte[] data;
    /**
     * Start timestamp of the request, as passed by createResponseSignal in I2CRequestSignal.
     */
    private long requestTimestamp;

    //methods

    /**
     * Default constructor (used for reading signals from xml file)
     */
    public I2CResponseSignal()
    {
    }

    /**
     * Constructor.
     * @param timestamp The time the transmission starts
     * @param amplitude The amplitude of the signal
     * @param offset The offset of the signal
     * @param data The data received from the slave
     * @param requestTimestamp The timestamp of the request
     */
    public I2CResponseSignal(long timestamp, float amplitude, float offset,
                             byte[] data, long requestTimestamp, int sequence)
    {
        // Uses the same fixed baud rate as the request, so its bit periods match the request's.
        super(timestamp, I2CClockSignal.BAUDRATE, amplitude, offset, sequence);
        this.data = data;
        this.requestTimestamp = requestTimestamp;
        
    }

    public SoapData createNewData() {
        return new I2CResponseSignal();
    }

    public long duration()
    {
        // One bit period, 1000000000 divided by the baud rate in integer division.
        long period = 1000000000/m_baudrate;
        long duration = 0;
        if(data != null)
        {
           duration = data.length*9*period;
        }
        // Example: two bytes give 18 periods plus 1 for the stop, 19 in all; with no data only the
        // stop period remains.
        duration += period; //stop bit
        return duration;
    }

    public void fromSoap() {
        // A missing "data" key restores null, matching toSoap, which skips null data.
        data = m_map.containsKey("data") ? m_map.getBytes("data") : null;
        requestTimestamp = m_map.getLong("requestTimestamp");
    }

    public byte[] getData()
    {
        return data;
    }

    /**
     * Periods 1 to 8 carry bits 7 down to 0 of data[dataIndex]; in the ninth period the line is
     * low after every byte but the last, and high after the last. Example: with two bytes, 8.5
     * periods into byte 0 gives low, 8.5 periods into byte 1 gives high.
     */
    private float dataBitVoltage(long l, long period, int dataIndex)
    {
        float voltage = m_amplitude + m_offset;
        byte bytes = data[dataIndex];
        int shift = 0;

        shift = (bytes>>7)&1;
        if(l <=period)
        {
            voltage = shift*m_amplitude + m_offset;
        }
        else
        {
            shift = (bytes>>6)&1;
            if(l <= 2*period)
            {
                voltage = shift*m_amplitude + m_offset;
            }
            else
            {
                shift = (bytes>>5)&1;
                if(l <= 3*period)
                {
                    voltage = shift*m_amplitude + m_offset;
                }
                else
                {
                    shift = (bytes>>4)&1;
                    if(l <= 4*period)
                    {
                        voltage = shift*m_amplitude + m_offset;
                    }
                    else
                    {
                        shift = (bytes>>3)&1;
                        if(l <= 5*period)
                        {
                            voltage = shift*m_amplitude + m_offset;
                        }
                        else
                        {
                            shift = (bytes>>2)&1;
                            if(l <= 6*period)
                            {
                                voltage = shift*m_amplitude + m_offset;
                            }
                            else
                            {
                                shift = (bytes>>1)&1;
                                if(l <= 7*period)
                                {
                                    voltage = shift*m_amplitude + m_offset;
                                }
                                else
                                {
                                    shift = (bytes>>0)&1;
                                    if(l <= 8*period)
                                    {
                                        voltage = shift*m_amplitude + m_offset;
                                    }
                                    else
                                    {
                                        // getVoltage always passes an offset below nine periods,
                                        // so there only the byte position decides this branch.
                                        if(l > 9*period || dataIndex<data.length-1)
                                        {
                                            voltage = m_offset;
                                        }
                                        else
                                        {
                                            voltage = m_amplitude + m_offset;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return voltage;
    }

    public List getInfo()
    {
        List info = new ArrayList();
        String rawData = "";
        if(data != null)
        {
            for(int i = 0; i<data.length; i++)
            {
                // Masking with 255 keeps negative bytes to two hex digits.
                rawData = rawData+"0x"+Integer.toHexString(data[i]&255)+" ";
            }
        }
        info.add(new SignalInfo("response", rawData));
        return info;
    }

    public String getName()
    {
        return "I\u00b2C Response Signal";
    }

    public long getRequestTimestamp()
    {
        return requestTimestamp;
    }

    public String getTypeName() {
        return "I2CResponseSignal";
    }

    /**
     * Reports the high level when no time is given.
     */
    public float getVoltage()
    {
        return m_offset + m_amplitude;
    }

    public float getVoltage(long timestamp)
    {
        long l = timestamp - m_timestamp;
        float voltage = 0;
        long period = 1000000000/m_baudrate;
        // Counts whole nine-period byte slots; with one byte, an offset of 9.2 periods gives index
        // 1, past the data.
        int dataIndex = (int)(l / (9*period));
        if( data.length > dataIndex )
        {
            voltage = dataBitVoltage(l - dataIndex*9*period,period,dataIndex);
        }
        else
        {
            // After the last byte: low for half a period, then high as the stop, also for any
            // offset beyond duration(). With one byte that is low from 9 to 9.5 periods.
            if(l<=period/2)
            {
                voltage = m_offset;
            }
            else
            {
                voltage = m_amplitude + m_offset;
            }
        }
        return voltage;
    }

    public void processAttachments()
    {

    }

    /**
     * Writes only the bytes and requestTimestamp; data is left out when null.
     */
    public void toSoap() {
        if (data != null) {
            m_map.put("data", data);
        }
        m_map.put("requestTimestamp", requestTimestamp);
    }

    @Override
    public String toString() {
        String result = "I\u00b2C Response - data:";
        if (data != null) {
            for (int i=0; i<data.length; i++) {
                // Same value as masking with 0xFF: negative bytes get their top bit added back.
                result += "  0x"+Integer.toHexString((data[i] & 0x7F)+((data[i]<0) ? 0x80 : 0x00));
            }
        }
        else
        {
            result += "No data";
        }
        return result;
    }
}
