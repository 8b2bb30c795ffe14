/*
 * Fieldless signal reporting that there is no FHZ1000 connection. SOAP conversion does nothing,
 * duration and voltage are zero, and getInfo returns one fixed "error" entry.
 */
package velsato.ise.framework.signal.fhz1000;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.SoapData;
import velsato.ise.framework.signal.AbstractCommunicationSignal;
import velsato.ise.framework.signal.SignalInfo;

public class FHZ1000NoConnectionSignal extends AbstractCommunicationSignal {
	
	public FHZ1000NoConnectionSignal() {
        super();
    }
	
	public void processAttachments() {    	
    }
	
	public long duration() {
		return 0;
	}	
	
	public float getVoltage() {
		return 0;
	}
	
	public float getVoltage(long time) {
		return 0;
	}

	public void fromSoap() {
    }

	/**
	 * A new single-entry list is built on each call, so a caller may change it without affecting
	 * later calls.
	 */
	public List getInfo() {
		ArrayList ret = new ArrayList();
    	ret.add(new SignalInfo("error", "No connection..."));
        return ret;
    }

	public String getName() {
		return "FHZ1000 NoConnection Signal";
    }
	
	public void toSoap() {
    }

	public SoapData createNewData() {
       return new FHZ1000NoConnectionSignal();
    }

	public String getTypeName() {
		return "FHZ1000 Control Signal";
    }
}
