/*
 * Edits a MAC address value held in m_value through one of two widgets, chosen once by init(): a
 * read-only combo that lists the choices of a choice restriction, or a free MAC input field
 * otherwise. User edits go from the widget's listener into m_value.setValue.
 * updateEditorOnValueChangesInternal pushes m_value back into whichever widget exists. Both init
 * paths read m_value's data type, so m_value must be set before init() runs.
 */
package velsato.framework.widgets.datatype.editors;

import java.util.Iterator;
import java.util.List;

import velsato.framework.widgets.inputfields.MacAddressInputField;
import velsato.editor.MacAddress;
import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.IChoiceRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.types.MacAddressDataType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * The {@link MacAddressDataType} specific editor implementation.
 * </p>
 */
public class MacAddressEditor extends AbstractEditor {

  /**
   * Combo box. Used if the datatype has a choice restriction
   */
  private Combo m_combo;

  /**
   * The {@link MacAddress} input field
   */
  private MacAddressInputField m_macInputField;

  // Construction & Initialization
  // --------------------------------------------------------------------------

  /**
   * Constructs a new editor with the given {@link Composite} as parent and the
   * given style.
   * 
   * @param parent {@link Composite} that is the parent control
   * @param style style mask of the editor
   */
  public MacAddressEditor(Composite parent, int style) {
    super(parent, style);

    // Background
    this.setBackground(m_normalColor);

    // Layout data of editor
    GridData gridData = new GridData();
    // The editor stretches across its parent's grid cell and takes any spare horizontal space.
    gridData.horizontalAlignment = GridData.FILL;
    gridData.grabExcessHorizontalSpace = true;
    this.setLayoutData(gridData);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void init() {
    // Determine editor
    MacAddressDataType dataType =
        (MacAddressDataType) m_value.getDataType();
    // The branch runs once, so each editor creates only one of m_combo or m_macInputField; the
    // update method relies on the other staying null.
    if (dataType.getRestriction() instanceof IChoiceRestriction) {
      initMeWithChoices();
    } else {
      initMeWithoutChoices();
    }
  }

  /**
   * Use if the datatype has a choice restriction
   */
  private void initMeWithChoices() {
    // The layout data
    GridData gd =
        new GridData(GridData.FILL, GridData.CENTER, false, true, 1, 1);

    // The layout
    GridLayout layout = new GridLayout(1, false);
    // Zero margins and spacing let the single child widget cover the whole editor.
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    this.setLayout(layout);

    // The combo box
    m_combo = new Combo(this, SWT.READ_ONLY);
    m_combo.setLayoutData(gd);

    // Fill combo
    ChoiceRestriction choicesRestriction =
        (ChoiceRestriction) ((MacAddressDataType) m_value
            .getDataType()).getRestriction();
    List choices = choicesRestriction.getChoices();
    for (Iterator iterator = choices.iterator(); iterator.hasNext();) {
      MacAddress value = (MacAddress) iterator.next();
      String translatedString = m_value.toString(value);
      m_combo.add(translatedString);
      // Each display label is the key back to its MacAddress, so two choices with the same label
      // would leave only the later address stored under that key.
      m_combo.setData(translatedString, value);
    }

    // Add some listeners
    m_combo.addModifyListener(new ModifyListener() {
      public final void modifyText(final ModifyEvent modifyEvent) {
        Object oldValue = m_value.getValue();
        // The selected label is looked up among the keys set while filling the combo; a text that
        // is not a key yields null.
        Object newValue = m_combo.getData(m_combo.getText());
        try {
          // setValue is skipped when the selection equals the stored value; a null stored value
          // always triggers it.
          if ((oldValue == null) || (!oldValue.equals(newValue))) {
            m_value.setValue(newValue);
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

  /**
   * Use if the datatype has no restriction
   */
  private void initMeWithoutChoices() {
    GridData gd =
        new GridData(GridData.FILL, SWT.LEFT, true, true, 1, 1);

    // The layout
    GridLayout layout = new GridLayout(1, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    this.setLayout(layout);

    // The MAC address input field
    m_macInputField = new MacAddressInputField(this, SWT.NONE);
    m_macInputField.setLayoutData(gd);
    m_macInputField.addSelectionListener(new SelectionAdapter() {
      public final void widgetSelected(SelectionEvent arg0) {
        try {
          // If the typed address is rejected for any reason, the field is reset to the stored
          // value after conversion through the data type; if that conversion also fails, the field
          // keeps what was typed.
          m_value.setValue(m_macInputField.getMacAddress());
        } catch (Exception e) {
          try {
            m_macInputField
                .setAddress((MacAddress) ((MacAddressDataType) m_value
                    .getDataType()).convertValue(m_value.getValue()));
          } catch (DataTypeException e1) {
            // Ignored
          }
        }
      }
    });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void disposeResources() {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateEditorOnValueChangesInternal() {
    AbstractPrimitiveDataType dataType =
        (AbstractPrimitiveDataType) m_value.getDataType();
    Object value = m_value.getValue();
    // The value is checked before display, so an invalid value leaves the previous combo text in
    // place but marks the combo with the error color and the message as tooltip.
    if ((null != m_combo) && (!m_combo.isDisposed())) {
      try {
        dataType.checkValue(value);
        String translatedString = m_value.toString(value);
        m_combo.setText(translatedString);
        m_combo.setBackground(m_normalColor);
        m_combo.setToolTipText(null);
      } catch (DataTypeException e) {
        m_combo.setBackground(m_errorColor);
        m_combo.setToolTipText(e.getMessage());
      }
    } else if ((null != m_macInputField) && (!m_macInputField.isDisposed())) {
      try {
        dataType.checkValue(value);
        m_macInputField.setAddress((MacAddress) ((MacAddressDataType) m_value
            .getDataType()).convertValue(value));
      } catch (DataTypeException e) {
        // Unlike the combo path, an invalid stored value is shown as six zero bytes rather than
        // with error coloring.
        m_macInputField.setAddress(new byte[] { 0, 0, 0, 0, 0, 0 });
      }
    }
  }

}
