/*
 * Keeps a device list and mirrors it on the net: an added device is attached to the net and
 * registered as a node, and a removed device is taken out of both.
 */
package velsato.ise.arch.jcvm.component.comm.obix;

import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.comm.obix.AbstractSimpleObixDevice;
import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.NetStateMessage;

public class ObixBus extends AbstractModelEntity {
	
	private List<AbstractSimpleObixDevice> m_devices;
	
	public ObixBus() {
		super("Obix Server");
		m_devices = new ArrayList<AbstractSimpleObixDevice>();
	}

	public void addDevice( AbstractSimpleObixDevice _device ) {
		// A device already in the list (by equals) is skipped, so it is never registered as a node
		// twice. m_net must be set before any device is added.
		if ( !m_devices.contains(_device) ) {
			m_devices.add(_device);
			_device.setNet(m_net);
			m_net.addNode(_device);
		}
	}

	public void removeDevice( AbstractSimpleObixDevice _device ) {
		m_devices.remove(_device);
		m_net.remove(_device);
	}

	public void setProperty( String _key, String _value ) {
	}

	public void dispose() {
	}

	public void init() {
	}

	public void receiveError( NetStateMessage _msg ) {
	}
}
