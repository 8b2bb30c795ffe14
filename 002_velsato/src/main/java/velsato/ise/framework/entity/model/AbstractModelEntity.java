/*
 * Base class for model-side entities that stores the net, name, id and remote simulation context
 * handed to it by setters. Subclasses supply dispose, init, receiveError and setProperty, while
 * identity, net access and toString are shared here.
 */
package velsato.ise.framework.entity.model;

import velsato.ise.framework.net.AbstractNet;
import velsato.ise.framework.net.NetStateMessage;

public abstract class AbstractModelEntity implements IModelEntity {
	public AbstractNet m_net;
	public String m_name;
	public String m_id;
	public RemoteSimulationContext m_context;

	public AbstractModelEntity(final String name) {
		m_name = name;
	}

	@Override
	public abstract void dispose();

	@Override
	public void cleanUp() {
	}

	@Override
	public String getId() {
		return m_id;
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public AbstractNet getNet() {
		return m_net;
	}

	@Override
	public abstract void init();

	@Override
	public abstract void receiveError(final NetStateMessage message);

	@Override
	public void setId(final String id) {
		m_id = id;
	}

	@Override
	public void setNet(final AbstractNet net) {
		m_net = net;
	}

	@Override
	public abstract void setProperty(final String name, final String value);

	@Override
	public void setRemoteSimulationContext(
			final RemoteSimulationContext context) {
		m_context = context;
	}

	@Override
	public String toString() {
		// Combines name and id, so name "pump" with id "7" gives "pump (7)"; before setId is
		// called the text reads "pump (null)".
		return m_name + " (" + m_id + ")";
	}
}
