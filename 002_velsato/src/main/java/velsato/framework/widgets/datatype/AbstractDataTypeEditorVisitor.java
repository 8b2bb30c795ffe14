/*
 * Holds the shared state for visitors that build data type editors: the parent composite and SWT
 * style given to the constructor, and an editor slot that a subclass fills while visiting and
 * callers read back through getEditor.
 */
package velsato.framework.widgets.datatype;

import velsato.util.datatype.IDataTypeEditor;
import velsato.util.datatype.IExtendedDataTypeVisitor;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractDataTypeEditorVisitor implements
        IExtendedDataTypeVisitor {
    public Composite m_parent;

    public int m_style;

    public IDataTypeEditor m_editor;

    public AbstractDataTypeEditorVisitor(Composite parent, int style) {
        m_parent = parent;
        m_style = style;
    }

    public IDataTypeEditor getEditor() {
        return m_editor;
    }

    public void setEditor(IDataTypeEditor widget) {
        m_editor = widget;
    }

    public Composite getParent() {
        return m_parent;
    }
    
    public int getStyle() {
        return m_style;
    }
}
