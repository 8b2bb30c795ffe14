package velsato.framework.widgets.datatype.editors;

import java.util.Iterator;
import java.util.List;

import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.IChoiceRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.types.StringDataType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * An editor implementation that represents a {@link StringDataType}.
 * </p>
 */
public class StringEditor extends AbstractEditor {

  // Field
  // --------------------------------------------------------------------------

  /**
   * The {@link Text} as input field
   */
  private Text m_text;

  /**
   * Combo box. Used if the datatype has a choice restriction
   */
  private Combo m_combo;

  // Construction & Initialization
  // --------------------------------------------------------------------------

  /**
   * Constructs a new editor with the given {@link Composite} as parent and the
   * given style.
   * 
   * @param parent {@link Composite} that is the parent control
   * @param style style mask of the editor
   */
  public StringEditor(Composite parent, int style) {
    super(parent, style);

    // Background
    m_normalColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    if (m_fillHorizontal) {
      this.setBackground(m_normalColor);
    } else {
      this.setBackground(parent.getBackground());
    }

    // Layout data of editor
    GridData gridData = new GridData();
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
    StringDataType dataType = (StringDataType) m_value.getDataType();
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
        (ChoiceRestriction) ((StringDataType) m_value.getDataType())
            .getRestriction();
    List choices = choicesRestriction.getChoices();
    for (Iterator iterator = choices.iterator(); iterator.hasNext();) {
      String value = (String) iterator.next();
      // The untranslated choice is stored under the translated label, and the modify listener uses
      // that label to look it up.
      String translatedString = getTranslatedString(m_value.toString(value));
      m_combo.add(translatedString);
      m_combo.setData(translatedString, value);
    }

    // Add some listeners
    m_combo.addModifyListener(new ModifyListener() {
      public final void modifyText(final ModifyEvent modifyEvent) {
        Object oldValue = m_value.getValue();
        Object newValue = m_combo.getData(m_combo.getText());
        try {
          // A null current value is always replaced. An equal selection fires no change.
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
    GridData gd;
    // The layout
    GridLayout layout = new GridLayout(1, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    this.setLayout(layout);

    // The text that represents the value; multi-line if line breaks are valid
    try {
      ((StringDataType) m_value.getDataType()).checkValue("\n");
      m_text = new Text(this, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
      gd =
          new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
      // Four line breaks give five lines. Their measured height becomes the fixed height hint of
      // the multi-line field.
      m_text.setText(" \n \n \n \n ");
      gd.heightHint = m_text.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
      // The measuring text is cleared before the modify listener is attached, so it never reaches
      // the value.
      m_text.setText("");
    } catch (DataTypeException e) {
      m_text = new Text(this, SWT.SINGLE | SWT.BORDER);
      gd =
          new GridData(GridData.FILL, GridData.CENTER, true, true, 1, 1);
    }
    m_text.setLayoutData(gd);

    // Add some listeners
    m_text.addModifyListener(new ModifyListener() {

      public final void modifyText(final ModifyEvent arg0) {
        // Convert widget input
        AbstractPrimitiveDataType dataType =
            (AbstractPrimitiveDataType) m_value.getDataType();
        // Stays "" if the stored value cannot be rendered. The null check below covers a toString
        // that returns null.
        String oldValue = "";
        try {
          oldValue = dataType.toString(m_value.getValue());
        } catch (DataTypeException e2) {
          // Nothing to do
        }
        String newValue = m_text.getText();
        try {
          if ((oldValue == null) || (!oldValue.equals(newValue))) {

            // Set the new value
            m_value.setValue(dataType.fromString(newValue));
          }
          m_text.setBackground(m_normalColor);
          m_text.setToolTipText(null);
        } catch (DataTypeException e) {
          m_text.setBackground(m_errorColor);
          m_text.setToolTipText(e.getMessage());
        }
      }
    });

    m_text.addTraverseListener(new TraverseListener() {
      public final void keyTraversed(TraverseEvent e) {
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
    // Only one of combo and text exists. The combo branch is checked first.
    if ((null != m_combo) && (!m_combo.isDisposed())) {
      try {
        dataType.checkValue(value);
        String translatedString = getTranslatedString(m_value.toString(value));
        m_combo.setText(checkNull(translatedString));
        m_combo.setBackground(m_normalColor);
        m_combo.setToolTipText(null);
      } catch (DataTypeException e) {
        m_combo.setBackground(m_errorColor);
        m_combo.setToolTipText(e.getMessage());
      }
    } else if ((null != m_text) && (!m_text.isDisposed())) {
      try {
        dataType.checkValue(value);
        // The caret is kept across the rewrite and clamped to the new length. For example, caret 8
        // with new text "abc" becomes 3.
        int startposition = m_text.getCaretPosition();
        m_text.setText(checkNull(dataType.toString(m_value.getValue())));
        if (startposition > m_text.getCharCount()) {
          startposition = m_text.getCharCount();
        }
        m_text.setSelection(startposition);
        m_text.setBackground(m_normalColor);
        m_text.setToolTipText(null);
        // A successful refresh keeps keyboard focus in this field only if it already had it.
        if (m_text.isFocusControl()) {
          m_text.forceFocus();
        }
      } catch (DataTypeException e) {
        m_text.setBackground(m_errorColor);
        m_text.setToolTipText(e.getMessage());
      }
    }
  }

}
