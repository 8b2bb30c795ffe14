/*
 * Shows the voltage of the latest signal as digits and switches the display between DC and off.
 * Both consume methods first set m_mode and m_voltage. They then copy the two values to the widget
 * with syncExec, which runs the update on the display thread and blocks the caller until it is
 * done. The widget check inside lets signals arrive before getContents has built the display or
 * after it is disposed. dispose itself needs getContents to have run.
 */
package velsato.ise.components.meter;

import velsato.ise.framework.graphics.IGraphicsContainer;
import velsato.ise.framework.graphics.ISignalConsumer;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.signal.AbstractContinuousSignal;
import velsato.ise.framework.signal.AbstractDiscreteSignal;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.widgets.DigitalVoltmeterWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class DigitalVoltmeter implements IGraphicsContainer, ISignalConsumer {

	private static final int MODE_DC = 2;
	private static final int MODE_OFF = 0;

	private static final int WIDTH = 150;
	private static final int HEIGHT = 70;
	
	private Composite m_composite;
	private DigitalVoltmeterWidget m_digitsDisplay;
	private int m_mode=MODE_OFF;
	private float m_voltage;

	/*
	 * @see velsato.ise.framework.graphics.ISignalConsumer#consumeError(velsato.ise.framework.net.NetStateMessage)
	 */
	public void consumeError (NetStateMessage error) {
		// Without an error the mode and voltage are kept, and the block below just redraws the
		// last values.
		if (error.hasError())
		{
			m_mode = MODE_OFF;
			m_voltage = 0f;
		}
		Display.getDefault().syncExec( new Runnable(){
			public void run ()
			{
				if (m_digitsDisplay != null && !m_digitsDisplay.isDisposed()) {
					m_digitsDisplay.setMode(m_mode);
					m_digitsDisplay.setValue(m_voltage);
				}
			}
		});
		
	}

	/*
	 * @see velsato.ise.framework.graphics.ISignalConsumer#consumeSignal(velsato.ise.framework.signal.ISignal)
	 */
	public void consumeSignal (ISignal signal) {
		
		// A null signal, and any signal type other than the two below, turns the display off and
		// resets the voltage to 0.
		if (signal==null) 
		{
			m_mode = MODE_OFF;
			m_voltage = 0f;
		}
		else if (signal instanceof AbstractContinuousSignal) {
			// Continuous and discrete signals are both shown in DC mode, with the value from
			// getVoltage.
			m_mode = MODE_DC;
			AbstractContinuousSignal cSignal = (AbstractContinuousSignal)signal;
	
			m_voltage = cSignal.getVoltage();
			
		}
		else if (signal instanceof AbstractDiscreteSignal) {
			m_mode = MODE_DC;
			AbstractDiscreteSignal dSignal = (AbstractDiscreteSignal)signal;
	
			m_voltage = dSignal.getVoltage();
		}
		else
		{
			m_mode = MODE_OFF;
			m_voltage = 0f;
		}

		Display.getDefault().syncExec( new Runnable(){
			public void run ()
			{
				if ( m_digitsDisplay != null && !m_digitsDisplay.isDisposed()) {
					m_digitsDisplay.setMode(m_mode);
					m_digitsDisplay.setValue(m_voltage);
				}
			}
		});
		
	}

	/*
	 * @see velsato.ise.framework.graphics.IGraphicsContainer#dispose()
	 */
	public void dispose () {
		m_composite.dispose();
	}

	/*
	 * @see velsato.ise.framework.graphics.IGraphicsContainer#getContents(org.eclipse.swt.widgets.Composite)
	 */
	public Control getContents (Composite parent) {
		m_composite = new Composite(parent, SWT.NONE);
	
		// The composite has no layout, so the display is placed by setBounds below. The dark gray
		// shows as a thin border around it within the 150 by 70 size.
		m_composite.setBackground( Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY)  );
		
		m_digitsDisplay = new DigitalVoltmeterWidget(m_composite, SWT.NONE);
		m_digitsDisplay.setBounds(2, 4, 147, 62);
		// Applies the mode from any signal that arrived before the widget existed.
		m_digitsDisplay.setMode(m_mode);
		
		return m_composite;
	}

	/*
	 * @see velsato.ise.framework.graphics.IGraphicsContainer#getName()
	 */
	public String getName () {
		return "Digital Voltmeter";
	}

	/*
	 * @see velsato.ise.framework.graphics.IGraphicsContainer#getSize()
	 */
	public Point getSize () {
		return new Point(WIDTH, HEIGHT);
	}

	/*
	 * @see velsato.ise.framework.graphics.IGraphicsContainer#init()
	 */
	public void init () {
	}

	/*
	 * @see velsato.ise.framework.graphics.IGraphicsContainer#setWorkspaceProperties(velsato.ise.framework.properties.Properties)
	 */
	public void setWorkspaceProperties (Properties properties) {
		
	}
}
