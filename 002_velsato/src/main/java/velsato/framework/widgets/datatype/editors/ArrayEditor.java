package velsato.framework.widgets.datatype.editors;

import java.lang.reflect.Array;

import velsato.framework.widgets.datatype.DataTypeEditorVisitor;
import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.DataTypeEvent;
import velsato.util.datatype.IDataType;
import velsato.util.datatype.IDataTypeEditor;
import velsato.util.datatype.IDataTypeListener;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.values.ArrayValue;
import velsato.util.datatype.values.SingleValue;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * An input field that manages arrays.
 */
public class ArrayEditor extends AbstractEditor {

    /**
     * The underlying data type.
     */
    private IDataType m_dataType;

    /**
     * Loader for the images used in this editor.
     */
    public static ImageLoader m_imageLoader = ImageLoaderFactory
            .getImageLoader("velsato.framework.widgets.inputfields.datatype");

    /**
     * The main control.
     */
    private Table m_table;

    /**
     * Manages the index column
     */
    private TableColumn m_indexColumn;

    /**
     * The column in which the item is edited.
     */
    private TableColumn m_textColumn;

    /**
     * All the buttons this editor provides.
     */
    private Button m_addButton, m_removeButton, m_upButton, m_downButton;

    /**
     * Listener that handles the button actions.
     */
    private SelectionAdapter m_selectionAction = new SelectionAdapter() {
        // Double-click or Enter on a row opens the edit control for that row.
        public void widgetDefaultSelected(SelectionEvent e) {
            Object o = e.getSource();
            if (o == m_table) {
                editItem(m_table.indexOf((TableItem) e.item));
            }

        }

        public void widgetSelected(SelectionEvent ev) {
            Object o = ev.getSource();
            // Row selection itself needs no action. Only the buttons change the value.
            if (o == m_table) {
                return;
            } else if (o == m_addButton) {
                createNewItem();
            } else if (o == m_removeButton) {
                deleteSelectedItem();
            } else if (o == m_upButton) {
                itemUp();
            } else if (o == m_downButton) {
                itemDown();
            }
        }
    };

    /**
     * Manages the edit control.
     */
    private TableEditor m_tableEditor;

    /**
     * This icon is used on the Add-Button.
     */
    private Image ADD_ICON = m_imageLoader.getImage(
            "add_arrayIndexIcon.gif", 10, 10);

    /**
     * This icon is used on the Delete-Button.
     */
    private Image DEL_ICON = m_imageLoader.getImage(
            "delete_arrayIndexIcon.gif", 10, 10);

    /**
     * The index where a drag operation started.
     */
    private int m_dragStartIndex = -1;

    /**
     * The index where a dragged element will be inserted.
     */
    private int m_dragInsertionIndex = -2;

    /**
     * The current width of the table.
     */
    private int m_oldTableWidth;

    /**
     * Is true, if the value has changed while an edit control was active
     * and the table has not been updated so far. The table will be updated
     * when the edit control is closed.
     */
    private boolean m_update;

    /**
     * Standard constructor.
     * 
     * @param parent
     *            the operating system resource that contain this control
     * @param editorType
     *            the <code>DataType</code> of the elements in this array
     * @param style
     *            SWT style
     */
    public ArrayEditor(Composite parent, IDataType editorType, int style) {
        super(parent, style);
        this.m_dataType = editorType;

        GridLayout layout = new GridLayout(2, false);
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.verticalSpacing = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        setLayout(layout);

        this.m_table = new Table(this, SWT.SINGLE | SWT.FULL_SELECTION
                | SWT.BORDER);
        GridData tableGridData = new GridData(GridData.FILL_BOTH);
        // Sized to show four rows by default.
        tableGridData.heightHint = m_table.getItemHeight() * 4;
        tableGridData.widthHint = 150;
        m_table.setLayoutData(tableGridData);
        m_table.setLinesVisible(true);

        m_table.addPaintListener(new PaintListener() {
            public final void paintControl(PaintEvent e) {
                // -2 means no insertion marker. Otherwise a red line is drawn above the row at
                // that index. An index past the last row draws the line below the last row.
                if (m_dragInsertionIndex > -2) {
                    TableItem[] items = m_table.getItems();
                    e.gc.setForeground(getDisplay().getSystemColor(
                            SWT.COLOR_RED));
                    Rectangle bounds = null;
                    if (m_dragInsertionIndex >= items.length) {
                        bounds = items[items.length - 1].getBounds(0)
                                .union(items[items.length - 1].getBounds(1));
                        bounds.y += bounds.height;
                    } else {
                        bounds = items[m_dragInsertionIndex].getBounds(0)
                                .union(
                                        items[m_dragInsertionIndex]
                                                .getBounds(1));
                    }
                    // Short vertical ticks at both ends frame the 2-pixel insertion line.
                    e.gc.drawLine(bounds.x, bounds.y - 2, bounds.x, bounds.y
                            + 2);
                    e.gc.drawLine(bounds.x + 1, bounds.y - 1, bounds.x + 1,
                            bounds.y + 1);
                    e.gc.drawLine(bounds.x + bounds.width - 2, bounds.y - 1,
                            bounds.x + bounds.width - 2, bounds.y + 1);
                    e.gc.drawLine(bounds.x + bounds.width - 1, bounds.y - 2,
                            bounds.x + bounds.width - 1, bounds.y + 2);
                    e.gc.setLineWidth(2);
                    e.gc.drawLine(bounds.x, bounds.y, bounds.x + bounds.width
                            - 1, bounds.y);
                }

            }
        });

        DragSource source = new DragSource(m_table, DND.DROP_MOVE);
        source
                .setTransfer(new Transfer[] { TextTransfer
                        .getInstance() });
        source.addDragListener(new DragSourceAdapter() {
            // Without a selection the drag is cancelled and the start index is set to -1.
            public final void dragStart(DragSourceEvent event) {
                TableItem[] items = m_table.getSelection();
                if (items == null || items.length == 0) {
                    event.doit = false;
                    event.detail = DND.DROP_NONE;
                    m_dragStartIndex = -1;
                } else {
                    m_dragStartIndex = m_table.getSelectionIndex();
                }
            }

            public final void dragSetData(DragSourceEvent event) {
                TableItem[] items = m_table.getSelection();
                if (items != null && items.length > 0) {
                    // The payload is the row index as text. drop() moves the row at
                    // m_dragStartIndex instead, so only drags from this table move rows.
                    event.data = String.valueOf(m_table
                            .indexOf(items[0]));
                }
            }

            public final void dragFinished(DragSourceEvent event) {
                m_dragStartIndex = -1;
            }
        });

        DropTarget tableDropTarget = new DropTarget(m_table,
                DND.DROP_MOVE);
        tableDropTarget
                .setTransfer(new Transfer[] { TextTransfer
                        .getInstance() });
        tableDropTarget.addDropListener(new DropTargetAdapter() {
            // On leaving the table without a drop, the original row is selected again and the
            // marker is hidden.
            public final void dragLeave(DropTargetEvent event) {
                if (event.detail == DND.DROP_NONE) {
                    m_table.setSelection(m_dragStartIndex);
                    setDragInsertionIndex(-2);
                }
            }

            public final void dragOver(DropTargetEvent event) {
                // Drop event coordinates are display-relative, so they are mapped into table
                // coordinates before hit-testing.
                Point point = Display.getDefault().map(null, m_table,
                        event.x, event.y);
                TableItem item = m_table.getItem(point);
                if (item != null) {
                    int idx = m_table.indexOf(item);
                    // Hovering the dragged row itself allows no drop. Dragging upward inserts
                    // before the target row and dragging downward after it. For example, start 1
                    // over row 3 puts the marker at index 4.
                    if (m_dragStartIndex == idx) {
                        setDragInsertionIndex(-2);
                        event.detail = DND.DROP_NONE;
                    } else if (m_dragStartIndex > idx) {
                        setDragInsertionIndex(idx);
                        event.detail = DND.DROP_MOVE;
                    } else {
                        setDragInsertionIndex(idx + 1);
                        event.detail = DND.DROP_MOVE;
                    }
                } else {
                    setDragInsertionIndex(-2);
                    m_table.setSelection(-1);
                    event.detail = DND.DROP_NONE;
                }
            }

            public final void drop(DropTargetEvent event) {
                Point point = Display.getDefault().map(null, m_table,
                        event.x, event.y);
                TableItem item = m_table.getItem(point);
                setDragInsertionIndex(-2);
                if (item != null && m_dragStartIndex >= 0) {
                    // The element is removed at its old index and then inserted at the index of
                    // the row under the cursor.
                    int oldIndex = m_dragStartIndex;
                    int newIndex = m_table.indexOf(item);
                    Object object = ((ArrayValue) m_value).remove(oldIndex);
                    insertItem(object, newIndex);
                }

            }
        });

        m_tableEditor = new TableEditor(m_table);
        m_tableEditor.horizontalAlignment = SWT.LEFT;
        m_tableEditor.grabHorizontal = true;
        m_tableEditor.grabVertical = true;
        m_table.addSelectionListener(m_selectionAction);

        // Create a new entry if the user clicks to an empty field
        m_table.addMouseListener(new MouseAdapter() {
            public final void mouseDown(MouseEvent ev) {
                // A plain left click below the last row appends a new element.
                if (ev.button == 1 && ev.stateMask == 0) {
                    Point point = new Point(ev.x, ev.y);
                    TableItem item = m_table.getItem(point);
                    if (item == null) {
                        createNewItem();
                    }
                }
            }
        });

        m_indexColumn = new TableColumn(m_table, SWT.RIGHT);
        this.m_textColumn = new TableColumn(m_table, SWT.LEFT);

        Composite buttonComposite = new Composite(this, SWT.NONE);
        buttonComposite.setLayoutData(new GridData(
                GridData.HORIZONTAL_ALIGN_BEGINNING));
        layout = new GridLayout(1, true);
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.verticalSpacing = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        buttonComposite.setLayout(layout);
        m_addButton = new Button(buttonComposite, SWT.PUSH);
        m_addButton.setImage(this.ADD_ICON);
        GridData buttonGridData = new GridData(GridData.FILL_HORIZONTAL);
        m_addButton.setLayoutData(buttonGridData);
        m_addButton.addSelectionListener(this.m_selectionAction);

        this.m_removeButton = new Button(buttonComposite, SWT.PUSH);
        m_removeButton.setImage(this.DEL_ICON);

        buttonGridData = new GridData(GridData.FILL_HORIZONTAL);
        m_removeButton.setLayoutData(buttonGridData);
        m_removeButton.addSelectionListener(this.m_selectionAction);

        this.m_upButton = new Button(buttonComposite, SWT.ARROW | SWT.UP);
        buttonGridData = new GridData(GridData.FILL_HORIZONTAL);
        m_upButton.setLayoutData(buttonGridData);
        m_upButton.addSelectionListener(this.m_selectionAction);

        this.m_downButton = new Button(buttonComposite, SWT.ARROW | SWT.DOWN);
        buttonGridData = new GridData(GridData.FILL_HORIZONTAL);
        m_downButton.setLayoutData(buttonGridData);
        m_downButton.addSelectionListener(this.m_selectionAction);

        addDisposeListener(new DisposeListener() {
            public final void widgetDisposed(DisposeEvent ev) {
                // Closes any open edit control before the icons are released.
                disposeEditor();
                ADD_ICON.dispose();
                DEL_ICON.dispose();
            }
        });

        // Adjust the column widths on every resize of the table
        m_table.addControlListener(new ControlAdapter() {

            public final void controlResized(ControlEvent e) {
                resizeTable();
            }
        });

        m_table.addKeyListener(new KeyAdapter() {
            public final void keyPressed(KeyEvent ev) {
                switch (ev.keyCode) {
                case SWT.ARROW_UP:
                    // Shift+Up and Shift+Down reorder the selected element. doit=false stops the
                    // table from also moving the selection.
                    if (ev.stateMask == SWT.SHIFT) {
                        ev.doit = false;
                        itemUp();
                    }
                    break;
                case SWT.ARROW_DOWN:
                    if (ev.stateMask == SWT.SHIFT) {
                        ev.doit = false;
                        itemDown();
                    }
                    break;
                case SWT.DEL:
                // DEL and '-' delete the selected element. '+' adds one.
                case '-':
                    ev.doit = false;
                    deleteSelectedItem();
                    break;
                case '+':
                    ev.doit = false;
                    createNewItem();
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * Close the edit control that allows the user to modify the entries.
     */
    private void disposeEditor() {
        Control eButtonComposite = m_tableEditor.getEditor();
        if (eButtonComposite != null && !eButtonComposite.isDisposed()) {
            eButtonComposite.dispose();
        }
        // If an update was rejected, because an edit control was
        // currently active, we update the editor now.
        if (this.m_update) {
            updateEditorOnValueChangesInternal();
        }
    }

    /**
     * Sets the drag insertion index.
     * 
     * @param index
     *            The index where a dragged element will be inserted.
     * 
     */
    private void setDragInsertionIndex(int index) {
        if (index != m_dragInsertionIndex) {
            m_dragInsertionIndex = index;
            m_table.redraw();
        }
    }

    /**
     * A resource clean up.
     */
    public void disposeResources() {
        // nothing
    }

    /**
     * Initializes the editor.
     */
    public void init() {
        updateEditorOnValueChanges();
    }

    /**
     * Updates the table if the underlying value was changed.
     */
    public void updateEditorOnValueChangesInternal() {
        // if an edit control is currently active, we cannot update the table.
        // To update the table anyway, the update flag is set to true. When
        // the edit control is closed, the editor will update itself.
        Control eButtonComposite = m_tableEditor.getEditor();
        if (eButtonComposite != null && !eButtonComposite.isDisposed()) {
            this.m_update = true;
            return;
        }

        if (m_table == null || m_table.isDisposed()) {
            return;
        }

        // Redraw is suspended so the rows are not repainted one by one while the table is rebuilt.
        m_table.setRedraw(false);
        m_table.removeAll();
        if (m_value != null) {
            int len = ((ArrayValue) m_value).getLength();
            for (int i = 0; i < len; i++) {
                Object value = ((ArrayValue) m_value).getValue(i);
                String s = m_value.toString(value);
                TableItem item = new TableItem(m_table, SWT.NONE);
                // Column 0 shows the element index and column 1 its text. A null text leaves the
                // cell blank.
                item.setText(0, String.valueOf(i));
                if (s != null) {
                    item.setText(1, s);
                }
            }
        }
        m_table.layout(true);
        m_table.setRedraw(true);
        m_update = false;
    }

    /**
     * Returns an <code>AbstractEditor</code> that can be use to manipulate the
     * data type.
     * 
     * @return An <code>AbstractEditor</code> that can edit the data type.
     */
    private IDataTypeEditor getInputField() {
        DataTypeEditorVisitor v = new DataTypeEditorVisitor(m_table, 12);
        m_dataType.accept(v);
        return v.getEditor();
    }

    /**
     * Opens an edit control that allows the user to modify an entry in the
     * table.
     * 
     * @param index
     *            The index of the entry to edit.
     */
    private void editItem(final int index) {
        // Closes any edit control that is already open, so only one cell is edited at a time.
        disposeEditor();
        final TableItem item = m_table.getItem(index);
        if (item == null) {
            return;
        }

        // Guards against a table row that has no matching element in the value.
        if (((ArrayValue) m_value).getLength() <= index) {
            return;
        }

        // Edits go into a separate SingleValue holding a copy of the element. The listener at the
        // end writes changes back to the array at this index.
        final SingleValue singleValue = new SingleValue(
                (AbstractPrimitiveDataType) this.m_dataType);
        final Object oldValue = ((ArrayValue) m_value)
                .getValue(index);
        try {
            singleValue.setValue(oldValue);
        } catch (DataTypeException e) {
            return;
        }

        IDataTypeEditor inputField = getInputField();
        if (inputField == null) {
            return;
        }

        inputField.setDataTypeValue(singleValue);

        // Put the focus on the inputField and add a listener that notifies
        // any changes made in the editor
        final String oldText = item.getText(1);
        ((Control) inputField).setFocus();
        m_tableEditor.minimumHeight = ((Control) inputField).computeSize(
                SWT.DEFAULT, SWT.DEFAULT).y;
        Rectangle bounds = item.getBounds(0);

        // Align the inputField so that it stays inside the table's client area
        int offset = (m_tableEditor.minimumHeight - bounds.height) >> 1;
        if (bounds.y - offset < 0) {
            m_tableEditor.verticalAlignment = SWT.TOP;
        } else if (bounds.y + bounds.height + offset > m_table.getClientArea().height) {
            m_tableEditor.verticalAlignment = SWT.BOTTOM;
        } else {
            m_tableEditor.verticalAlignment = SWT.CENTER;
        }
        m_tableEditor.setEditor((Control) inputField, item, 1);
        ((Control) inputField).addListener(SWT.Deactivate, new Listener() {
            public final void handleEvent(Event event) {
                disposeEditor();
            }
        });
        ((Control) inputField).addTraverseListener(new TraverseListener() {
            public final void keyTraversed(TraverseEvent ev) {
                switch (ev.detail) {
                // Escape restores the old element and text, then falls through to close the editor
                // like Return and Tab.
                case SWT.TRAVERSE_ESCAPE:
                    try {
                        // restore original value
                        ((ArrayValue) m_value).setValue(index,
                                oldValue);
                        item.setText(1, oldText);
                    } catch (DataTypeException e) {
                        // Nothing to do here.
                    }
                case SWT.TRAVERSE_RETURN:
                case SWT.TRAVERSE_TAB_PREVIOUS:
                case SWT.TRAVERSE_TAB_NEXT:
                    disposeEditor();
                    break;
                default:
                    break;
                }
            }
        });

        singleValue.addDataTypeListener(new IDataTypeListener() {
            public final void onDataTypeEvent(DataTypeEvent ev)
                    throws DataTypeException {
                // Only events of type 1 are copied into the array element.
                if (ev.getType() == 1) {
                    ((ArrayValue) m_value).setValue(index,
                            singleValue.getValue());
                }
            }
        });
    }

    /**
     * Sets widths of columns depending on the width of the table.
     */
    private void resizeTable() {
        Rectangle area = m_table.getClientArea();

        // Runs only when the width changed. The index column is packed once, while its width is
        // still 0. The text column takes the rest, e.g. width 200 minus index 30 gives 170.
        if (area.width != this.m_oldTableWidth) {
            if (m_indexColumn.getWidth() == 0) {
                m_indexColumn.pack();
            }
            this.m_textColumn
                    .setWidth(area.width - m_indexColumn.getWidth());
            this.m_oldTableWidth = area.width;
        }
    }

    /**
     * Adds a new item to the end of the data type.
     * 
     * @param defValue
     *            A default value for the element to add.
     * @return index of the new element.
     */
    private int addItem(Object defValue) {
        int index;
        try {
            // Inserting at the current length appends. -1 is returned and the selection left
            // unchanged if the value rejects the insert.
            index = ((ArrayValue) m_value).insert(
                    ((ArrayValue) m_value).getLength(),
                    defValue);
        } catch (DataTypeException e) {
            return -1;
        }
        m_table.setSelection(index);

        return index;
    }

    /**
     * Inserts a new item into the data type.
     * 
     * @param defValue
     *            A default value for the element to insert.
     * @param index
     *            The index to insert the new element.
     * @return index of the new element.
     */
    private int insertItem(Object defValue, int index) {
        try {
            // Any failure yields -1 instead of an exception. Callers use the returned index.
            index = ((ArrayValue) m_value).insert(index, defValue);
        } catch (Exception e) {
            return -1;
        }
        return index;

    }

    /**
     * Creates a new item and opens the edit controls to modify the item.
     */
    private void createNewItem() {
        int i = m_table.getSelectionIndex();
        // With no selection, or with the last row selected, the new element is appended. Otherwise
        // it is inserted after the selected row.
        if (i < 0 || i == m_table.getItemCount() - 1) {
            try {
                Object defValue = m_dataType.getDefaultValue();
                // An array default supplies the element for the new position. Its first entry is
                // used when the position is beyond its length, and null when it is empty.
                if (defValue != null && defValue.getClass().isArray()) {
                    int length = Array.getLength(defValue);
                    if (length > 0) {
                        defValue = Array.get(defValue, 0);
                    } else {
                        defValue = null;
                    }
                }
                i = this.addItem(defValue);
            } catch (DataTypeException e) {
                e.printStackTrace();
                return;
            }
        } else {
            try {
                Object defValue = m_dataType.getDefaultValue();
                if (defValue != null && defValue.getClass().isArray()) {
                    int length = Array.getLength(defValue);
                    // Example: a default of 3 entries with row 0 selected uses entry 1 for the new
                    // row 1.
                    if (length > i + 1) {
                        defValue = Array.get(defValue, i + 1);
                    } else if (length > 0) {
                        defValue = Array.get(defValue, 0);
                    } else {
                        defValue = null;
                    }
                }
                i = insertItem(defValue, i + 1);
            } catch (DataTypeException e) {
                e.printStackTrace();
                return;
            }
        }
        if (i >= 0) {
            this.editItem(i);
        }
    }

    /**
     * Deletes the item that is selected in the table.
     */
    private void deleteSelectedItem() {
        int i = m_table.getSelectionIndex();
        if (i >= 0) {
            ((ArrayValue) m_value).remove(i);
            // If the removed row was the last one, the selection moves to the new last row.
            if (i >= m_table.getItemCount()) {
                m_table.setSelection(m_table.getItemCount() - 1);
            } else {
                m_table.setSelection(i);
            }
        }
    }

    /**
     * Moves an item up in the list of values.
     */
    private void itemUp() {
        int index = m_table.getSelectionIndex();
        // The element is removed and reinserted one place higher. The selection follows it. The
        // first row cannot move up.
        if (index > 0) {
            Object tmp = ((ArrayValue) m_value).remove(index);
            insertItem(tmp, index - 1);
            m_table.setSelection(index - 1);
        }
    }

    /**
     * Moves an item down.
     */
    private void itemDown() {
        int index = m_table.getSelectionIndex();
        // The mirror of itemUp(). The last row cannot move down.
        if (index >= 0 && index < m_table.getItemCount() - 1) {
            Object tmp = ((ArrayValue) m_value).remove(index);
            insertItem(tmp, index + 1);
            m_table.setSelection(index + 1);
        }
    }
}
