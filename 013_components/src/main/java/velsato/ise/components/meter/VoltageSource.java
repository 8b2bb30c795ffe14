/*
 * Turns the position of a rotary button into a constant voltage, shows it on a digital display and
 * sends it as a VoltageSignal to the consumer. getContents builds the display and the button side
 * by side. The button's listener converts each selection, updates the display and calls the
 * consumer, so setSignalConsumer must have run before the user first turns the button. init sends
 * nothing, so no signal is produced until the button moves.
 */
package velsato.ise.components.meter;

import velsato.ise.framework.graphics.IGraphicsContainer;
import velsato.ise.framework.graphics.ISignalConsumer;
import velsato.ise.framework.graphics.ISignalProducer;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.signal.continuous.VoltageSignal;
import velsato.ise.framework.time.StopWatch;
import velsato.ise.framework.widgets.DigitalVoltmeterWidget;
import velsato.ise.framework.widgets.RotaryButton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Constant Voltage Source - this component provides a VoltageSignal
 * at the voltage selected on its rotary button
 */
public class VoltageSource implements IGraphicsContainer, ISignalProducer {

	/**
	 * Loads the button background from this package's resources; being static, it is shared by all
	 * instances.
	 */
	private static ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.components.meter");
	private static final int WIDTH = 210;
	private static final int HEIGHT = 70;
	
	private Composite m_composite;
	private ISignalConsumer m_consumer;
	private DigitalVoltmeterWidget m_lcd;
	// display mode: 0 = off, 2 = DC
	private int m_mode=0;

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
		m_composite.setBackground( Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY) );
		m_lcd = new DigitalVoltmeterWidget(m_composite, SWT.NONE);
		// No layout is set, so positions are absolute: the display spans x 1 to 147 and the button
		// x 149 to 208, inside the 210 wide size.
		m_lcd.setBounds(1, 4, 147, 62);
		m_lcd.setMode(m_mode);
		// Declared final so the anonymous listener below can read its selection.
		final RotaryButton button = new RotaryButton(m_composite, SWT.CENTER);
		button.setButtonRadius(25);
		button.setMaximum(100);
		button.setLocation(149,4);
		button.setSize(60, 62);
		button.setBackgroundImage(imageLoader.getImage("voltage_source_bg.gif"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected (SelectionEvent e) {
				/**
				 * voltage: [0; 5V]
				 * selection: [0; 100]
				 */
				float voltage = button.getSelection();
				
				// Position 0 means no source: the display goes off and the consumer receives null
				// instead of a 0 V signal.
				if (voltage == 0) {
					m_lcd.setValue(voltage);
					m_mode = 0;
					m_lcd.setMode(m_mode);
					m_consumer.consumeSignal(null);
				}
				else {				
				// Example: selection 50 gives 50 / 20 = 2.5 V, and 100 gives the 5 V top of the
				// range.
				voltage /= 20;
				m_lcd.setValue(voltage);
				VoltageSignal signal = new VoltageSignal(StopWatch.getElapsedTime(), voltage);
				// Mode 2 switches the display to DC so the new value is shown.
				m_mode = 2;
				m_lcd.setMode(m_mode);
				m_consumer.consumeSignal(signal);
				}
			}
		});
		return m_composite;
	}

	/*
	 * @see velsato.ise.framework.graphics.IGraphicsContainer#getName()
	 */
	public String getName () {
		return "Voltage Source";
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
	 * @see velsato.ise.framework.graphics.ISignalProducer#setSignalConsumer(velsato.ise.framework.graphics.ISignalConsumer)
	 */
	public void setSignalConsumer (ISignalConsumer consumer) {
		m_consumer = consumer;
	}

	/*
	 * @see velsato.ise.framework.graphics.IGraphicsContainer#setWorkspaceProperties(velsato.ise.framework.properties.Properties)
	 */
	public void setWorkspaceProperties (Properties properties) {
	}
}
