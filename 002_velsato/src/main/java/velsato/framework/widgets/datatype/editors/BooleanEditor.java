package velsato.framework.widgets.datatype.editors;

import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.exceptions.DataTypeException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A widget to edit the value of a boolean data type.
 */
public class BooleanEditor extends AbstractEditor
{
	/** Check box to display and edit the value, if no choices are available */
	private Button m_button;

	/** Combo box to display and edit the value, used if choices are available */
	private Combo m_combo;

	/**
	 * @param parent a widget which will be the parent of the new instance (cannot be null)
	 * @param style the style of widget to construct
	 */
	public BooleanEditor(Composite parent, int style)
	{
		super(parent, style);
		setBackground(parent.getBackground());
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		setLayoutData(gridData);
	}

	@Override
	public void disposeResources()
	{

	}

	@Override
	public void init()
	{
		String s1 = getTranslatedString(m_value.toString(true));
		String s2 = getTranslatedString(m_value.toString(false));

		// When the translated labels for true and false are the same, a combo could not tell its
		// two items apart, because each item's text is the key for its value. A check box is used
		// instead.
		if (!s1.equals(s2))
		{
			/* if the strings for true and false are different create a
			 * combo box with a "true" and a "false" item. If not make a button */
			initMeWithChoices();
		}
		else
			initMeWithoutChoices();

		// This runs after a widget exists, because the update only touches a combo or button that
		// is non-null and not disposed.
		updateEditorOnValueChanges();
	}

	/**
	 * Creates a Combo box on me.
	 */
	private void initMeWithChoices()
	{
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		setLayout(gridLayout);
		m_combo = new Combo(this, SWT.READ_ONLY);
		m_combo.setLayoutData(gridData);

		String s1 = getTranslatedString(m_value.toString(true));
		String s2 = getTranslatedString(m_value.toString(false));

		m_combo.add(s1);
		// The item text is the key that maps the shown text back to true or false in modifyText.
		// This relies on s1 and s2 being different.
		m_combo.setData(s1, true);
		m_combo.add(s2);
		m_combo.setData(s2, false);

		m_combo.addModifyListener(new ModifyListener()
		{
			@Override
			public final void modifyText(ModifyEvent modifyEvent)
			{
				Object o1 = m_value.getValue();
				Object newValue = m_combo.getData(m_combo.getText());

				try {
					// The value is written only when it differs. Setting the combo text from the
					// current value then never writes that same value back.
					if (o1 == null || !o1.equals(newValue))
						m_value.setValue(newValue);

					// A success clears any error colour and tooltip left by an earlier rejected
					// value.
					m_combo.setBackground(m_normalColor);
					m_combo.setToolTipText(null);
				} catch (DataTypeException e) {
					m_combo.setBackground(m_errorColor);
					m_combo.setToolTipText(e.getMessage());
				}
			}
		});
	}

	/**
	 * Creates a button (check box) on me.
	 */
	private void initMeWithoutChoices()
	{
		GridData gridData = new GridData(m_fillHorizontal ? SWT.FILL : SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		setLayout(gridLayout);
		m_button = new Button(this, SWT.CHECK);
		m_button.setLayoutData(gridData);
		// The check box is labelled with the text for true, so checked means true.
		m_button.setText(getTranslatedString(m_value.toString(true)));

		m_button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public final void widgetSelected(SelectionEvent selectionEvent)
			{
				Object o1, o2;

				o1 = m_value.getValue();
				o2 = m_button.getSelection();

				try {
					if (o1 == null || !o1.equals(o2))
						m_value.setValue(o2);

					m_button.setBackground(m_normalColor);
					m_button.setToolTipText(null);
				} catch (DataTypeException e) {
					m_button.setBackground(m_errorColor);
					m_button.setToolTipText(e.getMessage());
				}
			}
		});
	}

	@Override
	public void updateEditorOnValueChangesInternal()
	{
		Object o1;
		AbstractPrimitiveDataType dataType;

		dataType = (AbstractPrimitiveDataType) m_value.getDataType();
		o1 = m_value.getValue();

		// init creates either the combo or the button, so the other field stays null.
		if (m_combo != null && !m_combo.isDisposed()) {
			try {
				/* check value */
				dataType.checkValue(o1);
				/** set combo text */
				String s0 = m_value.toString(o1);
				String s1 = getTranslatedString(s0);
				m_combo.setText(s1);
				m_combo.setBackground(m_normalColor);
				m_combo.setToolTipText(null);
			} catch (DataTypeException e) {
				m_combo.setBackground(m_errorColor);
				m_combo.setToolTipText(e.getMessage());
			}
		} else if (m_button != null && !m_button.isDisposed()) {
			try {
				/* check value */
				dataType.checkValue(o1);
				/** set button state */
				m_button.setSelection((Boolean)o1);
				m_button.setBackground(m_normalColor);
				m_button.setToolTipText(null);
			} catch (DataTypeException e) {
				m_button.setBackground(m_errorColor);
				m_button.setToolTipText(e.getMessage());
			}
		}
	}
}
