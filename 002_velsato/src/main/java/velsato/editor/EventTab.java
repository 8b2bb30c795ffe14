package velsato.editor;

import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.tabfolder.AbstractDetachableTabItem;
import velsato.ise.framework.tabfolder.DetachableTabFolder;
import velsato.ise.framework.time.StopWatch;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Event log view.
 */
public final class EventTab extends AbstractDetachableTabItem {

    /** icon loader */
    private static final ImageLoader imageLoader;

    /** message bundle */
    private static final ResourceBundle bundle;

    /** alert icon */
    private Image alertIcon;

    /** error icon */
    private Image errorIcon;

    /** start icon */
    private Image startIcon;

    /** stop icon */
    private Image stopIcon;

    /** warning icon */
    private Image warningIcon;

    /** table container */
    private Composite container;

    /** event table */
    private Table eventTable;

    /**
     * Static constructor.
     */
    static {
        // The loader and the bundle are shared by all tabs. The per-tab icons below are loaded
        // separately for each instance.
        imageLoader = ImageLoaderFactory
                .getImageLoader("velsato.ise.core.desktop.event");
        bundle = ResourceBundleFactory
                .getResourceBundle("velsato.ise.core.desktop.event");
    }

    /**
     * Constructor.
     * 
     * @param folder
     *            parent folder
     * @param properties
     *            tab properties
     */
    public EventTab(DetachableTabFolder folder, Properties properties) {
        super(folder, bundle.getString("bottom.event"), imageLoader
                .getImage("icon_events.gif"), false, properties
                .getProperties("event_table"));
        // These icons are disposed by the container's dispose listener, so they live exactly as
        // long as the table container.
        this.alertIcon = imageLoader.getImage("icon_event_alert.gif");
        this.errorIcon = imageLoader.getImage("icon_event_error.gif");
        this.startIcon = imageLoader.getImage("icon_event_start.gif");
        this.stopIcon = imageLoader.getImage("icon_event_stop.gif");
        this.warningIcon = imageLoader.getImage("icon_event_warning.gif");
    }

    /**
     * Creates the container with the event table, adds the clear action to
     * the toolbar and disposes the icons with the container.
     * 
     * @param parent
     *            The tab item container.
     */
    private Composite createToolBar(Composite parent) {

        // FillLayout lets the single table take the whole container.
        this.container = new Composite(parent, SWT.NONE);
        this.container.setLayout(new FillLayout(SWT.VERTICAL));

        // Must run after the container exists, because the table is created as a child of it.
        createColumns();

        // clear action
        {
            Action action;
            action = new Action() {

                public void run() {
                    // Clears the listener registry. This action does not touch the table rows
                    // directly.
                    ListenerRegistry.getInstance().clear();
                }
            };
            action.setImageDescriptor(imageLoader
                    .getImageDescriptor("icon_console_clear.gif"));
            action.setToolTipText(bundle.getString("clear.tooltip"));
            addToolBarAction(action);
        }

        // dispose handler
        this.container.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                // The null and isDisposed checks make a repeated or partial disposal harmless.
                if (alertIcon != null && !alertIcon.isDisposed()) {
                    alertIcon.dispose();
                }
                if (errorIcon != null && !errorIcon.isDisposed()) {
                    errorIcon.dispose();
                }
                if (startIcon != null && !startIcon.isDisposed()) {
                    startIcon.dispose();
                }
                if (stopIcon != null && !stopIcon.isDisposed()) {
                    stopIcon.dispose();
                }
                if (warningIcon != null && !warningIcon.isDisposed()) {
                    warningIcon.dispose();
                }
            }
        });

        return this.container;
    }

    /**
     * Creates the columns
     */
    private void createColumns() {
        this.eventTable = new Table(this.container, 8390656);
        this.eventTable.setLinesVisible(true);
        this.eventTable.setHeaderVisible(true);
        {
            // The first column has no header and a fixed 18 px width. It shows the severity icon,
            // which TableItem.setImage places in column 0. Columns 1 to 4 match the text indices
            // used in addEventRow.
            TableColumn column = new TableColumn(this.eventTable, SWT.LEFT);
            column.setWidth(18);
        }
        {
            TableColumn column = new TableColumn(this.eventTable, SWT.LEFT);
            column.setWidth(200);
            column.setText(bundle.getString("column.event"));
        }
        {
            TableColumn column = new TableColumn(this.eventTable, SWT.LEFT);
            column.setWidth(400);
            column.setText(bundle.getString("column.description"));
        }
        {
            TableColumn column = new TableColumn(this.eventTable, SWT.LEFT);
            column.setWidth(200);
            column.setText(bundle.getString("column.source"));
        }
        {
            TableColumn column = new TableColumn(this.eventTable, SWT.LEFT);
            column.setWidth(100);
            column.setText(bundle.getString("column.time"));
        }
    }

    /**
     * Adds a log event to the entry list.
     * 
     * @param event
     *            the event to be added.
     */
    private void addEventRow(LogEvent event) {

        // Events that arrive before createContents has run, or after the table has been disposed,
        // are dropped.
        if (this.eventTable == null || this.eventTable.isDisposed()) {
            return;
        }

        TableItem item = new TableItem(this.eventTable, SWT.NONE);
        // A severity without a case here leaves the row without an icon.
        switch (event.severity) {
        case ALERT:
            item.setImage(alertIcon);
            break;
        case ERROR:
            item.setImage(errorIcon);
            break;
        case START:
            item.setImage(startIcon);
            break;
        case STOP:
            item.setImage(stopIcon);
            break;
        case WARNING:
            item.setImage(warningIcon);
            break;
        }
        // event.source is used as a key into the bundle, not shown as literal text.
        item.setText(1, bundle.getString(event.source));
        item.setText(2, event.details);
        item.setText(3, event.message);
        item.setText(4, StopWatch.nanosecsToTimeString(event.timestamp));
    }

    /**
     * Appends an event to the event list in the UI thread.
     * 
     * @param event
     *            event to be logged.
     */
    public void addEvent(final LogEvent event) {
        // The insertion is run on the UI thread whichever thread calls this method, and syncExec
        // runs it before returning.
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            display.syncExec(new Runnable() {

                public void run() {
                    addEventRow(event);
                }
            });
        }
    }

    /**
     * Clears the event.
     */
    public void clearEvents() {
        // Requires createContents to have run first, since eventTable is null until then.
        this.eventTable.removeAll();
    }

    /**
     * Creates the contents of the tab.
     * 
     * @param parent
     *            parent component
     * @return the container with the event table
     */
    public Control createContents(Composite parent) {
        return createToolBar(parent);
    }
}
