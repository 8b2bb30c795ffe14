/*
 * Picks and builds an editor widget for a data type or value by double dispatch: the caller passes
 * this visitor to accept, the matching visit method constructs the editor under the stored parent,
 * and the caller then reads it through getEditor. Each type visit builds the scalar editor when
 * the type's dimension is zero or dimension checks are switched off, and an ArrayEditor over the
 * whole type otherwise. A GroupValue always gets a SynchronizationEditor primed with that value.
 */
package velsato.framework.widgets.datatype;

import velsato.framework.widgets.datatype.editors.ArrayEditor;
import velsato.framework.widgets.datatype.editors.BooleanEditor;
import velsato.framework.widgets.datatype.editors.ColorEditor;
import velsato.framework.widgets.datatype.editors.DoubleEditor;
import velsato.framework.widgets.datatype.editors.DoublePoint2DEditor;
import velsato.framework.widgets.datatype.editors.FileEditor;
import velsato.framework.widgets.datatype.editors.IP4AddressEditor;
import velsato.framework.widgets.datatype.editors.LongEditor;
import velsato.framework.widgets.datatype.editors.MacAddressEditor;
import velsato.framework.widgets.datatype.editors.StringEditor;
import velsato.framework.widgets.datatype.editors.SynchronizationEditor;
import velsato.util.datatype.IDataTypeVisitor;
import velsato.util.datatype.types.BooleanDataType;
import velsato.util.datatype.types.ColorDataType;
import velsato.util.datatype.types.DoubleDataType;
import velsato.util.datatype.types.DoublePoint2DDataType;
import velsato.util.datatype.types.FileDataType;
import velsato.util.datatype.types.IP4AddressDataType;
import velsato.util.datatype.types.LongDataType;
import velsato.util.datatype.types.MacAddressDataType;
import velsato.util.datatype.types.StringDataType;
import velsato.util.datatype.values.GroupValue;

import org.eclipse.swt.widgets.Composite;

public class DataTypeEditorVisitor extends AbstractDataTypeEditorVisitor
        implements IDataTypeVisitor {

    /**
     * Constructor-only flag: it is stripped from the style before the style reaches the superclass
     * and is turned into m_ignoreDimension, so created editors never receive this bit from it.
     */
    public static final int STYLE_IGNORE_DIMENSION = 1 << 3;

    /**
     * Passed through unchanged to the created editors as part of m_style; this class does not test
     * it itself.
     */
    public static final int STYLE_FILL = 1 << 2;

    /**
     * When true, every type visit builds the scalar editor, even for a type with a non-zero
     * dimension.
     */
    private boolean m_ignoreDimension = false;

    public DataTypeEditorVisitor(Composite parent, int style) {
        // Example: style 12 (STYLE_IGNORE_DIMENSION | STYLE_FILL) stores 4 in the superclass and
        // sets m_ignoreDimension to true.
        super(parent, style & ~STYLE_IGNORE_DIMENSION);
        m_ignoreDimension = (style & STYLE_IGNORE_DIMENSION) == STYLE_IGNORE_DIMENSION;
    }

    public void visit(BooleanDataType type) {

        // Dimension 0 means a single value; any other dimension hands the type itself to
        // ArrayEditor, which, unlike the scalar editors, receives the type.
        if (m_ignoreDimension || type.getDimension() == 0) {
            m_editor = new BooleanEditor(m_parent, m_style);
        } else {
            m_editor = new ArrayEditor(m_parent, type, m_style);
        }
    }

    public void visit(StringDataType type) {
        if (m_ignoreDimension || type.getDimension() == 0) {
            m_editor = new StringEditor(m_parent, m_style);
        } else {
            m_editor = new ArrayEditor(m_parent, type, m_style);
        }
    }

    public void visit(DoubleDataType type) {
        if (m_ignoreDimension || type.getDimension() == 0) {
            m_editor = new DoubleEditor(m_parent, m_style);
        } else {
            m_editor = new ArrayEditor(m_parent, type, m_style);
        }
    }

    public void visit(LongDataType type) {
        if (m_ignoreDimension || type.getDimension() == 0) {
            m_editor = new LongEditor(m_parent, m_style);
        } else {
            m_editor = new ArrayEditor(m_parent, type, m_style);
        }
    }

    public void visit(ColorDataType type) {
        if (m_ignoreDimension || type.getDimension() == 0) {
            // Unlike the other scalar editors, the colour editor gets 8 ORed into the stored
            // style.
            m_editor = new ColorEditor(m_parent, m_style
                    | 8);
        } else {
            m_editor = new ArrayEditor(m_parent, type, m_style);
        }
    }

    public void visit(FileDataType type) {
        if (m_ignoreDimension || type.getDimension() == 0) {
            m_editor = new FileEditor(m_parent, m_style);
        } else {
            m_editor = new ArrayEditor(m_parent, type, m_style);
        }
    }

    public void visit(DoublePoint2DDataType type) {
        if (m_ignoreDimension || type.getDimension() == 0) {
            m_editor = new DoublePoint2DEditor(m_parent, m_style);
        } else {
            m_editor = new ArrayEditor(m_parent, type, m_style);
        }
    }

    /**
     * No dimension check here: the editor is given the group value right away, whereas the type
     * visits pass no value to their editors.
     */
    public void visit(GroupValue value) {
        m_editor = new SynchronizationEditor(m_parent, m_style);
        m_editor.setDataTypeValue(value);
    }

    public void visit(IP4AddressDataType type) {
        if (m_ignoreDimension || type.getDimension() == 0) {
            m_editor = new IP4AddressEditor(m_parent, m_style);
        } else {
            m_editor = new ArrayEditor(m_parent, type, m_style);
        }
    }

    public void visit(MacAddressDataType type) {
        if (m_ignoreDimension || type.getDimension() == 0) {
            m_editor = new MacAddressEditor(m_parent, m_style);
        } else {
            m_editor = new ArrayEditor(m_parent, type, m_style);
        }
    }
}
