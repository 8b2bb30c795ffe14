package velsato.editor;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import velsato.util.profile.ProfileIdentifier;
import velsato.util.properties.IProperties;

/**
 * One instance per network interface. It keeps the devices known through DHCP, the interface's
 * IPv4 addresses and an optional DHCP server.
 */
public final class EthernetPort implements CommDriver {

  private final static IProperties driverProperties;

  static{
    LibraryFactory.getInstance("velsato.framework.comm");
    
    driverProperties = new PreferencesProperties("velsato.framework.comm.EthernetDriver");
    
    if (imageStreamLoader != null){
      imageStreamLoader.getImageStream("ethernetPort.gif");  
    }
  }
  
  
  // Netzwerk-Interface
  private NetworkInterface networkInterface;
  
  // Eigene Properties
  private IProperties properties;
  
  // Liste bekannter Geräte: MAC-Adresse-String -> DHCP-Entry
  private HashMap devicesByAddress = new HashMap();
  
  // Liste bekannter Geräte: Identifier -> Mac-Adresse-String (der Rückweg)
  private HashMap devicesByIdentifier = new HashMap();
  
  // foreach Ethernet-Port-Device: a number of IP4-addresses connected to the physical interface
  private List ipv4Addresses = new ArrayList();
  
  // Dhcp-Server
  private DhcpServer dhcpServer;
  
  // Liste der Observer
  private List observers = new ArrayList();
  
  // Port für DHCP-Requests (von außen)
  private int dhcpPort;
  
  // die von außen sichtbare Addresse, an der DHCP-Requests akzeptiert werden
  private Inet4Address dhcpAddress;
  
  /**
   * @param iCommDriver zugehöriger Treiber
   * @param ni Interface, mit dem verbunden werden soll
   */
  public EthernetPort(EthernetDriver iCommDriver, NetworkInterface ni) throws FormatException {
    new Vector();
    this.networkInterface = ni;
    
    // Settings and known devices are stored under a node named after the interface.
    this.properties = driverProperties.getProperties(ni.getName(),(String)null);
    this.dhcpPort = this.properties.getInt("Port",67); // Standard-DHCP-Port 67
    
    List ifaces = new ArrayList(iCommDriver.getDrivers());
    
    // Verbindungen (DHCP-Daten) einlesen
    String[] names = this.properties.getChildrenNames();
    
    int i = 0;
    // Each child node is named by a MAC string. Entries whose configuration fails are skipped
    // without notice.
    while ((names != null) && (i < names.length)){
      String mac = names[i];
      IProperties props = this.properties.getProperties(mac,"/");
      
      try{
        DhcpEntry device = new DhcpEntry(mac, props, this);
        
        this.devicesByAddress.put(mac,device);
      }
      catch(InvalidAddressException ce){}
      
      i++;
    }
    
    // Präfferierte Adresse für DHCP-Kommunikation
    String dhcpAddress = this.properties.get("DHCPAddress",(String)null);
    
    // Alle ipv6-compatiblen Devices ausschließen
    Enumeration addresses = ni.getInetAddresses();
    while (addresses.hasMoreElements()){
      Inet4Address address;
      
      InetAddress rawAddress = (InetAddress)addresses.nextElement();
      if ((rawAddress instanceof Inet4Address) && !rawAddress.isLoopbackAddress()){
        address = (Inet4Address)rawAddress;
          
        this.ipv4Addresses.add(address);
          
        if ((dhcpAddress != null) && dhcpAddress.equals(address.getHostAddress()))
          this.dhcpAddress = address;
      }
    }
     
    // Mindestens eine IP4-Adresse gefunden?
    if (this.ipv4Addresses.isEmpty())
      throw new FormatException("Port is loopback or not IP4 compatible");
    
    // Restores the saved DHCP on/off state, which defaults to off.
    if (this.hasAddresses()) this.setDhcpEnabled(this.properties.getBoolean("enable.dhcp",false));
  }
  
  /**
   * Liefert die "DHCP-Adresse", die IP-Adresse, an der die DHCP-Communication stattfindet
   * 
   */
  private Inet4Address getServerAddress(){
    if (this.dhcpAddress != null) return this.dhcpAddress;
    // The constructor guarantees at least one address, so index 0 exists.
    return (Inet4Address)this.ipv4Addresses.get(0);
  }
  
  /**
   * Schaltet den DHCP-Server an oder aus.
   */
  private void setDhcpEnabled(boolean enabled){
    if (enabled && this.hasAddresses() && ((this.dhcpServer == null) || !this.dhcpServer.isAlive())) {
      try{
        // A failed start is swallowed.
        this.dhcpServer = new DhcpServer(this.getServerAddress(),this.dhcpPort,this);
        this.dhcpServer.start();
      }
      catch(Exception e){}
    }
    else{
      if (this.dhcpServer != null) this.dhcpServer.shutdown();
      this.dhcpServer = null;
    }
    
    // The requested state is persisted even if the server did not start.
    this.properties.putBoolean("enable.dhcp",enabled);
  }
    
  /**
   * Merkt erkannte Geräte
   */
  private void registerDevice(DhcpEntry device){
    String address = device.mac.toString();
    
    this.devicesByAddress.put(address,device);
    // Incomplete entries are kept in memory only and are not saved.
    if (!device.isIncomplete()) device.save(this.properties.getProperties(address,"/"));
  }
  
  public final String getDriverName() {
    return this.networkInterface.getName();
  }
  
  private boolean hasAddresses(){
    if (this.ipv4Addresses != null) return true;
    return false;
  }
  
  private DhcpEntry getDevice(String macAddress){
    return (DhcpEntry)this.devicesByAddress.get(macAddress);
  }
  
  /**
   * Wird bei eingehenden DHCP-Anfragen aktiviert.
   * 
   * Wenn byte[] null oder kürzer als 6 Bytes ist, wird null zurückgegeben,
   * sonst wird der DhcpEntry mit zugehöriger MAC-Adresse
   * zurückgegeben, ggf. erzeugt.
   * 
   * @param desinationMac MAC-Adresse des Geräts
   * @param identifier Profil-Identifier des Geräts oder null
   */
  public final DhcpEntry getOrCreateDevice(byte[] desinationMac, String identifier){
    ProfileIdentifier id = null;
    
    // An identifier that cannot be parsed is ignored, and the device is still handled.
    if (identifier != null) {
      try{
        id = new ProfileIdentifier(identifier);
      }
      catch (VelsaToException2 pe) {}
    }
    
    // Only the first 6 bytes are used, so a longer hardware-address field is cut to the MAC.
    if ((desinationMac != null) && (desinationMac.length >= 6)){
      byte[] address = new byte[6];
      
      for (int i = 0; i < address.length; i++)
        address[i] = desinationMac[i];
      
      // Within this method, lookup and insert happen under one lock, so concurrent requests for
      // one MAC create only one entry.
      synchronized(this.devicesByAddress){
        DhcpEntry result;
        
        if ((result = this.getDevice(MacAddress.format(address))) == null){
          try{
            result = new DhcpEntry(address,null,null,null,this);
            
            this.registerDevice(result);
          }
          catch (InvalidAddressException ce){
            return null;
          }
        }
        else{
          // A known device gets its timestamp refreshed on every request.
          result.setTime(new Date(System.currentTimeMillis()));
          for (Object o : this.observers){
        	  
          }
        }  
          
        // A later identifier for the same device overwrites the mapping.
        if (id != null) this.devicesByIdentifier.put(id,MacAddress.format(address));
           
        if (result.isIncomplete()){
          for (Object o : this.observers){
         	  
           }
        }      
        return result;
      }
    }
    else
      return null;
  }
}
