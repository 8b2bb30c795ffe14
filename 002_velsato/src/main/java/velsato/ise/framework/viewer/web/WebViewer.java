/*
 * Builds an SWT panel that starts and stops a SoapConnectionManager on a port the user picks, with
 * WebNetPort as its connection class. The server field is the shared state: null means stopped,
 * and openServer and closeServer keep the label and the two buttons in step with it.
 * createContents must run before either button can act, because both methods write to the label
 * and buttons it creates. dispose shuts down any running server before the superclass cleanup.
 */
package velsato.ise.framework.viewer.web;

import velsato.framework.widgets.inputfields.NumberChooser;
import velsato.editor.ConfigException;
import velsato.editor.SoapConnectionManager;
import velsato.ise.framework.entity.view.SimulationContext;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.viewer.AbstractShellViewer;
import velsato.ise.framework.viewer.zoom.IDisplay;
import velsato.ise.framework.viewer.zoom.IKeyboard;
import velsato.ise.framework.viewer.zoom.ITouchPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The WebViewer implements {@link AbstractShellViewer AbstractShellViewer}
 * and show the output of the mote programm as a Webinterface
 *
 */
public class WebViewer 
         extends AbstractShellViewer {
    /** The resource bundle of this viewer
     */
    private static ResourceBundle bundle = ResourceBundleFactory
                        .getResourceBundle("velsato.ise.framework.viewer.web");
    /** The touch panel of the display, if it has one.
     */
    private ITouchPanel touchPanel;
    /** The SoapConnectionManager instance opens and closes the
     * server.
     */
    private SoapConnectionManager server;
    /** Shows the server state.
     */
    private Label stateLabel;
    /** Closes the server
     */
    private Button closeButton;
    /** Opens the server.
     */
    private Button openButton;
    
    /**
     * @param display The mote display.
     * @param keyboard The current mote keyboard.
     * @param context the viewer context.
     */
    public WebViewer(IDisplay display, IKeyboard keyboard, SimulationContext context) {
        super("Web Viewer", context);
        
        display.getDisplayWidth();
        display.getDisplayHeight();
        // A display that also implements ITouchPanel is kept in touchPanel; with any other display
        // the field stays null.
        if (display instanceof ITouchPanel) {
            touchPanel = (ITouchPanel)display;
            touchPanel.getTouchPanelWidth();
            touchPanel.getTouchPanelHeight();
        }
        
    }
    
/**
 * {@inheritDoc}
 */
    @Override
    public void dispose() {
        // Exceptions from closeAll are swallowed, so server is still cleared and super.dispose
        // still runs even if closing fails.
        if (server != null) {
            try {
                server.closeAll();
            } catch (Exception exception) {
            }
            server = null;
        }
        super.dispose();
    }
    
/**
 * {@inheritDoc}
 */
    @Override
    public Control createContents(Shell shell) {
        shell.setLayout(new FillLayout());
        // Create the main panel.
        Composite panel = new Composite(shell, 0);
        panel.setLayout(new GridLayout(2, false));
        // This local label holds only the caption and shadows the field; the field gets the label
        // on the next line, whose text follows the server state.
        Label stateLabel = new Label(panel, SWT.NONE);
        stateLabel.setText(bundle.getString("state") + ":");
        this.stateLabel = new Label(panel, SWT.NONE);
        this.stateLabel.setText(bundle.getString("state.disconnected"));
        Label portLabel = new Label(panel, SWT.NONE);
        portLabel.setText(bundle.getString("port") + ":");
        // Declared final so the open button's listener can read it; the range 0 to 65535 spans
        // every TCP port, with 80 preselected.
        final NumberChooser port = new NumberChooser(panel, SWT.NONE);
        port.setMinimum(0.0);
        port.setMaximum(65535.0);
        port.setSelection(80.0);
        
        closeButton = new Button(panel, SWT.NONE);
        closeButton.setText(bundle.getString("button.close"));
        // Close starts disabled because no server runs until open is pressed.
        closeButton.setEnabled(false);
        closeButton.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
                try {
                    // A ConfigException here comes from closing with no server; it is ignored
                    // because closeServer has already reset the buttons.
                    closeServer();
                } catch (ConfigException exception) {
                }
            }
        });
        
        openButton = new Button(panel, SWT.NONE);
        openButton.setText(bundle.getString("button.open"));
        openButton.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
                try {
                    // The chooser returns a double that is cast to int, so a selection of 8080.0
                    // opens port 8080. On ConfigException only the state label changes to the
                    // error text; the buttons keep whatever openServer last set.
                    openServer((int)port.getSelection());
                } catch (ConfigException exception) {
                    WebViewer.this.stateLabel.setText(bundle.getString("state.error"));
                }
            }
        });

        return panel;
    }
    
    /**
     * Opens and creates a server on given port.
     * @param port to listen
     * @throws ConfigException
     */
    private void openServer(int port) throws ConfigException {
        if (server == null) {
            // The label and buttons change only after the manager is built, so if the constructor
            // throws, the panel keeps its previous state.
            server = new SoapConnectionManager(WebNetPort.class, port, true);
            stateLabel.setText(bundle.getString("state.connected"));
            closeButton.setEnabled(true);
            openButton.setEnabled(false);
        } else {
            // Puts the buttons back into the open state before reporting the duplicate open, so
            // the panel matches the running server again.
            closeButton.setEnabled(true);
            openButton.setEnabled(false);
            throw new ConfigException("Server already opened!");
        }
    }
    
    /**
     * Closes the opened server
     * @throws ConfigException
     */
    private void closeServer() throws ConfigException {
        if (server != null) {
            // If closeAll throws, server stays set and the label and buttons keep showing the open
            // state.
            server.closeAll();
            server = null;
            stateLabel.setText(bundle.getString("state.disconnected"));
            closeButton.setEnabled(false);
            openButton.setEnabled(true);
        } else {
            // Puts the buttons back into the closed state before reporting the duplicate close.
            closeButton.setEnabled(false);
            openButton.setEnabled(true);
            throw new ConfigException("Server already closed!");
        }
    }

/**
 * {@inheritDoc}
 */
    @Override
    public void update() { }
    
/**
 * Is not used.
 * @param touchPanelContent
 * @param internalX 
 * @param internalY 
 */
    public void paint(ImageData touchPanelContent, int internalX, int internalY) { }
}
