/*
 * Edits a double-valued m_value in one of two forms, chosen in init from the data type's
 * restriction: a read-only combo listing the allowed choices, or a text field paired with a
 * three-position vertical slider that steps the value up or down. Typing, picking a choice or
 * clicking the slider writes into m_value. The control is then coloured with m_normalColor, or
 * with m_errorColor and the DataTypeException message as its tooltip.
 * updateEditorOnValueChangesInternal pushes m_value back into whichever control exists, and
 * toggleButtons keeps the slider range in step with whether a next or previous value exists. init
 * must run before the other methods, since it creates the widgets they use.
 */
package velsato.framework.widgets.datatype.editors;

import java.util.List;

import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.IChoiceRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.restrictions.DoubleChoiceRestriction;
import velsato.util.datatype.types.DoubleDataType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;

public class DoubleEditor extends AbstractEditor {
	/**
	 * Fixed pixel width of the step slider; its height is taken from the text field's preferred
	 * height in init.
	 */
	private final static int COMPOSITE_BUTTON_WIDTH = 14;

	/**
	 * The slider rests at SLIDER_CENTER between clicks. In SWT the highest selectable value is
	 * maximum minus thumb, so with a thumb of 1 a maximum of SLIDER_MAX allows only 1..2, and
	 * SLIDER_MAX + 1 allows 1..3; toggleButtons uses this to switch each direction on or off.
	 */
	private final static int SLIDER_MIN = 1;
	private final static int SLIDER_CENTER = 2;
	private final static int SLIDER_MAX = 3;

	private Slider m_slider;
	private Text m_text;
	private Combo m_combo;

	public DoubleEditor(Composite parent, int style) {
		super(parent, style);

		// set background color
		if (m_fillHorizontal) {
			this.setBackground(m_normalColor);
		} else {
			this.setBackground(parent.getBackground());
		}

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

		// The cast assumes m_value carries a DoubleDataType; any other type throws
		// ClassCastException here.
		DoubleDataType dataType = (DoubleDataType) m_value.getDataType();
		Object restriction = dataType.getRestriction();

		// --------------------------------------------------
		// case 1: type has choices
		// --------------------------------------------------

		if (restriction instanceof IChoiceRestriction) {

			// ----------------------------------------
			// create layout
			// ----------------------------------------

			GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, true,
					1, 1);

			// layout
			GridLayout layout = new GridLayout(1, false);
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			this.setLayout(layout);

			// ----------------------------------------
			// create combo
			// ----------------------------------------

			m_combo = new Combo(this, SWT.READ_ONLY);
			m_combo.setLayoutData(gridData);

			List<Double> choices = ((DoubleChoiceRestriction) ((DoubleDataType) m_value
					.getDataType()).getRestriction()).getChoices();

			for (Double choice : choices) {
				// Each choice is stored in the combo's widget data under its display string, so
				// the listener can map the selected text back to the Double. Two choices that
				// render to the same text share one key, and the later one wins.
				String text = m_value.toString(choice);

				m_combo.add(text);
				m_combo.setData(text, choice);
			}

			// ----------------------------------------
			// attach listeners
			// ----------------------------------------

			m_combo.addModifyListener(new ModifyListener() {
				public final void modifyText(ModifyEvent event) {
					// Writes only when the looked-up choice differs from the stored value, so
					// re-selecting the current entry skips setValue; a null stored value always
					// takes the new choice.
					Object oldObject = m_value.getValue();
					Object newObject = m_combo.getData(m_combo.getText());

					try {
						if (oldObject == null) {
							m_value.setValue(newObject);
						} else {
							if (!oldObject.equals(newObject)) {
								m_value.setValue(newObject);
							}
						}

						m_combo.setBackground(m_normalColor);
						m_combo.setToolTipText(null);
					} catch (DataTypeException e) {
						m_combo.setBackground(m_errorColor);
						m_combo.setToolTipText(e.getMessage());
					}
				}
			});
		}

		// --------------------------------------------------
		// case 2: type has no choices
		// --------------------------------------------------

		else {
			// ----------------------------------------
			// create layout
			// ----------------------------------------

			// create grid data for text
			GridData gridData = new GridData(
					m_fillHorizontal ? GridData.FILL : SWT.LEFT,
					SWT.CENTER, true, true, 1, 1);

			// layout
			GridLayout layout = new GridLayout(2, false);
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			this.setLayout(layout);

			// ----------------------------------------
			// create slider
			// ----------------------------------------

			m_slider = new Slider(this, SWT.VERTICAL);
			// Starts at the centre with thumb, increment and page increment all 1, so each click
			// moves the selection exactly one step from the centre.
			m_slider.setValues(SLIDER_CENTER, SLIDER_MIN, SLIDER_MAX, 1, 1,
					1);
			m_slider.setIncrement(1);
			m_slider.setPageIncrement(1);

			// ----------------------------------------
			// create text
			// ----------------------------------------

			// create text
			m_text = new Text(this, SWT.BORDER);

			// set layout for text
			if (!m_fillHorizontal) {
				// Measured right after creation, while the field is still empty, so the hint is
				// the default width of an empty Text.
				Point point = m_text.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
				gridData.widthHint = point.x;
			}

			m_text.setLayoutData(gridData);

			// ----------------------------------------
			// set layout data for slider
			// ----------------------------------------

			Point textSize = m_text.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			// The slider gets the text field's preferred height so its arrows line up with the
			// field.
			GridData sliderLayoutData = new GridData(COMPOSITE_BUTTON_WIDTH,
					textSize.y);

			// apply layout data to slider
			m_slider.setLayoutData(sliderLayoutData);

			// ----------------------------------------
			// attach listeners to text
			// ----------------------------------------

			// attach modify listener to text
			m_text.addModifyListener(new ModifyListener() {
				public final void modifyText(ModifyEvent event) {
					AbstractPrimitiveDataType dataType = (AbstractPrimitiveDataType) m_value
							.getDataType();

					// get current value
					String currentValueString = "";
					try {
						currentValueString = dataType.toString(m_value
								.getValue());
					} catch (DataTypeException e) {
					}

					// get current text value
					String newValueString = m_text.getText();

					try {
						// check if text has changed
						if (!currentValueString.equals(newValueString)) {

							// skip if the text matches the value's own string
							// form
							String value = m_value.toString();
							if (value == null || !value.equals(newValueString)) {
								// try to set the new value to the value
								try {
									// Parsing with the data type is tried first. If it throws,
									// m_value.fromString gets the raw text, and only a failure
									// there reaches the outer catch and marks the field as an
									// error.
									m_value.setValue(dataType
											.fromString(newValueString));
								} catch (DataTypeException e) {
									m_value.fromString(newValueString);
								}
							}
						}

						m_text.setBackground(m_normalColor);
						m_text.setToolTipText(null);
					} catch (DataTypeException e) {
						m_text.setBackground(m_errorColor);
						m_text.setToolTipText(e.getMessage());
					}

					toggleButtons();
				}
			});

			// attach traverse listener to text
			m_text.addTraverseListener(new TraverseListener() {
				public final void keyTraversed(TraverseEvent event) {
				}
			});

			// ----------------------------------------
			// attach listeners to slider
			// ----------------------------------------

			// attach selection listener to slider
			m_slider.addSelectionListener(new SelectionAdapter() {
				public final void widgetSelected(SelectionEvent event) {
					final int selection = m_slider.getSelection();

					// A selection below the centre steps up and one above it steps down; the
					// centre itself, where toggleButtons leaves the slider, does nothing.
					if (selection < SLIDER_CENTER) {
						increaseNumber();
					} else if (selection > SLIDER_CENTER) {
						decreaseNumber();
					}
				}
			});

			// ----------------------------------------
			// update editor
			// ----------------------------------------

			toggleButtons();
		}
	}

	private void increaseNumber() {
		// Repeats toggleButtons' decision: a minimum raised to SLIDER_CENTER means there is no
		// next value, so nothing changes.
		if (m_text != null && !m_text.isDisposed()
				&& m_slider.getMinimum() < SLIDER_CENTER) {
			DoubleDataType dataType = (DoubleDataType) m_value.getDataType();

			Object oldObject = m_value.getValue();
			Object newObject = dataType.getNextValue(oldObject);

			try {
				if (oldObject == null) {
					m_value.setValue(newObject);
				} else {
					if (!oldObject.equals(newObject)) {
						m_value.setValue(newObject);
					}
				}

				m_text.setBackground(m_normalColor);
				m_text.setToolTipText(null);
			} catch (DataTypeException e) {
				m_text.setBackground(m_errorColor);
				m_text.setToolTipText(e.getMessage());
			}

			// toggleButtons recentres the slider and updates its range before the inherited
			// updateEditorOnValueChanges refreshes the display.
			toggleButtons();
			updateEditorOnValueChanges();
		}
	}

	private void decreaseNumber() {
		// Mirror of increaseNumber: a maximum still at SLIDER_MAX means there is no previous
		// value, so the click is ignored.
		if (m_text != null && !m_text.isDisposed()
				&& m_slider.getMaximum() > SLIDER_CENTER) {
			DoubleDataType dataType = (DoubleDataType) m_value.getDataType();

			Object oldObject = m_value.getValue();
			Object newObject = dataType.getPreviousValue(oldObject);

			try {
				if (oldObject == null) {
					m_value.setValue(newObject);
				} else {
					if (!oldObject.equals(newObject)) {
						m_value.setValue(newObject);
					}
				}

				m_text.setBackground(m_normalColor);
				m_text.setToolTipText(null);
			} catch (DataTypeException e) {
				m_text.setBackground(m_errorColor);
				m_text.setToolTipText(e.getMessage());
			}

			toggleButtons();
			updateEditorOnValueChanges();
		}
	}

	private void toggleButtons() {
		DoubleDataType dataType = (DoubleDataType) m_value.getDataType();

		Object value = m_value.getValue();

		// block increasing when there is no next value
		Object next = dataType.getNextValue(value);
		// If getNextValue returns a value equal to the current one, the minimum becomes 2. The
		// selection then cannot go below the centre, and the up direction is disabled; a null
		// value leaves both directions open.
		if (value != null && value.equals(next)) {
			m_slider.setMinimum(SLIDER_CENTER);
		} else {
			m_slider.setMinimum(SLIDER_MIN);
		}

		// block decreasing when there is no previous value
		Object previous = dataType.getPreviousValue(value);
		if (value != null && value.equals(previous)) {
			m_slider.setMaximum(SLIDER_MAX);
		} else {
			m_slider.setMaximum(SLIDER_MAX + 1);
		}

		// Recentring makes the next click register relative to the centre; otherwise the slider
		// would stay at 1 or 3.
		m_slider.setSelection(SLIDER_CENTER);
	}

	@Override
	public void updateEditorOnValueChangesInternal() {
		AbstractPrimitiveDataType dataType = (AbstractPrimitiveDataType) m_value
				.getDataType();
		Object value = m_value.getValue();

		// init creates only one of the two forms, so this picks the combo when present and
		// otherwise the text field.
		if (m_combo != null && !m_combo.isDisposed()) {
			try {
				// checkValue runs before formatting, so an invalid stored value leaves the
				// control's text unchanged and only marks it as an error.
				dataType.checkValue(value);

				String text = m_value.toString(value);
				m_combo.setText(text);

				m_combo.setBackground(m_normalColor);
				m_combo.setToolTipText(null);
			} catch (DataTypeException e) {
				m_combo.setBackground(m_errorColor);
				m_combo.setToolTipText(e.getMessage());
			}
		}

		else if (m_text != null && !m_text.isDisposed()) {
			try {
				dataType.checkValue(value);

				// The caret is kept and clamped to the new length; for example, a caret at 6 in
				// "123.456" becomes 3 after the text is replaced by "2.0".
				int position = m_text.getCaretPosition();
				m_text.setText(m_value.toString());
				if (position > m_text.getCharCount()) {
					position = m_text.getCharCount();
				}
				m_text.setSelection(position);

				m_text.setBackground(m_normalColor);
				m_text.setToolTipText(null);
			} catch (DataTypeException e) {
				m_text.setBackground(m_errorColor);
				m_text.setToolTipText(e.getMessage());
			}

			toggleButtons();
		}
	}
}
