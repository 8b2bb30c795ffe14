package velsato.ide;

import velsato.editor.ValidationException;
import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is using the underlying platform's specific
 * implementation to discover and access comm port devices.
 */
public final class CommPortEntry
implements PortIdentifier
{
	/** Reference to the comm port identifier object. */
	private CommPortIdentifier identifier;

	/**
	 * Static blocks run in textual order, so this logger is obtained before the port identifiers
	 * are enumerated below.
	 */
	static
	{
		// obtain the logger of the comm framework
		LogRegistry.getLogger("velsato.framework.comm");
	}

	/** Reference to a collection of all ports identifiers. */
	private static final Enumeration portIdentifiers =
		CommPortIdentifier.getPortIdentifiers();

	/** Reference to a list of comm port entries. */
	private static final Vector entries = new Vector();


	/**
	 * Ports are listed once, when the class loads. Ports that appear later are not in entries.
	 */
	static
	{
        while (portIdentifiers != null && portIdentifiers.hasMoreElements())
        {
        	CommPortIdentifier identifier = (CommPortIdentifier)
                portIdentifiers.nextElement();
        	CommPortEntry entry = new CommPortEntry(identifier);
        	entries.add(entry);
        }
	}


	/**
	 * Creates an new instance of the velsato.ide.CommPortEntry class.
	 */
	private CommPortEntry()
	{
	}


	/**
	 * Creates an new instance of the velsato.ide.CommPortEntry class.
	 * @param identifier A CommPortIdentifier object
	 */
	private CommPortEntry(CommPortIdentifier identifier)
	{
		this.identifier = identifier;
	}


	/**
	 * @see velsato.ide.PortIdentifier#getName()
	 */
	public final String getName()
	{
	    // Only entries built from an identifier exist, so identifier is set for every entry
	    // reachable through getPorts.
	    return identifier.getName();
	}


	/**
     * Returns all known comm port entries.
     * @return An enumeration of comm port entries
     */
	public static Enumeration getPorts()
    {
        return entries.elements();
    }


	/**
	 * @see velsato.ide.PortIdentifier#getPortType()
	 */
	public final int getPortType()
	{
	    return identifier.getPortType();
	}


    /**
     * @see velsato.ide.PortIdentifier#isCurrentlyOwned()
     */
	public final synchronized boolean isCurrentlyOwned()
	{
	    // True while any application owns the port, not just this one.
	    return identifier.isCurrentlyOwned();
	}


    /**
     * @see velsato.ide.PortIdentifier#open(java.lang.String, int)
     */
	public final synchronized Connection open(String owner, int timeout)
    	throws ValidationException 
    {
	    // The timeout goes to CommPortIdentifier.open as the number of milliseconds to wait for
	    // the port to become available.
	    try
        {
            // open a connection to the communication port instance
            CommPort port = identifier.open(owner, timeout);
	        // Serial ports get the serial adapter. Every other port kind gets the generic wrapper.
	        if (port instanceof SerialPort)
	            return new RxtxSerialPortAdapter((SerialPort) port);
            else
                return new RxtxCommPortConnection(port);
        }
        catch (Exception ex)
        {
            // Any failure, including the port being owned elsewhere, becomes a ValidationException
            // carrying only the original message.
            throw new ValidationException(ex.getMessage());
        }
    }
}
