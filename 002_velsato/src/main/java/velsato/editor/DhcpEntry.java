package velsato.editor;

import java.util.Date;

import velsato.util.properties.IProperties;

public final class DhcpEntry {

	/**
	 * The Client MAC Address
	 */
	public	MacAddress		mac;

	/**
	 * The Client IP Address
	 */
	public	IPAddressType		ip;

	/**
	 * The Client Subnet IP Address
	 */
	public	IPAddressType		subnet;

	/**
	 * The Client Gateway IP Address
	 */
	public	IPAddressType		gateway;

	/**
	 * The last time the client had been seen
	 */
	private	Date			time;

	/**
	 * The Properties for this Entry
	 */
	private	IProperties		properties;

	/**
	 * Constructs a new DhcpEntry from the given address strings
	 */
	private DhcpEntry ( String mac, String ip, String subnet, String gateway, EthernetPort port ) throws InvalidAddressException {

		/* create MacAddress */
		this.mac = new MacAddress( mac );

		/* create IPAddresses */
		try {
			// The addresses are parsed in order. If one fails, it and all later ones stay null,
			// which isIncomplete then reports. For example, a bad subnet also leaves gateway null.
			// A bad MAC is not caught and propagates.
			this.ip = new IPAddressType( ip );
			this.subnet = new IPAddressType( subnet );
			this.gateway = new IPAddressType( gateway );
		} catch ( InvalidAddressException exc ) {
			return;
		}
	}

	/**
	 * Constructs a new DhcpEntry from the given properties
	 */
	public DhcpEntry( String mac, IProperties properties, EthernetPort port ) throws InvalidAddressException {

		// Missing IP, Subnet or Gateway keys pass null to the address parsing.
		this( mac, properties.get( "IP", null ), properties.get( "Subnet", null ),
								properties.get( "Gateway", null ), port );

		this.properties = properties;
		String time = this.properties.get( "Time", null );
		if ( time != null ) {
			try {
				// Time is stored as epoch milliseconds in text form. An unparsable value leaves
				// time null.
				this.time = new Date( Long.parseLong( time ) );
			} catch ( NumberFormatException exc ) {
			}
		}
	}

	/**
	 * Constructs a new DhcpEntry from the given raw addresses
	 */
	public DhcpEntry ( byte[] hwAddress, byte[] ipaddr, byte[] netmask, byte[] broadcast, EthernetPort port  ) throws InvalidAddressException {

		/* create MacAddress */
		this.mac = new MacAddress( hwAddress );

		/* create IPAddresses */
		try {
			this.ip = new IPAddressType( ipaddr );
			this.subnet = new IPAddressType( netmask );
			this.gateway = new IPAddressType( broadcast );
		} catch ( InvalidAddressException exc ) {
			return;
		}
	}

	/**
	 * Determine if this entry is missing essential information
	 *
	 * @return	returns true if missing values otherwise false
	 */
	public final boolean isIncomplete( ) {
		return this.ip == null || this.subnet == null || this.gateway == null;
	}

	public final void save( IProperties prop ) {

		this.properties = prop;

		// Absent addresses are written as null values.
		this.properties.put( "IP", this.ip != null ? this.ip.toString( ) : null );
		this.properties.put( "Subnet", this.subnet != null ? this.subnet.toString( ) : null );
		this.properties.put( "Gateway", this.gateway != null ? this.gateway.toString( ) : null );
		if ( this.time != null ) {
			this.properties.put( "Time", String.valueOf( this.time.getTime( ) ) );
		}

	}

	public final void setTime( Date time ) {
		this.time = time;
		// Written through only once properties are attached by the constructor or save. Otherwise
		// it waits for save.
		if ( this.time != null && this.properties != null ) {
			this.properties.put( "Time", String.valueOf( this.time.getTime( ) ) );
		}
	}

	@Override
	public final String toString( ) {
		// The "/subnet" part is left out when subnet is null.
		return "DHCPEntry - (MAC: " + this.mac + " IP: " + this.ip + ( subnet != null ? ( "/" + this.subnet ) : "" ) + ")";
	}

}
