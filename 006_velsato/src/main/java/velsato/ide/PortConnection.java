package velsato.ide;

import velsato.util.properties.IProperties;

/**
 * Thin wrapper around a port and a protocol object. Manages port specific settings
 * on the port, and the presentation of a connection state
 */
public final class PortConnection {
    public PortConnection(TargetDevice port, IProperties connectionSettings) throws SettingsException {
        this.port = port;
        // Settings are looked up per port by the port's name.
        this.properties = connectionSettings.getProperties(port.getName());
        this.settings = PortSettingsFactory.create(port, properties);
        // Serial ports use CommProtocol. Network ports pick by protocol: 1 gives a raw
        // socket and any other value gives telnet. Other port types are rejected, and
        // isSupportedPort has to accept exactly the same types.
        if (port instanceof StreamConnection) {
        	portHandler = new CommProtocol();
        }else if(port instanceof EthernetPort) {
			// This cast relies on PortSettingsFactory returning ConnectionSettings for a network port.
			switch (((ConnectionSettings)settings).protocol){
				case 1:
		        	portHandler = new RawSocketConnection();
		        	break;
				default:
		        	portHandler = new TelnetConnection();
		        	break;
			}
        }else {
        	throw new SettingsException("Unsupported port: " + port);
        }
        // The handler receives the port before its settings.
        portHandler.visit(port);
        portHandler.setCallback(settings);
    }

    public final void addListener(CommListener lifeCycle) {
        portHandler.setListener(lifeCycle);
    }

    public TargetDevice port;
    public IProperties properties;
    public Callback settings;
    public DeviceSurface portHandler;

    public static boolean isSupportedPort(TargetDevice port2) {
    	if (port2 instanceof StreamConnection) return true;
    	if (port2 instanceof EthernetPort) return true;
		return false;
	}
    
	public final void setSettings(Callback setting) {
		// Both the stored settings and the handler are updated so that they stay the same.
		this.settings = setting;
		portHandler.setCallback(settings);
	}

	public final int getConnectionState() {
		return this.portHandler.getDepth();
	}
}
