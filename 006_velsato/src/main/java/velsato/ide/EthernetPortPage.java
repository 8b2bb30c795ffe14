package velsato.ide;

/**
 * Told about the DHCP entries of an ethernet port: a client that asks for an address and has no
 * complete entry yet, and an entry whose client asked again.
 */
public interface EthernetPortPage {

	void dhcpEntryAdded(EthernetPort owner, DhcpEntry entry);

	void dhcpEntryStateChanged(EthernetPort owner, DhcpEntry entry);
}
