package velsato.framework.widgets.datatype.editors;

import velsato.util.datatype.AbstractPrimitiveValue;
import velsato.util.datatype.DataTypeEvent;
import velsato.util.datatype.IDataTypeEditor;
import velsato.util.datatype.IDataTypeListener;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * This abstract class is the base class for <code>DataType</code> Editors.
 * These editors provide access to a <code>DataType</code> for a user.
 * 
 * @see velsato.util.datatype.AbstractDataType
 */
public abstract class AbstractEditor extends Composite implements
        IDataTypeEditor {

    /**
     * Shared fallback bundle for keys that neither the value's data type nor this editor's own
     * bundle resolve.
     */
    private static final ResourceBundle m_dataTypeResourceBundle;

    static {
        m_dataTypeResourceBundle = ResourceBundleFactory
                .getResourceBundle("velsato.util.datatype");
    }

    /**
     * The value the editor manipulates.
     */
    public AbstractPrimitiveValue m_value;

    /**
     * Resolves strings that are used in this editor.
     */
    public ResourceBundle m_resourceBundle = ResourceBundleFactory
            .getResourceBundle("velsato.framework.widgets.datatype.editors");

    /**
     * Normal status.
     */
    public Color m_normalColor = Display.getCurrent().getSystemColor(
            SWT.COLOR_LIST_BACKGROUND);

    /**
     * Error status.
     */
    public Color m_errorColor = Display.getCurrent().getSystemColor(
            SWT.COLOR_RED);

    /**
     * If true, the component fills the complete line
     */
    public boolean m_fillHorizontal;

    /**
     * Listener that handles status changes.
     */
    private IDataTypeListener m_dataTypeListener;

    /**
     * Returns the translation of a constant.
     * 
     * @param key
     *            the constant to be translated
     * @return the translation of a constant
     */
    public String getTranslatedString(String key) {
        String result = null;
        if (m_value != null) {
            ResourceBundle b = m_value.getDataType().getResourceBundle();
            if (b != null) {
                String s = b.getString(key, null);
                // A result equal to the key counts as not found, so lookup falls through to the
                // editor's own bundle.
                if (s != null && !s.equals(key)) {
                    return s;
                }
            }
        }
        // Lookup order: the value's data type bundle, then this editor's bundle, then the shared
        // data type bundle as the default.
        result = m_resourceBundle.getString(key, m_dataTypeResourceBundle
                .getString(key, 2));
        return result;
    }

    /**
     * If string is null, replaces it with empty String.
     * 
     * @param text
     *            Original String.
     * @return Resulting String.
     */
    public String checkNull(String text) {
        if (text == null) {
            return ""; //$NON-NLS-1$
        }
        return text;
    }

    /**
     * Standard contructor.
     * 
     * @param parent
     *            the operating system resource that implements this widget
     * @param style
     *            the SWT style
     */
    public AbstractEditor(Composite parent, int style) {
        // SWT.FILL is not passed on to Composite. It is kept only as the m_fillHorizontal flag.
        super(parent, style & ~SWT.FILL);
        m_fillHorizontal = ((style & SWT.FILL) == SWT.FILL);

        // listener used to update the status if the value changes
        this.m_dataTypeListener = new IDataTypeListener() {
            public final void onDataTypeEvent(DataTypeEvent ev)
                    throws DataTypeException {
                updateEditorOnValueChanges();
            }
        };

        // Detaches from the value on dispose so the value no longer calls back into a disposed
        // widget.
        addDisposeListener(new DisposeListener() {
            public final void widgetDisposed(DisposeEvent ev) {
                if (m_value != null) {
                    m_value
                            .removeDataTypeListener(AbstractEditor.this.m_dataTypeListener);
                }
                disposeResources();
            }
        });
    }

    /**
     * Sets the value to manipulate.
     * 
     * @param value
     *            the value to set
     */
    public void setDataTypeValue(AbstractPrimitiveValue value) {
        // Only the first value is accepted; later calls are ignored, so an editor is bound to one
        // value for its whole life.
        if (m_value == null) {
            m_value = value;

            // The value is stored before init() so that subclasses can read it. The listener is
            // added last, after the editor has been filled once, and is removed again when the
            // widget is disposed.
            init();

            updateEditorOnValueChanges();

            m_value.addDataTypeListener(m_dataTypeListener);
        }
    }

    /**
     * Disposes internal resources.
     */
    public abstract void disposeResources();

    /**
     * Initializes the editor.
     */
    public abstract void init();

    /**
     * Updates the editor if the value was changed.
     */
    public void updateEditorOnValueChanges() {
        updateEditorOnValueChangesInternal();
    }

    /**
     * Subclasses rebuild their controls from m_value here. It is reached both on first binding and
     * on every value event.
     */
    public abstract void updateEditorOnValueChangesInternal();

}
