/*
 * Models an I2C master request as a voltage waveform over time: a slave address, optional bytes to
 * write and a count of bytes to read. getVoltage maps the offset from the start timestamp onto a
 * start, address, data and closing phase, handing each bit slot to addressBitVoltage or
 * dataBitVoltage, which give amplitude plus offset for a 1 bit and offset alone for a 0. duration
 * covers only the master's part, while calcRequestedDuration also counts the requested read bytes
 * and sizes the companion clock signal. createResponseSignal places the slave's answer right after
 * duration(), and toSoap and fromSoap keep the request fields in the inherited map.
 */
package velsato.ise.framework.signal.i2c;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.SoapData;
import velsato.ise.framework.signal.AbstractCommunicationSignal;
import velsato.ise.framework.signal.SignalInfo;

/**
 * This signal represents a request sent to the I2C component
 */
public class I2CRequestSignal extends AbstractCommunicationSignal
{
    //fields
    private int address;
    /**
     * Bytes written to the slave after the address; the read-only constructor leaves this null.
     */
    private byte[] data;
    /**
     * Number of bytes to read from the slave; 0 marks a write-only request and changes both
     * duration() and the closing phase of getVoltage.
     */
    private int requestedBytes;
    /**
     * Level of the eighth address bit: true drives it high, false low; set by every constructor
     * except the default one, and serialized as "rw".
     */
    private boolean rw = false;
    /**
     * Set only by respond(); neither this nor responseData is written by toSoap, so they do not
     * survive a save and reload.
     */
    private boolean responded = false;
    private byte[] responseData;

    //methods

    /**
     * Default constructor (used for reading signals from xml file)
     */
    public I2CRequestSignal()
    {
    }

    /**
     * Constructor.
     * @param timestamp The time the transmission starts
     * @param amplitude The amplitude of the signal
     * @param offset The offset of the signal
     * @param address The address of the slave
     * @param data The data that will be sent to the slave
     * @param requestedBytes The number of bytes requested from the slave
     */
    public I2CRequestSignal (long timestamp, float amplitude,
                             float offset, int address, byte[] data, int requestedBytes, int sequence)
    {
        // Every request runs at the fixed I2CClockSignal.BAUDRATE, which sets the bit period used
        // by all timing methods below.
        super(timestamp, I2CClockSignal.BAUDRATE, amplitude, offset, sequence);

        this.address = address;
        this.data = data;
        this.requestedBytes = requestedBytes;
	    // The full constructor marks the request as reading; the two shorter constructors below
	    // override this after delegating.
	    rw = true;
    }

    /**
     * Write-only request: delegates with zero requested bytes, then clears rw so the eighth
     * address bit is driven low.
     */
    public I2CRequestSignal (long timestamp, float amplitude,
                             float offset, int address, byte[] data, int sequence)
    {
        this(timestamp, amplitude, offset, address, data, 0, sequence);
        // Must come after the this(...) call, because the delegated constructor sets rw to true.
        rw = false;
    }

    /**
     * Read-only request: no bytes are written, so data stays null and the data phase of getVoltage
     * is empty.
     */
    public I2CRequestSignal (long timestamp, float amplitude,
                             float offset, int address, int requestedBytes, int sequence)
    {
        this(timestamp, amplitude, offset, address, null, requestedBytes, sequence);
        rw = true;
    }

    /**
     * Creates a new I2CClockSignal with parameters for the request signal
     * @return The new clock signal
     * @see I2CClockSignal
     */
    public I2CClockSignal createClockSignal()
    {
        // Uses calcRequestedDuration rather than duration() so the clock keeps running through the
        // requested bytes as well.
        return new I2CClockSignal(m_timestamp, m_amplitude, m_offset, calcRequestedDuration(), m_sequence);
    }

    /**
     * Returns a blank instance for deserialization to fill through fromSoap.
     */
    public SoapData createNewData() {
        return new I2CRequestSignal();
    }

    public I2CResponseSignal createResponseSignal(byte[] responseBytes)
    {
        // The response starts where duration() ends and receives this request's start timestamp as
        // its requestTimestamp.
        return new I2CResponseSignal(m_timestamp+duration(), m_amplitude, m_offset, responseBytes, m_timestamp, m_sequence);
    }

    public long duration()
    {
        // One bit period is 1000000000 divided by the baud rate, using integer division; a rate of
        // 100000 would give 10000.
        long period = 1000000000/m_baudrate;
        long duration = 10*period; //one address byte, ack bit set by slave, stop bit
        if (data!=null)
        {
            // Each written byte takes nine periods: eight data bits plus the acknowledge slot.
            duration += data.length*9*period;
        }
	    // A write-only request gets one extra period for the stop. Example: two data bytes and no
	    // read give 10 + 18 + 1 = 29 periods.
	    if (requestedBytes==0)
	    {
		    duration += 1*period;
	    }

	return duration;
    }

    /**
     * Reverses toSoap; a missing "data" key means no write bytes. responded and responseData are
     * not read.
     */
    public void fromSoap() {
        address = m_map.getInt("address");
        data = m_map.containsKey("data") ? m_map.getBytes("data") : null;
        requestedBytes = m_map.getInt("requestedBytes");
        rw = m_map.getBoolean("rw");
    }

    public int getAddress()
    {
        return address;
    }

    /**
     * Gives the level at offset l into the address phase: periods 1 to 7 carry bits 7 down to 1 of
     * the low byte of address, period 8 the rw bit, period 9 is low for the acknowledge, and later
     * offsets stay high. Bounds use <=, so an offset exactly on a boundary belongs to the earlier
     * slot.
     */
    private float addressBitVoltage(long l, long period, boolean rw)
    {
        // Only the low eight bits of address count, and bit 0 is never sent because its slot
        // carries the rw bit.
        byte bytes = (byte)address;
        int shift=0;
        float voltage = m_amplitude + m_offset;

        shift = (bytes>>7)&1;
        if(l <= 1*period)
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
                                    if(l <= 8*period)
                                    {
                                        // voltage still holds its initial high level here, so rw
                                        // true gives high and false gives low.
                                        voltage = rw ? voltage : m_offset;
                                    }
                                    else
                                    {
                                        if(l <= 9*period)
                                        {
                                            // Ninth slot: held low as the acknowledge.
                                            voltage = m_offset;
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

    /**
     * Length of the whole transaction including the slave's bytes: 10 periods for start and
     * address, 9 per written and per requested byte, and 1 for the stop. Example: one data byte
     * and two requested bytes give 10 + 9 + 18 + 1 = 38 periods.
     */
    private long calcRequestedDuration()
    {
        long period = 1000000000/m_baudrate;
        long duration = 10*period; //one address byte, ack bit set by slave, stop bit
        if (data!=null)
        {
            duration += data.length*9*period;
        }

        duration += requestedBytes*9*period;
       
        duration+=1*period;

        return duration;
    }

    public byte[] getData()
    {
        return data;
    }

    /**
     * Same layout as addressBitVoltage but for data[dataIndex]: periods 1 to 8 carry bits 7 down
     * to 0, period 9 is low for the acknowledge, and later offsets stay high. dataIndex must lie
     * within data, which getVoltage checks before calling.
     */
    private float dataBitVoltage(long l, long period, int dataIndex)
    {
        float voltage = m_amplitude + m_offset;

        byte bytes = data[dataIndex];
        int shift = 0;

        shift = (bytes>>7)&1;
        if(l<=period)
        {
            voltage = shift*m_amplitude + m_offset;
        }
        else
        {
            shift = (bytes>>6)&1;
            if(l<=2*period)
            {
                voltage = shift*m_amplitude + m_offset;
            }
            else
            {
                shift = (bytes>>5)&1;
                if(l<=3*period)
                {
                    voltage = shift*m_amplitude + m_offset;
                }
                else
                {
                    shift = (bytes>>4)&1;
                    if(l<=4*period)
                    {
                        voltage = shift*m_amplitude + m_offset;
                    }
                    else
                    {
                        shift = (bytes>>3)&1;
                        if(l<=5*period)
                        {
                            voltage = shift*m_amplitude + m_offset;
                        }
                        else
                        {
                            shift = (bytes>>2)&1;
                            if(l<=6*period)
                            {
                                voltage = shift*m_amplitude + m_offset;
                            }
                            else
                            {
                                shift = (bytes>>1)&1;
                                if(l<=7*period)
                                {
                                    voltage = shift*m_amplitude + m_offset;
                                }
                                else
                                {
                                    shift = (bytes>>0)&1;
                                    if(l<=8*period)
                                    {
                                        voltage = shift*m_amplitude + m_offset;
                                    }
                                    else
                                    {
                                        if(l<=9*period)
                                        {
                                            voltage = m_offset;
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

    /**
     * Builds the display rows: the address in hex, then the written bytes as space-separated hex,
     * or an empty string when data is null.
     */
    public List getInfo()
    {
        List info = new ArrayList();
        info.add(new SignalInfo("address", "0x"+Integer.toHexString(address)));

        String rawData = "";
        if(data != null)
        {
            for(int i = 0; i<data.length; i++)
            {
                // Masking with 255 stops sign extension, so byte -1 shows as 0xff rather than
                // 0xffffffff.
                rawData = rawData+"0x"+Integer.toHexString(data[i]&255)+" ";
            }
        }
        info.add(new SignalInfo("request", rawData));
        return info;
    }

    public String getName()
    {
        return "I\u00b2C Request Signal";
    }

    public int getRequestedBytes()
    {
        return requestedBytes;
    }

    public byte[] getResponseData()
    {
        return responseData;
    }

    public String getTypeName() {
        return "I2CRequestSignal";
    }

    /**
     * Without a time argument the idle high level is reported.
     */
    public float getVoltage()
    {
        return m_offset + m_amplitude;
    }

    public float getVoltage(long timestamp)
    {
        // Offsets at or after duration() skip all branches below and return the idle high level.
        long l = timestamp - m_timestamp;
        float voltage = m_amplitude + m_offset;

        if(l < duration())
        {
            long period = 1000000000/m_baudrate;
	        // the whole responses are valid from the period/2 after the start,
	        // until the period before the end.
            long startAddressSend = period/2;
            // The address phase spans nine periods, from half a period to 9.5 periods, and the
            // data phase starts there; with period 10000 the address bits run from 5000 to 95000.
            long stopAddressSend =  10*period-period/2;
            long startData = stopAddressSend;
            long stopData = startData;
            if(data != null)
            {
                stopData = startData+data.length*9*period;
            }

            // The first half period is low, forming the start condition before the first address
            // bit.
            if(l<= startAddressSend)
            {
                voltage = m_offset;
            }
            else
            {
                if(l<=stopAddressSend)
                {
		            // When the request both writes and reads, the address is sent with the rw bit
		            // low.
		            boolean rwBit = this.rw;
		            if (this.data!=null && this.requestedBytes>0)
			            rwBit=false;
                    voltage = addressBitVoltage(l-startAddressSend, period, rwBit);
                }
                else
                {
                    if(l<=stopData)
                    {
                        // Picks the byte by nine-period slots. Example: exactly 18 periods past
                        // stopAddressSend with two data bytes gives index 2, which fails the
                        // length check and leaves the line high at the last instant of the data
                        // phase.
                        int dataIndex = (int)((l-stopAddressSend)/(period*9));
                        if(data.length>dataIndex)
                            voltage = dataBitVoltage(l-stopAddressSend-dataIndex*period*9, period, dataIndex);
                    }
		            else
		            {
			            // Write-only: low for half a period after the data, then high until
			            // duration() ends.
			            if (requestedBytes==0)
		                {
				            if(l <= stopData+period/2)
					            voltage = m_offset;
		                }
			            else
		                {
	                        // Read request: the line is high for the half period right after the
	                        // written data.
	                        if(l<=stopData+period/2)
	                        {//get read first nack
	                            voltage = m_amplitude+m_offset;
	                        }
	                        else
	                        {
	                            if(l<=stopData+period)
	                            {//wait for clock
	                                voltage = m_offset;
	                            }
	                            else
	                                if(l<=stopData+10*period)
	                                {//send stop sequence
	                                    voltage = addressBitVoltage(l-(stopData-period), period, true);
	                                }
	                        }
		                }
		            }
                }
            }

        }
        return voltage;
    }

    public boolean isResponded()
    {
        return responded;
    }

    public void processAttachments()
    {
    }

    /**
     * This method is used for responding to reading I2CRequestSignals
     * @param data The requested data
     */
    public void respond(byte[] data)
    {
        // The array is kept by reference, so later changes by the caller show through
        // getResponseData.
        responseData = data;
        responded = true;
    }

    /**
     * Writes the request fields into the inherited map; "data" is left out when null, which
     * fromSoap relies on to restore null.
     */
    public void toSoap() {
        m_map.put("address", address);
        if (data != null)
            m_map.put("data", data);
        m_map.put("requestedBytes", requestedBytes);
        m_map.put("rw", rw);
    }

    @Override
    public String toString() {
        String result = "I\u00b2C Request - requested bytes: "+requestedBytes+", data:";
        if (data != null) {
            for (int i=0; i<data.length; i++) {
                // Masks off the sign bit and adds 0x80 back for negative bytes, giving 0x00 to
                // 0xff, the same as masking with 0xFF.
                result += "  0x"+Integer.toHexString((data[i] & 0x7F)+((data[i]<0) ? 0x80 : 0x00));
            }
        }
        else
        {
            result += " No data";
        }
        return result;
    }
}
