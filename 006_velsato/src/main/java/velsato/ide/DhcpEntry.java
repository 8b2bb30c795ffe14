/*
 * Holds one address assignment: the MAC, the assigned IP, subnet and gateway, the assignment time
 * and the port it was made on. Entries can be built from strings, raw bytes or parsed addresses,
 * or from a properties record keyed IP, Subnet, Gateway and Time. store writes the entry into such
 * a record and keeps it, so later setTime calls update the same record. isExpired treats an entry
 * older than two hours as expired, and isIncomplete reports any missing address.
 */
package velsato.ide;

import java.util.Date;

import velsato.util.profile.ProfileIdentifier;
import velsato.util.properties.IProperties;

public final class DhcpEntry {		
	/**
	 * MAC address of device
	 */		
	public MacAddress 			mac;
	/**
	 * assigned IP
	 */
	public IpAddress 			ip;
	/**
	 * subnet mask of client
	 */
	public IpAddress 			subnet;
	/**
	 * gateway (default router) of client
	 */
	public IpAddress 			gateway;
	/**
	 * time assigned
	 */
	public Date					time;
	/**
	 * on which interface assigned
	 */
	public EthernetPort 		owner;
	/**
	 * has it got a profile
	 */ 
	public ProfileIdentifier 	profile;
	private IProperties			properties;
	
	private DhcpEntry(String mac, String ip, String subnet, String gateway, EthernetPort owner) throws TlvException {
		this.mac = new MacAddress(mac);
		// If one of the three addresses fails to parse, that address and those after it stay null
		// and isIncomplete returns true, while a MAC that fails still throws.
		try {
			this.ip = new IpAddress(ip);
			this.subnet = new IpAddress(subnet);
			this.gateway = new IpAddress(gateway);
		} catch (TlvException tlve) {
			
		}
		
		this.owner = owner;
	}
	
	public DhcpEntry(String mac, IProperties properties, EthernetPort owner) throws TlvException {
		this(mac, properties.get("IP", null), 
					properties.get("Subnet", null), properties.get("Gateway", null), owner);
		this.properties = properties;
		// Time is kept as epoch milliseconds in text; a value that does not parse leaves time
		// null, and isExpired then returns false.
		String time = this.properties.get("Time", null);
		if (time != null) {
			try {
				this.time = new Date(Long.parseLong(time));
			}
			catch (NumberFormatException nfe) {
				// ignore
			}
		}
	}
	
	public DhcpEntry(byte[] mac, byte[] ip, byte[] subnet, byte[] gateway, EthernetPort owner) throws TlvException {
		this.mac = new MacAddress(mac);
		try {
			this.ip = new IpAddress(ip);
			this.subnet = new IpAddress(subnet);
			this.gateway = new IpAddress(gateway);
		} catch (TlvException tlve) {
			
		}
		this.owner = owner;
	}
	
	public DhcpEntry(MacAddress mac, IpAddress ip, IpAddress subnet, IpAddress gateway, EthernetPort owner) throws TlvException {
		this.mac = mac;
		this.ip = ip;
		this.subnet = subnet;
		this.gateway = gateway;
		this.owner = owner;
	}
	
	public final boolean isIncomplete() {	
		if (this.ip == null || this.subnet == null || this.gateway == null) return true;
		return false;
	}

	/**
	 * Store DHCP entry into properties:
	 * IP, Subnet, Gateway and Time (if exists)
	 */
	public final void store(IProperties properties) {
		this.properties = properties;
		// A missing address is written as a null value.
		this.properties.put("IP", this.ip != null ? this.ip.toString() : null);
		this.properties.put("Subnet", this.subnet != null ? this.subnet.toString() : null);
		this.properties.put("Gateway", this.gateway != null ? this.gateway.toString() : null);
		// Time is only written when set, so the record keeps whatever Time it already held.
		if (this.time != null) {
			this.properties.put("Time", String.valueOf(this.time.getTime()));
		}
	}
	
	/**
	 * 
	 * @param time time of entry
	 */
	public final void setTime(Date time) {
		this.time = time;
		// Without an earlier store call or the properties constructor there is no record, so only
		// the field changes.
		if (this.time != null && this.properties != null) {
			this.properties.put("Time", String.valueOf(this.time.getTime()));
		}
	}
	
	/**
	 * Checks whether DHCP entry is expired
	 */
	public final boolean isExpired() {
		if (this.time != null) {
			long time = this.time.getTime();
			// Example: an entry assigned 7,200,001 ms ago is expired, while one assigned exactly
			// 7,200,000 ms ago is not.
			long now = System.currentTimeMillis();
			// expires after two hours
			return now - time > 7200000L ? true : false;
		}
		return false;
	}
	
	@Override
	public final String toString() {
		// The subnet is appended after a slash only when present.
		return "DHCPEntry - (MAC: " + this.mac + " IP: " + ip + (subnet != null ? "/" + subnet : "") + ")";
	}
	
}
