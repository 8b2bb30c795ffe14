/*
 * Shows a list of view properties in a modal window, with the editing widget above a right-aligned
 * OK/Cancel bar. The constructor builds the whole shell at once: create() calls createContents,
 * which builds the PropertySelector and the buttons. Each edit is already written back to its
 * property by the selector, so OK only closes the window. Cancel and the title-bar close box both
 * call the selector's restoreOldValues() before closing, which puts back the values saved when the
 * selector was built.
 */
package velsato.framework.view.dialogs;

import java.util.List;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

//_____________________________________________________________________________
/**
 * A modal dialog that shows a list of view properties in a
 * {@link PropertySelector} together with OK and Cancel buttons. Cancelling
 * restores the values the properties had when the dialog was opened.
 */
//_____________________________________________________________________________

public class PropertyDialog extends Window {

    //_________________________________________________________________________
    // constants
    //_________________________________________________________________________

    private static final ResourceBundle m_resourceBundle = ResourceBundleFactory
            .getResourceBundle("velsato.framework.view.dialogs");

    /**
     * The constant id for the OK button.
     */
    public static final int ID_OK_BUTTON = 1;

    /**
     * The constant id for the Cancel button.
     */
    public static final int ID_CANCEL_BUTTON = 2;

    //_________________________________________________________________________
    // member data
    
    public Button m_okButton;
    public Button m_cancelButton;
    private List m_propertyItemList;
    private PropertySelector m_selector;
    
    //_________________________________________________________________________
    public PropertyDialog(Shell parentShell, List propertyItemList) {

        super(parentShell);
        
        // This must be assigned before create(), because create() calls createContents, which
        // passes this list to the PropertySelector.
        m_propertyItemList = propertyItemList;
        
        setShellStyle(SWT.RESIZE | SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX
                | SWT.APPLICATION_MODAL);

        // The return code starts at 1. open() reports that value unless the OK button replaces it
        // with Window.OK (0); the Cancel path sets 1 as well.
        setReturnCode(ID_OK_BUTTON);
        setBlockOnOpen(true);
        // Building the shell here means both buttons and m_selector exist as soon as the
        // constructor returns.
        create();
        getShell().setText(
                m_resourceBundle.getString("menu.properties"));
        constrainShellSize();        
    }

    /**
     * Returns null for any id other than the two constants. Both buttons are non-null after
     * construction, because create() ran in the constructor.
     */
    public Button getButton(int buttonId) {

        switch (buttonId) {
        case ID_OK_BUTTON:
            return m_okButton;
        case ID_CANCEL_BUTTON:
            return m_cancelButton;
        }

        return null;
    }

    /**
     * Closing through the title bar reverts the properties just as Cancel does, then lets Window
     * close the shell.
     */
    protected void handleShellCloseEvent() {

        m_selector.restoreOldValues();
        super.handleShellCloseEvent();
    }

    /**
     * The container is a one-column grid with two rows: the selector holder fills the remaining
     * space, and the button bar below it takes only the width it needs and aligns right.
     */
    public Control createContents(Composite parent) {

        parent.setLayout(new FillLayout());
        Composite container = new Composite(parent, 0);
        container.setLayout(new GridLayout(1, false));

        Composite selectorHolder = new Composite(container, 0);
        Composite buttonBar = new Composite(container, 0);
        
        FillLayout fillLayout = new FillLayout();
        fillLayout.marginHeight = 6;
        fillLayout.marginWidth = 0;
        selectorHolder.setLayout(fillLayout);
        selectorHolder.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Two equal-width columns make OK and Cancel the same size.
        GridLayout buttonLayout = new GridLayout(2, true);
        buttonLayout.marginWidth = 0;
        buttonLayout.marginHeight = 0;
        buttonBar.setLayout(buttonLayout);
        buttonBar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END
                | GridData.GRAB_HORIZONTAL));

        // selector
        m_selector = new PropertySelector(selectorHolder, 0, m_propertyItemList);

        // Initializes listener for buttons
        SelectionAdapter action = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {

                // One listener serves both buttons, so the event source is compared by identity to
                // find which one was pressed.
                Object source = event.getSource();

                if (source == m_cancelButton) {
                    setReturnCode(ID_OK_BUTTON);  
                    // The old values are restored before close(), because closing disposes the
                    // selector along with the shell.
                    m_selector.restoreOldValues();
                    close();
                    
                } else if (source == m_okButton) {
                    // No values are copied here; the editors have already written each change into
                    // its property.
                    setReturnCode(OK);
                    close();                    
                }
            }
        };

        // Create buttons
        m_okButton = new Button(buttonBar, SWT.PUSH);
        m_cancelButton = new Button(buttonBar, SWT.PUSH);
        
        m_okButton.setText(m_resourceBundle.getString("ok"));
        m_okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        m_okButton.addSelectionListener(action);
        
        m_cancelButton.setText(m_resourceBundle.getString("cancel"));
        m_cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        m_cancelButton.addSelectionListener(action);
        
        return container;
    }
}
