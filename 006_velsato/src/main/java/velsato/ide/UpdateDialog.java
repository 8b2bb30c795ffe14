/*
 * Builds a non-blocking, primary-modal window with Start and Close buttons for a software update.
 * The constructor creates the shell at once, titles it from the dialogs bundle and sizes it, so
 * callers only need to call open(). createContents places an empty content area at the top and a
 * right-aligned row of two equal-width buttons below it. One shared listener tells the buttons
 * apart by event source through the static getters. Close closes the window, while Start reaches
 * downloadProfiles through startDownload.
 */
package velsato.ide;

import java.net.URL;
import java.net.URLConnection;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog used for software update.
 */
public final class UpdateDialog extends Window {

    private final static ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.dialogs");
    
    private Button startButton, closeButton;
    
    public UpdateDialog(Shell parent) {

        super(parent);
        
        // open() returns at once instead of running an event loop until the window closes.
        setBlockOnOpen(false);
        
        setShellStyle(SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
          
        // The shell exists only after create(), which also calls createContents, so setting the
        // title has to come after this call.
        create();
        
        getShell().setText(bundle.getString("menu.internet.update"));

        // Sizes and places the shell from the laid-out contents, so it needs create() to have run
        // first.
        initializeBounds();


    }
    
  
    /**
     * Returns the shell composite itself as the contents control.
     */
    public Control createContents(Composite parent) {
        
        FormLayout parentLayout = new FormLayout();
        // Leaves 12 pixels on the left and right and 6 pixels on the top and bottom around both
        // composites.
        parentLayout.marginWidth = 12;
        parentLayout.marginHeight=6;
        
        parent.setLayout(parentLayout);

        Composite contentComposite = new Composite(parent, SWT.NONE);
        // The content area spans the full width and is attached only at the top, so it keeps its
        // preferred height.
        FormData content_layoutData = new FormData();
        content_layoutData.left = new FormAttachment(0, 0);
        content_layoutData.right = new FormAttachment(100, 0);
        content_layoutData.top = new FormAttachment(0, 0);
        contentComposite.setLayoutData(content_layoutData);
       
        FormLayout layout = new FormLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 6;
        contentComposite.setLayout(layout);
       

        Composite buttonComposite = new Composite(parent, SWT.FLAT);
        // Two columns of equal width, so both buttons end up the same width.
        GridLayout buttons_layout = new GridLayout(2, true);
        buttons_layout.marginWidth = 0;
        buttons_layout.marginHeight = 0;
        buttonComposite.setLayout(buttons_layout);
        FormData buttons_layoutData = new FormData();
        buttons_layoutData.right = new FormAttachment(100, 0);
        // Puts the button row 6 pixels below the content area and aligns it to the right edge.
        buttons_layoutData.top = new FormAttachment(contentComposite, 6);
        buttonComposite.setLayoutData(buttons_layoutData);

        // A single listener for both buttons; it compares the event source with each button field.
        SelectionAdapter selectionListener=new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Object widget = e.getSource();

                if (widget == getCloseButton(UpdateDialog.this)) {
                   close();
                }
                else if(widget == getStartButton(UpdateDialog.this)){
                   startDownload(UpdateDialog.this);
                }

            }
        };
         
        // Creation order sets the grid order, so Start takes the first column and Close the
        // second.
        startButton = new Button(buttonComposite, SWT.PUSH);
        closeButton = new Button(buttonComposite, SWT.PUSH);
        
        GridLayout buttons_layout2 = new GridLayout(2, true);
        buttons_layout2.marginWidth = 0;
        buttons_layout2.marginHeight = 0;
        buttonComposite.setLayout(buttons_layout2);
        FormData buttons_layoutData2 = new FormData();
        buttons_layoutData2.right = new FormAttachment(100, 0);
        buttons_layoutData2.top = new FormAttachment(contentComposite, 6);
        buttonComposite.setLayoutData(buttons_layoutData2);

        startButton.setText(bundle.getString("start"));
        // Each button fills the full width of its equal-width column.
        startButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        startButton.addSelectionListener(selectionListener);
        
        closeButton.setText(bundle.getString("close"));
        closeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        closeButton.addSelectionListener(selectionListener);
        
        
    return parent;
    }     
    
    
   
    
    /** Prepares a connection to the profiles archive; no data is read. */
    private static void downloadProfiles(){
        try {
            String host = "http://www.vendor.example/downloads/profiles/";
            String file = "jc_profiles-2.6.6.zip";
           
            URL url = new URL(host + file);
            URLConnection connection = url.openConnection();
            
            connection.setDoInput(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Static accessors that let the anonymous listener reach the button fields of this dialog.
     */
    public static Button getCloseButton(UpdateDialog updateDialog) {
        return updateDialog.closeButton;

    }
    
    public static Button getStartButton(UpdateDialog updateDialog) {
        return updateDialog.startButton;

    }
    
    /**
     * Only delegates to downloadProfiles; the dialog argument is not used.
     */
    public static void startDownload(UpdateDialog updateDialog) {
       downloadProfiles();

    }
    
}
