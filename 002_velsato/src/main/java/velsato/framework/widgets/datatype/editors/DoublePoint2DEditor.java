/*
 * Edits a two-element double array held in the inherited m_value, showing each coordinate as a
 * text field paired with a three-position vertical slider that acts as an up/down stepper. init
 * builds the widgets in one four-column row (slider X, text X, slider Y, text Y) and wires the
 * listeners. Typing parses a coordinate into m_value, while a slider click adds or subtracts 1 and
 * then refreshes the editor. Each toggleButtons method recentres its slider, narrows its range to
 * block stepping past the long bounds, and resizes its text field to fit.
 * updateEditorOnValueChangesInternal validates the value through its data type and writes both
 * coordinates back into the fields.
 */
package velsato.framework.widgets.datatype.editors;

import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.exceptions.DataTypeException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;

public class DoublePoint2DEditor extends AbstractEditor {
	private final static int COMPOSITE_BUTTON_WIDTH = 14;
	private final static int COMPOSITE_HEIGHT = 25;

	/**
	 * The selection rests at SLIDER_CENTER. With a thumb of 1, SWT lets it reach at most maximum
	 * minus 1, so a maximum of SLIDER_MAX (3) stops it at 2 and only SLIDER_MAX + 1 allows 3. A
	 * minimum of SLIDER_CENTER likewise keeps it from reaching 1.
	 */
	private final static int SLIDER_MIN = 1;
	private final static int SLIDER_CENTER = 2;
	private final static int SLIDER_MAX = 3;

	/**
	 * Created in init and null until then, which the step methods check before touching the text
	 * fields.
	 */
	private Slider m_sliderX;
	private Slider m_sliderY;
	private Text m_textX;
	private Text m_textY;

	/**
	 * Only sets colour and horizontal fill. The child widgets come later from init, which
	 * dereferences m_value through toggleButtonsX, so m_value must be non-null by then.
	 */
	public DoublePoint2DEditor(Composite parent, int style) {
		super(parent, style);

		// set background color
		this.setBackground(m_normalColor);

		// set layout data to composite
		GridData compositeLayoutData = new GridData();
		compositeLayoutData.horizontalAlignment = SWT.FILL;
		compositeLayoutData.grabExcessHorizontalSpace = true;
		this.setLayoutData(compositeLayoutData);
	}

	@Override
	public void disposeResources() {
		// nothing to do
	}

	@Override
	public void init() {
		// create grid data for text
		GridData gridData = new GridData(GridData.FILL, SWT.CENTER, false,
				true, 1, 1);

		// layout
		GridLayout layout = new GridLayout(4, false);
		// Zero margins and spacing keep each slider flush against its text field in the single
		// row.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		this.setLayout(layout);

		// ----------------------------------------
		// create line 1
		// ----------------------------------------
		{
			// Vertical slider: its up arrow lowers the selection to 1, which the selection
			// listener treats as a step up.
			m_sliderX = new Slider(this, SWT.VERTICAL);
			m_sliderX.setLayoutData(new GridData(COMPOSITE_BUTTON_WIDTH,
					COMPOSITE_HEIGHT));
			// Arguments are selection, minimum, maximum, thumb, increment and page increment, so
			// the slider starts centred at 2 within 1..3 and every click moves exactly one
			// position.
			m_sliderX.setValues(SLIDER_CENTER, SLIDER_MIN, SLIDER_MAX, 1,
					1, 1);
			m_sliderX.setIncrement(1);
			m_sliderX.setPageIncrement(1);

			m_textX = new Text(this, SWT.NONE);
			// Only textX uses this GridData; textY gets its own, so each widthHint fits its own
			// field.
			m_textX.setLayoutData(gridData);
		}

		// ----------------------------------------
		// create line 2
		// ----------------------------------------
		{
			m_sliderY = new Slider(this, SWT.VERTICAL);
			m_sliderY.setLayoutData(new GridData(COMPOSITE_BUTTON_WIDTH,
					COMPOSITE_HEIGHT));
			m_sliderY.setValues(SLIDER_CENTER, SLIDER_MIN, SLIDER_MAX, 1,
					1, 1);
			m_sliderY.setIncrement(1);
			m_sliderY.setPageIncrement(1);

			m_textY = new Text(this, SWT.NONE);
			m_textY.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, false,
					true, 1, 1));
		}

		// ----------------------------------------
		// attach listeners to text
		// ----------------------------------------

		// attach modify listener to text
		m_textX.addModifyListener(new ModifyListener() {
			public final void modifyText(ModifyEvent event) {
				// A null value makes doubles[0] throw. That exception is caught and the current
				// string stays empty, so any typed text counts as a change.
				double[] doubles = (double[]) m_value.getValue();

				// get current value
				String currentValueString = "";
				try {
					currentValueString = String.valueOf(doubles[0]);
				} catch (Exception e) {
				}

				// get current text value
				String newValueString = m_textX.getText();

				try {
					// check if text has changed
					if (!currentValueString.equals(newValueString)) {

						m_value.setValue(new double[] {
								Double.valueOf(newValueString), doubles[1] });
					}

					m_textX.setBackground(m_normalColor);
					m_textX.setToolTipText(null);
				} catch (Exception e) {
					// A parse failure (NumberFormatException) happens before setValue and leaves
					// m_value unchanged. Any exception marks the field in the error colour with
					// its message as tooltip.
					m_textX.setBackground(m_errorColor);
					m_textX.setToolTipText(e.getMessage());
				}

				// Runs on every keystroke, even after an error, so the slider bounds and field
				// width follow the text as typed.
				toggleButtonsX();
			}
		});

		// attach modify listener to text
		m_textY.addModifyListener(new ModifyListener() {
			public final void modifyText(ModifyEvent event) {
				// Mirrors the X listener for the second coordinate, carrying doubles[0] over
				// unchanged.
				double[] doubles = (double[]) m_value.getValue();

				// get current value
				String currentValueString = "";
				try {
					currentValueString = String.valueOf(doubles[1]);
				} catch (Exception e) {
				}

				// get current text value
				String newValueString = m_textY.getText();

				try {
					// check if text has changed
					if (!currentValueString.equals(newValueString)) {

						m_value.setValue(new double[] {
								doubles[0],
								Double.valueOf(newValueString) });
					}

					m_textY.setBackground(m_normalColor);
					m_textY.setToolTipText(null);
				} catch (Exception e) {
					m_textY.setBackground(m_errorColor);
					m_textY.setToolTipText(e.getMessage());
				}

				toggleButtonsY();
			}
		});

		// attach traverse listener to text
		m_textX.addTraverseListener(new TraverseListener() {
			public final void keyTraversed(TraverseEvent event) {
			}
		});

		m_textY.addTraverseListener(new TraverseListener() {
			public final void keyTraversed(TraverseEvent event) {
			}
		});

		// ----------------------------------------
		// attach listeners to slider
		// ----------------------------------------

		// attach selection listener to slider
		m_sliderX.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent event) {
				final int selection = m_sliderX.getSelection();

				// Selection 1 (up arrow) steps up and 3 (down arrow) steps down. 2 is the resting
				// position restored by toggleButtonsX and does nothing.
				if (selection < SLIDER_CENTER) {
					increaseNumberX();
				} else if (selection > SLIDER_CENTER) {
					decreaseNumberX();
				}
			}
		});

		m_sliderY.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent event) {
				final int selection = m_sliderY.getSelection();

				if (selection < SLIDER_CENTER) {
					increaseNumberY();
				} else if (selection > SLIDER_CENTER) {
					decreaseNumberY();
				}
			}
		});

		// ----------------------------------------
		// update editor
		// ----------------------------------------

		toggleButtonsX();
		toggleButtonsY();
	}

	private void increaseNumberX() {
		// The minimum test repeats the bound set by toggleButtonsX: a minimum of SLIDER_CENTER
		// means X has reached Long.MAX_VALUE - 1, so no step is taken.
		if (m_textX != null && !m_textX.isDisposed()
				&& m_sliderX.getMinimum() < SLIDER_CENTER) {
			double[] doubles = (double[]) m_value.getValue();

			// A missing value counts as (0, 0), so the first click from null yields {1.0, 0.0}.
			double[] base = doubles == null ? new double[2] : doubles;
			double[] newObject = new double[] { base[0] + 1, base[1] };

			try {
				if (doubles == null) {
					m_value.setValue(newObject);
				} else {
					// Arrays compare by identity here and newObject is always a fresh array, so
					// this test passes whenever a value exists.
					if (!doubles.equals(newObject)) {
						m_value.setValue(newObject);
					}
				}

				m_textX.setBackground(m_normalColor);
				m_textX.setToolTipText(null);
			} catch (DataTypeException e) {
				m_textX.setBackground(m_errorColor);
				m_textX.setToolTipText(e.getMessage());
			}

			toggleButtonsX();
			// Rewrites the text fields from the new value through the inherited
			// updateEditorOnValueChanges.
			updateEditorOnValueChanges();
		}
	}

	private void decreaseNumberX() {
		// A maximum above SLIDER_CENTER means toggleButtonsX left room to step down.
		if (m_textX != null && !m_textX.isDisposed()
				&& m_sliderX.getMaximum() > SLIDER_CENTER) {
			double[] doubles = (double[]) m_value.getValue();

			double[] base = doubles == null ? new double[2] : doubles;
			double[] newObject = new double[] { base[0] - 1, base[1] };

			try {
				if (doubles == null) {
					m_value.setValue(newObject);
				} else {
					if (!doubles.equals(newObject)) {
						m_value.setValue(newObject);
					}
				}

				m_textX.setBackground(m_normalColor);
				m_textX.setToolTipText(null);
			} catch (DataTypeException e) {
				m_textX.setBackground(m_errorColor);
				m_textX.setToolTipText(e.getMessage());
			}

			toggleButtonsX();
			updateEditorOnValueChanges();
		}
	}

	private void increaseNumberY() {
		// Same as increaseNumberX for the second coordinate, keeping base[0] unchanged.
		if (m_textY != null && !m_textY.isDisposed()
				&& m_sliderY.getMinimum() < SLIDER_CENTER) {
			double[] doubles = (double[]) m_value.getValue();

			double[] base = doubles == null ? new double[2] : doubles;
			double[] newObject = new double[] { base[0], base[1] + 1 };

			try {
				if (doubles == null) {
					m_value.setValue(newObject);
				} else {
					if (!doubles.equals(newObject)) {
						m_value.setValue(newObject);
					}
				}

				m_textY.setBackground(m_normalColor);
				m_textY.setToolTipText(null);
			} catch (DataTypeException e) {
				m_textY.setBackground(m_errorColor);
				m_textY.setToolTipText(e.getMessage());
			}

			toggleButtonsY();
			updateEditorOnValueChanges();
		}
	}

	private void decreaseNumberY() {
		// Same as decreaseNumberX for the second coordinate.
		if (m_textY != null && !m_textY.isDisposed()
				&& m_sliderY.getMaximum() > SLIDER_CENTER) {
			double[] doubles = (double[]) m_value.getValue();

			double[] base = doubles == null ? new double[2] : doubles;
			double[] newObject = new double[] { base[0], base[1] - 1 };

			try {
				if (doubles == null) {
					m_value.setValue(newObject);
				} else {
					if (!doubles.equals(newObject)) {
						m_value.setValue(newObject);
					}
				}

				m_textY.setBackground(m_normalColor);
				m_textY.setToolTipText(null);
			} catch (DataTypeException e) {
				m_textY.setBackground(m_errorColor);
				m_textY.setToolTipText(e.getMessage());
			}

			toggleButtonsY();
			updateEditorOnValueChanges();
		}
	}

	private void toggleButtonsX() {
		double[] value = (double[]) m_value.getValue();

		// !(v < Long.MAX_VALUE - 1) holds for values at or above that bound and also for NaN.
		// Raising the minimum to the centre then blocks the up step. For example, X = 1e19 exceeds
		// about 9.22e18, so the slider can no longer reach 1.
		if (value != null && !(value[0] < (Long.MAX_VALUE - 1))) {
			m_sliderX.setMinimum(SLIDER_CENTER);
		} else {
			m_sliderX.setMinimum(SLIDER_MIN);
		}

		// At or below Long.MIN_VALUE + 1, or for NaN, the maximum drops to SLIDER_MAX so the
		// selection cannot reach 3 and the down step is blocked.
		if (value != null && !(value[0] > (Long.MIN_VALUE + 1))) {
			m_sliderX.setMaximum(SLIDER_MAX);
		} else {
			m_sliderX.setMaximum(SLIDER_MAX + 1);
		}

		// Recentring after every step lets the next click on either arrow register again.
		m_sliderX.setSelection(SLIDER_CENTER);

		GridData layoutData = (GridData) m_textX.getLayoutData();

		// Calculate required width of the text. determine size of the text
		final GC gc = new GC(this);
		Point point = gc.textExtent(m_textX.getText());
		gc.dispose();

		// Set width of the text fixed.
		layoutData.widthHint = point.x + 10;
		
		m_textX.setLayoutData(layoutData);
		// layout(true) drops cached sizes so the new width hint takes effect.
		layout(true);
	}

	private void toggleButtonsY() {
		double[] value = (double[]) m_value.getValue();

		// Same bound logic as toggleButtonsX, applied to the second coordinate.
		if (value != null && !(value[1] < (Long.MAX_VALUE - 1))) {
			m_sliderY.setMinimum(SLIDER_CENTER);
		} else {
			m_sliderY.setMinimum(SLIDER_MIN);
		}

		if (value != null && !(value[1] > (Long.MIN_VALUE + 1))) {
			m_sliderY.setMaximum(SLIDER_MAX);
		} else {
			m_sliderY.setMaximum(SLIDER_MAX + 1);
		}

		m_sliderY.setSelection(SLIDER_CENTER);

		GridData layoutData = (GridData) m_textY.getLayoutData();

		final GC gc = new GC(this);
		Point point = gc.textExtent(m_textY.getText());
		gc.dispose();

		// Same 10-pixel padding as the X field.
		layoutData.widthHint = point.x + 10;

		m_textY.setLayoutData(layoutData);
		layout(true);
	}

	@Override
	public void updateEditorOnValueChangesInternal() {

		AbstractPrimitiveDataType dataType = (AbstractPrimitiveDataType) m_value
				.getDataType();
		Object value = m_value.getValue();

		if (m_textX != null && !m_textX.isDisposed()) {
			try {
				// checkValue throws DataTypeException for a value the data type rejects. The text
				// is then left as it is and the field is marked in error.
				dataType.checkValue(value);

				// The caret position is saved before setText and restored afterwards, clamped to
				// the new length. A caret at 6 in "12.345" becomes 3 when the text turns into
				// "3.0".
				int position = m_textX.getCaretPosition();
				m_textX.setText(String.valueOf(((double[]) value)[0]));
				if (position > m_textX.getCharCount()) {
					position = m_textX.getCharCount();
				}
				m_textX.setSelection(position);

				m_textX.setBackground(m_normalColor);
				m_textX.setToolTipText(null);
			} catch (DataTypeException e) {
				m_textX.setBackground(m_errorColor);
				m_textX.setToolTipText(e.getMessage());
			}

			// Runs even when checkValue failed, so the slider bounds and field width still track
			// the current value and text.
			toggleButtonsX();
		}

		if (m_textY != null && !m_textY.isDisposed()) {
			try {
				// The whole array is checked again, so a rejected value marks both fields in
				// error.
				dataType.checkValue(value);

				int position = m_textY.getCaretPosition();
				m_textY.setText(String.valueOf(((double[]) value)[1]));
				if (position > m_textY.getCharCount()) {
					position = m_textY.getCharCount();
				}
				m_textY.setSelection(position);

				m_textY.setBackground(m_normalColor);
				m_textY.setToolTipText(null);
			} catch (DataTypeException e) {
				m_textY.setBackground(m_errorColor);
				m_textY.setToolTipText(e.getMessage());
			}

			toggleButtonsY();
		}
	}
}
