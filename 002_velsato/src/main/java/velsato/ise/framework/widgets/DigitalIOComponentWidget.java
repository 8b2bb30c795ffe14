package velsato.ise.framework.widgets;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Represents a DigitalIO switch as SWT widget in eclipse.
 */
public class DigitalIOComponentWidget extends Composite {

	/**
	 * Represents the output mode
	 */
	public static final int MODE_OUT = 0;

	/**
	 * Represents the input mode
	 */
	public static final int MODE_IN = 1;

	/**
	 * Represents the high state
	 */
	public static final int HIGH = 2;

	/**
	 * Represents the low state
	 */
	public static final int LOW = 4;

	/**
	 * Represents the neutral state
	 */
	public static final int OPEN = 6;

	/**
	 * Every call is forwarded to this component. The constants above have the same values as its
	 * own (OPEN = IMP_Z = HIGH | LOW).
	 */
	private DigitalIOComponent component;

	/**
	 * Creates a new DigitalIO component as SWT element in eclipse
	 * 
	 * @param parent
	 *            - parent component
	 * @param style
	 *            - style to use
	 */
	public DigitalIOComponentWidget(Composite parent, int style) {
		// The wrapper takes no style. The caller's style goes to the inner component, which
		// FillLayout stretches over the wrapper.
		super(parent, 0);

		this.setLayout(new FillLayout());
		this.component = new DigitalIOComponent(this, style);
	}

	/**
	 * Adds a selection listener for future notification
	 */
	public void addSelectionListener(SelectionListener sl) {
		// Events are fired by the inner component, so their widget and item are the
		// DigitalIOComponent, not this wrapper.
		this.component.addSelectionListener(sl);
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		return this.component.computeSize(wHint, hHint, changed);
	}

	/**
	 * Reads the current state of the switch. Returns values specified in
	 * DigitalIOComponent class
	 * 
	 * @return - Current state of the component
	 */
	public int getType() {
		// Bit set: MODE_IN combined with HIGH and/or LOW, e.g. 5 for input at low.
		return this.component.getType();
	}

	/**
	 * Removes a selection listener from the future notification list
	 */
	public void removeSelectionListener(SelectionListener sl) {
		this.component.removeSelectionListener(sl);
	}

	/**
	 * Allows in / out to be in "high" and "low" at the same time
	 * 
	 * @param allowNeutralState
	 *            - <code>true</code> to allow tri-state behavior
	 */
	public void setAllowNeutralState(boolean allowNeutralState) {
		this.component.setAllowNeutralState(allowNeutralState);
	}

	/**
	 * Programatically changes the type of the component
	 */
	public void setType(int type) {
		this.component.setType(type);
	}

}
