/*
 * Edits an IPv4 address held in m_value, choosing widgets in init from the data type's
 * restriction. A choice restriction gives a read-only combo whose entries map back to
 * IPAddressType objects; otherwise a single IP4AddressInputField fills the editor. Each widget's
 * listener writes user input into m_value and flags rejected input with the error colour and
 * message. updateEditorOnValueChangesInternal validates the current value and pushes it back into
 * whichever widget was built.
 */
package velsato.framework.widgets.datatype.editors;

import java.util.List;

import velsato.framework.widgets.inputfields.IP4AddressInputField;
import velsato.editor.IPAddressType;
import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.IChoiceRestriction;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.types.IP4AddressDataType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class IP4AddressEditor extends AbstractEditor {

    private Combo m_combo;

    /**
     * Set only in the no-choice layout; like m_combo, it stays null otherwise, which decides the
     * refresh branch.
     */
    private IP4AddressInputField m_ipInputField;

    public IP4AddressEditor(Composite parent, int style) {
        super(parent, style);
        setBackground(m_normalColor);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        setLayoutData(gridData);
    }

    @Override
    public void disposeResources() {
    }

    @Override
    public void init() {
        IP4AddressDataType primDT = (IP4AddressDataType) m_value.getDataType();
        IRestriction restr = primDT.getRestriction();
        // Any IChoiceRestriction selects the combo; everything else, including no restriction,
        // selects the address field.
        if (restr instanceof IChoiceRestriction) {
            initMeWithChoices();
        } else {
            initMeWithoutChoices();
        }
    }

    private void initMeWithChoices() {
        // init layout data
        GridData data = new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1);

        /*
         * Declares the characteristics for this layout: - single column - not
         * equal column widths - no margin width - no margin height - no horizontal spacing - no vertical spacing
         */
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;

        setLayout(layout);

        m_combo = new Combo(this, SWT.READ_ONLY);
        m_combo.setLayoutData(data);

        IP4AddressDataType dataType = (IP4AddressDataType) m_value.getDataType();

        // set choices depending on data type
        ChoiceRestriction restriction = (ChoiceRestriction) dataType.getRestriction();
        List<Object> choices = restriction.getChoices();

        // set allowed values for combo
        for (Object obj : choices) {
            // Each choice is cast to IPAddressType, displayed by its string form and stored under
            // that string, so the listener can map the selected text back. Choices printing the
            // same string share one key, and the later one wins.
            IPAddressType choice = (IPAddressType) obj;
            String item = m_value.toString(choice);
            m_combo.add(item);
            m_combo.setData(item, choice);
        }

        // add modify listener
        m_combo.addModifyListener(new ModifyListener() {
            @Override
            public final void modifyText(final ModifyEvent e) {
                Object oldValue = m_value.getValue();
                Object newValue = m_combo.getData(m_combo.getText());
                try {
                    // setValue runs only when the picked address differs from the current one or
                    // no value is set yet, so refreshing the combo from the value does not set it
                    // again.
                    if (oldValue == null || !oldValue.equals(newValue))
                        m_value.setValue(newValue);
                    m_combo.setBackground(m_normalColor);
                    m_combo.setToolTipText(null);

                } catch (DataTypeException ex) {
                    // A rejected choice stays visible but is marked with the error colour and
                    // message.
                    m_combo.setBackground(m_errorColor);
                    m_combo.setToolTipText(ex.getMessage());
                }
            }
        });
    }

    /**
     * One column holding just the address field, which takes the editor's full width.
     */
    private void initMeWithoutChoices() {
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);

        /*
         * Declares the characteristics for this layout: - single column - not
         * equal column widths - no margin width - no margin height - no horizontal spacing - no vertical spacing
         */
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);

        // create and init IP input field
        m_ipInputField = new IP4AddressInputField(this, SWT.NONE);
        m_ipInputField.setLayoutData(data);
        m_ipInputField.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each selection event reads the whole address and tries to store it. Any
                // exception, not only a DataTypeException, is shown as the error colour and
                // tooltip on the field instead of propagating.
                try {
                    m_value.setValue(m_ipInputField.getIP4Address());
                    m_ipInputField.setBackground(m_normalColor);
                    m_ipInputField.setToolTipText(null);
                } catch (Exception ex) {
                    m_ipInputField.setBackground(m_errorColor);
                    m_ipInputField.setToolTipText(ex.getMessage());
                }
            }
        });
    }

    @Override
    public void updateEditorOnValueChangesInternal() {
        AbstractPrimitiveDataType dataType = (AbstractPrimitiveDataType) m_value.getDataType();
        Object value = m_value.getValue();

        // Refreshes the combo or, failing that, the address field, whichever init created and is
        // not yet disposed. checkValue runs first, so an invalid value marks the widget as an
        // error without changing what it shows.
        if (m_combo != null && !m_combo.isDisposed()) {
            try {
                dataType.checkValue(value);
                String strValue = m_value.toString(value);
                m_combo.setText(strValue);
                m_combo.setBackground(m_normalColor);
                m_combo.setToolTipText(null);
            } catch (DataTypeException e) {
                m_combo.setBackground(m_errorColor);
                m_combo.setToolTipText(e.getMessage());
            }
        } else if (m_ipInputField != null && !m_ipInputField.isDisposed()) {
            try {
                dataType.checkValue(value);
                // The stored value is converted by the data type and cast to IPAddressType before
                // setAddress displays it.
                m_ipInputField.setAddress((IPAddressType) ((IP4AddressDataType) m_value.getDataType()).convertValue(value));
                m_ipInputField.setBackground(m_normalColor);
                m_ipInputField.setToolTipText(null);
            } catch (DataTypeException e) {
                m_ipInputField.setBackground(m_errorColor);
                m_ipInputField.setToolTipText(e.getMessage());
            }
        }
    }
}
