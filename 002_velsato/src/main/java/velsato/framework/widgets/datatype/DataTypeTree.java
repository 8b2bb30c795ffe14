/*
 * Shows a list of AbstractValue objects as a two-column SWT tree of names and values, lets the
 * user edit primitive values in place, and keeps row texts in step with value changes. setValue
 * and setValueList replace the value list and call rebuildTree, which first tears everything down
 * through disposeMe and then builds the tree, fonts, columns and rows. Rows come from the
 * recursive createTreeItems, and their texts and colors from calculateTreeText. Each row stores
 * its type name and value as item data and registers a value listener that is recorded for later
 * removal. Values that fail validation get a red row and a hover tooltip with the error, and the
 * same teardown runs when the composite itself is disposed.
 */
package velsato.framework.widgets.datatype;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import velsato.util.datatype.AbstractPrimitiveValue;
import velsato.util.datatype.AbstractValue;
import velsato.util.datatype.DataTypeEvent;
import velsato.util.datatype.IDataType;
import velsato.util.datatype.IDataTypeEditor;
import velsato.util.datatype.IDataTypeListener;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.types.ColorData;
import velsato.util.datatype.types.CustomDataType;
import velsato.util.datatype.values.ArrayValue;
import velsato.util.datatype.values.CustomValue;
import velsato.util.datatype.values.GroupValue;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class DataTypeTree extends Composite {

    /**
     * Shared by every instance and loaded once in the static block; supplies column headers, the
     * non-synchronized placeholder and the fallback for type name and alias lookups.
     */
    private static final ResourceBundle m_resourceBundle;

    /**
     * Top-level values shown as root rows; rebuildTree iterates it, so it must be non-null
     * whenever a rebuild runs.
     */
    private List m_values;

    static {
        m_resourceBundle = ResourceBundleFactory
                .getResourceBundle("velsato.util.datatype");
    }

    private static final int FONT_SIZE = 7;

    public Tree m_tree;

    private Font m_fontNormal;

    private Font m_fontItalic;

    /**
     * Width of the name column. disposeMe does not reset it, so a width the user dragged survives
     * later rebuilds; it is measured only while still zero.
     */
    private int m_columnSize;

    /**
     * Maps a TreeItem to the validation message from its last checkValue; read by the mouse-move
     * tooltip and cleared on teardown.
     */
    private Hashtable m_itemProblems = new Hashtable();

    private TreeEditor m_treeEditor;

    /**
     * At most one inline editor exists at a time; a new mouse press or a rebuild disposes the
     * previous one.
     */
    private Composite m_currentEditor;

    /**
     * Maps each registered listener to the value it listens on, so disposeMe can detach every
     * listener before the rows go away.
     */
    private Hashtable m_dataTypeListener = new Hashtable();

    public DataTypeTree(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        addDisposeListener(new DisposeListener() {
            public final void widgetDisposed(final DisposeEvent event) {
                disposeMe();
            }
        });
    }

    /**
     * A null value yields an empty tree rather than a row.
     */
    public void setValue(AbstractValue value) {
        m_values = new ArrayList();
        if (value != null) {
            m_values.add(value);
        }
        rebuildTree();
    }

    public void setValueList(List values) {
        m_values = values;
        rebuildTree();
    }

    /**
     * Runs both on widget disposal and at the start of each rebuild, so every check guards against
     * already-disposed or never-created resources.
     */
    private void disposeMe() {

        // unregister DataTypeListener
        Set keySet = m_dataTypeListener.keySet();
        for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
            IDataTypeListener listener = (IDataTypeListener) iterator.next();
            AbstractValue aValue = (AbstractValue) m_dataTypeListener
                    .get(listener);
            // Detaching matters because the values outlive the tree; otherwise their events would
            // call calculateTreeText on disposed items.
            aValue.removeDataTypeListener(listener);
        }
        m_dataTypeListener.clear();
        m_itemProblems.clear();

        if (m_currentEditor != null && !m_currentEditor.isDisposed()) {
            m_currentEditor.dispose();
        }

        if (m_tree != null && !m_tree.isDisposed()) {
            m_tree.dispose();
        }

        if (m_fontNormal != null && !m_fontNormal.isDisposed()) {
            m_fontNormal.dispose();
        }

        if (m_fontItalic != null && !m_fontItalic.isDisposed()) {
            m_fontItalic.dispose();
        }
    }

    private void rebuildTree() {
        // Clears listeners, problems, editor, tree and fonts from the previous build so nothing
        // leaks when the content is replaced.
        disposeMe();

        m_tree = new Tree(this, SWT.NONE);
        // Painting stays off while rows and columns are filled and is switched back on at the end.
        m_tree.setRedraw(false);
        m_tree.setLinesVisible(true);
        m_tree.setHeaderVisible(true);
        // Both fonts derive from the tree's default font at height FONT_SIZE. The same FontData is
        // mutated to italic after the normal font exists, so the italic font has the same height.
        FontData fontData = m_tree.getFont().getFontData()[0];
        fontData.setHeight(FONT_SIZE);
        m_fontNormal = new Font(Display.getCurrent(), fontData);
        m_tree.setFont(m_fontNormal);
        fontData.setStyle(SWT.ITALIC);
        m_fontItalic = new Font(Display.getCurrent(), fontData);
        m_treeEditor = new TreeEditor(m_tree);

        /************ Create the Column Header *****************/
        final TreeColumn column1 = new TreeColumn(m_tree, SWT.CENTER);
        column1.setText(m_resourceBundle.getString("column.name"));
        column1.setMoveable(false);
        final TreeColumn column2 = new TreeColumn(m_tree, SWT.LEFT);
        column2.setText(m_resourceBundle
                .getString("column.value"));
        column2.setMoveable(false);

        /************ Fill the tree with values *****************/
        Iterator iterator = m_values.iterator();
        while (iterator.hasNext()) {
            AbstractValue value = (AbstractValue) iterator.next();
            // Root rows use the value's type name as their label; the type itself drives recursion
            // into children.
            createTreeItems(m_tree, null, value.getDataType().getName(), value,
                    value.getDataType());
        }
        // Texts are computed after all rows exist, walking the whole hierarchy once.
        calculateTreeText(m_tree.getItems());
        addMouseListenerToTree();

        /************ make column headers resizable but second one fill rest *****************/
        column1.addControlListener(new ControlListener() {

            public final void controlMoved(final ControlEvent event) {
                // column moved
            }

            public final void controlResized(final ControlEvent event) {
                // Zero widths are ignored so a collapsed column does not overwrite the stored
                // width. The value column gets what remains of the parent width minus both borders
                // and 25 pixels.
                if (column1.getWidth() > 0) {
                    m_columnSize = column1.getWidth();
                    int widthAvailable = m_tree.getParent().getBounds().width
                            - m_columnSize;
                    // value column
                    column2.setWidth(widthAvailable - m_tree.getBorderWidth()
                            * 2 - 25);
                }
            }

        });
        if (m_columnSize == 0) {
            // Only measured on the first build or while still unset; e.g. the widest row measuring
            // 112 pixels makes the name column 112 wide.
            m_columnSize = getMaxSize(m_tree.getItems(), 0);
        }
        m_tree.addListener(SWT.Resize, new Listener() {
            public final void handleEvent(final Event event) {
                // Each resize restores the stored name-column width and gives the rest to the
                // value column, using the same formula as controlResized.
                column1.setWidth(m_columnSize);
                int widthAvailable = m_tree.getParent().getBounds().width
                        - m_columnSize;
                column2.setWidth(widthAvailable - m_tree.getBorderWidth() * 2
                        - 25);
            }
        });
        column1.setWidth(m_columnSize);
        // Initial value width uses this composite's width, whereas the listeners above use the
        // parent's width.
        column2.setWidth(getBounds().width - m_columnSize
                - m_tree.getBorderWidth() * 2 - 25);
        m_tree.setRedraw(true);
        layout();
    }

    /**
     * Returns the largest row width needed by the name column, seeded with start and walking all
     * descendants. Each width is text extent plus image width plus 5 when an image exists, plus
     * the item's x offset plus 32. Example: text 60, no image, x 20 gives 112.
     */
    private int getMaxSize(TreeItem[] items, int start) {
        int maxSize = start;
        for (final TreeItem item : items) {
            // A GC is created and disposed per item, so none outlives a single measurement.
            final GC gc = new GC(m_tree);
            final Rectangle bounds = item.getBounds();
            int imageSize = 0;
            if (item.getImage() != null) {
                imageSize = item.getImage().getImageData().width + 5;
            }
            int size = gc.textExtent(item.getText()).x + imageSize + bounds.x
                    + 32;
            gc.dispose();
            maxSize = Math.max(maxSize, size);
            if (item.getItems().length > 0) {
                // go recursiv
                maxSize = getMaxSize(item.getItems(), maxSize);
            }
        }

        return maxSize;
    }

    /**
     * Builds one row per value reachable through the type structure and recurses into
     * CustomDataType children. parentID is the dotted path from the root value, e.g. "a" and subID
     * "b" give "a.b", and every level looks its value up from the same root value by that path.
     */
    private void createTreeItems(Widget parent, String parentID,
            String dataTypeName, final AbstractValue value,
            final IDataType dataType) {
        TreeItem treeItem;
        AbstractValue item;
        // Create node item!
        if (parent instanceof Tree) {
            // At tree level a CustomDataType with no name, or the only top-level value at the
            // root, gets no row of its own; its children become root rows instead.
            if ((dataType instanceof CustomDataType)
                    && (dataTypeName == null || dataTypeName.equals("") || (parentID == null && m_values
                            .size() == 1))) {
                // name is empty so treeItem is neglected and subItems are
                // direct at the root tree
                treeItem = null;
                CustomDataType custom = (CustomDataType) dataType;
                for (final String subID : (List<String>) custom
                        .getChildrenIDs()) {
                    String nextPath = subID;
                    if (parentID != null) {
                        nextPath = parentID + "." + subID;
                    }
                    createTreeItems(m_tree, nextPath, custom
                            .getChildNameByID(subID), value, custom
                            .getChildByID(subID));
                }
            } else {
                // create a new item
                treeItem = new TreeItem((Tree) parent, SWT.NONE);
                // Root rows fall back to the top-level value when the path lookup returns null or
                // throws.
                item = value;
                try {
                    AbstractValue newValue = value
                            .getAbstractValue(parentID);
                    if (newValue != null) {
                        item = newValue;
                    }
                } catch (DataTypeException e) {
                    // Do nothing;
                }
                // Data layout is the type name at index 0 and the value at index 1;
                // calculateTreeText and mouseDown both rely on it.
                treeItem.setData(new Object[] { dataTypeName, item });

                // refresh the item text on tree changes
                IDataTypeListener dataTypeListener = new IDataTypeListener() {
                    public final void onDataTypeEvent(
                            final DataTypeEvent dataTypeEvent)
                            throws DataTypeException {
                        // Only event type 1 triggers a redraw of the row's texts and colors; other
                        // event types are ignored.
                        switch (dataTypeEvent.getType()) {
                            case 1:
                                calculateTreeText(treeItem);
                                break;

                        }
                    }
                };
                // The listener is recorded before being attached so disposeMe can find and detach
                // it.
                m_dataTypeListener.put(dataTypeListener, item);
                item.addDataTypeListener(dataTypeListener);
            }
        } else {
            item = null;
            try {
                AbstractValue newValue = value
                        .getAbstractValue(parentID);
                if (newValue != null) {
                    item = newValue;
                }
            } catch (DataTypeException e) {
                // Do nothing;
            }
            // Child rows are created only when the path resolves to a value; otherwise the row and
            // its whole subtree are skipped.
            if (item != null) {
                treeItem = new TreeItem((TreeItem) parent, SWT.NONE);
                treeItem.setData(new Object[] { dataTypeName, item });

                // refresh the item text on tree changes
                IDataTypeListener dataTypeListener = new IDataTypeListener() {
                    public final void onDataTypeEvent(
                            final DataTypeEvent dataTypeEvent)
                            throws DataTypeException {
                        switch (dataTypeEvent.getType()) {
                            case 1:
                                calculateTreeText(treeItem);
                                break;
                        }
                    }
                };
                m_dataTypeListener.put(dataTypeListener, item);
                item.addDataTypeListener(dataTypeListener);
            } else {
                treeItem = null;
            }
        }

        // Children are added under a row that actually exists; the flattened root case handled its
        // children above, and the row is expanded so nested values show at once.
        if (treeItem != null && (dataType instanceof CustomDataType)) {
            CustomDataType custom = (CustomDataType) dataType;
            for (final String subID : (List<String>) custom.getChildrenIDs()) {
                String nextPath = subID;
                if (parentID != null) {
                    nextPath = parentID + "." + subID;
                }
                createTreeItems(treeItem, nextPath, custom
                        .getChildNameByID(subID), value, custom
                        .getChildByID(subID));
            }
            treeItem.setExpanded(true);
        }
    }

    /**
     * Updates each item and then recurses into its children, covering the entire subtree
     * depth-first.
     */
    private void calculateTreeText(TreeItem[] items) {
        for (final TreeItem item : items) {
            calculateTreeText(item);
            if (item.getItems().length > 0) {
                // go recursiv
                calculateTreeText(item.getItems());
            }
        }
    }

    /**
     * Gets the translated string of the current resource bundle
     * 
     * @param id
     *            the resource Id
     * @return the translated Text
     */
    public String getTranslatedString(String id) {
        return m_resourceBundle.getString(id);
    }

    /**
     * Gets the translated string of the given data type
     * 
     * @param dataType
     *            the data type
     * @param id
     *            the identifier of the String
     * @return the translated string
     */
    public String getTranslatedDataTypeAlias(final IDataType dataType,
            final String id) {
        final ResourceBundle resourceBundle = dataType.getResourceBundle();
        String value;

        if (resourceBundle != null) {
            // The null default lets a missing key in the type's own bundle fall through to the
            // widget bundle instead of returning a placeholder.
            value = resourceBundle.getString(id, null);
            if (value != null) {
                return value;
            }
        }

        return m_resourceBundle.getString(id);
    }

    /**
     * Colors only the value column: background is the color itself and foreground its RGB inverse,
     * e.g. (200, 30, 0) gets text (55, 225, 255).
     */
    private void setItemColor(TreeItem item, ColorData color) {
        if (!color.equals(ColorData.TRANSPARENT)) {
            // Previous colors are kept in item data so they can be disposed once the new pair is
            // set, and never while still painted.
            final Color oldBg = (Color) item.getData("itemColorBg");
            final Color oldFg = (Color) item.getData("itemColorFg");
            final Color bg = new Color(getDisplay(), color.getRed(), color
                    .getGreen(), color.getBlue());
            item.setBackground(1, bg);
            final Color fg = new Color(getDisplay(), 255 - color.getRed(),
                    255 - color.getGreen(), 255 - color.getBlue());
            item.setForeground(1, fg);
            item.setData("itemColorBg", bg);
            item.setData("itemColorFg", fg);
            if (oldBg != null) {
                oldBg.dispose();
                oldFg.dispose();
            } else {
                // First coloring of this item adds a listener that frees whichever pair is stored
                // when the item is disposed; later recolorings reuse it and dispose the old pair
                // directly.
                item.addDisposeListener(new DisposeListener() {
                    public void widgetDisposed(DisposeEvent e) {
                        TreeItem disposedItem = (TreeItem) e.widget;
                        ((Color) disposedItem.getData("itemColorBg")).dispose();
                        ((Color) disposedItem.getData("itemColorFg")).dispose();
                    }

                });
            }
        } else {
            // System colors belong to the display and are not disposed here.
            item.setBackground(1, getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
            item.setForeground(1, getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        }
    }

    private void calculateTreeText(TreeItem item) {
        String valueText;
        final Object[] dataArray = (Object[]) item.getData();
        // The stored type name is a resource key, translated through the widget bundle.
        final String dataTypeName = getTranslatedString((String) dataArray[0]);
        final AbstractValue value = (AbstractValue) dataArray[1];

        // Custom values are containers, so only the name column is filled.
        if (value instanceof CustomValue) {
            item.setText(new String[] { dataTypeName });
        } else if (value instanceof GroupValue) {
            GroupValue groupValue = (GroupValue) value;
            // A non-homogeneous group shows an italic placeholder instead of a value; a
            // homogeneous one shows its single shared value in the normal font.
            if (groupValue.isHomogeneous()) {
                item.setFont(1, m_fontNormal);
                if (groupValue.getValue() instanceof ColorData) {
                    setItemColor(item, (ColorData) groupValue.getValue());
                } else {
                    item
                            .setBackground(1, getDisplay().getSystemColor(
                                            SWT.COLOR_LIST_BACKGROUND));
                    item
                            .setForeground(1, getDisplay().getSystemColor(
                                            SWT.COLOR_WIDGET_FOREGROUND));
                }
                valueText = getTranslatedDataTypeAlias(groupValue.getDataType(), groupValue.toString());

                item.setText(new String[] { dataTypeName, valueText });
            } else {
                item.setFont(1, m_fontItalic);
                item.setText(new String[] { dataTypeName,
                        m_resourceBundle.getString("non.synchronized.data") });
            }
        } else {
            // Any value that is neither CustomValue nor GroupValue reaches this cast, which throws
            // ClassCastException unless it is an AbstractPrimitiveValue.
            AbstractPrimitiveValue primitiveValue = (AbstractPrimitiveValue) value;
            if (primitiveValue.getValue() instanceof ColorData) {
                setItemColor(item, (ColorData) primitiveValue.getValue());
            } else {
                item.setBackground(1, getDisplay().getSystemColor(
                        SWT.COLOR_LIST_BACKGROUND));
                item
                        .setForeground(1, getDisplay().getSystemColor(
                                        SWT.COLOR_WIDGET_FOREGROUND));
            }

            if (primitiveValue instanceof ArrayValue) {
                ArrayValue array = (ArrayValue) primitiveValue;
                int length = array.getLength();
                // Arrays show a length summary, e.g. length 3 and name "Int" give "[3 Int...]"; a
                // negative length leaves the column empty.
                valueText = length >= 0 ? "[" + length + " " + dataTypeName
                        + "...]" : "";
                item.setText(new String[] { dataTypeName, valueText });
            } else {
                valueText = getTranslatedDataTypeAlias(primitiveValue.getDataType(), primitiveValue.toString());

                item.setText(new String[] { dataTypeName, valueText });
            }
        }

        // Validation sets the background for the item as a whole, white when valid and red when
        // checkValue throws, and records or clears the message used by the tooltip.
        try {
            AbstractValue currentValue = value;
            currentValue.checkValue();
            item.setBackground(Display.getDefault().getSystemColor(
                    SWT.COLOR_WHITE));
            m_itemProblems.remove(item);
        } catch (DataTypeException e) {
            item.setBackground(Display.getDefault().getSystemColor(
                    SWT.COLOR_RED));
            m_itemProblems.put(item, e.getMessage());
        }
    }

    /**
     * Hit-tests only the value column's bounds, depth-first with each parent tested before its
     * children, so presses on the name column find no item.
     */
    private TreeItem getTreeItemByPosition(TreeItem[] items, Point point) {
        for (final TreeItem item : items) {
            Rectangle bounds = item.getBounds(1);
            if (bounds.contains(point)) {
                // found node
                return item;
            } else if (item.getItems().length > 0) {
                // go recursiv
                TreeItem foundItem = getTreeItemByPosition(item.getItems(),
                        point);
                if (foundItem != null) {
                    return foundItem;
                }
            }
        }
        return null;
    }

    private void addMouseListenerToTree() {

        m_tree.addMouseListener(new MouseAdapter() {

            public final void mouseDown(final MouseEvent event) {
                TreeItem item;
                AbstractValue valueItem;
                Object[] dataArray;

                // The previous editor is disposed on every press, so clicking outside a value cell
                // also closes an open editor.
                if (m_currentEditor != null && !m_currentEditor.isDisposed()) {
                    m_currentEditor.dispose();
                }

                item = getTreeItemByPosition(m_tree.getItems(), new Point(
                        event.x, event.y));

                if (item != null) {

                    dataArray = (Object[]) item.getData();
                    valueItem = (AbstractValue) dataArray[1];

                    // Only primitive values are editable; the visitor picks an editor for the
                    // concrete value type and may return none.
                    if (valueItem instanceof AbstractPrimitiveValue) {
                        DataTypeEditorVisitor editorWidgetVisitor = new DataTypeEditorVisitor(
                                m_tree, DataTypeEditorVisitor.STYLE_FILL);
                        ((AbstractPrimitiveValue) valueItem)
                                .accept(editorWidgetVisitor);
                        IDataTypeEditor widget = editorWidgetVisitor
                                .getEditor();

                        if (widget != null) {
                            m_currentEditor = (Composite) widget;
                            m_treeEditor.minimumHeight = m_currentEditor
                                    .computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
                            m_treeEditor.grabHorizontal = true;
                            final Rectangle bounds = item.getBounds(1);
                            // Half the height difference between editor and row; e.g. editor 24
                            // and row 16 give 4. Row y 2 means 2 - 4 < 0, so the editor is
                            // top-aligned to stay inside the tree, and overflowing the client area
                            // bottom-aligns it.
                            int offsetY = (m_treeEditor.minimumHeight - bounds.height) >> 1;
                            if (bounds.y - offsetY < 0) {
                                m_treeEditor.verticalAlignment = SWT.TOP;
                            } else if (bounds.y + bounds.height + offsetY > m_tree
                                    .getClientArea().height) {
                                m_treeEditor.verticalAlignment = SWT.BOTTOM;
                            } else {
                                m_treeEditor.verticalAlignment = SWT.CENTER;
                            }
                            m_treeEditor.setEditor(m_currentEditor, item, 1);
                        }
                    }
                }
            }
        });

        m_tree.addMouseMoveListener(new MouseMoveListener() {

            // Shows the stored validation message for the hovered value cell and clears the
            // tooltip anywhere else.
            public final void mouseMove(final MouseEvent event) {
                String message;
                TreeItem item = getTreeItemByPosition(m_tree.getItems(),
                        new Point(event.x, event.y));

                if (item != null
                        && ((message = (String) m_itemProblems.get(item)) != null)) {
                    m_tree.setToolTipText(message);
                } else {
                    m_tree.setToolTipText(null);
                }
            }
        });
    }
}
