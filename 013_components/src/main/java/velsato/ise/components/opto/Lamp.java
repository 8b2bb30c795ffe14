/*
 * Drives a LampWidget's brightness, on a 0 to 255 scale, from incoming signals. getContents
 * creates the widget, so it must run before any consumeSignal or consumeError call. Each signal
 * type maps to a level in its own way: digital signals are on or off, square waves follow their
 * duty cycle, and voltages are scaled against a 5 V maximum. A null signal or an error switches
 * the lamp off, and a signal of any other type leaves it unchanged.
 */
package velsato.ise.components.opto;

import velsato.ise.framework.graphics.IGraphicsContainer;
import velsato.ise.framework.graphics.ISignalConsumer;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.signal.AbstractDiscreteSignal;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.continuous.DigitalSignal;
import velsato.ise.framework.signal.continuous.SquareWaveSignal;
import velsato.ise.framework.signal.continuous.VoltageSignal;
import velsato.ise.framework.widgets.LampWidget;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class Lamp implements IGraphicsContainer, ISignalConsumer
{
	/**
	 * Size of the lamp
	 */
	private static final int WIDTH = 40;
	/**
	 * getSize returns these as a fixed 40 by 40 point.
	 */
	private static final int HEIGHT = 40;
	
	/**
	 * The swt control to display the lamp
	 */
	private LampWidget m_lamp;
	
	/**
	 * Maximum voltage output of micro controller
	 */
	private float m_maxVoltage = 5;
	
	@Override
	public void consumeError(NetStateMessage error)
	{
		// Any reported error blanks the lamp whatever it showed before.
		m_lamp.setValue(0);
	}

	@Override
	public void consumeSignal(ISignal signal)
	{
		if(signal == null)
		{
			m_lamp.setValue(0);
		}
		else if(signal instanceof DigitalSignal)
		{
			DigitalSignal digital = (DigitalSignal)signal;
			
			// Only a state of exactly 255 lights the lamp fully; any other state, such as 1 or
			// 128, turns it off.
			if(digital.getState() == 255)
			{
				m_lamp.setValue(255);
			}
			else
			{
				m_lamp.setValue(0);
			}
		}
		else if(signal instanceof SquareWaveSignal)
		{
			SquareWaveSignal pwm = (SquareWaveSignal)signal;
			// For example, a duty cycle of 0.5 gives (int)127.5 = 127.
			m_lamp.setValue((int)(255 * pwm.getDutyCycle()));
		}
		else if(signal instanceof VoltageSignal)
		{
			VoltageSignal voltageSignal = (VoltageSignal)signal;
			float voltage = voltageSignal.getVoltage();
			// For example, 2.5 V gives 255 * 0.5 = 127; 7.5 V gives 382, which is passed to
			// setValue as is.
			int value = (int)(255 * (voltage / m_maxVoltage));
			m_lamp.setValue(value);
		}
		else if(signal instanceof AbstractDiscreteSignal)
		{
			float voltage = ((AbstractDiscreteSignal)signal).getVoltage();
			int value = (int)(255 * (voltage / m_maxVoltage));
			m_lamp.setValue(value);
		}
	}

	@Override
	public void dispose()
	{
		// The guard lets dispose run before getContents or more than once.
		if(m_lamp != null && !m_lamp.isDisposed())
		{
			m_lamp.dispose();
		}
	}

	@Override
	public Control getContents(Composite parent)
	{
		m_lamp = new LampWidget(parent);
		return m_lamp;
	}

	@Override
	public String getName()
	{
		return "Lamp";
	}

	@Override
	public Point getSize()
	{
		return new Point(WIDTH, HEIGHT);
	}
	
	@Override
	public void init()
	{
		;
		
	}

	@Override
	public void setWorkspaceProperties(Properties properties)
	{
		;
	}
}
