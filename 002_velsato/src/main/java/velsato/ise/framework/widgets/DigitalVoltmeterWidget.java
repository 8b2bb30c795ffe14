package velsato.ise.framework.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class DigitalVoltmeterWidget extends Composite {

	/**
	 * The off mode.
	 */
	public final static int MODE_OFF = 0;
	/**
	 * The AC mode.
	 */
	public final static int MODE_AC = 1;
	/**
	 * The DC mode.
	 */
	public final static int MODE_DC = 2;
	
	private DigitalVoltMeter meter;

	public DigitalVoltmeterWidget(Composite parent, int style) {
		// The outer composite always gets SWT.NONE; the caller's style goes to the meter.
		super(parent, SWT.NONE);
		this.setLayout(new FillLayout());
		// Wrapper that holds one DigitalVoltMeter, filled by the layout, and forwards size, mode and
		// value to it.
		meter = new DigitalVoltMeter(this, style);
	}
	
	
	/**
	 * Size comes from the meter, so the background image sets the preferred size.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return meter.computeSize(wHint, hHint, changed);
	}
	
	/**
	 * Placement goes to this wrapper; its layout makes the meter fill it.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
	}

	/**
	 * Sets the mode.
	 * 
	 * @param mode The mode.
	 */
	public void setMode(int mode) {
		meter.setMode(mode);
	}

	
	/**
	 * Sets the value of the digit display
	 * 
	 * @param f the value for the digit display
	 */
	public void setValue(float f) {
		meter.setValue(f);		
	}
}
