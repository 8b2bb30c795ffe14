/*
 * An event that carries a simulator event type and a public port number, with the object that
 * raised it as its source.
 */
package velsato.util.plugin.simulator;

import java.util.EventObject;

public class SimulatorEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	public enum Type
	{
		SIMULATION_START,
		SIMULATION_STOP,
		
		SIMULATION_START_PRESSED,
		SIMULATION_STOP_PRESSED,
		
		REQUEST_PORT,
	};
	
	/**
	 * No constructor assigns this, so it stays 0 unless a caller sets it after construction.
	 */
	public int port;
	
	private Type m_type;

	public SimulatorEvent(Object source,Type type)
	{
		super(source);
		m_type = type;
	}
	
	public Type getType()
	{
		return m_type;
	}
}
