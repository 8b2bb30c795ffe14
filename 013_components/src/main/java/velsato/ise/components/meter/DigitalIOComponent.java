/*
 * Acts as one digital pin that is either an input showing the state it receives or an output
 * sending the state the user picks on its widget. The widget's type is a bit set: bit 1 chooses
 * input, bits 2 and 4 mark high and low, and both together mean high impedance. Each selection,
 * and init, passes the type to sendState. sendState stores it in the workspace properties and
 * turns it into a DigitalSignal for the consumer, or in input mode clears both sides with null.
 * setWorkspaceProperties must precede getContents, which must precede init and consumeSignal, and
 * setSignalConsumer must come before init or any selection.
 */
package velsato.ise.components.meter;

import velsato.ise.framework.graphics.IGraphicsContainer;
import velsato.ise.framework.graphics.ISignalConsumer;
import velsato.ise.framework.graphics.ISignalProducer;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.continuous.DigitalSignal;
import velsato.ise.framework.time.StopWatch;
import velsato.ise.framework.widgets.DigitalIOComponentWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class DigitalIOComponent implements IGraphicsContainer, ISignalConsumer, ISignalProducer {

	private static final float AMPLITUDE = 5;
	private static final float OFFSET = 0;
	private static final int WIDTH = 20;
	private static final int HEIGHT = 80;
	
	public static final int TYPE_OUT = 0x0;
	public static final int TYPE_IN = 0x1;
	public static final int HIGH = 0x2;
	public static final int LOW = 0x4;
	/**
	 * IMP_Z is 4 ^ 2 = 6, so high impedance is stored as HIGH and LOW both set.
	 */
	public static final int IMP_Z = LOW ^ HIGH;
	
	private Composite m_composite;
	private ISignalConsumer m_consumer;
	private DigitalIOComponentWidget m_ioComponent;
	private Properties m_properties;
	private int m_type;
	
	/*
	 * @see velsato.ise.framework.graphics.ISignalConsumer#consumeError(velsato.ise.framework.net.NetStateMessage)
	 */
	public void consumeError (NetStateMessage error) {
	}
	
	/*
	 * @see velsato.ise.framework.graphics.ISignalConsumer#consumeSignal(velsato.ise.framework.signal.ISignal)
	 */
	public void consumeSignal (ISignal signal) {
		// Starts from the widget's current type, so bits not changed below, including the
		// input/output bit, are kept.
		m_type = m_ioComponent.getType();
		
		if ((m_type&TYPE_IN)==TYPE_IN) {
			if ( signal==null ) {
				// A missing signal is shown on the input as high impedance.
				m_type |= IMP_Z;
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						m_ioComponent.setType(m_type);
					}
				});
			}
			else if ( signal instanceof DigitalSignal) {
				DigitalSignal digital = (DigitalSignal)signal;
				
				// signal states: -1 = high impedance, 0 = low, 255 = high
				switch (digital.getState()) {
				// High impedance only adds bits, leaving HIGH and LOW both set.
				case -1:
					m_type |= IMP_Z;
					break;
				case 0:
					m_type |= LOW;
					m_type &=~ HIGH;
					break;
				case 255:
					m_type |= HIGH;
					m_type &=~ LOW;
					break;
				// Any other state leaves the type exactly as read from the widget.
				default:
					break;
				}
				// we may be on a different thread than the display's, so update the widget asynchronously
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						m_ioComponent.setType(m_type);
					}
				});
			}			
		}
	}

	/*
	 * @see velsato.ise.framework.graphics.IGraphicsContainer#dispose()
	 */
	public void dispose() {
		if (m_composite != null && !m_composite.isDisposed())
			m_composite.dispose();
	}

	/*
	 * @see velsato.ise.framework.graphics.IGraphicsContainer#getContents(org.eclipse.swt.widgets.Composite)
	 */
	public Control getContents (Composite parent) {
		m_composite = new Composite(parent, SWT.NONE);
		m_composite.setLayout(new FillLayout());

		m_ioComponent = new DigitalIOComponentWidget(m_composite, SWT.NONE);
		m_ioComponent.setAllowNeutralState(false);
		
		// With no stored type the pin starts as TYPE_IN|HIGH|LOW = 7, an input in high impedance.
		int type = m_properties.getInt("type",TYPE_IN|HIGH|LOW);
		m_ioComponent.setType(type);
		
		m_ioComponent.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				int type = m_ioComponent.getType();
				sendState(type);
			}
		});

		return m_composite;
	}

	/*
	 * @see velsato.ise.framework.graphics.IGraphicsContainer#getName()
	 */
	public String getName() {
		return "Digital IO Component";
	}

	/*
	 * @see velsato.ise.framework.graphics.IGraphicsContainer#getSize()
	 */
	public Point getSize() {
		return new Point(WIDTH, HEIGHT);
	}

	/*
	 * @see velsato.ise.framework.graphics.IGraphicsContainer#init()
	 */
	public void init () {
		int type = m_ioComponent.getType();
		sendState(type);
	}

	private void sendState(int type) {
		// Stored as a decimal string, e.g. "7", which getContents reads back with getInt the next
		// time it builds the widget.
		m_properties.put("type", ""+type);
		
		if (( (type & TYPE_IN) == TYPE_IN)) {
			// In input mode this pin drives nothing: its own widget is set to high impedance and
			// the consumer gets null.
			consumeSignal(null);
			m_consumer.consumeSignal(null);
		}
		else {
			boolean high = ( type & HIGH) == HIGH;
			boolean low = (type & LOW) == LOW;
			
			// high impedance unless exactly one of high/low is set
			int state = -1;
			
			long timestamp = StopWatch.getElapsedTime();
	
			// Examples: type 2 (output, HIGH) sends 255, type 4 (output, LOW) sends 0, and type 0
			// or 6 sends -1.
			if ( high && !low )
				state = 255;
			else if ( !high && low )
				state = 0;
			
			// Amplitude 5 and offset 0 are used for every output signal; the timestamp comes from
			// StopWatch.
			m_consumer.consumeSignal( new DigitalSignal(timestamp, AMPLITUDE, OFFSET, state) );
		}
	}

	/*
	 * @see velsato.ise.framework.graphics.ISignalProducer#setSignalConsumer(velsato.ise.framework.graphics.ISignalConsumer)
	 */
	public void setSignalConsumer (ISignalConsumer consumer) {
		m_consumer = consumer;
	}

	/*
	 * @see velsato.ise.framework.graphics.IGraphicsContainer#setWorkspaceProperties(velsato.ise.framework.properties.Properties)
	 */
	public void setWorkspaceProperties(Properties properties) {
		m_properties = properties;
	}

}
