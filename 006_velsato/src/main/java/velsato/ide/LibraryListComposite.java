package velsato.ide;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import velsato.util.display.ImageStream;
import velsato.util.display.swt.ImageFactory;
import velsato.util.library.Library;
import velsato.util.library.LibraryException;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This component provides access to the libraries of a project configuration.
 */
public final class LibraryListComposite extends Composite {
    // The resource bundle.
    private final static ResourceBundle m_resourceBundle;
    /**
     * Shared by all instances; the ERROR and SOURCE icons and each library icon of every instance
     * are obtained from it.
     */
    private final static ImageLoader m_imageLoader;

    static {
        // initialize resource bundle
        m_resourceBundle = ResourceBundleFactory
                .getResourceBundle("velsato.ide.project.dialogs");
        // The bundle and the image loader use the same base name, so the texts and icons of this
        // component come from one resource set.
        m_imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.project.dialogs");
    }

    // placeholder for library icon with error marker
    private final Image ERROR = m_imageLoader.getImage("error_icon.gif");

    // icon for library sources
    private final Image SOURCE = m_imageLoader.getImage("library_source.gif");

    /** A mask for optional libraries. */
    public final static int OPTIONAL = 1;

    /** A mask for device libraries. */
    public final static int DEVICE = 2;

    /** A mask for all libraries. */
    public final static int ALL = 3;

    // the table instance
    private Table table;

    // the Path column
    private TableColumn pathlist;

    // the library column
    private TableColumn namelist;

    // the container of the button instances
    private Composite classpathButtonContainer;

    // add-jar button
    private Button addJarButton;

    // add-path button
    private Button addPathButton;

    // the remove button instance
    private Button removeButton;

    // the up button instance
    private Button upButton;

    // the down button instance
    private Button downButton;

    // yes if this components are activated
    private boolean active;

    /**
     * optional properties provided for component if it supports add-path button. The key of this
     * entry is "project.addpath" and its value is set to the last used path.
     */
    public IProperties properties;

    /** yes if add-path button should be enabled if this component is active. */
    private boolean pathsAllowed;

    // the vector of listeners for selection events of table entries
    private Vector listeners = new Vector();

    /**
     * Constructor for LibraryListComposite.
     * 
     * @param parent
     *            the parent composite
     * @param style
     *            the style attributes
     */
    public LibraryListComposite(Composite parent, int style) {
        // Paths are allowed by default, so the add-path button follows the enabled state.
        this(parent, style, true);
    }

    /**
     * Constructor for LibraryListComposite.
     * 
     * @param parent
     *            the parent composite
     * @param style
     *            the style attributes
     * @param pathsAllowed
     *            yes if a path can be selected
     */
    public LibraryListComposite(Composite parent, int style, boolean pathsAllowed) {
        super(parent, style);
        this.pathsAllowed = pathsAllowed;

        // The table fills the left side and the button column is pinned to the right edge, so the
        // table gets whatever width the buttons leave.
        FormLayout formLayout = new FormLayout();
        formLayout.marginHeight = 6;
        formLayout.marginWidth = 0;
        setLayout(formLayout);

        table = new Table(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        pathlist = new TableColumn(table, SWT.LEFT);
        namelist = new TableColumn(table, SWT.LEFT);

        classpathButtonContainer = new Composite(this, SWT.NULL);
        GridLayout gridLayout = new GridLayout(1, true);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 1;
        classpathButtonContainer.setLayout(gridLayout);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 3);
        data.left = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        // The table's right edge is attached to the left edge of the button column, with a 6 pixel
        // gap.
        data.right = new FormAttachment(classpathButtonContainer, -6);
        table.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 3);
        data.bottom = new FormAttachment(100, 0);
        data.right = new FormAttachment(100, 0);
        classpathButtonContainer.setLayoutData(data);

        addJarButton = new Button(classpathButtonContainer, SWT.PUSH);
        addJarButton.setText(m_resourceBundle.getString("dialog.path.add.jar"));
        addJarButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The field active is still false here, so both add buttons start disabled until
        // setEnabled(true) is called.
        addJarButton.setEnabled(active);

        addPathButton = new Button(classpathButtonContainer, SWT.PUSH);
        addPathButton.setText(m_resourceBundle.getString("dialog.path.add.path"));
        addPathButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        addPathButton.setEnabled((active && this.pathsAllowed));

        removeButton = new Button(classpathButtonContainer, SWT.PUSH);
        removeButton.setText(m_resourceBundle.getString("dialog.path.remove"));
        removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Remove and the arrow buttons stay disabled until select() enables them for a selected
        // optional entry.
        removeButton.setEnabled(false);

        upButton = new Button(classpathButtonContainer, SWT.ARROW | SWT.UP);
        upButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        upButton.setEnabled(false);

        downButton = new Button(classpathButtonContainer, SWT.ARROW | SWT.DOWN);
        downButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        downButton.setEnabled(false);

        table.setLinesVisible(false);

        // One adapter serves all buttons and the table and dispatches on the event source.
        SelectionAdapter selectAdapter = new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent event) {
                // check if an action event was fired by a control in this group
                Object source = event.getSource();
                if (source == addJarButton) {
                    FileDialog fileDialog =
                            new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
                    fileDialog.setFilterNames(new String[]{
                            m_resourceBundle.getString("dialog.filter.jar.files") + " ("
                                    + m_resourceBundle.getString("filter.jar.files") + ")",
                            m_resourceBundle.getString("dialog.filter.all.files")});
                    fileDialog.setFilterExtensions(new String[]{
                            m_resourceBundle.getString("filter.jar.files"),
                            m_resourceBundle.getString("filter.all.files")});

                    // initialize the filter path
                    String currentPath;
                    // The last used directory comes from the "project.addpath" entry and falls
                    // back to the "user" directory when no properties are set.
                    if (properties != null) {
                        currentPath = properties.get("project.addpath", Directories
                                .getPath("user"));
                    } else {
                        currentPath = Directories.getPath("user");
                    }

                    // try to get the path in canonical representation
                    try {
                        // If the canonical form cannot be resolved, the path is used as it was
                        // read.
                        currentPath = new File(currentPath).getCanonicalPath();
                    } catch (IOException e) {
                        // continue by using the unformatted path
                    }
                    fileDialog.setFilterPath(currentPath);

                    // open the dialog and check the selections
                    if (fileDialog.open() != null) {
                        // store the last used path to the properties instance
                        if (properties != null) {
                            // The directory the dialog ended in is stored, not a file path, so the
                            // next dialog opens there.
                            properties.put("project.addpath", fileDialog.getFilterPath());
                        }

                        // load the selected libraries
                        String[] selectedFiles = fileDialog.getFileNames();
                        // On the first file that fails to load, an error is shown and the handler
                        // returns. Files after it are not added and no selection event fires, but
                        // files added before it stay in the table.
                        for (int i = 0; i < selectedFiles.length; i++) {
                            try {
                                // load the library
                                Library lib = new Library();
                                lib.load(new File(fileDialog.getFilterPath(),
                                        selectedFiles[i]).getAbsolutePath());

                                // add the item to the list
                                TableItem item = addItem(lib, -1, true);
                                // The entry is added as optional at index -1, which places it
                                // before the first device entry. On a duplicate, addItem returns
                                // the existing item, and that item is selected.
                                select(item);
                            } catch (LibraryException le) {
                                // print an error message
                                MessageDialog.openError(getShell(), m_resourceBundle
                                        .getString("headline.error"), le.getMessage());
                                return;
                            }
                        }
                    }

                    // fire a selection event
                    fireEvent();
                } else if (source == addPathButton) {
                    DirectoryDialog dirDialog = new DirectoryDialog(getShell());
                    String currentPath;

                    if (properties != null) {
                        currentPath = properties.get("project.addpath", Directories
                                .getPath("user"));
                    } else {
                        currentPath = Directories.getPath("user");
                    }
                    // Unlike the add-jar branch, this uses the absolute path, not the canonical
                    // one.
                    dirDialog.setFilterPath(new File(currentPath).getAbsolutePath());
                    dirDialog.setMessage(m_resourceBundle
                            .getString("dialog.project.wizard.add.path"));

                    // ask on a directory and check if one has been selected
                    String selectedDirectory = dirDialog.open();
                    if (selectedDirectory != null) {
                        // store the last used path to the properties instance
                        if (properties != null) {
                            properties.put("project.addpath", selectedDirectory);
                        }

                        // load the library from the selected path
                        try {
                            // load the library
                            Library lib = new Library();
                            lib.load(new File(selectedDirectory).getAbsolutePath());

                            // add the item to the list
                            TableItem item = addItem(lib, -1, true);
                            select(item);
                        } catch (LibraryException le) {
                            // print an error message
                            MessageDialog.openError(getShell(), m_resourceBundle
                                    .getString("headline.error"), le.getMessage());
                            // A load failure returns before fireEvent, so listeners are not
                            // notified.
                            return;
                        }
                    }
                    // fire a selection event
                    fireEvent();
                } else if (source == removeButton) {
                    // check the selected library
                    int selected = table.getSelectionIndex();
                    // This also rejects -1, which is the index when nothing is selected.
                    if ((selected >= 0) && (selected < table.getItemCount())) {
                        table.remove(selected);
                        // The columns are repacked so their widths fit the remaining rows.
                        resizeTable();

                        // deactivate the currently selected item and update the
                        // buttons
                        select(null);
                    }
                    // fire a selection event
                    fireEvent();
                } else if (source == upButton) {
                    // check the selected library
                    int selected = table.getSelectionIndex();
                    // The item is removed before it is re-added, so the duplicate check in addItem
                    // does not find the entry itself. Its temporary flag is kept.
                    if (selected > 0) {
                        TableItem item = table.getItem(selected);
                        Library entry = (Library) item.getData();
                        boolean temporary = ((Boolean) item.getData("temporary"))
                                .booleanValue();

                        // remove the selected item from the list
                        table.remove(selected);

                        // insert the item at the location of the previous
                        // item
                        item = addItem(entry, selected - 1, temporary);
                        select(item);
                    }
                    // fire a selection event
                    fireEvent();
                } else if (source == downButton) {
                    // check the selected library
                    int selected = table.getSelectionIndex();
                    // After the removal the list is one shorter, so selected + 1 lands after the
                    // former successor. For example, with A,B,C and B at 1, removing gives A,C and
                    // inserting at 2 gives A,C,B.
                    if (selected < (table.getItemCount() - 1)) {
                        TableItem item = table.getItem(selected);
                        boolean temporary = ((Boolean) item.getData("temporary"))
                                .booleanValue();
                        Library entry = (Library) item.getData();

                        // remove the selected item from the list
                        table.remove(selected);

                        // insert the item at the location of the next
                        // item
                        item = addItem(entry, selected + 1, temporary);
                        select(item);
                    }
                    // fire a selection event
                    fireEvent();
                } else if (source == table) {
                    // Clicking a row goes through select(), which clears the selection again if
                    // the row is a device entry.
                    int selected = table.getSelectionIndex();
                    if (selected >= 0) {
                        TableItem selectedItem = table.getItem(selected);
                        select(selectedItem);
                    } else {
                        // no item selected, so deactivate buttons
                        upButton.setEnabled(false);
                        downButton.setEnabled(false);
                        removeButton.setEnabled(false);
                    }
                }
            }
        };

        // register default selection listener for buttons
        addJarButton.addSelectionListener(selectAdapter);
        addPathButton.addSelectionListener(selectAdapter);
        removeButton.addSelectionListener(selectAdapter);
        upButton.addSelectionListener(selectAdapter);
        downButton.addSelectionListener(selectAdapter);
        table.addSelectionListener(selectAdapter);

        // register a listener that forwards the dispose event
        parent.addDisposeListener(new DisposeListener() {
            public final void widgetDisposed(DisposeEvent e) {
                // This disposes this composite together with its parent, which releases the
                // per-instance icons.
                dispose();
            }
        });
    }

    /**
     * Adds a selection listener.
     * 
     * @param listener
     *            a selection listener
     */
    public final void addSelectionListener(SelectionListener listener) {
        // A listener added twice is notified twice.
        listeners.add(listener);
    }

    /**
     * Removes a selection listener.
     * 
     * @param listener
     *            the selection listener to be removed.
     */
    public final void removeSelectionListener(SelectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns a list of selected libraries.
     * 
     * @param mask
     *            the mask selecting the libraries (OPTIONAL, DEVICE or ALL).
     * @return the list of selected libraries.
     */
    public final List getLibraries(int mask) {
        // Entries whose temporary flag is true count as OPTIONAL (1) and the others as DEVICE (2).
        // ALL (3) returns both, in table order.
        List libraries = new Vector();

        // sort the libraries into the specified lists
        TableItem[] items = table.getItems();
        for (int i = 0; i < items.length; i++) {
            Library library = (Library) items[i].getData();
            boolean device = (!((Boolean) items[i].getData("temporary"))
                    .booleanValue());
            if ((((mask & DEVICE) == DEVICE) && device) || (((mask & OPTIONAL) == OPTIONAL)
                    && !device)) {
                libraries.add(library);
            }
        }
        return libraries;
    }

    /**
     * Sets the given list of selected libraries.
     * 
     * @param libraries
     *            list of selected libraries or null if no selection should be taken.
     * @param mask
     *            the mask telling whether the libraries are added as optional or device
     *            libraries.
     */
    public final void setLibraries(List libraries, int mask) {
        if (libraries != null) {
            // read path info for device libraries
            String libraryPath = Directories.getPath("devicelib");
            // The mask decides the flag of each entry. OPTIONAL wins, so ALL adds everything as
            // optional, and a mask with neither bit adds nothing.
            for (int i = 0; i < libraries.size(); i++) {
                Library library;
                Object entry = libraries.get(i);
                if (entry instanceof Library) {
                    library = (Library) entry;
                } else {
                    library = new Library();
                    try {
                        library.load(new File(libraryPath, entry.toString())
                                .getCanonicalPath());
                    } catch (LibraryException le) {
                        // The failure is only printed, and the library object is still added
                        // below.
                        le.printStackTrace();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }

                // add the library to the list
                if ((mask & OPTIONAL) == OPTIONAL) {
                    // add the library as an optional library
                    addItem(library, -1, true);
                } else if ((mask & DEVICE) == DEVICE) {
                    // add the library as a device library
                    addItem(library, -1, false);
                }
            }
        }
        // The event fires even when the list is null and nothing was added.
        fireEvent();
    }

    // fires a selection event
    private void fireEvent() {
        // a selection event with this as item and widget
        Event event = new Event();
        // Listeners receive this composite as both widget and item, not a table item.
        event.widget = this;
        event.item = this;

        // fire to all listeners
        SelectionEvent selectEvent = new SelectionEvent(event);
        // Listeners are called synchronously, in the order they were added.
        for (int i = 0; i < listeners.size(); i++) {
            ((SelectionListener) listeners.get(i)).widgetSelected(selectEvent);
        }
    }

    /**
     * Removes all items from the list.
     */
    public final void clear() {
        // The table is emptied without any duplicate or confirmation dialog, and listeners are
        // notified.
        table.removeAll();
        fireEvent();
    }

    // adds the specified entry at the specified index of the list of selected
    // entries; the flag is stored as the item's "temporary" state.
    private TableItem addItem(Library library, int index, boolean device) {
        // This returns null only for a null library. When a duplicate is found it returns the
        // existing item instead of adding one. Callers pass true for optional entries.
        TableItem item = null;

        if (library == null)
            return null;

        // check the existence of the library
        boolean missing = !library.exists();

        // check if a duplicate entry exists
        TableItem[] existingItems = table.getItems();
        // Duplicate checks run only for entries flagged true; entries flagged false are added
        // without checks.
        if (device) {
            for (int i = 0; i < existingItems.length; i++) {
                // The same container means the same library: the user is told, and the existing
                // item is returned without adding anything.
                Library sel = (Library) existingItems[i].getData();

                // check if the paths are equal
                if (sel.getContainer().equals(library.getContainer())) {
                    // inform the user about the duplicate
                    MessageDialog.openInformation(getShell(), m_resourceBundle
                            .getString("headline.hint"), m_resourceBundle
                            .getString("message.library.already.exists")
                            + "\n"
                            + library.getName());

                    // return found item
                    return existingItems[i];
                } else {
                    // check if the ids are equal
                    if (library.getId() != null) {
                        String replacestring = sel.getName();
                        // The same id with a different container: an optional holder can be
                        // replaced after the user confirms, while a device holder is always kept.
                        if (library.getId().equals(sel.getId())) {
                            // check if library id is in use by a device
                            // library
                            if (((Boolean) existingItems[i].getData("temporary"))
                                    .booleanValue()) {
                                // no device library so ask user for replacing
                                // it
                                String message = m_resourceBundle.getString(
                                        "message.library.id.already.exists").replaceFirst(
                                        "<description>", replacestring);
                                if (MessageDialog.openQuestion(getShell(), m_resourceBundle
                                        .getString("headline.hint"), message)) {
                                    // delete the existing item and add this one
                                    table.remove(i);

                                    // check the index
                                    if (index == -1) {
                                        // With no requested index, the new entry takes the
                                        // position of the replaced one.
                                        index = i;
                                    }
                                    break;
                                } else {
                                    // If the user declines, the table is unchanged and the old
                                    // item is returned.
                                    return existingItems[i];
                                }
                            } else {
                                // device library, so tell the user that the
                                // predefined library is used
                                String message = m_resourceBundle.getString(
                                        "message.library.is.predefined").replaceFirst(
                                        "<description>", replacestring);
                                MessageDialog.openInformation(getShell(), m_resourceBundle
                                        .getString("headline.hint"), message);
                                return existingItems[i];
                            }
                        }
                    }
                }
            }
        }

        // insert this item at the first or specified position in the list
        if (device && (index == -1)) {
            // search for the first occurrence of a device library
            for (int i = 0; i < existingItems.length; i++) {
                // Optional entries without an index go in before the first device entry, which
                // keeps optional entries ahead of device entries. With no device entry, the new
                // item is appended below.
                if (!((Boolean) existingItems[i].getData("temporary")).booleanValue()) {
                    item = new TableItem(table, SWT.NONE, i);
                    break;
                }
            }
        }
        if (item == null) {
            // insert this item at the end of the list
            if (index == -1) {
                item = new TableItem(table, SWT.NONE);
            } else {
                // The index is a position in the current table, after any removal above.
                item = new TableItem(table, SWT.NONE, index);
            }
        }

        // initialize the new table item
        Image image = null;
        // Missing libraries share the ERROR image, and that image is only released in dispose().
        if (missing) {
            // initialize with an error image
            image = ERROR;
        } else {
            // use the icon of this library
            ImageStream stream;
            // The icon is scaled to 16x16 from the library's stream. With no stream, the item has
            // no image.
            stream = library.getIconImageStream();

            // check if a stream has been provided
            if (stream != null) {
                // create the icon for display
                image = m_imageLoader.getImage(stream.getImageStream(), stream
                        .getIndex(), 16, 16);
            }
        }

        // Device entries (flag false) are drawn with a disabled icon and grey text.
        if (!device) {
            // disable the entry
            if (!missing && (image != null)) {
                // create a disabled image of the item's image
                Image disabledImage = image;
                // The !missing guard keeps the shared ERROR image from reaching this dispose. Only
                // the library's own icon is released once the disabled copy exists.
                image = ImageFactory.createDisabledImage(image);
                disabledImage.dispose(); /* releases the image handle */
            }

            // change the foreground to use a lighter color
            item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
        }

        // initialize the new table item image and text
        item.setImage(image);
        if (!missing && (image != null)) {
            // the item's own icon is released together with the item
            final Image itemImage = image;
            item.addDisposeListener(new DisposeListener() {
                public final void widgetDisposed(DisposeEvent e) {
                    itemImage.dispose();
                }
            });
        }
        // The description text is preferred, and the name is used when there is none.
        if ((library.getDescription() != null) && (library.getDescription().get() != null)) {
            item.setText(0, library.getDescription().get());
        } else {
            item.setText(0, library.getName());
        }
        item.setText(1, library.getPath());

        // initialize the data of the table item
        item.setData(library);
        // Every item must carry this flag, because the other methods unbox it without a null
        // check.
        item.setData("temporary", new Boolean(device));

        // ensure the table is seen entirely
        resizeTable();

        return item;
    }

    // selects the specified table item, enables the buttons on demand and
    // activates the remove button to an external library
    private void select(TableItem item) {
        // Only optional entries stay selected. A device entry or null clears the selection and
        // disables up, down and remove.
        boolean temporary = false;
        boolean down = false;
        boolean up = false;
        boolean remove = false;

        if (item != null) {
            int index = table.indexOf(item);
            table.select(index);

            // check if the current entry is temporary
            temporary = ((Boolean) item.getData("temporary")).booleanValue();

            if (index < (table.getItemCount() - 1)) {
                // get the successor entry
                TableItem nextItem = table.getItem(index + 1);
                // Down is enabled only when the successor is optional, so an optional entry never
                // moves below a device entry.
                down = active && ((Boolean) nextItem.getData("temporary")).booleanValue();
            }

            if (temporary) {
                // fill the buttons for external libraries
                up = active && (index > 0);
                remove = active;
            }
        }

        // deselect items if no external entry has been selected
        if (!temporary) {
            // deselect any item
            table.deselectAll();

            // collapse the buttons for external libraries
            up = false;
            down = false;
            remove = false;
        }

        // set the button states
        upButton.setEnabled(up);
        downButton.setEnabled(down);
        removeButton.setEnabled(remove);
    }

    // resizes the table to display all items
    private void resizeTable() {
        // Each column is packed to the width of its widest cell.
        pathlist.pack();
        namelist.pack();
    }

    /**
     * Set the enabling state of this composite.
     * 
     * @param enabled
     *            yes if this composite should be enabled.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        // active is stored for select(). Only the add buttons change here; remove and the arrows
        // follow on the next select(), and super.setEnabled is not called, so the table stays
        // usable.
        active = enabled;

        addJarButton.setEnabled(enabled);

        // the add-path button is only enabled if paths are allowed
        addPathButton.setEnabled((enabled && pathsAllowed));
    }

    /**
     * Sets the properties instance. It specifies the properties' entry for retrieving the last used
     * path to the recently loaded library.
     * 
     * @param properties
     *            the properties instance of null if no add-path operation should be supported.
     */
    public final void setProperties(IProperties properties) {
        // Null falls back to the "user" directory in both add dialogs, and the last path is not
        // stored.
        this.properties = properties;
    }

    /**
     * Releases all resources used by this widget. The error image and source image resources are
     * released.
     */
    @Override
    public final void dispose() {
        // The per-instance icons are released before the composite, including when the parent's
        // dispose listener triggers this.
        if (ERROR != null)
            ERROR.dispose();
        if (SOURCE != null)
            SOURCE.dispose();

        // call dispose at Composite
        super.dispose();
    }
}
