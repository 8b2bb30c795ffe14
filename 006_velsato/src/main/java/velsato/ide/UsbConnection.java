package velsato.ide;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface <code>UsbConnection</code> abstracts a connection to a target
 * device.
 */
public interface UsbConnection {

	/** 
	 * @return the name of the connected device.
	 */
	public String getPortName();
	
	/**
	 * Method <code>getInformation</code> requests information about the connected
	 * device.
	 * 
	 * @return the current device information.
	 * @throws UsbException if the information cannot be requested.
	 */
	public UsbDeviceInfo getDeviceInfo() throws UsbException;

	/**
	 * Modifies specified connection parameters at runtime.
	 * 
	 * @param parameterID parameter constant
	 * @param value parameter value
	 */   
	public void setParameter(int parameterID ,  BitMode value) throws UsbException;
	
	/**
	 * Opens a connection to the target device at runtime.
	 * @throws UsbException if the connection cannot be opened.
	 */   
	public void open() throws UsbException;
	

	/**
	 * @return the connection parameter instance.
	 */
	public UsbSerialPort getSettings();
	
	/**
	 * @return the connection output stream.
	 */
	public OutputStream getOutputStream();
	
	/**
	 * @return the connection input stream.
	 */
	public InputStream  getInputStream();
	
	/**
	 * Close a connection to the target device at runtime
	 */
	public void close() throws UsbException;

	/**
	 * @return true, if the connection is open 
	 */   
	public boolean isOpen();

}
