/*
 * Shows a voltage on an analog meter widget by turning each incoming signal into an integer meter
 * value. getContents builds the widget and stores it in m_voltmeter. Both consume methods write to
 * that field, so getContents has to run before any signal or error arrives. Continuous and
 * discrete signals are read through getVoltage and scaled. A null signal, any other signal type,
 * or an error message drives the meter to zero.
 */
package velsato.ise.components.meter;

import velsato.ise.framework.graphics.IGraphicsContainer;
import velsato.ise.framework.graphics.ISignalConsumer;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.signal.AbstractContinuousSignal;
import velsato.ise.framework.signal.AbstractDiscreteSignal;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.widgets.AnalogVoltmeterWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class AnalogVoltmeter implements IGraphicsContainer, ISignalConsumer {

	private final static int WIDTH = 100;
	private final static int HEIGHT = 100;
	/**
	 * Voltage that maps to the top meter value of 255 in the scaling done by consumeSignal.
	 */
	private final static float MAXIMAL_VOLTAGE = 5;
	private AnalogVoltmeterWidget m_voltmeter;

	/*
	 * @see velsato.ise.framework.graphics.ISignalConsumer#consumeError(velsato.ise.framework.net.NetStateMessage)
	 */
	public void consumeError (NetStateMessage error) {
		// Only a message that reports an error resets the meter; other messages leave the last
		// value shown.
		if (error.hasError())
			m_voltmeter.setValue(0);
	}

	/*
	 * @see velsato.ise.framework.graphics.ISignalConsumer#consumeSignal(velsato.ise.framework.signal.ISignal)
	 */
	public void consumeSignal (ISignal signal) {

		if (signal == null)
			m_voltmeter.setValue(0);
		else if (signal instanceof AbstractContinuousSignal) {
			AbstractContinuousSignal cSignal = (AbstractContinuousSignal)signal;
	
			// Scaling example: 2.5 V gives 2.5 / 5 * 255 = 127.5, which the int cast truncates to
			// 127; 5 V gives 255.
			float voltage = cSignal.getVoltage();
			
			// do scaling to determine meter value
			int value = (int)(voltage/MAXIMAL_VOLTAGE*255);
			m_voltmeter.setValue(value);
		}
		else if (signal instanceof AbstractDiscreteSignal) {
			AbstractDiscreteSignal dSignal = (AbstractDiscreteSignal)signal;
			
			// Same scaling as the continuous branch, so both signal kinds share one meter range.
			float voltage = dSignal.getVoltage();
			
			// do scaling to determine meter value
			int value = (int)(voltage/MAXIMAL_VOLTAGE*255);
			
			m_voltmeter.setValue(value);
		}
		else
			m_voltmeter.setValue(0);
	}

	/*
	 * @see velsato.ise.framework.graphics.IGraphicsContainer#dispose()
	 */
	public void dispose () {
	}

	/*
	 * @see velsato.ise.framework.graphics.IGraphicsContainer#getContents(org.eclipse.swt.widgets.Composite)
	 */
	public Control getContents (Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// FillLayout stretches the single meter widget over the whole composite.
		composite.setLayout(new FillLayout());

		m_voltmeter = new AnalogVoltmeterWidget(composite);

		return composite;
	}

	/*
	 * @see velsato.ise.framework.graphics.IGraphicsContainer#getName()
	 */
	public String getName () {
		return "Analog Voltmeter";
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
