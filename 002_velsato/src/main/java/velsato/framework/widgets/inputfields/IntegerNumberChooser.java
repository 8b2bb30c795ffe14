package velsato.framework.widgets.inputfields;

import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;

/**
 * A widget to set the number value. Up and down arrows provide the access to
 * next number values. The current value can also be directly modified via
 * keyboard entries. This implementation models integer numbers.
 */
public class IntegerNumberChooser extends Composite {
	/**
	 * Listeners for this composite
	 */
	public Vector listeners = new Vector();

	/**
	 * Settings
	 */
	public int min = Integer.MIN_VALUE;

	public int max = Integer.MAX_VALUE;

	public int value = 0;

	public int increment = 1;
	
	public int m_digits = 1000;

	/**
	 * Status flags
	 */
	private static final int INITAL_SELECTION = Integer.MAX_VALUE / 2; // Initial

	// selection
	// -> Allows
	// for as many
	// up-/down
	// steps as
	// value
	// parameter
	public boolean wrap = false;

	/**
	 * Classes
	 */
	public Slider slider;

	public Text text;

	/**
	 * Construct a widget
	 * 
	 * @param parent
	 *            parent of this widget
	 * @param style
	 *            see SWT's flags
	 */
	public IntegerNumberChooser(Composite parent, int style) {
		super(parent, style);

		// Wrapping at the bounds is switched on by the SWT.WRAP style bit.
		this.wrap = (style & SWT.WRAP) != 0;

		// Layout managers
		FormLayout outLayout = new FormLayout();
		outLayout.marginHeight = 0;
		outLayout.marginHeight = 0;
		outLayout.spacing = 0;
		setLayout(outLayout);
		text = new Text(this, SWT.SINGLE | SWT.BORDER);
		slider = new Slider(this, SWT.VERTICAL); // SLider
		// -> V_SLIDER
		// -> trick

		// Initialize slider and text field
		slider.setMaximum((int) Math.rint(Integer.MAX_VALUE));
		// The slider is used only as an up/down arrow pair. Its selection starts at the midpoint,
		// Integer.MAX_VALUE / 2 = 0x3FFFFFFF, and goes back there after every step, so there is
		// always room to move either way.
		slider.setSelection((int) Math.rint(INITAL_SELECTION));
		text.setText(getText(value));

		// Layout
		FormData s1 = new FormData();
		final String platform = SWT.getPlatform();
		int trimHeight = 0;
		if ("gtk".equals(platform)) {
			// On GTK the text field sits 4 pixels lower, and the slider reaches 4 pixels below the
			// text's bottom.
			trimHeight = 4;
		}
		s1.top = new FormAttachment(0, 0);
		s1.bottom = new FormAttachment(text, trimHeight, SWT.BOTTOM);
		s1.right = new FormAttachment(100, 0);
		slider.setLayoutData(s1);
		FormData s2 = new FormData();
		s2.top = new FormAttachment(0, trimHeight);
		s2.left = new FormAttachment(0, 0);
		s2.right = new FormAttachment(slider, 0);
		text.setLayoutData(s2);

		// Listeners
		// Slider action
		slider.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent arg0) {
				// Only GTK seems to have issues with Slider -> V_SLIDER
				if ("gtk".equals(platform)) {
					int gtkSel = slider.getSelection();
					// On GTK the direction comes from where the selection moved relative to the
					// midpoint 0x3FFFFFFF, with a smaller selection taken as up. An unmoved
					// selection does nothing.
					if (gtkSel < 0x3FFFFFFF)
						arrowUp();
					else if (gtkSel > 0x3FFFFFFF)
						arrowDown();
				} else // Windows and Mac seem to be fine
				{
					// Elsewhere the event detail names the arrow; any other detail is ignored.
					switch (arg0.detail) {
					case SWT.ARROW_UP:
						arrowUp(); // Also for Key.ARROW_UP
						break;
					case SWT.ARROW_DOWN:
						arrowDown(); // Also for Key.ARROW_DOWN
						break;
					}
				}
			}
		});

		// Text field action
		text.addTraverseListener(new TraverseListener() {
			public final void keyTraversed(TraverseEvent e) {
				// Only Enter commits. Text that does not parse is dropped, and the field always
				// ends up showing the current value.
				if (e.character == SWT.CR) {
					String s = IntegerNumberChooser.this.text.getText();
					try {
						int newValue = Integer.parseInt(s);

						// Only send events if value changed
						if (newValue == value)
							return;

						// Typed values are taken as they are; min and max are enforced only by the
						// arrows and the setters.
						value = newValue;

						// Notify listeners
						Event ev = new Event();
						ev.item = IntegerNumberChooser.this;
						ev.widget = IntegerNumberChooser.this;
						fireEvent(new SelectionEvent(ev));
					} catch (NumberFormatException ex) {
						// Ignore -> Reset text
					}

					// Reset text
					IntegerNumberChooser.this.text.setText(getText(value));
				}
			}
		});

		// Text field modify State
		text.addModifyListener(new ModifyListener() {
			// This runs on every edit, including this class's own setText calls. Those calls write
			// the current value, so the equality check below keeps them from firing a second
			// event.
			public final void modifyText(ModifyEvent e) {
				String s = IntegerNumberChooser.this.text.getText();
				try {
					int newValue = Integer.parseInt(s);

					// Only send events if value changed
					if (newValue == value)
						return;

					value = newValue;

					// Notify listeners
					Event ev = new Event();
					ev.item = IntegerNumberChooser.this;
					ev.widget = IntegerNumberChooser.this;
					fireEvent(new SelectionEvent(ev));
				} catch (NumberFormatException ex) {
					// Resetting makes no sense, if text is empty
					if (s.length() > 0) {
						// Reset text
						IntegerNumberChooser.this.text.setText(getText(value));
					}
				}
			}
		});
	}
	

	/**
	 * Sets the maximum number of decimal places
	 */
	public void setMaxDigits(int n) {
		// Stores 10 to the power of n: an n of 3 gives 1000, and any n of 0 or less gives 1.
		m_digits = (int)Math.pow(10, Math.max(0, n));
		text.setText(getText(value));
	}

	/**
	 * @return the string representation of the number
	 */
	private String getText(int value)
	{
		if (m_digits == 1)
			return String.valueOf((int) Math.rint(value));
		else
			return String.valueOf(value);
	}
	
	/**
	 * Override the setEnabled(...) method in order to daisy chain the
	 * enabled/disabled state to the contained widgets.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		slider.setEnabled(enabled);
		text.setEnabled(enabled);
	}

	/**
	 * Arrow-up will increase the text value
	 */
	private void arrowUp() {
		// A value below min, or at max with wrap on, goes to min; otherwise it steps up but never
		// past max. Example: min 0, max 10, increment 3 turns 9 into 10, and with wrap 10 into 0.
		if (value < getMinimum() || (wrap == true && value == max))
			value = getMinimum();
		else if (value < getMaximum()) {
			value = Math.min(value + increment, max);
		}

		// Reset text and slider
		text.setText(getText(value));
		slider.setSelection((int) Math.rint(INITAL_SELECTION));

		// Notify listeners
		Event ev = new Event();
		ev.item = this;
		ev.widget = this;
		// Listeners are notified after every arrow step, even when the value stayed at a bound.
		fireEvent(new SelectionEvent(ev));
	}

	/**
	 * Arrow-down will decrease the text value
	 */
	private void arrowDown()
	{
		// This mirrors arrowUp. A value above max, or at min with wrap on, goes to max; otherwise
		// it steps down but not below min. Example: min 0, increment 3 turns 2 into 0.
		if (value > getMaximum() || (wrap == true && value == min))
			value = getMaximum();
		else if (value > getMinimum()) {
			value = Math.max(value - increment, min);
		}

		// Reset text and slider
		text.setText(getText(value));
		slider.setSelection((int) Math.rint(INITAL_SELECTION));

		// Notify listeners
		Event ev = new Event();
		ev.item = this;
		ev.widget = this;
		fireEvent(new SelectionEvent(ev));
	}

	/**
	 * Override the computeSize(...) method to account for min and max number to
	 * display in the text field
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point superSize = super.computeSize(wHint, hHint, changed);

		int height = superSize.y;

		Point slideSize = slider.computeSize(-1, -1);

		GC gc = new GC(this);
		// The width must fit the longer of min and max as text; with the defaults that is
		// "-2147483648".
		int width1 = gc.stringExtent(String.valueOf(min)).x;
		int width2 = gc.stringExtent(String.valueOf(max)).x;
		int width = Math.max(width1, width2);
		// The GC holds a native resource, so it is freed right after measuring.
		gc.dispose();

		Point maxTextSize = text.computeSize(width, -1);

		// The total width is slider plus text; the height is kept from the layout.
		width = slideSize.x + maxTextSize.x;

		return new Point(width, height);
	}

	/**
	 * Fire the event to all attached listeners
	 * 
	 * @param ev
	 *            event to be fired
	 */
	private void fireEvent(SelectionEvent ev) {
		ev.widget = this;
		ev.item = this;
		// A listener that adds or removes listeners during notification makes the Vector iterator
		// throw ConcurrentModificationException.
		ListIterator i = listeners.listIterator();
		while (i.hasNext()) {
			SelectionListener sl = (SelectionListener) i.next();
			sl.widgetSelected(ev);
		}
	}

	/**
	 * Add a selection listener
	 * 
	 * @param listener
	 *            listener attached
	 */
	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove specific listener
	 * 
	 * @param listener
	 *            listener attached
	 */
	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Set the current number value
	 * 
	 * @param sel
	 *            number value between min and max value
	 */
	public void setSelection(int sel) {
		// Out-of-range values are ignored silently, and no listener event is sent.
		if (sel < this.min || sel > this.max)
			return;

		// Set value and update text
		this.value = sel;
		text.setText(getText(value));
	}

	/**
	 * Set the number increment / decrement value
	 * 
	 * @param eps
	 *            value for the number increment / decrement
	 */
	public void setIncrement(int eps) {
		// Zero or negative increments are ignored.
		if (eps > 0.0)
			this.increment = eps;
	}

	/**
	 * Retrieve the number increment / decrement value
	 * 
	 */
	public int getIncrement() {
		return increment;
	}

	/**
	 * Retrieve the minimum number selection value
	 * 
	 */
	public int getMinimum() {
		return min;
	}

	/**
	 * Retrieve the maximum number selection value
	 * 
	 */
	public int getMaximum() {
		return max;
	}

	/**
	 * Set the minimum possible number value
	 * 
	 * @param min
	 *            number value for minimum
	 */
	public void setMinimum(int min) {
		// min must stay below max, otherwise the call is ignored. A current value below the new
		// min is raised to it without an event.
		if (min >= this.max)
			return;
		this.min = min;

		// Reset value and text
		if (value < min) {
			value = min;
			text.setText(getText(value));
		}
	}

	/**
	 * Set the maximum possible number value
	 * 
	 * @param max
	 *            number value for maximum
	 */
	public void setMaximum(int max) {
		// max must stay above min, otherwise the call is ignored. A current value above the new
		// max is lowered to it without an event.
		if (max <= this.min)
			return;
		this.max = max;

		// Reset value and text
		if (value > max) {
			value = max;
			text.setText(getText(value));
		}
	}

	/**
	 * @return the number selection
	 */
	public double getSelection() {
		// The int value is returned widened to double.
		return value;
	}

}
