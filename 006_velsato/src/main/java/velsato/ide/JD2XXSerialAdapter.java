/*
 * Adapts a JD2XX port to the UsbSerialPort interface. Each setter turns its arguments into the int
 * values the port's methods take, and rethrows any IOException as a UsbException that keeps only
 * the message.
 */
package velsato.ide;

import java.io.IOException;

import jd2xx.JD2XX;

public final class JD2XXSerialAdapter implements UsbSerialPort{
	private JD2XX port;

	public JD2XXSerialAdapter(JD2XX port){
		this.port = port;
	}

	public final void setBaudRate(long baudRate)
	throws UsbException{
		try{
			port.setBaudRate((int)baudRate);
		}catch(IOException e){
			throw new UsbException(e.getMessage());
		}
	}

	public final void setDataCharacteristics(
			SerialDataBits byteSize,
			SerialStopBits stopBits,
			SerialParity parity)
	throws UsbException{
		// Any data-bits value other than 5, 6 or 7, including null, keeps the default of 8. Stop
		// bits and parity below fall back to 0 the same way; for example, STOP_BITS_2 becomes 2
		// and ODD becomes 1.
		int byteSizeInt = 8;
		if(byteSize == SerialDataBits.DATA_BITS_5)
			byteSizeInt = 5;
		else if(byteSize == SerialDataBits.DATA_BITS_6)
			byteSizeInt = 6;
		else if(byteSize == SerialDataBits.DATA_BITS_7)
			byteSizeInt = 7;
		
		int stopBitsInt = 0;
		if(stopBits == SerialStopBits.STOP_BITS_1_5)
			stopBitsInt = 1;
		else if(stopBits == SerialStopBits.STOP_BITS_2)
			stopBitsInt = 2;

		int parityInt = 0;
		if(parity == SerialParity.EVEN)
			parityInt = 2;
		else if(parity == SerialParity.MARK)
			parityInt = 3;
		else if(parity == SerialParity.ODD)
			parityInt = 1;
		else if(parity == SerialParity.SPACE)
			parityInt = 4;
		try{
			port.setDataCharacteristics(byteSizeInt, stopBitsInt, parityInt);
		}catch(IOException e){
			throw new UsbException(e.getMessage());
		}
	}
}
