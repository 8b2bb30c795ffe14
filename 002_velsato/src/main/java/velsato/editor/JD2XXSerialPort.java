/*
 * Adapts a JD2XX device handle to the SerialPortControl interface: each setter turns the editor's
 * enum settings into the integer codes the JD2XX calls take. Any IOException is rethrown as
 * UsbDeviceException, which carries only its message.
 */
package velsato.editor;

import java.io.IOException;

import jd2xx.JD2XX;

public final class JD2XXSerialPort implements SerialPortControl {
	
    private JD2XX device;
	
	public JD2XXSerialPort(JD2XX device) {
		this.device = device;
    }
	
    public final void setBaudRate(long value) throws UsbDeviceException {
        try {
        	// The long is narrowed to int, so a rate above Integer.MAX_VALUE wraps here rather
        	// than being rejected.
        	device.setBaudRate((int) value);	
		} catch (IOException e) {
			throw new UsbDeviceException(e.getMessage());
		}
    }

    public final void setDataCharacteristics(
    		SerialDataBits dataBits,
    		SerialStopBits stopBits,
    		SerialParity parity) throws UsbDeviceException {
    	
    	// Each of the three codes starts at a default that any unmatched enum value, null
    	// included, keeps: 8 data bits, stop code 0 and parity code 0.
    	int bitsValue = 8;
    	if (dataBits == SerialDataBits.DATA_BITS_5) {
    		bitsValue = 5;
    	}
    	else if (dataBits == SerialDataBits.DATA_BITS_6) {
    		bitsValue = 6;
    	}
    	else if (dataBits == SerialDataBits.DATA_BITS_7) {
    		bitsValue = 7;
    	}
    	
    	int stopValue = 0;
    	if (stopBits == SerialStopBits.STOP_BITS_2) {
    		stopValue = 2;
    	}
    	else if (stopBits == SerialStopBits.STOP_BITS_1_5) {
    		stopValue = 1;
    	}
    	
    	int parityValue = 0;
    	if (parity == SerialParity.EVEN) {
    		parityValue = 2;
    	}
    	else if (parity == SerialParity.MARK) {
    		parityValue = 3;
    	}
    	else if (parity == SerialParity.ODD) {
    		parityValue = 1;
    	}
    	else if (parity == SerialParity.SPACE) {
    		parityValue = 4;
    	}
    	
    	try {
			device.setDataCharacteristics(bitsValue, stopValue, parityValue);
		}
    	catch (IOException e) {
			throw new UsbDeviceException(e.getMessage());
		}
    }

    public final void setFlowControl(SerialFlowControl flowControl) throws UsbDeviceException {
    	
    	// Only RTS_CTS and XON_XOFF select a mode value; any other value, null included, sends 0.
    	int ctrlValue = 0;
    	if (flowControl == SerialFlowControl.RTS_CTS) {
    		ctrlValue = 0x0100;
    	}
    	else if (flowControl == SerialFlowControl.XON_XOFF) {
    		ctrlValue = 0x0400;
    	}
    	
        try {
        	// The two character arguments are passed to the driver even when XON_XOFF is not the
        	// chosen mode.
        	device.setFlowControl(ctrlValue, (char) 0x13, (char) 0x11);		
		}
        catch (IOException e) {
			throw new UsbDeviceException(e.getMessage());
		}
    }
}
