/*
 * Translates the editor's own serial enums into the FTDI library's types and applies them to the
 * wrapped Port, with one setter per group of settings. Each setter finishes its mapping before it
 * makes a single library call, so only that call can fail.
 */
package velsato.editor;

import com.ftdichip.ftd2xx.DataBits;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.FlowControl;
import com.ftdichip.ftd2xx.Parity;
import com.ftdichip.ftd2xx.Port;
import com.ftdichip.ftd2xx.StopBits;

/**
 * Applies serial settings to an FTDI port and rethrows the library's exceptions as
 * UsbDeviceException with the same message.
 */
public final class FtdiSerialPort implements SerialPortControl {
	private Port port = null;

	public FtdiSerialPort(Port port) {
		super();
		// The port must be non-null before any setter runs, since each setter dereferences it
		// without a check.
		this.port = port;
	}
	/**
	 * param1 is applied as the baud rate.
	 */
	public final void setBaudRate(long param1) throws UsbDeviceException {
		try {
			port.setBaudRate(param1);
		} catch (com.ftdichip.ftd2xx.FTD2xxException e) {
			// Only the message is carried over, because the caught exception itself is not passed
			// on.
			throw new UsbDeviceException(e.getMessage());
	}
}

	public final void setDataCharacteristics(SerialDataBits param1, SerialStopBits param2, SerialParity param3) throws UsbDeviceException {
		DataBits dataBits = null;
		// Any unmatched value, null included, falls back to 8 data bits; for example, DATA_BITS_6
		// maps to DataBits.DATA_BITS_6.
		if (param1==SerialDataBits.DATA_BITS_5) dataBits = DataBits.DATA_BITS_5;
		else if (param1==SerialDataBits.DATA_BITS_6) dataBits = DataBits.DATA_BITS_6;
		else if (param1==SerialDataBits.DATA_BITS_7) dataBits = DataBits.DATA_BITS_7;
		else dataBits = DataBits.DATA_BITS_8;
	
		StopBits stopBits = null; 
		// Unmatched or null values give one stop bit.
		if (param2==SerialStopBits.STOP_BITS_2) stopBits = StopBits.STOP_BITS_2;
		else if (param2==SerialStopBits.STOP_BITS_1_5) stopBits = StopBits.STOP_BITS_1_5;
		else stopBits = StopBits.STOP_BITS_1;
		
		Parity parity = null;
		// Parity defaults to NONE when no case matches.
		if (param3==SerialParity.EVEN) parity = Parity.EVEN;
		else if (param3==SerialParity.MARK) parity = Parity.MARK;
		else if (param3==SerialParity.ODD) parity = Parity.ODD;
		else if (param3==SerialParity.SPACE) parity = Parity.SPACE;
		else parity = Parity.NONE;
		
		try {
			// All three settings go to the device in one call.
			port.setDataCharacteristics(dataBits, stopBits, parity);
		} catch (com.ftdichip.ftd2xx.FTD2xxException e) {
			throw new UsbDeviceException(e.getMessage());
		}
	}

	public final void setFlowControl(SerialFlowControl param1) throws UsbDeviceException {
		FlowControl flow = null;
		// Any value other than RTS_CTS or XON_XOFF, null included, turns flow control off.
		if (param1==SerialFlowControl.RTS_CTS) flow = FlowControl.RTS_CTS;
		else if (param1==SerialFlowControl.XON_XOFF) flow = FlowControl.XON_XOFF;
		else flow = FlowControl.NONE;
		try {
			port.setFlowControl(flow);
		} catch (FTD2xxException e) {
			throw new UsbDeviceException(e.getMessage());
		}
	}
}
