package velsato.editor;

import gnu.io.CommPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adapts a CommPort to CommConnection by passing each call straight to the port.
 */
public class RxtxCommPortConnection implements CommConnection {
	
    public CommPort port;
    
    public RxtxCommPortConnection(CommPort port) 
	{
		this.port = port;
	}

	public final boolean isReceiveFramingEnabled()
	{
		return port.isReceiveFramingEnabled();
	}

	public final void enableReceiveTimeout(int timeout) throws ProbeException
	{
		try {
			port.enableReceiveTimeout(timeout);
		} catch(Exception ex) {
			// Any failure becomes a ProbeException that keeps only the message.
			throw new ProbeException(ex.getMessage());
		}
	}

	public final int getReceiveTimeout()
	{
		return port.getReceiveTimeout();
	}

	public final void disableReceiveThreshold()
	{
		port.disableReceiveThreshold();
	}

	public final boolean isReceiveThresholdEnabled()
	{
		return port.isReceiveThresholdEnabled();
	}

	public final void close()
	{
		port.close();
	}

	public final InputStream getInputStream() throws IOException
	{
		return port.getInputStream();
	}

	public final OutputStream getOutputStream() throws IOException
	{
		return port.getOutputStream();
	}
	
	@Override
	public String toString()
	{
		return port.toString();
	}
}
