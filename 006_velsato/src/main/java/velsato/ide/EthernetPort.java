/*
 * Represents one network interface as a target device. The constructor reads a properties node
 * named after the interface, reloads the saved DHCP entries from its children, and keeps the
 * interface's non-loopback IPv4 addresses. A DHCP server thread can run on the active address and
 * the configured port. getOrCreateEntry creates or refreshes DhcpEntry records and notifies the
 * registered pages. setConfig runs each identification registry in turn and forwards the devices
 * they find to the device listeners.
 */
package velsato.ide;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.editor.VelsaToException2;
import velsato.util.display.ImageStream;
import velsato.util.profile.ProfileIdentifier;
import velsato.util.properties.IProperties;

/**
 * This class represents an ethernet port that can be used to
 * communicate with devices over a network interface.
 */
public final class EthernetPort implements TargetDevice
{
	private static final LogRegistry LOG=LogRegistry.getLogger("velsato.framework.comm");

	private static final IProperties DEFAULT_PROPERTIES=new DeveloperSettings("velsato.framework.comm.EthernetDriver");

	public NetworkInterface networkInterface;

	private EthernetDriver manager;

	public IProperties properties;

	private HashMap dhcpEntries=new HashMap();
	private HashMap identifiers=new HashMap();

	public List addresses=new ArrayList();
	// icon representing an ethernet port
	public static ImageStream ICON;
	static
	{
		if(LOADER!=null)
		{
			ICON=LOADER.getImageStream("ethernetPort.gif");
		}
	}

	private DhcpServerThread dhcpServer;
	private List dhcpListeners=new ArrayList();
	public int port;
	private Inet4Address dhcpAddress;
	private List identifiersList;
	private List deviceListeners=new Vector();

	public EthernetPort(EthernetDriver manager,NetworkInterface networkInterface) throws DeviceException
	{
		this.manager=manager;
		this.networkInterface=networkInterface;
		properties=DEFAULT_PROPERTIES.getProperties(networkInterface.getName(),null);

		// The port defaults to 67 when no value is stored.
		port=properties.getInt("Port",67);

		// get identification protocol identifier list
		identifiersList=new ArrayList(manager.getRoots());

		// Each child node holds one saved DHCP entry, keyed by its node name. A node that throws
		// TlvException is skipped, so one unreadable entry does not stop the port from loading.
		String[] names=properties.getChildrenNames();
		for(int i=0;names!=null&&i<names.length;i++)
		{
			String key=names[i];
			IProperties p=properties.getProperties(key,"/");
			try
			{
				dhcpEntries.put(key,new DhcpEntry(key,p,this));
			}
			catch(TlvException e)
			{
				// ignore
			}
		}

		String dhcpAddress=properties.get("DHCPAddress",null);

		InetAddress inetAddress;
		// Only non-loopback IPv4 addresses are kept. The one whose text equals the saved
		// DHCPAddress becomes the preferred address, so if that address is no longer on the
		// interface, getActiveAddress falls back to the first address.
		Enumeration addressEn=networkInterface.getInetAddresses();
		while(addressEn.hasMoreElements())
		{
			inetAddress=(InetAddress)addressEn.nextElement();
			if(inetAddress instanceof Inet4Address&&!inetAddress.isLoopbackAddress())
			{
				addresses.add((Inet4Address)inetAddress);
				if(dhcpAddress!=null&&dhcpAddress.equals(inetAddress.getHostAddress()))
				{
					this.dhcpAddress=(Inet4Address)inetAddress;
				}
			}
		}
		// Rejecting interfaces with no usable address guarantees that addresses.get(0) in
		// getActiveAddress always has an element.
		if(addresses.isEmpty())
		{
			throw new DeviceException("Port is loopback or not IP4 compatible");
		}

		if(isConnected())
		{
			// Restores the saved DHCP on/off state, which starts the server if it was on.
			setDhcpEnabled(properties.getBoolean("enable.dhcp",false));
		}
	}

	public final int getTftpTimeout()
	{
		return properties.getInt("tftp.timeout",10000);
	}

	public final void setTftpTimeout(int tftpTimeout)
	{
		properties.putInt("tftp.timeout",tftpTimeout);
	}

	public final int getSsdpTimeout()
	{
		return properties.getInt("ssdp.timeout",2000);
	}

	public final void setSsdpTimeout(int ssdpTimeout)
	{
		properties.putInt("ssdp.timeout",ssdpTimeout);
	}

	public final String getSsdpTarget()
	{
		return properties.get("ssdp.target","upnp:rootdevice");
	}

	public final void setSsdpTarget(String ssdpTarget)
	{
		properties.put("ssdp.target",ssdpTarget);
	}

	public final void addDhcpListener(EthernetPortPage l)
	{
		dhcpListeners.add(l);
	}

	public final void removeDhcpListener(EthernetPortPage l)
	{
		dhcpListeners.remove(l);
	}

	public final boolean isDhcpEnabled()
	{
		// This reads the stored flag, not whether the server thread is still alive.
		return properties.getBoolean("enable.dhcp",false);
	}

	public final void setPort(int port)
	{
		this.port=port;
		properties.putInt("Port",port);
	}

	public final void setDhcpAddress(Inet4Address address)
	{
    	if(address==null)
    	{
    		properties.remove("DHCPAddress");
    		dhcpAddress=null;
    		return;
    	}
		// An address that is not on this interface is ignored, leaving both the current choice and
		// the stored value unchanged.
		if(addresses.contains(address))
		{
			dhcpAddress=address;
			properties.put("DHCPAddress",dhcpAddress.getHostAddress());
		}
	}

	public final Inet4Address getActiveAddress()
	{
		return dhcpAddress!=null?dhcpAddress:(Inet4Address)addresses.get(0);
	}

	public final void setDhcpEnabled(boolean flag)
	{
		// if DHCP server is not running then start it
    	if(flag&&isConnected()&&(dhcpServer==null||!dhcpServer.isAlive()))
    	{
    		try
    		{
				dhcpServer=new DhcpServerThread(getActiveAddress(),port,this);
				dhcpServer.start();
    		}
    		catch(Exception e)
    		{
    			// the server did not start: the stored state stays as it was
    			return;
    		}
    	}
    	// otherwise stop DHCP server if it is running
    	else if(!flag&&dhcpServer!=null)
    	{
    		dhcpServer.shutdown();
    		dhcpServer=null;
    	}

    	// This is reached only after a successful start, a stop, or no change, so the stored flag
    	// never claims a server that failed to start.
    	properties.putBoolean("enable.dhcp",flag);
	}

	public final void addDhcpEntry(DhcpEntry entry)
	{
		// Entries are keyed by the MAC's string form, the same key that hasDhcpEntry and
		// removeEntryByName use. Adding an entry whose MAC already exists replaces the old one.
		String mac=entry.mac.toString();
		dhcpEntries.put(mac,entry);

		// Incomplete entries stay in memory only, so the constructor will not reload them after a
		// restart.
		if(!entry.isIncomplete())
		{
			// store the entry in the properties
			IProperties p=properties.getProperties(mac,"/");
			entry.store(p);
		}
	}

	public final boolean hasDhcpEntry(MacAddress mac)
	{
		return dhcpEntries.containsKey(mac.toString());
	}

	public final boolean hasIdentifier(IpAddress ipAddress)
	{
		if(ipAddress==null)
		{
			return false;
		}

		// Compares the string forms of the IPs across a copy of all entries, skipping entries that
		// have no IP.
		String s1=ipAddress.toString();
		Iterator i=getDhcpEntries().iterator();
		DhcpEntry entry;
		String ip;
		while(i.hasNext())
		{
			entry=(DhcpEntry)i.next();
			ip=entry.ip!=null?entry.ip.toString():null;
			if(ip!=null&&s1.equals(ip))
			{
				return true;
			}
		}
		return false;
	}

	private void removeEntryByName(String macAddr)
	{
		synchronized(dhcpEntries)
		{
			dhcpEntries.remove(macAddr);
			IProperties p=properties.getProperties(macAddr,"/");
			// Removing the child node as well keeps a deleted entry from being reloaded by the
			// constructor.
			p.remove();
		}
	}

	public final void removeDhcpEntry(DhcpEntry entry)
	{
		removeEntryByName(entry.mac.toString());
	}

	public final List getDhcpEntries()
	{
		// Returns a copy, so callers can iterate while entries are being added or removed.
		return new Vector(dhcpEntries.values());
	}

	public final String getName()
	{
		return networkInterface.getName();
	}

	public final String getDescription()
	{
		return networkInterface.getDisplayName();
	}

	public final String getVersion()
	{
		return getDescription();
	}

	public final DeviceDriver getStatus()
	{
		return manager;
	}

	public final boolean isConnected()
	{
		// addresses is set at construction and is never assigned null in this class, so this
		// returns true.
		return addresses!=null;
	}

	public final void setConfig(DeviceRequest config)
	{
		for(int i=0;i<identifiersList.size();i++)
		{
			ItemRegistry driver=(ItemRegistry)identifiersList.get(i);

			if(LOG.isEnabled())
			{
				LOG.info("IIdentificationProtocol -> "+driver);
			}

			DeviceFoundListener l=new DeviceFoundListener()
			{
				public final void onDeviceFound(DeviceRequest config)
				{
					Device device;
					// Configurations that DeviceFinder turns into null are not reported.
					if((device=DeviceFinder.createDevice(config))!=null)
					{
						EthernetPort.notifyDeviceFound(EthernetPort.this,device);
					}
				}
			};

			// The listener is attached only while register runs, so each registry reports into
			// this port only during this call.
			driver.add(l);
			driver.register(this,config);
			driver.remove(l);
		}
	}

	public final ImageStream getImageStream()
	{
		return ICON;
	}

	private DhcpEntry findDhcpEntry(String mac)
	{
		return (DhcpEntry)dhcpEntries.get(mac);
	}

	public final DhcpEntry getOrCreateEntry(byte[] macBuffer,String profileName)
	{
		ProfileIdentifier identifier=null;
        if(profileName!=null)
        {
	     	try
	    	{
	    		identifier=new ProfileIdentifier(profileName);
	    	}
	    	catch(VelsaToException2 e)
	     	{
	     		// ignore
	    	}
        }

		// The profile is parsed before the MAC check. An unparsable profile name is dropped and
		// the entry is then kept without a profile.
		if(macBuffer==null||macBuffer.length<6)
		{
			return null;
		}

		// cut mac buffer to 6 bytes
		byte[] mac=new byte[6];
		// Only the first six bytes form the MAC. For example, an 8-byte buffer loses its last two
		// bytes, while a 5-byte buffer was already rejected above.
		for(int i=0;i<mac.length;i++)
		{
			mac[i]=macBuffer[i];
		}

		synchronized(dhcpEntries)
		{
			// try to find this mac address
			DhcpEntry entry;
			if((entry=findDhcpEntry(MacAddress.formatMac(mac)))==null)
			{
				try
				{
					entry=new DhcpEntry(mac,null,null,null,this);
					addDhcpEntry(entry);
				}
				catch(TlvException e)
				{
					return null;
				}
			}
			else
			{
				// An existing entry gets a fresh timestamp, and each page is told its state
				// changed.
				entry.setTime(new Date(System.currentTimeMillis()));
				Iterator j=dhcpListeners.iterator();
				EthernetPortPage p;
				while(j.hasNext())
				{
					p=(EthernetPortPage)j.next();
					p.dhcpEntryStateChanged(this,entry);
				}
			}

			if(identifier!=null)
			{
				entry.profile=identifier;
				// Maps the profile identifier to the formatted MAC string.
				identifiers.put(identifier,MacAddress.formatMac(mac));
			}

			// dhcpEntryAdded fires for every incomplete entry, whether new or refreshed, so a page
			// can receive the same entry several times.
			if(entry.isIncomplete())
			{
				Iterator j=dhcpListeners.iterator();
				EthernetPortPage p;
				while(j.hasNext())
				{
					p=(EthernetPortPage)j.next();
					p.dhcpEntryAdded(this,entry);
				}
			}

			return entry;
		}
	}

	public final void addListener(DeviceListener deviceListener)
	{
		deviceListeners.add(deviceListener);
	}

	public final void removeListener(DeviceListener deviceListener)
	{
		deviceListeners.remove(deviceListener);
	}

	private void notifyDeviceFound(Device device)
	{
		if(!deviceListeners.isEmpty())
		{
			// Walks the list by index from the end, so a listener that removes itself during its
			// callback does not cause the next one to be skipped.
			for(int i=deviceListeners.size()-1;i>=0;i--)
			{
				((DeviceListener)deviceListeners.get(i)).deviceFound(device);
			}
		}
	}

	public final boolean isLoaded()
	{
		return false;
	}

	public final void release(boolean closeNow)
	{
		// has no meaning
	}

	public final InputStream getInputStream()
	{
		return null;
	}

	public final OutputStream getOutputStream()
	{
		return null;
	}

	public final void connect() throws DeviceException
	{
		// empty implementation
	}

	public final boolean isOpen()
	{
		return false;
	}

	/**
	 * A static forwarder that the anonymous listener in setConfig uses to reach the private
	 * instance method.
	 */
	public static void notifyDeviceFound(EthernetPort ethernetPort,Device device)
	{
		ethernetPort.notifyDeviceFound(device);
	}

	public final void load(SerialPortSettings settings) throws DeviceException
	{
		// Serial settings do not apply to this port, so loading always fails.
		throw new DeviceException();
	}
}
