/*
 * Edits a file-valued setting held in the inherited m_value inside an SWT composite. init looks at
 * the data type's restriction and builds one of two layouts: a read-only combo holding a fixed
 * list of files, or a row with a clear button, a browse button and a free text field. Edits made
 * in either widget are written into m_value, and any DataTypeException shows up as the error
 * background plus a tooltip. Changes to m_value come back through
 * updateEditorOnValueChangesInternal, which for the text layout calls setTextInternal to redraw
 * the path and flag files that do not exist. The constructor creates no child widgets, so init
 * must run once m_value is set, before any update is shown.
 */
package velsato.framework.widgets.datatype.editors;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import velsato.editor.FormatInfo;
import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.restrictions.FileChoiceRestriction;
import velsato.util.datatype.restrictions.FileFormatRestriction;
import velsato.util.datatype.types.FileDataType;
import velsato.util.datatype.types.StringDataType;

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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FileEditor extends AbstractEditor {
    /**
     * Fixed pixel width given to both the clear button and the browse button, so the text field
     * gets the rest of the row.
     */
    private static final int BROWSE_BUTTON_WIDTH = 16;

    /**
     * Height hint in pixels for the two buttons.
     */
    private static final int COMPOSITE_HEIGHT = 16;

    /**
     * The two buttons and m_text exist only in the layout without choices.
     */
    private Button m_fileButton;

    private Button m_clearButton;

    private Text m_text;

    /**
     * Created only in the choice layout, so at most one of m_combo and m_text is non-null;
     * updateEditorOnValueChangesInternal relies on this to pick a branch.
     */
    private Combo m_combo;

    /**
     * Only sets the background and lets the editor stretch across the parent grid cell; all child
     * widgets are built later in init.
     */
    public FileEditor(Composite parent, int style) {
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
        // The cast requires a FileDataType; the restriction type alone decides which of the two
        // layouts gets built.
        FileDataType primDT = (FileDataType) this.m_value.getDataType();
        IRestriction restr = primDT.getRestriction();
        if (restr instanceof FileChoiceRestriction) {
            initMeWithChoices();
        } else {
            initMeWithoutChoices();
        }
        // Pushes the current value into the new widgets so they do not start empty.
        updateEditorOnValueChanges();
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

        // READ_ONLY limits the user to the listed entries; typed text is not possible.
        m_combo = new Combo(this, SWT.READ_ONLY);
        m_combo.setLayoutData(data);

        StringDataType dataType = (StringDataType) m_value.getDataType();

        // set choices depending on data type
        FileChoiceRestriction restriction = (FileChoiceRestriction) dataType.getRestriction();
        List<File> choices = restriction.getChoices();

        // set allowed values for combo
        for (File file : choices) {
            // The display string also serves as the setData key that maps back to the File, so if
            // two choices render the same string, the later one replaces the earlier mapping.
            String item = m_value.toString(file);
            m_combo.add(item);
            m_combo.setData(item, file);
        }

        // add modify listener
        m_combo.addModifyListener(new ModifyListener() {
            @Override
            public final void modifyText(final ModifyEvent e) {
                Object oldValue = m_value.getValue();
                // Looks up the File stored under the shown text; text that matches no key yields
                // null, and that null goes to setValue.
                Object newValue = m_combo.getData(m_combo.getText());
                try {
                    // Skips setValue when the chosen File equals the current one; a null old value
                    // is always replaced.
                    if (oldValue == null || !oldValue.equals(newValue))
                        m_value.setValue(newValue);
                    m_combo.setBackground(m_normalColor);
                    m_combo.setToolTipText(null);

                } catch (DataTypeException ex) {
                    m_combo.setBackground(m_errorColor);
                    m_combo.setToolTipText(ex.getMessage());
                }
            }
        });
    }

    private void initMeWithoutChoices() {
        // The text field's data grabs the extra horizontal space, while both buttons keep their
        // fixed size hints.
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);

        /*
         * Declares the characteristics for this layout: - three columns - not
         * equal column widths - no margin width - no margin height - no horizontal spacing - no vertical spacing
         */
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);

        // clear button
        m_clearButton = new Button(FileEditor.this, SWT.NONE);
        // Widgets fill the three columns in creation order: clear button, browse button, text
        // field.
        m_clearButton.setText("X"); //$NON-NLS-1$
        m_clearButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public final void widgetSelected(final SelectionEvent event) {
                try {
                    // Resets the value to the data type's default and redraws the text; if setting
                    // fails, nothing is shown.
                    java.io.File defaultValue = (File) m_value.getDefaultValue();
                    m_value.setValue(defaultValue);
                    setTextInternal();
                } catch (DataTypeException e) {
                }
            };
        });
        GridData clearButtonData = new GridData(BROWSE_BUTTON_WIDTH, COMPOSITE_HEIGHT);
        m_clearButton.setLayoutData(clearButtonData);

        // file dialog button
        m_fileButton = new Button(this, SWT.NONE);
        m_fileButton.setText("..."); //$NON-NLS-1$
        m_fileButton.setBackground(m_normalColor);
        GridData buttonData = new GridData(BROWSE_BUTTON_WIDTH, COMPOSITE_HEIGHT);
        m_fileButton.setLayoutData(buttonData);

        m_fileButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public final void widgetSelected(final SelectionEvent eventTmp) {

                // A temporary zero-size shell placed at the button's screen position makes the
                // dialog open near the button; it is disposed once open returns.
                Shell parent = new Shell(getShell());
                // Maps the button's local point (0,0) to display coordinates.
                Point dialogPos = getDisplay().map(m_fileButton, null, 0, 0);
                parent.setBounds(dialogPos.x, dialogPos.y, 0, 0);
                // Create the dialog
                final FileDialog dlg = new FileDialog(parent, SWT.OPEN);

                FileDataType dataType = (FileDataType) m_value.getDataType();
                IRestriction restr = dataType.getRestriction();
                if (restr instanceof FileFormatRestriction) {
                    FileFormatRestriction formatRestr = (FileFormatRestriction) restr;
                    List<FormatInfo> formats = formatRestr.getFormats();
                    List<String> suffixes = new ArrayList<String>();
                    List<String> names = new ArrayList<String>();
                    // Builds parallel filter lists by index; for example, a format of type "Image"
                    // with suffix "png" gives the extension "*.png" and the name "Image (*.png)",
                    // and a null type gives just "*.png" as the name.
                    for (FormatInfo format : formats) {
                        String fileType = format.getType();
                        String formatString = "*." + format.getSuffix(); //$NON-NLS-1$
                        suffixes.add(formatString);
                        if (fileType != null) {
                            names.add(fileType + " (" + formatString + ")"); //$NON-NLS-1$//$NON-NLS-2$
                        } else {
                            names.add(formatString);
                        }
                    }
                    dlg.setFilterExtensions(suffixes.toArray(new String[suffixes.size()]));
                    dlg.setFilterNames(names.toArray(new String[names.size()]));
                }

                File f = (File) m_value.getValue();
                if (f != null) {
                    // Preselects the current file so the dialog opens at its location.
                    dlg.setFileName(f.getAbsolutePath());
                }

                // Open the file dialog
                String result = dlg.open();

                parent.dispose();

                // Update the value with the file selected in the dialog
                if (result != null) {
                    File newFile = new File(result);
                    try {
                        // Choosing the same file again causes no setValue and no redraw.
                        if (!newFile.equals(f)) {
                            m_value.setValue(newFile);
                            setTextInternal();
                        }
                    } catch (DataTypeException e) {
                        // A rejected file is shown only as an error state on the text field; its
                        // text still shows the previous value.
                        m_text.setBackground(m_errorColor);
                        m_text.setToolTipText(e.getMessage());
                    }
                }
            }
        });

        // text field
        m_text = new Text(FileEditor.this, SWT.BORDER);
        m_text.setLayoutData(data);

        m_text.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                // manage value
                AbstractPrimitiveDataType dt = (AbstractPrimitiveDataType) m_value.getDataType();

                // Falls back to an empty string when conversion throws or returns null, so the
                // comparison below always has a non-null left side.
                String oldValue = ""; //$NON-NLS-1$
                try {
                    oldValue = dt.toString(m_value.getValue());
                } catch (DataTypeException e) {
                }
                if (oldValue == null) {
                    oldValue = ""; //$NON-NLS-1$
                }

                String newValue = m_text.getText();
                try {
                    String currentString;
                    // Reset first: a changed value redraws the text through setTextInternal, which
                    // may mark a missing file.
                    m_text.setBackground(m_normalColor);
                    m_text.setToolTipText(null);
                    // check if new or old value has changed
                    if (!oldValue.equals(newValue) && ((currentString = m_value.toString()) == null || !currentString.equals(newValue))) {
                        try {
                            // try to set primitive value
                            m_value.setValue(dt.fromString(newValue));
                        } catch (DataTypeException ex) {
                            // setting primitive value failed, then try to read string
                            m_value.fromString(newValue);
                        }
                    }
                } catch (DataTypeException e) {
                    // The fallback fromString failed too, so the typed text stays visible and is
                    // marked invalid.
                    m_text.setBackground(m_errorColor);
                    m_text.setToolTipText(e.getMessage());
                }
            }
        });

        m_text.addTraverseListener(new TraverseListener() {
            @Override
            public void keyTraversed(TraverseEvent event) {
            }
        });
    }

    /**
     * Rewrites the text field from m_value and colours it: yellow with a not-exist tooltip for a
     * non-blank path whose file is missing, the normal colour otherwise.
     */
    public void setTextInternal() {
        // The caret is saved before setText, which resets it.
        int caretPos = m_text.getCaretPosition();
        String textRepresentation = checkNull(m_value.toString());
        m_text.setText(textRepresentation);
        // A blank or whitespace-only path skips the existence check.
        if (textRepresentation.trim().length() > 0) {
            File f = (File) m_value.getValue();
            if (!f.exists()) {
                m_text.setBackground(getDisplay().getSystemColor(SWT.COLOR_YELLOW));
                m_text.setToolTipText(m_resourceBundle.getString("dialog.association.file.not.exist")); //$NON-NLS-1$
            } else {
                m_text.setBackground(m_normalColor);
                m_text.setToolTipText(null);
            }
        } else {
            m_text.setBackground(m_normalColor);
            m_text.setToolTipText(null);
        }
        // Keeps the old caret only if it falls within 1..length; otherwise it goes to the end. For
        // example, caret 5 with a new 3-character text becomes 3, and caret 0 becomes 3 as well.
        if (caretPos <= 0 || caretPos > m_text.getCharCount()) {
            caretPos = m_text.getCharCount();
        }
        m_text.setSelection(caretPos);
    }

    /**
     * Validates the value with checkValue before showing it; on failure only the error colour and
     * tooltip change, and the widget text is left as it was.
     */
    @Override
    public void updateEditorOnValueChangesInternal() {
        AbstractPrimitiveDataType dataType = (AbstractPrimitiveDataType) m_value.getDataType();
        Object value = m_value.getValue();

        if (m_combo != null && !m_combo.isDisposed()) {
            try {
                dataType.checkValue(value);
                // checkNull turns a null string form into text that the combo can take.
                String strValue = checkNull(m_value.toString(value));
                m_combo.setText(strValue);
                m_combo.setBackground(m_normalColor);
                m_combo.setToolTipText(null);
            } catch (DataTypeException e) {
                m_combo.setBackground(m_errorColor);
                m_combo.setToolTipText(e.getMessage());
            }
        } else if (m_text != null && !m_text.isDisposed()) {
            try {
                dataType.checkValue(value);
                // The text path reuses setTextInternal, so a valid value can still turn yellow
                // when its file is missing.
                setTextInternal();
            } catch (DataTypeException e) {
                m_text.setBackground(m_errorColor);
                m_text.setToolTipText(e.getMessage());
            }
        }
    }
}
