/*
 * Edits a long value held in m_value through one of two SWT layouts chosen by init: a read-only
 * combo when the data type carries a choice restriction, otherwise a text field beside a vertical
 * slider with three positions that acts as a step button. Typed text, combo picks and slider steps
 * each write into m_value. A DataTypeException colors the widget with m_errorColor and shows its
 * message as a tooltip. updateEditorOnValueChangesInternal pushes m_value back into the widget.
 * toggleButtons narrows the slider range after each change so that a step is offered only in a
 * direction where the value can still move.
 */
package velsato.framework.widgets.datatype.editors;

import java.util.Iterator;
import java.util.List;

import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.IChoiceRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.types.LongDataType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * Class that implements and SWT UI widget to edit values of the long data type.
 * Keep in mind that the range can be unrestricted.. completely or half.
 * </p>
 */
public class LongEditor extends AbstractEditor {

  // Identifier
  // --------------------------------------------------------------------------

  /**
   * Fixed width of the composing button composite
   */
  public static final int COMPOSITE_BUTTON_WIDTH = 14;

  /**
   * Selection reached when the slider is stepped toward its minimum; any selection below the
   * centre triggers increaseNumber.
   */
  public static final int SLIDER_MIN = 1;

  /**
   * Rest position; toggleButtons sets the selection back to this value (written there as the
   * literal 2) after each step, so every step starts from the centre.
   */
  public static final int SLIDER_CENTER = 2;

  /**
   * Slider maximum while the value cannot decrease; with a thumb of 1 the highest selectable
   * position is maximum minus thumb, so the selection cannot pass the centre. toggleButtons raises
   * the maximum to 4 to allow selection 3, which triggers decreaseNumber.
   */
  public static final int SLIDER_MAX = 3;

  // Field
  // --------------------------------------------------------------------------

  /**
   * Flow button.
   */
  private Slider m_slider;

  /**
   * Text that represents the value.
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
  public LongEditor(Composite parent, int style) {
    super(parent, style);

    // Background
    if (m_fillHorizontal) {
      // With fill the editor takes the normal field color; otherwise it shows the parent's
      // background.
      this.setBackground(m_normalColor);
    } else {
      this.setBackground(parent.getBackground());
    }

    // Layout data of editor
    GridData gridData = new GridData();
    // Lets the editor itself stretch across its parent cell; the inner widgets decide separately
    // whether to fill.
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
    LongDataType dataType = (LongDataType) m_value.getDataType();
    // Any IChoiceRestriction selects the combo; initMeWithChoices then reads the choices through a
    // cast to ChoiceRestriction.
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
        new GridData(m_fillHorizontal ? GridData.FILL : SWT.LEFT,
            GridData.CENTER, m_fillHorizontal, true, 1, 1);

    // The layout
    GridLayout layout = new GridLayout(1, false);
    // Zero margins and spacing keep the single combo flush with the editor's bounds.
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
        (ChoiceRestriction) ((LongDataType) m_value.getDataType())
            .getRestriction();
    List choices = choicesRestriction.getChoices();
    for (Iterator iterator = choices.iterator(); iterator.hasNext();) {
      Number value = (Number) iterator.next();
      String translatedString =
          getTranslatedString(m_value.toString(value));
      m_combo.add(translatedString);
      // Data is keyed by the displayed string so the modify listener can map the selected text
      // back to its Number; two choices with the same display string share one key, and the later
      // one wins.
      m_combo.setData(translatedString, value);
    }

    // Add some listeners
    m_combo.addModifyListener(new ModifyListener() {
      public final void modifyText(final ModifyEvent modifyEvent) {
        Object oldValue = m_value.getValue();
        // Looks up the Number stored under the shown text by the fill loop above.
        Object newValue = m_combo.getData(m_combo.getText());
        try {
          // Writes only on a real change; a null old value always counts as a change.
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
   * Use if the datatype has no restriction or a min/max restriction
   */
  private void initMeWithoutChoices() {
    // The layout data
    GridData gd =
        new GridData(m_fillHorizontal ? GridData.FILL : SWT.LEFT,
            GridData.CENTER, true, true, 1, 1);

    // The layout
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    this.setLayout(layout);

    // The flow slider
    m_slider = new Slider(this, SWT.VERTICAL);
    // Selection 2, minimum 1, maximum 3, thumb 1: the selectable range runs from minimum to
    // maximum minus thumb, i.e. 1..2, so only the increase step is possible until toggleButtons
    // runs at the end of this method.
    m_slider.setValues(SLIDER_CENTER, SLIDER_MIN, SLIDER_MAX, 1, 1, 1);
    m_slider.setIncrement(1);
    m_slider.setPageIncrement(1);

    // The text that represents the value
    m_text = new Text(this, SWT.BORDER);
    if (!m_fillHorizontal) {
      // Without fill the text is held to its preferred width for its current, still empty contents
      // instead of stretching.
      gd.widthHint = m_text.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
    }
    m_text.setLayoutData(gd);
    // The slider gets the fixed COMPOSITE_BUTTON_WIDTH and the text's preferred height so both
    // columns line up.
    GridData gdFlowButton =
        new GridData(COMPOSITE_BUTTON_WIDTH, m_text.computeSize(SWT.DEFAULT,
            SWT.DEFAULT, true).y);
    m_slider.setLayoutData(gdFlowButton);

    // Add some listeners
    m_text.addModifyListener(new ModifyListener() {

      /**
       * {@inheritDoc}
       */
      public final void modifyText(final ModifyEvent arg0) {
        // Convert widget input
        AbstractPrimitiveDataType dataType =
            (AbstractPrimitiveDataType) m_value.getDataType();
        // Stays empty if the current value cannot be rendered, so any typed text then counts as a
        // change.
        String oldValue = "";
        try {
          oldValue = dataType.toString(m_value.getValue());
        } catch (DataTypeException e2) {
          // Nothing to do
        }
        String newValue = m_text.getText();
        try {
          // Skipping equal text keeps the setText echo from updateEditorOnValueChangesInternal
          // from writing the same value back.
          if (!oldValue.equals(newValue)) {

            // Set the new value
            String original = m_value.toString();
            // Second comparison, against m_value's own string form, which may differ from the data
            // type's rendering.
            if ((original == null) || (!original.equals(newValue))) {
              try {
                // Parses through the data type first; if that rejects the text, m_value.fromString
                // gets a chance, and a DataTypeException from it reaches the outer catch and marks
                // the field invalid.
                m_value.setValue(dataType.fromString(newValue));
              } catch (DataTypeException e) {
                m_value.fromString(newValue);
              }

            }
          }
          m_text.setBackground(m_normalColor);
          m_text.setToolTipText(null);
        } catch (DataTypeException e) {
          m_text.setBackground(m_errorColor);
          m_text.setToolTipText(e.getMessage());
        }
        // Re-narrows the slider for the current value, also after a failed parse.
        toggleButtons();
      }
    });

    m_text.addTraverseListener(new TraverseListener() {
      public final void keyTraversed(TraverseEvent e) {
      }
    });

    m_slider.addSelectionListener(new SelectionAdapter() {
      public final void widgetSelected(SelectionEvent e) {
        // Because toggleButtons recentres to 2 after each step, any move counts as exactly one
        // step: below centre increases, above centre decreases, and 2 itself does nothing.
        int selection = m_slider.getSelection();
        if (selection < 2) {
          increaseNumber();
        } else if (selection > 2) {
          decreaseNumber();
        }
      }
    });
    toggleButtons();
  }

  /**
   * Increase number in edit field
   */
  private void increaseNumber() {
    if ((null != m_text) && (!m_text.isDisposed())) {
      // A minimum of 1 means toggleButtons found a next value different from the current one; at
      // minimum 2 the step is ignored.
      if (m_slider.getMinimum() < 2) {
        LongDataType dataType = (LongDataType) m_value.getDataType();
        Object oldValue = m_value.getValue();
        // The data type supplies the next value and so decides what happens at its upper bound.
        Object newValue = dataType.getNextValue(oldValue);
        try {
          if ((oldValue == null) || (!oldValue.equals(newValue))) {
            m_value.setValue(newValue);
          }
          m_text.setBackground(m_normalColor);
          m_text.setToolTipText(null);
        } catch (DataTypeException e) {
          m_text.setBackground(m_errorColor);
          m_text.setToolTipText(e.getMessage());
        }
        // Recentre and re-narrow the slider for the stepped value, then call
        // updateEditorOnValueChanges.
        toggleButtons();
        updateEditorOnValueChanges();
      }
    }
  }

  /**
   * Decrease number in edit field
   */
  private void decreaseNumber() {
    if ((null != m_text) && (!m_text.isDisposed())) {
      // A maximum above SLIDER_MAX means toggleButtons found a distinct previous value; otherwise
      // the step is ignored.
      if (m_slider.getMaximum() > 2) {
        LongDataType dataType = (LongDataType) m_value.getDataType();
        Object oldValue = m_value.getValue();
        Object newValue = dataType.getPreviousValue(oldValue);
        try {
          if ((oldValue == null) || (!oldValue.equals(newValue))) {
            m_value.setValue(newValue);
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
  }

  /**
   * Restricts the slider range so that a step is only possible where the
   * value can still change, and recenters the slider.
   */
  private void toggleButtons() {
    LongDataType dataType = (LongDataType) m_value.getDataType();
    Object value = m_value.getValue();
    // A next value equal to the current one marks the upper bound: minimum 2 makes the centre the
    // lowest selection, so no increase step can be made.
    Object valueInc = dataType.getNextValue(value);
    if ((null != value) && (value.equals(valueInc))) {
      m_slider.setMinimum(SLIDER_CENTER);
    } else {
      m_slider.setMinimum(SLIDER_MIN);
    }
    // Same test downward: maximum 4 with thumb 1 allows selection 3 (decrease), maximum 3 caps the
    // selection at 2. A null value leaves both directions open.
    Object valueDec = dataType.getPreviousValue(value);
    if ((null != value) && (value.equals(valueDec))) {
      m_slider.setMaximum(SLIDER_MAX);
    } else {
      m_slider.setMaximum(SLIDER_MAX + 1);
    }
    // Recentre so the next click moves exactly one position away from 2.
    m_slider.setSelection(2);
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
    if ((null != m_combo) && (!m_combo.isDisposed())) {
      try {
        // checkValue runs first, so an invalid value only marks the combo and keeps its previous
        // text.
        dataType.checkValue(value);
        String translatedString =
            getTranslatedString(m_value.toString(value));
        m_combo.setText(translatedString);
        m_combo.setBackground(m_normalColor);
        m_combo.setToolTipText(null);
      } catch (DataTypeException e) {
        m_combo.setBackground(m_errorColor);
        m_combo.setToolTipText(e.getMessage());
      }
    } else if ((null != m_text) && (!m_text.isDisposed())) {
      try {
        dataType.checkValue(value);
        int startposition = m_text.getCaretPosition();
        // setText fires the text's modify listener, which writes back only when the text differs
        // from the value's string forms.
        m_text.setText(m_value.toString());
        // Keeps the caret where the user had it, clamped to the new length: a caret at 5 in a text
        // that becomes "12" ends at 2.
        if (startposition > m_text.getCharCount()) {
          startposition = m_text.getCharCount();
        }
        m_text.setSelection(startposition);
        m_text.setBackground(m_normalColor);
        m_text.setToolTipText(null);
      } catch (DataTypeException e) {
        m_text.setBackground(m_errorColor);
        m_text.setToolTipText(e.getMessage());
      }
      // Only the text branch has a slider, so only it re-narrows the slider for the refreshed
      // value.
      toggleButtons();
    }
  }

}
