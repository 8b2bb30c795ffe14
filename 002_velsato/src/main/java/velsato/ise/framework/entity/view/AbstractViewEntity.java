/*
 * Base class for view-side entities that keeps the net, simulation context, on-screen location,
 * name and id set on it. Subclasses build the SWT control in getContents and supply dispose, init,
 * receiveError and setProperty.
 */
package velsato.ise.framework.entity.view;

import velsato.ise.framework.net.AbstractNet;
import velsato.ise.framework.net.NetStateMessage;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractViewEntity implements IViewEntity {
	public AbstractNet m_net;
	public SimulationContext m_context;
	/**
	 * Stays null until setLocation is called, so subclasses that place their control with it
	 * depend on setLocation running first.
	 */
	public Point m_location;
	public String m_name;
	public String m_id;

	public AbstractViewEntity(final String name) {
		m_name = name;
	}

	@Override
	public abstract void dispose();

	@Override
	public void cleanUp() {
	}

	@Override
	public abstract Control getContents(Composite parent);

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
	public void setLocation(final int x, final int y) {
		// Replaces the point with a new one on each call instead of changing the existing point.
		m_location = new Point(x, y);
	}

	@Override
	public void setNet(final AbstractNet net) {
		m_net = net;
	}

	@Override
	public abstract void setProperty(final String name, final String value);

	@Override
	public void setSimulationContext(final SimulationContext context) {
		m_context = context;
	}

	/**
	 * Empty hook that subclasses may override.
	 */
	public void start() {
	}

	@Override
	public String toString() {
		// Formats as name followed by the id in brackets, e.g. "gauge (3)".
		return m_name + " (" + m_id + ")";
	}
}
