package velsato.ise.framework.signal.internal;

import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.signal.AbstractInternalSignal;
import velsato.ise.framework.signal.SignalInfo;
import velsato.editor.SoapData;

/**
 * This class defines the FlashMemorySignal according to the interfaces
 * from the Signal.
 */

public class FlashMemorySignal extends AbstractInternalSignal {

	private byte[] data;
	private int startIndex;
	private int length;
	private int sector;
	private int bank;

    public FlashMemorySignal() {
        // empty constructor needed for unmarshalling
    }
	
	/**
	 * Constructor
	 * 
	 * @param entityId
	 * @param data
	 * @param startIndex
	 * @param length
	 * @param sector
	 * @param bank
	 */
	public FlashMemorySignal(long entityId, byte[] data, int startIndex, int length, int sector, int bank) {
        super(entityId);
        this.data = data;
        this.startIndex = startIndex;
		this.length = length;
		this.sector = sector;
		this.bank = bank;
	}
	
	/**
	 * Factory for an empty instance that unmarshalling fills through fromSoap and then
	 * processAttachments.
	 */
	public SoapData createNewData() {
		return new FlashMemorySignal();
	}
    
    /**
     * Only the four numbers come from the map; data stays null until processAttachments has run.
     */
    public void fromSoap() {
        bank = m_map.getInt("bank");
        length = m_map.getInt("length");
        sector = m_map.getInt("sector");
        startIndex = m_map.getInt("startIndex");
    }
    /**
	 * Get the number of the processorbank which the ISE should use
	 * @return bank number
	 */
	public int getBank() {
		return bank;
	}
	
	/**
	 * Get the data which should be flashed to the ISE device
	 * 
	 * @return complete data to flash
	 */
	public byte[] getData() {
		return data;
	}
	
	/**
	 * Returns the additional information for this signal. 
	 * 
	 * @return Additional information for this signal as <code>SignalInfo</code> entries.
	 */
    public List getInfo() {
        List info = new ArrayList();
        // Only the bank is listed as info; data, sector, length and startIndex are not shown.
        info.add(new SignalInfo("bank", ""+bank));
        return info;
    }
	
	/** 
	 * Get the length of flash memory to be overwritten
	 * @return length
	 */
	public int getLength() {
		return length;
	}
	
	public String getName() {
		return "Flash Memory Signal";
	}
	
	/**
	 * Get the number of the processorsector which shall be overwritten
	 * 
	 * @return sector
	 */
	public int getSector() {
		return sector;
	}
	
	public int getStartIndex() {
		return startIndex;
	}
	
    public String getTypeName() {
        return "FlashMemorySignal";
    }

    @Override
    public void processAttachments() {
        // The flash bytes travel as a SOAP attachment rather than in the map, so they are restored
        // here and not in fromSoap.
        data = (byte[]) soapAttachments.get("data");
    }
    public void toSoap() {
        m_map.put("bank", bank);
        // The attachment key "data" must match the one read in processAttachments.
        soapAttachments.put("data", data);
        m_map.put("length", length);
        m_map.put("sector", sector);
        m_map.put("startIndex", startIndex);
    }
}
