package velsato.ide;

import velsato.util.properties.IProperties;

/**
 * Thin wrapper around a port and a protocol object. Manages port specific settings
 * on the port, and the presentation of a connection state
 */
public final class PortConnection {
    public PortConnection(Port2 port, IProperties connectionSettings) throws SettingsException {
        this.port = port;
        // Settings are looked up per port by the port's name.
        this.properties = connectionSettings.getProperties(port.getName());
        this.settings = SettingsFactory.create(port, properties);
        // Serial ports use CommProtocol. Network ports pick by selectedProtocol: 1 gives a raw
        // socket and any other value gives telnet. Other port types are rejected, and
        // isSupportedPort has to accept exactly the same types.
        if (port instanceof SerialPort2) {
        	portHandler = new CommProtocol();
        }else if(port instanceof NetworkPort) {
			// This cast relies on SettingsFactory returning NetworkSettings for a network port.
			switch (((NetworkSettings)settings).selectedProtocol){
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
        portHandler.setSettings(settings);
    }

    public final void addListener(CommListener lifeCycle) {
        portHandler.addListener(lifeCycle);
    }

    public Port2 port;
    public IProperties properties;
    public PortSettings settings;
    public DeviceSurface portHandler;

    public static boolean isSupportedPort(Port2 port2) {
    	if (port2 instanceof SerialPort2) return true;
    	if (port2 instanceof NetworkPort) return true;
		return false;
	}
    
	public final void setSettings(PortSettings setting) {
		// Both the stored settings and the handler are updated so that they stay the same.
		this.settings = setting;
		portHandler.setSettings(settings);
	}

	public final int getConnectionState() {
		return this.portHandler.getMaxFrameSize();
	}
}
