/*
 * Adds a console tab to a detachable tab folder; its text control receives the log entries that
 * LoggerFactory passes to its listeners. createContents builds the read-only text, adds a tool bar
 * action that clears it and registers the tab as a log listener, and disposing the text removes
 * that registration again. append may be called from any thread and hands the actual text update
 * to the display's UI thread.
 */
package velsato.editor;

import velsato.ise.framework.logger.ILogListener;
import velsato.ise.framework.logger.LogEntry;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.tabfolder.AbstractDetachableTabItem;
import velsato.ise.framework.tabfolder.DetachableTabFolder;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Console of the simulation project: shows the messages of all simulator loggers (loading the
 * environment, creating and starting the devices) while the tab exists.
 */
public final class ProjectTab extends AbstractDetachableTabItem implements ILogListener {

    /**
     * Loaded once per class and shared by all tabs, like the bundle below.
     */
    private static final ImageLoader imageLoader = ImageLoaderFactory
            .getImageLoader("velsato.ise.core.desktop.event");

    private static final ResourceBundle bundle = ResourceBundleFactory
            .getResourceBundle("velsato.ise.core.desktop.event");

    /** console text, null until createContents has run */
    private Text console;

    public ProjectTab(DetachableTabFolder folder, Properties properties) {
        // Title and icon come from the shared bundle and loader; the "console" sub-properties of
        // the given properties are handed to the base class.
        super(folder, bundle.getString("bottom.console"), imageLoader
                .getImage("icon_console.gif"), false, properties
                .getProperties("console"));
    }

    public Control createContents(Composite parent) {
        console = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);

        Action action = new Action() {
            public void run() {
                // Clearing only empties the shown text; the tab stays registered, so later entries
                // still appear.
                console.setText("");
            }
        };
        action.setImageDescriptor(imageLoader.getImageDescriptor("icon_console_clear.gif"));
        action.setToolTipText(bundle.getString("clear.tooltip"));
        addToolBarAction(action);

        // Each call of createContents registers the tab again, and only the dispose listener below
        // removes it, so the two must stay paired.
        LoggerFactory.addLogListener(this);
        console.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // Keeps the factory from holding on to this tab once its text is gone.
                LoggerFactory.removeLogListener(ProjectTab.this);
            }
        });
        return console;
    }

    /**
     * Appends the entry; entries logged from other threads are handed to the UI thread.
     */
    public void append(final LogEntry logEntry) {
        // Entries that arrive before createContents or after disposal are dropped.
        if (console == null || console.isDisposed()) {
            return;
        }
        // asyncExec queues the update and returns at once, so the logging thread never waits for
        // the UI thread.
        console.getDisplay().asyncExec(new Runnable() {
            public void run() {
                // Checked again because the widget can be disposed between queuing and running.
                if (!console.isDisposed()) {
                    // The message is appended as it is; no line break is added here.
                    console.append(logEntry.getMessage());
                }
            }
        });
    }
}
